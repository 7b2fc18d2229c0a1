/*
 * Wraps the two config endpoints. Each call packs its arguments into a JSON body through jsonBody
 * and composes the resulting Observable with ThreadTransformer.
 */
package com.welsatec.fz.http

import com.welsatec.fz.http.AppApi.Companion.api
import com.welsatec.fz.http.AppApi.Companion.jsonBody
import com.welsatec.fz.http.bean.ConfigBean
import com.welsatec.fz.http.bean.HomePopBean

import io.reactivex.Observable

object CommonRepo {

    /**
     * 引流弹窗配置, type: 199 开屏 0 全屏广告 201 首页 202 列表 204 悬浮 251 退出
     */
    fun getDrainageConfigs(type: String): Observable<HomePopBean> {
        // For example, type "201" posts {"type":"201"}.
        return api.getDrainageConfigs(jsonBody(mapOf("type" to type)))
            .compose(ThreadTransformer())
    }

    /**
     * 公共配置, e.g. (197, 205) 热搜词 (197, 206) 引导壁纸 (197, 207) 推荐壁纸 (197, 8) 应用列表
     */
    fun getCommonConfigs(configType: String, configSubType: String): Observable<ConfigBean> {
        // Both values go as strings under their own keys, for example
        // {"configType":"197","configSubType":"205"}.
        return api.getCommonConfigs(jsonBody(mapOf("configType" to configType, "configSubType" to configSubType)))
            .compose(ThreadTransformer())
    }
}
