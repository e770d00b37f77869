/*
 * Opens the picture selector on the current activity and reports the chosen files to a callback as
 * a JSON array of their real paths.
 */
package com.altelin.image

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.altelin.ext.toJson
import com.altelin.lifecycle.KtxActivityManger

object ChooseImageUtils {
    fun chooseImage(type: String? = "", num: Int? = 1, block: (String) -> Unit) {
        // A type of "video" shows videos; null, empty or any other value shows images. num must be
        // non-null.
        PictureSelector.create(KtxActivityManger.currentActivity)
            .openGallery(
                if (type == "") {
                    PictureMimeType.ofImage()
                } else if (type == "video") {
                    PictureMimeType.ofVideo()
                } else {
                    PictureMimeType.ofImage()
                }
            ).apply {
                maxSelectNum(num!!)
                isCompress(true)
                // Compression is switched on and delegated to LuBanCompress.
                compressEngine(LuBanCompress())
                compressQuality(70)
                setCameraImageFormat(".jpeg")
                imageEngine(
                    GlideEngine.createGlideEngine()
                )
            }.forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    val list = ArrayList<String>()
                    result.forEach {
                        list.add(it.realPath)
                    }
                    // Two picks give, for example, ["/a.jpg","/b.jpg"]; on cancel the block is
                    // never called.
                    list.toJson()?.let { block.invoke(it) }
                }

                override fun onCancel() {
                }
            })
    }
}
