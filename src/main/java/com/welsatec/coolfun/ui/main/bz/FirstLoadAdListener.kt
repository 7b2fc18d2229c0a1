/*
 * Loads draw ads before the source list on first load or refresh. Every outcome, whether an error,
 * an empty batch or a success, ends by calling activity.loadSourceList with the isRefresh flag
 * given at construction. On success the cache is replaced first, so the ads are ready before the
 * list loads.
 */
package com.welsatec.coolfun.ui.main.bz

import android.util.Log

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

/**
 * 首次加载广告监听器
 */
class FirstLoadAdListener(
    private val activity: PicDetailActivity2,
    private val isRefresh: Boolean
) : TTAdNative.NativeExpressAdListener {

    override fun onError(
        code: Int,
        message: String?
    ) {
        Log.d(activity.TAG, "onError code: $code message: $message")
        activity.loadSourceList(isRefresh)
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        // A failed or empty load keeps the old ad cache and still loads the source list.
        if (ads.isNullOrEmpty()) {
            activity.loadSourceList(isRefresh)
            return
        }
        // Clearing before addAll keeps batches from mixing, and adIndex 0 points at the first new
        // ad.
        activity.drawAds.clear()
        activity.adIndex = 0
        activity.drawAds.addAll(ads)
        Log.d(activity.TAG, "cachedAds size: ${activity.drawAds.size}")
        activity.loadSourceList(isRefresh)
    }
}
