/*
 * Fills the activity's ad cache from a Pangle load without showing anything, restarting adIndex at
 * 0.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class PicDrawAdLoadListener(
    val activity: PicDetailActivity2
) : TTAdNative.NativeExpressAdListener {
    override fun onError(code: Int, msg: String?) {
        Log.d(activity.TAG, "onError code: $code message: $msg")
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        // A null or empty result returns early, so the previous cache and adIndex are left as they
        // were.
        if (ads.isNullOrEmpty()) return
        activity.cachedAds.clear()
        activity.adIndex = 0
        activity.cachedAds.addAll(ads)
        Log.d(activity.TAG, "cachedAds size: ${activity.cachedAds.size}")
    }
}
