package com.altelin.image

import com.luck.picture.lib.engine.ImageEngine

// SKELETON (bridge helper replaces)
object GlideEngine {
    @JvmStatic
    fun createGlideEngine(): ImageEngine? = null
}
