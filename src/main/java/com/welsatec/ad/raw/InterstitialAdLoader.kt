/*
 * Loads one interstitial ad from the network chosen by adParam.adSource and shows it right away.
 * Each network's listener events are turned into the three caller callbacks and into exposure and
 * click reports. Callers set the callbacks before calling loadAd, because each listener reads the
 * field only when its event fires, and a null field is skipped. Sources 2 and 20 show the ad as
 * soon as it arrives, while source 10 first renders it and shows it only after a successful
 * render. Any other adSource value starts nothing and invokes no callback.
 */
package com.welsatec.ad.raw

import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.logKsLoadError
import com.welsatec.fz.ad.logQqLoadError
import com.welsatec.fz.ad.logTtLoadError
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.adui.util.AdUiUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsVideoPlayConfig
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

/**
 * Keeps no ad reference as a field: each loaded ad lives only in local variables captured by the
 * listener objects inside loadAd.
 */
class InterstitialAdLoader(override val adParam: AdParam) : RawAdWrap() {

    /**
     * Only sources 2 and 10 invoke this, on exposure or show.
     */
    var showCallback: (() -> Unit)? = null

    /**
     * Invoked when the ad is closed or dismissed; for source 20 a skip counts too, and the
     * callback still fires at most once per ad.
     */
    var closeCallback: (() -> Unit)? = null

    /**
     * Invoked on load errors, on an empty ad list from sources 10 and 20, and on a render failure
     * from source 10.
     */
    var failCallback: (() -> Unit)? = null

    /**
     * Returns as soon as the request starts, and every result arrives later through the listeners;
     * the activity is captured by those listeners so they can show the ad.
     */
    fun loadAd(activity: Activity) {
        // 2: GDT, 10: Pangle (TT), 20: Kuaishou
        when (adParam.adSource) {
            2 -> {
                // Declared before construction so the listener passed to the constructor can
                // capture it and reach the ad once it is received.
                var ref: UnifiedInterstitialAD? = null

                ref = UnifiedInterstitialAD(activity, adParam.codeId, object : UnifiedInterstitialADListener {
                    override fun onADReceive() {
                        // The download-confirm listener is attached before show() so it is in
                        // place for any download the displayed ad starts.
                        ref?.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
                        ref?.show()
                    }

                    override fun onVideoCached() {}

                    override fun onNoAD(adError: AdError) {
                        failCallback?.invoke()
                        this@InterstitialAdLoader.logQqLoadError(adError)
                    }

                    override fun onADOpened() {}

                    // It is exposure, not onADOpened, that drives showCallback and the exposure
                    // report.
                    override fun onADExposure() {
                        showCallback?.invoke()
                        adParam.reportAdExposure()
                    }

                    override fun onADClicked() {
                        adParam.reportAdClick()
                    }

                    override fun onADLeftApplication() {}

                    override fun onADClosed() {
                        closeCallback?.invoke()
                    }

                    override fun onRenderSuccess() {}

                    override fun onRenderFail() {}
                })

                // The load starts only after the ad object and its listener are both fully set up.
                ref.loadAD()
            }
            10 -> {
                var ref: TTNativeExpressAd? = null

                // adCount may ask for several ads, but only the first one returned is ever shown.
                val adSlot = AdSlot.Builder()
                    .setCodeId(adParam.codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(adParam.adCount)
                    .setExpressViewAcceptedSize(300f, 0f)
                    .build()

                // The ad native is created from the application instance; the activity is needed
                // only later, to show the rendered ad.
                TtAdInitializer.getAdManager(adParam.appId).createAdNative(FzApp.instance)
                    .loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                        override fun onError(code: Int, message: String?) {
                            failCallback?.invoke()
                            this@InterstitialAdLoader.logTtLoadError(code, message)
                        }

                        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                            // A null or empty result invokes failCallback and returns.
                            if (ads.isNullOrEmpty()) {
                                failCallback?.invoke()
                                return
                            }

                            // Any ads after the first in the list are ignored.
                            ref = ads[0]

                            // The interaction listener is attached before render() so that
                            // onRenderSuccess is there to show the ad.
                            ref?.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                                override fun onAdDismiss() {
                                    closeCallback?.invoke()
                                }

                                override fun onAdClicked(view: View?, type: Int) {
                                    adParam.reportAdClick()
                                }

                                override fun onAdShow(view: View?, type: Int) {
                                    showCallback?.invoke()
                                    adParam.reportAdExposure()
                                }

                                // A render failure shows nothing and invokes failCallback.
                                override fun onRenderFail(view: View?, msg: String, code: Int) {
                                    failCallback?.invoke()
                                }

                                // Showing waits for a successful render; a failed render goes to
                                // failCallback instead.
                                override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                                    ref?.showInteractionExpressAd(activity)
                                }
                            })

                            // render() ends in either onRenderSuccess or onRenderFail, which
                            // decides between showing and failing.
                            ref?.render()
                        }
                    })
            }
            20 -> {
                // codeId must parse as a Long; otherwise toLong throws NumberFormatException
                // synchronously out of loadAd, before any request is made.
                val scene = KsScene.Builder(adParam.codeId.toLong(), ).build()

                // If getLoadManager returns null, the safe call skips the request and no callback
                // of any kind is invoked.
                KsAdSDK.getLoadManager()?.loadInterstitialAd(scene, object : KsLoadManager.InterstitialAdListener {
                    override fun onError(code: Int, msg: String?) {
                        this@InterstitialAdLoader.logKsLoadError(code, msg)
                        failCallback?.invoke()
                    }

                    override fun onRequestResult(adNumber: Int) {

                    }

                    override fun onInterstitialAdLoad(ads: MutableList<KsInterstitialAd>?) {
                        if (!ads.isNullOrEmpty()) {
                            val ad = ads[0]

                            val config = KsVideoPlayConfig.Builder().build()

                            // closeNotified is local to this load, so the once-only guard starts
                            // fresh for every ad shown.
                            var closeNotified = false
                            fun notifyClose() {
                                if (closeNotified) return
                                closeNotified = true
                                closeCallback?.invoke()
                            }

                            ad.setAdInteractionListener(object : KsInterstitialAd.AdInteractionListener {
                                override fun onAdClicked() {
                                    adParam.reportAdClick()
                                }

                                // Here the show event only reports exposure and does not invoke
                                // showCallback.
                                override fun onAdShow() {
                                    adParam.reportAdExposure()
                                }

                                override fun onAdClosed() {
                                    notifyClose()
                                }

                                override fun onPageDismiss() {

                                }

                                // Skipping also invokes closeCallback, at most once together with onAdClosed.
                                override fun onSkippedAd() {
                                    notifyClose()
                                }

                                override fun onVideoPlayStart() {

                                }

                                override fun onVideoPlayEnd() {

                                }

                                override fun onVideoPlayError(p0: Int, p1: Int) {

                                }
                            })

                            // The ad is shown straight after its listener is attached, using a
                            // default play config.
                            ad.showInterstitialAd(activity, config)
                        } else {
                            // An empty result is logged with a fixed code and invokes
                            // failCallback.
                            logKsLoadError(250, "妈的没广告？")
                            failCallback?.invoke()
                        }
                    }
                })
            }
        }
    }

}
