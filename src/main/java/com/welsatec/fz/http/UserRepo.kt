/*
 * Wraps the account endpoints of AppApi the way PayRepo wraps the payment ones: the arguments
 * become a JSON body through jsonBody, and ThreadTransformer runs the call on io and answers on
 * the main thread.
 */
package com.welsatec.fz.http

import com.welsatec.fz.http.AppApi.Companion.api
import com.welsatec.fz.http.AppApi.Companion.jsonBody
import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.LoginBean
import com.welsatec.fz.http.bean.UserInfoBean

import io.reactivex.Observable

object UserRepo {

    /**
     * 登录, vipType: 0 游客 2 微信 (shareUserId = 微信授权 code); result 为 token
     */
    fun login(uId: String, sharePlatform: String, shareUserId: String, vipType: Int): Observable<LoginBean> {
        val params = mapOf("uId" to uId, "sharePlatform" to sharePlatform, "shareUserId" to shareUserId, "vipType" to vipType)
        return api.login(jsonBody(params))
            .compose(ThreadTransformer())
    }

    /**
     * getUserInfo and logout send an empty map, so their body names no fields.
     */
    fun getUserInfo(): Observable<UserInfoBean> {
        return api.getUserInfo(jsonBody(emptyMap()))
            .compose(ThreadTransformer())
    }

    fun logout(): Observable<BaseBean> {
        return api.logout(jsonBody(emptyMap()))
            .compose(ThreadTransformer())
    }
}
