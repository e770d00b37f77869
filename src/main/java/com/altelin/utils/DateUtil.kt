package com.altelin.utils

// SKELETON (date helper replaces)
object DateUtil {
    fun getTime(text: String, format: String?): Long = 0
}
