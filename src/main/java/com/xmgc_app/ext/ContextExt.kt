package com.xmgc_app.ext

import android.content.Context

/** The screen's width in pixels. */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels
