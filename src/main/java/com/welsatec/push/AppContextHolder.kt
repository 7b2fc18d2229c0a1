package com.welsatec.push

import android.content.Context

object AppContextHolder {
    lateinit var instance: Context

    fun init(context: Context) {
        this.instance = context
    }
}
