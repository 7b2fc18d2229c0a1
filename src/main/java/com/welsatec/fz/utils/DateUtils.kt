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
}
