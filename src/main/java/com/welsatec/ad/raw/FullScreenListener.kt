/*
 * Forwards com.bytedance full-screen video events to the owning wrap. Bar clicks, closes and shows
 * invoke whichever callback the wrap holds at that moment, and clicks and shows are also reported
 * through adParam. Completion and skip are ignored.
 */
package com.welsatec.ad.raw

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure

class FullScreenListener(
    private val wrap: InteractionExpressWrap,
    private val adParam: AdParam
) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    override fun onAdVideoBarClick() {
        wrap.getOnClickCallback()?.invoke()
        adParam.reportAdClick()
    }

    override fun onAdClose() {
        wrap.getOnCloseCallback()?.invoke()
    }

    override fun onVideoComplete() {
    }

    override fun onAdShow() {
        wrap.getOnShowCallback()?.invoke()
        adParam.reportAdExposure()
    }

    override fun onSkippedVideo() {
    }
}
