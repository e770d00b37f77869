/*
 * Compression engine for the picture selector that runs Luban at quality 60 over the given media,
 * synchronously through get(), and hands the resulting list to the listener.
 */
package com.altelin.image

import android.content.Context
import android.util.Log
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.engine.CompressEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnCallbackListener

class LuBanCompress : CompressEngine {
    override fun onCompress(
        context: Context?, compressData: List<LocalMedia>?,
        listener: OnCallbackListener<List<LocalMedia>>?
    ) {
        val list: MutableList<String> = ArrayList()
        compressData?.forEach {
            list.add(it.realPath)
        }

        Log.i("LuBanCompress", "onCompress: ")

        // Because of the safe call, no compression runs when listener is null.
        listener?.onCall(
            Luban.with(context).setCompressQuality(60).loadMediaData<LocalMedia>(compressData).get()
        )

    }

}
