/*
 * Works like a plain cache refill: it replaces the activity's cached ads, resets adIndex to 0 and
 * then asks the activity to show them.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class PicFirstLoadAdListener(
    val activity: PicDetailActivity2,
    val showAfterLoad: Boolean
) : TTAdNative.NativeExpressAdListener {
    override fun onError(code: Int, msg: String?) {
        Log.d(activity.TAG, "onError code: $code message: $msg")
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        // On null or empty results nothing is cached or shown, and the old cache stays.
        if (ads.isNullOrEmpty()) return
        activity.cachedAds.clear()
        activity.adIndex = 0

        activity.cachedAds.addAll(ads)
        Log.d(activity.TAG, "cachedAds size: ${activity.cachedAds.size}")
        // Unlike PicDrawAdLoadListener, this also shows the ads, passing showAfterLoad through.
        activity.showCachedAds(showAfterLoad)
    }
}
