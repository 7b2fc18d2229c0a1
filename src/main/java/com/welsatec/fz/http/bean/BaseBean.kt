/*
 * A common server reply: an error code, zero by default, and an optional message.
 */
package com.welsatec.fz.http.bean

data class BaseBean(
        val errorCode: Int = 0,
        val errorMsg: String? = null
)
