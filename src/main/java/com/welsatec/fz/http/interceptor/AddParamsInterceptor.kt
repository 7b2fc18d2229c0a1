package com.welsatec.fz.http.interceptor

import android.content.Context

import com.welsatec.push.AppContextHolder

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 自动添加公共参数: headers `token` (the logged-in or guest user) and `unionId` (the device), read
 * from the preferences file and keys that FzPref writes them to.
 */
class AddParamsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val sp = AppContextHolder.instance.getSharedPreferences("fz_cloudwp_sp", Context.MODE_PRIVATE)
        val request = chain.request().newBuilder()
            .header("token", sp.getString("token", "")!!)
            .header("unionId", sp.getString("report_info_unionid", "")!!)
            .build()
        return chain.proceed(request)
    }
}
