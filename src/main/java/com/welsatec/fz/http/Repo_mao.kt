/*
 * Top-level lazy singletons: a MaoApi built from the app context, and a private SharedPreferences
 * file named sp_mao.
 */
package com.welsatec.fz.http

import android.content.Context

import com.welsatec.push.AppContextHolder

val repo_mao: MaoApi by lazy { MaoApi.create(AppContextHolder.instance) }

val sp_mao by lazy {
    AppContextHolder.instance.getSharedPreferences("sp_mao", Context.MODE_PRIVATE)
}
