/*
 * Saves a remote image to the device gallery. Glide loads the URL as a bitmap, and the bitmap is
 * written as a JPEG at quality 60 into Pictures/xmgj. That folder sits under the app's first
 * external media directory on API 24 and above, and under shared external storage below that. The
 * file is then announced to the media scanner, and a toast confirms the save. The name comes from
 * the URL's last path segment.
 */
package com.altelin.download

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.altelin.Ktx
import java.io.File
import java.io.FileOutputStream
import kotlin.LazyThreadSafetyMode

class ImageSaveUtils(){
    var TAG = this.javaClass.simpleName

    val downloadUtils by lazy { DownloadUtil() }





    companion object {
        /**
         * The instance is created once, on first access, under a lock.
         */
        val instance: ImageSaveUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ImageSaveUtils()
        }
    }

    // 保存图片
     fun saveImage(url:String) {
        // Loading is asynchronous, and only onResourceReady saves, so a failed load produces no
        // file and no toast.
        Glide.with(Ktx.app).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                saveBitmap(resource,url)
            }

        })
    }
    // 保存图片
    private fun saveBitmap(resource: Bitmap,url: String) {
        Log.i(TAG, "saveBitmap: 1111")

        // Any failure while writing is only printed; no toast is shown.
        try {
            val dir = File(getImgDirPath() + "/Pictures/xmgj")
            if (!dir.exists()) {    // 文件夹不存在则创建文件夹
                dir.mkdirs()
            }
            val file = File(dir, getFileName(url));
            val fos = FileOutputStream(file);
            // The data is always JPEG, even when the name taken from the URL ends in another
            // extension.
            resource.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            // 最后通知图库更新
            SingleMediaScanner(
                Ktx.app,
                file.path
            ) { }
            Toast.makeText(Ktx.app, "已保存", Toast.LENGTH_SHORT).show()
            Log.i(TAG, "saveBitmap: 2222")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // 获取图片保存的根目录
    private fun getImgDirPath(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Ktx.app.externalMediaDirs[0].path
        }
        return Environment.getExternalStorageDirectory()?.path
    }

    private fun getFileName(url: String?): String? {
        val split = url?.split("/")
        var name = split?.last()
        if(name?.contains(".") == false){
            name = "${System.currentTimeMillis()}.jpg"
        }
        return name
    }

}
