/*
 * Loads ads before the source list request. Whether the ad load fails, returns nothing or
 * succeeds, requestSourceListStatic is called once with the given refresh flag. On success, the
 * cached ads are replaced and drawAdIndex is reset first.
 */
package com.welsatec.fz.ui.main.f_paper

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

internal class FirstLoadAdListener(private val activity: DynamicDetailActivity, private val refresh: Boolean) :
    TTAdNative.NativeExpressAdListener {
    override fun onError(code: Int, message: String?) {
        Log.d(activity.getTAG(), "onError code: $code message: $message")
        DynamicDetailActivity.requestSourceListStatic(activity, refresh)
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        if (ads.isNullOrEmpty()) {
            DynamicDetailActivity.requestSourceListStatic(activity, refresh)
            return
        }
        // Filling the cache before the request means the new ads are in place by the time the list
        // is requested.
        activity.videoAdList.clear()
        activity.drawAdIndex = 0
        activity.videoAdList.addAll(ads)
        Log.d(activity.getTAG(), "cachedAds size: " + activity.videoAdList.size)
        // 请求接口
        DynamicDetailActivity.requestSourceListStatic(activity, refresh)
    }
}
