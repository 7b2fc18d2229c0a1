/*
 * A pay-server reply that carries only a code, zero when absent.
 */
package com.welsatec.fz.http.bean

data class BasePayBean(
        val code: Int = 0
)
