/*
 * Formats the current date and time in several patterns, parses and formats dates, and counts
 * whole days between dates. It also turns a Gregorian date into Chinese lunar text with the ICU
 * ChineseCalendar and the three name arrays.
 */
package com.welsatec.fz.utils

import android.icu.util.Calendar as IcuCalendar
import android.icu.util.ChineseCalendar
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * 日期工具：按天比较用的日期字符串
 */
object DateUtils {

    // 当前日期 yyyy-MM-dd
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    // 当前日期 yyyyMMdd
    fun getYearMonthDay(): String = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

    // 当前时间 HH:mm
    fun getTimeText(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

    // 当前日期 M月d日
    fun getDateText(): String = SimpleDateFormat("M月d日", Locale.CHINA).format(Date())

    // 当前星期，如 星期一
    fun getWeekText(): String = SimpleDateFormat("EEEE", Locale.CHINA).format(Date())

    private val lunarMonths = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    /**
     * Tens prefix indexed by day / 10; index 3 is reached only for day 30, which the when handles
     * first.
     */
    private val lunarTens = arrayOf("初", "十", "廿", "三")
    /**
     * Units digit indexed by day % 10; index 0 occurs only at days 10, 20 and 30, which the when
     * handles.
     */
    private val lunarDigits = arrayOf("十", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    // 公历年月日（月从 1 起）对应的农历日期，如 农历正月初一；API 24 以下没有农历历法，返回空串
    fun getDayInfo(year: String, month: String, day: String): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return ""
        val solar = GregorianCalendar(year.toInt(), month.toInt() - 1, day.toInt())
        val lunar = ChineseCalendar(solar.time)
        // ICU MONTH is zero-based, matching the lunarMonths index: 0 gives 正.
        val lunarMonth = lunar.get(IcuCalendar.MONTH)
        val lunarDay = lunar.get(IcuCalendar.DAY_OF_MONTH)
        val leap = if (lunar.get(IcuCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        val dayText = when (lunarDay) {
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> lunarTens[lunarDay / 10] + lunarDigits[lunarDay % 10]
        }
        return "农历" + leap + lunarMonths[lunarMonth] + "月" + dayText
    }

    // 按给定格式解析日期，解析失败返回 null
    fun parseDate(pattern: String, text: String?): Date? = try {
        // A null text is parsed as empty, which throws and therefore returns null.
        SimpleDateFormat(pattern, Locale.getDefault()).parse(text ?: "")
    } catch (e: Exception) {
        null
    }

    // 两个日期相隔的整天数（date2 - date1）
    fun daysBetween(date1: Date, date2: Date?): Long =
        ((date2?.time ?: date1.time) - date1.time) / (24 * 60 * 60 * 1000L)

    // 毫秒时间戳 -> yyyy-MM-dd
    fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
}
