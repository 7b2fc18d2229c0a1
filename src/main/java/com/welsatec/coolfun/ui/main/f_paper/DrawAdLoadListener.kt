/*
 * Caches express ads for later use without showing them. A non-empty result replaces the
 * activity's cachedAds and resets adIndex to 0, while a null or empty result leaves the old cache
 * untouched.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class DrawAdLoadListener(private val activity: DynamicDetailActivity) : TTAdNative.NativeExpressAdListener {

    override fun onError(code: Int, message: String?) {
        Log.d(activity.TAG, "onError code: $code message: $message")
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        if (!ads.isNullOrEmpty()) {
            activity.cachedAds.clear()
            activity.adIndex = 0
            activity.cachedAds.addAll(ads)
            Log.d(activity.TAG, "cachedAds size: ${activity.cachedAds.size}")
        }
    }
}
