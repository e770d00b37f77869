package com.loper7.date_time_picker.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Stand-in for the card date/time picker dialog library (com.loper7.date_time_picker), which no registry
 * serves: one NumberPicker per shown part (0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second), the chosen
 * time kept within min and max; parts not shown keep the start time's value.
 */
class CardDatePickerDialog private constructor(private val b: Builder) : Dialog(b.context) {
    companion object {
        private val FIELDS = intArrayOf(
            Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
        )

        fun builder(context: Context) = Builder(context)
    }

    private val cal = Calendar.getInstance()
    private val pickers = LinkedHashMap<Int, NumberPicker>()
    private val focus = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        cal.timeInMillis = clamp(b.defaultTime ?: System.currentTimeMillis())
        val dp = context.resources.displayMetrics.density
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.setPadding((16 * dp).toInt(), (16 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
        b.title?.let { root.addView(TextView(context).apply { text = it; textSize = 16f; gravity = Gravity.CENTER }) }
        if (b.focusInfo) root.addView(focus)
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
        for (t in b.types) {
            val p = NumberPicker(context)
            p.tag = t
            p.setOnValueChangedListener { _, _, v -> pick(t, v) }
            pickers[t] = p
            row.addView(p)
            if (b.showLabel) row.addView(TextView(context).apply { text = b.labels[t] })
        }
        root.addView(row)
        val buttons = LinearLayout(context)
        buttons.addView(button(android.R.id.button2, b.cancelText) { dismiss() })
        if (b.backNow) buttons.addView(button(android.R.id.button3, "现在") {
            cal.timeInMillis = clamp(System.currentTimeMillis())
            refresh()
        })
        buttons.addView(button(android.R.id.button1, b.chooseText) {
            b.onChoose?.invoke(cal.timeInMillis)
            dismiss()
        }.apply { setTextColor(b.themeColor) })
        root.addView(buttons)
        // background model: 0 card (rounded), 1 cube (square corners), 2 stack (a sheet at the bottom)
        val r = if (b.model == 1) 0f else 12 * dp
        root.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadii = FloatArray(8) { if (b.model == 2 && it > 3) 0f else r }
        }
        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (b.model == 2) window?.setGravity(Gravity.BOTTOM)
        refresh()
    }

    private fun button(id: Int, text: String, click: () -> Unit) = Button(context).apply {
        this.id = id
        this.text = text
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        setOnClickListener { click() }
    }

    private fun clamp(t: Long) = minOf(maxOf(t, b.minTime ?: t), b.maxTime ?: t)

    private fun pick(t: Int, v: Int) {
        val day = if (t == 2) v else cal.get(Calendar.DAY_OF_MONTH)
        cal.set(Calendar.DAY_OF_MONTH, 1)
        if (t != 2) cal.set(FIELDS[t], if (t == 1) v - 1 else v)
        cal.set(Calendar.DAY_OF_MONTH, minOf(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)))
        cal.timeInMillis = clamp(cal.timeInMillis)
        refresh()
    }

    private fun refresh() {
        val lo = b.minTime?.let { Calendar.getInstance().apply { timeInMillis = it } }
        val hi = b.maxTime?.let { Calendar.getInstance().apply { timeInMillis = it } }
        for ((t, p) in pickers) {
            val f = FIELDS[t]
            val off = if (t == 1) 1 else 0
            var a = if (t == 0) cal.get(f) - 100 else cal.getActualMinimum(f)
            var z = if (t == 0) cal.get(f) + 100 else cal.getActualMaximum(f)
            // a bound limits this part only while every larger part equals the bound's
            if (lo != null && (0 until t).all { cal.get(FIELDS[it]) == lo.get(FIELDS[it]) }) a = maxOf(a, lo.get(f))
            if (hi != null && (0 until t).all { cal.get(FIELDS[it]) == hi.get(FIELDS[it]) }) z = minOf(z, hi.get(f))
            p.minValue = a + off
            p.maxValue = z + off
            p.value = cal.get(f) + off
            p.wrapSelectorWheel = b.wrap
        }
        focus.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE", Locale.getDefault()).format(cal.time)
    }

    class Builder(val context: Context) {
        var chooseText = "确定"
        var cancelText = "取消"
        internal var title: String? = null
        internal var backNow = true
        internal var focusInfo = true
        internal var model = 0
        internal var themeColor = 0xFF1E88E5.toInt()
        internal var types = listOf(0, 1, 2, 3, 4, 5)
        internal var defaultTime: Long? = null
        internal var minTime: Long? = null
        internal var maxTime: Long? = null
        internal var showLabel = true
        internal val labels = arrayOf("年", "月", "日", "时", "分", "秒")
        internal var wrap = true
        internal var onChoose: ((Long) -> Unit)? = null

        fun setTitle(v: String) = apply { title = v }
        fun showBackNow(v: Boolean) = apply { backNow = v }
        fun showFocusDateInfo(v: Boolean) = apply { focusInfo = v }
        fun setBackGroundModel(v: Int) = apply { model = v }
        fun setThemeColor(v: Int) = apply { themeColor = v }
        fun setDisplayType(v: List<Int>) = apply { types = v }
        fun setDefaultTime(v: Long) = apply { defaultTime = v }
        fun setMinTime(v: Long) = apply { minTime = v }
        fun setMaxTime(v: Long) = apply { maxTime = v }
        fun showDateLabel(v: Boolean) = apply { showLabel = v }
        fun setYearLabel(v: String) = apply { labels[0] = v }
        fun setMonthLabel(v: String) = apply { labels[1] = v }
        fun setDayLabel(v: String) = apply { labels[2] = v }
        fun setHourLabel(v: String) = apply { labels[3] = v }
        fun setMinLabel(v: String) = apply { labels[4] = v }
        fun setSecondLabel(v: String) = apply { labels[5] = v }
        fun setWrapSelectorWheel(v: Boolean) = apply { wrap = v }
        /**
         * This stub takes only a listener, and the button text comes from the chooseText field;
         * the library's setOnChoose also accepts the choose button's text as an argument.
         */
        fun setOnChoose(listener: (Long) -> Unit) = apply { onChoose = listener }
        fun build() = CardDatePickerDialog(this)
    }
}
