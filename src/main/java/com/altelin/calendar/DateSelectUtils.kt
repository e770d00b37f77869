/*
 * Builds and shows a card-style date picker on the current activity, configured entirely from the
 * string map in params. showDatePicker reads each option key: "1" flags become true and any other
 * value false. The "format" pattern does three jobs: it picks the wheel columns, it is passed
 * along with the default, min and max time strings, and it turns the chosen millisecond value back
 * into text for the listener. When no format is given, the listener gets the raw milliseconds as a
 * string.
 */
package com.altelin.calendar

import android.graphics.Color
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.altelin.lifecycle.KtxActivityManger
import com.altelin.utils.DateUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The map is read when the picker is built and again inside the choose callback, so a change to
 * params["format"] after showing still changes the text handed to the listener.
 */
class DateSelectUtils(var params: HashMap<String, String>) {


    /**
     * 日期选择器
     */
    fun showDatePicker(listener: (data: String) -> Unit) {
        // With no current activity the method returns without showing anything, and the listener
        // is never called.
        val activity = KtxActivityManger.currentActivity
        if (activity != null) {
            val builder = CardDatePickerDialog.builder(activity)
            params["title"]?.let { builder.setTitle(it) }
            // Unlike the other flags, showBackNow is always set: it is false unless the value is
            // exactly "1", including when the key is absent.
            if ("1" == params["showBackNow"]) {
                builder.showBackNow(true)
            } else {
                builder.showBackNow(false)
            }
            params["showFocusDateInfo"]?.let {
                if ("1" == it) {
                    builder.showFocusDateInfo(true)
                } else {
                    builder.showFocusDateInfo(false)
                }
            }

            // 设置背景模式
            params["showModel"]?.let {
                // toInt throws NumberFormatException for a non-numeric value, and nothing here
                // catches it.
                builder.setBackGroundModel(it.toInt())
            }

            // 设置主题色
            params["themeColor"]?.let { builder.setThemeColor(Color.parseColor(it)) }

            // 设置展示的日期类型和顺序 0:Y年 1:M月 2:D天 3:h小时 4:m分钟 5:s秒
            params["format"]?.let {
                // Month and minute checks are case-sensitive ("MM" vs "mm") while the others
                // ignore case, so "yyyy-MM-dd HH:mm" yields [0, 1, 2, 3, 4]; here "HH" matches
                // "hh". Indices are always added in the fixed order 0 to 5, whatever order the
                // pattern uses.
                val types = ArrayList<Int>()
                if (it.contains("YYYY", true)) {
                    types.add(0)
                }
                if (it.contains("MM")) {
                    types.add(1)
                }
                if (it.contains("DD", true)) {
                    types.add(2)
                }
                if (it.contains("hh", true)) {
                    types.add(3)
                }
                if (it.contains("mm")) {
                    types.add(4)
                }
                if (it.contains("ss", true)) {
                    types.add(5)

                }
                // A format matching none of the tokens passes an empty list.
                builder.setDisplayType(types)
            }

            // 设置默认开始展示的时间
            params["defaultTime"]?.let { builder.setDefaultTime(
                DateUtil.getTime(
                    it,
                    params["format"]
                )
            ) }

            // 设置时间的最小值和最大值
            params["minTime"]?.let { builder.setMinTime(
                DateUtil.getTime(
                    it,
                    params["format"]
                )
            ) }
            // Default, min and max times all go to DateUtil.getTime with the same format string
            // that later formats the chosen result.
            params["maxTime"]?.let { builder.setMaxTime(
                DateUtil.getTime(
                    it,
                    params["format"]
                )
            ) }

            //设置标签展示
            params["showDateLabel"]?.let {
                if ("1" == it) {
                    builder.showDateLabel(true)
                } else {
                    builder.showDateLabel(false)
                }
            }

            //设置年月日时分秒字符
            params["yearLabel"]?.let {
                builder.setYearLabel(it)
            }
            params["monthLabel"]?.let {
                builder.setMonthLabel(it)
            }
            params["dayLabel"]?.let {
                builder.setDayLabel(it)
            }
            params["hourLabel"]?.let {
                builder.setHourLabel(it)
            }
            params["minLabel"]?.let {
                builder.setMinLabel(it)
            }
            params["secondLabel"]?.let {
                builder.setSecondLabel(it)
            }
            //设置选择按钮的文字
            params["chooseText"]?.let {
                builder.chooseText = it
            }
            //设置取消按钮的文字
            params["cancelText"]?.let {
                builder.cancelText = it
            }

            //设置是否循环滚动
            params["wrapSelectorWheel"]?.let {
                // Any value other than "1" turns wheel wrapping off.
                builder.setWrapSelectorWheel("1" == it)
            }

            // 设置选中回调
            builder.setOnChoose { millisecond ->
                val format = params["format"]
                // Formatting uses the device's default locale, so month or day names in the
                // pattern follow the system language.
                listener.invoke(
                    if (format != null) {
                        SimpleDateFormat(format, Locale.getDefault()).format(Date(millisecond))
                    } else {
                        millisecond.toString()
                    }
                )
            }
            // No reference to the dialog is kept; the listener is the only way a result comes
            // back.
            builder.build().show()

        }
    }

}
