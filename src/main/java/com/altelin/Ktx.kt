package com.altelin

import android.app.Application
import com.altelin.lifecycle.KtxActivityManger

/**
 * Holds the application for code that has no context of its own: `Ktx.app` or `Ktx.getApp()`.
 */
object Ktx {
    @get:JvmName("application")
    lateinit var app: Application
        private set

    fun getApp(): Application = app

    @JvmStatic
    fun init(application: Application) {
        app = application
        KtxActivityManger.init(application)
    }
}
