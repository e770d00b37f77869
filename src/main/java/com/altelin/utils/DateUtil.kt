package com.altelin.utils

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtil {
    /** [text] in the SimpleDateFormat pattern [format] as epoch milliseconds; without a format, text is those milliseconds. */
    fun getTime(text: String, format: String?): Long =
        if (format == null) text.toLong() else SimpleDateFormat(format, Locale.getDefault()).parse(text)!!.time
}
