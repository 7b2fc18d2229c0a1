/*
 * A reply with the list of pop entries, null when absent.
 */
package com.welsatec.fz.http.bean

data class HomePopBean(
        val result: List<HomePop>? = null
)
