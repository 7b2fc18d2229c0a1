package com.welsatec.fz.http.interceptor

import com.welsatec.fz.config.FzPref

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 自动添加公共参数: headers `token` (the logged-in or guest user) and `unionId` (the device), as
 * stored in FzPref.
 */
class AddParamsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("token", FzPref.getToken())
            .header("unionId", FzPref.getReportInfoUnionid())
            .build()
        return chain.proceed(request)
    }
}
