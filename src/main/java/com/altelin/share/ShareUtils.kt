/*
 * share turns a Builder into one ACTION_SEND intent and wraps it in a chooser. It starts the
 * chooser from the newest tracked activity, falling back to the application context. The Builder
 * only collects values, and its setters return the Builder so calls chain.
 */
package com.altelin.share

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.altelin.Ktx
import com.altelin.lifecycle.KtxActivityManger
import com.beltenix.consts.FileConst
import java.io.File

/**
 * Opens Android's share sheet with what the builder was given: title as subject, text and urls as
 * the text, the bitmap attached through the file provider.
 */
object ShareUtils {
    fun share(builder: Builder) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        builder.title?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it).putExtra(Intent.EXTRA_TITLE, it) }
        // Null parts are dropped and equal ones merged. With text "hi" and url and titleUrl both
        // "x", the text is "hi\nx"; with all three null, no EXTRA_TEXT is set.
        val text = listOfNotNull(builder.text, builder.url, builder.titleUrl).distinct().joinToString("\n")
        if (text.isNotEmpty()) intent.putExtra(Intent.EXTRA_TEXT, text)
        builder.bitmap?.let { bitmap ->
            val file = File(Ktx.app.cacheDir, "share.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = FileProvider.getUriForFile(Ktx.app, FileConst.fileProvider, file)
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).clipData = ClipData.newRawUri(null, uri)
        }
        val chooser = Intent.createChooser(intent, builder.title)
        val activity = KtxActivityManger.currentActivity
        if (activity != null) {
            activity.startActivity(chooser)
        } else {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            Ktx.app.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    class Builder {
        var title: String? = null
            private set
        var url: String? = null
            private set
        var text: String? = null
            private set
        var titleUrl: String? = null
            private set
        var bitmap: Bitmap? = null
            private set

        fun setTitle(title: String?) = apply { this.title = title }
        fun setUrl(url: String?) = apply { this.url = url }
        fun setText(text: String?) = apply { this.text = text }
        fun setTitleUrl(titleUrl: String?) = apply { this.titleUrl = titleUrl }
        fun setImgBitmap(bitmap: Bitmap?) = apply { this.bitmap = bitmap }
    }
}
