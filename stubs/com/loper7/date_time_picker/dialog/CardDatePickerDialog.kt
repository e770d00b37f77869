package com.loper7.date_time_picker.dialog

import android.app.Dialog
import android.content.Context

// SKELETON (date helper replaces)
class CardDatePickerDialog(context: Context) : Dialog(context) {
    companion object {
        fun builder(context: Context) = Builder(context)
    }
    class Builder(val context: Context) {
        var chooseText: String? = null
        var cancelText: String? = null
        fun setTitle(v: String) = this
        fun showBackNow(v: Boolean) = this
        fun showFocusDateInfo(v: Boolean) = this
        fun setBackGroundModel(v: Int) = this
        fun setThemeColor(v: Int) = this
        fun setDisplayType(v: List<Int>) = this
        fun setDefaultTime(v: Long) = this
        fun setMinTime(v: Long) = this
        fun setMaxTime(v: Long) = this
        fun showDateLabel(v: Boolean) = this
        fun setYearLabel(v: String) = this
        fun setMonthLabel(v: String) = this
        fun setDayLabel(v: String) = this
        fun setHourLabel(v: String) = this
        fun setMinLabel(v: String) = this
        fun setSecondLabel(v: String) = this
        fun setWrapSelectorWheel(v: Boolean) = this
        fun setOnChoose(listener: (Long) -> Unit) = this
        fun build() = CardDatePickerDialog(context)
    }
}
