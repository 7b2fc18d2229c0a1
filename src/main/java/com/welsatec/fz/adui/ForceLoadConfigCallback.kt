/*
 * Receives the config requested by Force one interval before the delay, turns it into ad params,
 * and, when a top activity exists, stores a new FullScreenAd in Force.readyAd, hooks
 * ForceShowSucceedCallback to its onShown, and preloads it. A null config or null params leave
 * readyAd unchanged.
 */
package com.welsatec.fz.adui

import android.util.Log
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.AdParam
import com.welsatec.ad.raw.FullScreenAd
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.http.AdConfig

internal object ForceLoadConfigCallback : (AdConfig?) -> Unit {
    override fun invoke(it: AdConfig?) {
        if (it == null) {
            return
        }

        val ad: AdParam? = it.toAdInfo()
        if (ad == null) {
            return
        }

        FzApp.instance.getTopActivity()?.let {
            Log.d(Force.logTag, "无行为全屏视频 adsCode: ${ad.adCode} adsId: ${ad.codeId}")

            Force.readyAd = FullScreenAd(ad)
            Force.readyAd?.onShown = ForceShowSucceedCallback
            Force.readyAd?.preload(it)
        }
    }
}
