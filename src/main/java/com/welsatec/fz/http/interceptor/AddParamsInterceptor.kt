package com.welsatec.fz.http.interceptor

import com.welsatec.fz.config.FzPref
import com.welsatec.push.FzApp

import okhttp3.Interceptor
import okhttp3.Response

import org.json.JSONObject

/**
 * 自动添加公共参数: headers `token` (the logged-in or guest user) and `unionId` (the device), as
 * stored in FzPref. An answer whose errorCode (or code) says the token is invalid (401) or the user
 * is forbidden (403) is announced to the screens (BaseActivity.UserStatusReceiver).
 */
class AddParamsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("token", FzPref.getToken())
            .header("unionId", FzPref.getReportInfoUnionid())
            .build()
        val response = chain.proceed(request)
        when (answerCode(response)) {
            401 -> FzApp.instance.broadcastTokenInvalid()
            403 -> FzApp.instance.broadcastTokenForbidden()
        }
        return response
    }

    private fun answerCode(response: Response): Int {
        val body = response.peekBody(64 * 1024).string()
        if (!body.startsWith("{")) return 0
        val json = runCatching { JSONObject(body) }.getOrNull() ?: return 0
        return json.optInt("errorCode", json.optInt("code", 0))
    }
}
