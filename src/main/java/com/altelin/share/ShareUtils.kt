package com.altelin.share

import android.graphics.Bitmap

// SKELETON (bridge helper replaces)
object ShareUtils {
    fun share(builder: Builder) {}
    class Builder {
        fun setTitle(v: String?) = this
        fun setUrl(v: String?) = this
        fun setText(v: String?) = this
        fun setTitleUrl(v: String?) = this
        fun setImgBitmap(v: Bitmap?) = this
    }
}
