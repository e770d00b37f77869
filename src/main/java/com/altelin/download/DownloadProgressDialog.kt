/*
 * Shows a non-cancelable update dialog that moves between three states: an update button, a
 * progress bar with percentage text, and an install button. A tap on update forwards url to
 * dialogBtnCallBack. The first setProgress call switches to the progress state, and later calls
 * move the bar. downSuccess stores the APK path and shows install, while downloadFailed brings
 * back the update button as a retry. install hands the stored path to InstallUtils and, if that
 * fails, opens url through a VIEW intent. setUpdateData checks for the content view before
 * touching it.
 */
package com.altelin.download

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Messenger
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.xmgc_app.ext.getScreenWidth
import com.altelin.Ktx
import com.beltenix.R
import com.beltenix.utils.InstallUtils

/**
 * The update dialog only drives the UI. The download runs through dialogBtnCallBack, and its
 * caller reports back through setProgress, downSuccess or downloadFailed.
 */
@SuppressLint("SetTextI18n")
class DownloadProgressDialog @JvmOverloads constructor(
    context: Context,
    var url: String?,
    var content: String?,
    var isMust: Boolean? = false,
    themeResId: Int = R.style.CommonDialog
) : Dialog(context, themeResId) {
    /**
     * While null, tapping update does nothing.
     */
    var dialogBtnCallBack: DialogBtnCallBack? = null

    var TAG: String = this.javaClass.simpleName

    var isBound = false
    var messager: Messenger? = null

    /**
     * Written by downSuccess and read only by install.
     */
    var apkPath: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download_progress)
        val lp: WindowManager.LayoutParams? = window?.attributes
        // The dialog is 80% of the screen width, e.g. 1080 px becomes 864 px.
        lp?.width = (context.getScreenWidth() * .8).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        window?.attributes = lp
        setCanceledOnTouchOutside(false)
        // Back and outside touches are ignored, so the close icon is the only user exit.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        // A mandatory update hides the close icon, which leaves the dialog with no user-facing way
        // to dismiss.
        if (isMust!!) findViewById<ImageView>(R.id.imgv_close).visibility = View.GONE
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            downloadApk()
        }

        findViewById<TextView>(R.id.tv_install).setOnClickListener {
            install()
        }
        findViewById<ImageView>(R.id.imgv_close).setOnClickListener {
            dismiss()
        }
    }

    private fun install() {
        // If installation reports failure, the user is sent to url in a browser or other VIEW
        // handler.
        val success = InstallUtils.installApk(Ktx.app,apkPath)
        if(!success){
            Toast.makeText(Ktx.app,"安装失败，尝试从浏览器下载",Toast.LENGTH_SHORT).show()
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(url)
            context.startActivity(intent)

        }
    }

    private fun downloadApk() {
        dialogBtnCallBack?.downLoadApk(url)


    }

    /**
     * Called once the caller's download finishes; afterwards only the install button stays
     * visible.
     */
    fun downSuccess(apkPath: String?) {
        this.apkPath = apkPath
        findViewById<TextView>(R.id.tv_update).visibility = View.GONE
        findViewById<ProgressBar>(R.id.download_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_install).visibility = View.VISIBLE
    }

    /**
     * Relabels the update button as a retry; tapping it calls downLoadApk again with the same url.
     */
    fun downloadFailed() {
        findViewById<TextView>(R.id.tv_update).text = "下载失败，点击重试"
        findViewById<TextView>(R.id.tv_update).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.download_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_progress).visibility = View.GONE

    }

    /**
     * The close icon is only ever hidden here, never made visible again when isMust is false.
     */
    fun setUpdateData(url: String?, content: String?, isMust: Boolean?) {
        this.url = url
        this.content = content
        this.isMust = isMust
        if (findViewById<TextView>(R.id.tv_content) != null) {
            findViewById<TextView>(R.id.tv_content).text = content
            if (isMust == true) {
                findViewById<ImageView>(R.id.imgv_close).visibility = View.GONE
            }
        }

    }


    /**
     * Re-applies content on every show so text set by setUpdateData appears. Any exception from
     * showing is swallowed, and the dialog simply stays hidden.
     */
    override fun show() {

        try {
            super.show()
            findViewById<TextView>(R.id.tv_content).text = content
        } catch (e: Exception) {

        }

    }

    /**
     * The percentage text updates on every call. Only later calls move the bar, and a repeated
     * value returns early. For 0, 5, 5, 6 the views switch on 0, the bar goes to 5, the second 5
     * is skipped, and then the bar goes to 6.
     */
    fun setProgress(progress: Int) {
        findViewById<TextView>(R.id.tv_progress).text = "正在努力下载($progress%)..."

        if (findViewById<ProgressBar>(R.id.download_progress).visibility == View.VISIBLE) {
            val lastProgress = findViewById<ProgressBar>(R.id.download_progress).progress
            if (progress == lastProgress) {
                return
            }
            findViewById<TextView>(R.id.tv_progress).text = "正在努力下载($progress%)..."
            findViewById<ProgressBar>(R.id.download_progress).progress = progress
            Log.i(TAG, "setProgress: $progress")

        } else {
            findViewById<TextView>(R.id.tv_update).visibility = View.GONE
            findViewById<ProgressBar>(R.id.download_progress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_progress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_install).visibility = View.GONE

        }


    }


    override fun dismiss() {
        super.dismiss()

    }

    /**
     * 点击按钮回调
     */
    interface DialogBtnCallBack {
        /**
         * Receives url exactly as stored, which may be null.
         */
        fun downLoadApk(url: String?)
    }


}
