package com.welsatec.fz.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期工具：按天比较用的日期字符串
 */
object DateUtils {

    // 当前日期 yyyy-MM-dd
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    // 当前日期 yyyyMMdd
    fun getYearMonthDay(): String = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

    // 按给定格式解析日期，解析失败返回 null
    fun parseDate(pattern: String, text: String?): Date? = try {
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
