/*
 * Builds a TTAdConfig from the given app id and the app's label from the package manager. It
 * starts TTAdSdk with that config and relays the SDK's result to an optional InitListener.
 */
package com.welsatec.fz.ad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 穿山甲SDK初始化：初始化一次，之后按appId取广告管理器
 */
object TtAdInitializer {

    /**
     * fail receives the SDK's code and message unchanged.
     */
    interface InitListener {
        fun onSuccess()
        fun onFail(code: Int, message: String?)
    }

    fun initWithCallback(context: Context, appId: String, listener: InitListener?) {
        val config = TTAdConfig.Builder()
            .appId(appId)
            .appName(context.applicationInfo.loadLabel(context.packageManager).toString())
            .build()
        TTAdSdk.init(context, config, object : TTAdSdk.InitCallback {
            override fun success() {
                // Safe calls make a null listener skip both results.
                listener?.onSuccess()
            }

            override fun fail(code: Int, msg: String?) {
                listener?.onFail(code, msg)
            }
        })
    }

    /**
     * Returns the manager from TTAdSdk.getAdManager.
     */
    fun getAdManager(appId: String): TTAdManager = TTAdSdk.getAdManager()
}
