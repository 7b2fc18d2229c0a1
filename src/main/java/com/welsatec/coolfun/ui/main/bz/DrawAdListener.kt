/*
 * Fills the activity's draw-ad cache when a batch of express ads loads. A non-empty batch replaces
 * drawAds and resets adIndex to 0, so ads are taken from the start of the new batch. Load errors
 * are only logged.
 */
package com.welsatec.coolfun.ui.main.bz

import android.util.Log

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

/**
 * Draw 广告加载监听器
 */
class DrawAdListener(
    private val activity: PicDetailActivity2
) : TTAdNative.NativeExpressAdListener {

    override fun onError(
        code: Int,
        message: String?
    ) {
        Log.d(activity.TAG, "onError code: $code message: $message")
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        // A null or empty batch returns early and keeps the previous cache and index.
        if (ads.isNullOrEmpty()) return
        activity.drawAds.clear()
        activity.adIndex = 0
        activity.drawAds.addAll(ads)
        Log.d(activity.TAG, "cachedAds size: ${activity.drawAds.size}")
    }
}
