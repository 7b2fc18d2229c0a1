/*
 * A config list reply. errorCode is zero and result null when absent.
 */
package com.welsatec.fz.http.bean

data class ConfigBean(
        val errorCode: Int = 0,
        val result: ArrayList<ConfigResult>? = null
)
