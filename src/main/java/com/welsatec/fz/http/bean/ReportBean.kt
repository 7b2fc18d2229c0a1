/*
 * A report call's reply, carrying only an error code.
 */
package com.welsatec.fz.http.bean

data class ReportBean(
        val errorCode: Int = 0
)
