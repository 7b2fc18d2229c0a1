/*
 * Handles the first ad load. Like the draw listener, it replaces cachedAds and resets adIndex.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class FirstLoadAdListener(private val activity: DynamicDetailActivity, private val autoShow: Boolean)
    : TTAdNative.NativeExpressAdListener {

    override fun onError(code: Int, message: String?) {
        Log.d(activity.TAG, "onError code: $code message: $message")
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        if (!ads.isNullOrEmpty()) {
            activity.cachedAds.clear()
            activity.adIndex = 0
            activity.cachedAds.addAll(ads)
            Log.d(activity.TAG, "cachedAds size: ${activity.cachedAds.size}")
            // showAd runs only after the cache is refilled; a null or empty result shows nothing
            // and keeps any older cache.
            activity.showAd(autoShow)
        }
    }
}
