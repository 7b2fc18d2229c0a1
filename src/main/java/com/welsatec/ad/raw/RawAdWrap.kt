/*
 * Gives each wrap a bracketed runtime class-name tag and an AdParam.
 */
package com.welsatec.ad.raw

import com.welsatec.fz.ad.AdParam

abstract class RawAdWrap {

    private val tag: String = "[" + this::class.java.simpleName + "]"

    fun getTag(): String {
        return tag
    }

    abstract val adParam: AdParam
}
