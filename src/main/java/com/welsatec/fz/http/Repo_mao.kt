package com.welsatec.fz.http

import android.content.Context

import com.welsatec.push.FzApp

val repo_mao: MaoApi by lazy { MaoApi.create(FzApp.getAppContext()) }

val sp_mao by lazy {
    FzApp.getAppContext().getSharedPreferences("sp_mao", Context.MODE_PRIVATE)
}
