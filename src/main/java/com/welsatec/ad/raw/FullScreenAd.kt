/*
 * Wraps one full-screen video ad for the SDK that adParam.adSource selects: 2 uses
 * UnifiedInterstitialAD, 10 uses TTFullScreenVideoAd and 20 uses KsFullScreenVideoAd. It works in
 * two modes. loadAndShow requests an ad and plays it as soon as it arrives. preload fetches an ad,
 * keeps it, records success as a bit in loadedFlags and leaves playback to a later show call. Both
 * modes route SDK events into the same public callback properties, report exposure and click
 * through adParam, and stamp the shared lastShownTime on every close.
 */
package com.welsatec.ad.raw

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.logKsLoadError
import com.welsatec.fz.ad.logPreloadSuccess
import com.welsatec.fz.ad.logPreloadSuccess2
import com.welsatec.fz.ad.logPreloadSuccess3
import com.welsatec.fz.ad.logQqLoadError
import com.welsatec.fz.ad.logTtLoadError
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.adui.util.AdUiUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsFullScreenVideoAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsVideoPlayConfig
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

/**
 * Desc: 全屏广告
 */
class FullScreenAd(override val adParam: AdParam, val tag3: String? = null) : RawAdWrap() {
    /**
     * Each callback is read through its property when the SDK event fires, so one assigned after
     * load or preload still runs if it is set before the event arrives. onLoaded is invoked only
     * by loadAndShow, and there only for sources 2 and 10.
     */
    var onLoaded: (() -> Unit)? = null
    /**
     * Invoked only from loadAndShow, on an SDK load error or, for source 20, on an empty ad list;
     * preload failures are only logged.
     */
    var onFailed: (() -> Unit)? = null
    /**
     * Fires on the SDK close event in either mode, just before lastShownTime is updated.
     */
    var onClosed: (() -> Unit)? = null
    /**
     * Fired only by the TTFullScreenVideoAd and KsFullScreenVideoAd listeners when the user skips
     * the video; source 2 never triggers it.
     */
    var onSkipped: (() -> Unit)? = null
    /**
     * Fires on the SDK exposure, show or play-start event, paired with adParam.reportAdExposure.
     */
    var onShown: (() -> Unit)? = null
    /**
     * Only show invokes it, whenever the bit for adParam.adSource is unset, including while a
     * preload is still in flight.
     */
    var onFallback: (() -> Unit)? = null//没有可展示的广告时回调

    companion object {
        @JvmStatic
        var lastShownTime = 0L
    }

    /**
     * Preload sets only the bit that matches adParam.adSource, from inside the SDK callback;
     * preload and show reset it to 0. Example: a source 10 preload succeeds, so 0 or 2 = 2, and
     * show then tests (2 and 2) == 2 and plays the stored ad.
     */
    private var loadedFlags: Int =
        0//已加载的平台：1 广点通，2 穿山甲，4 快手


    /**
     * Instances kept by preload for show. Each preload replaces the reference for its source, and
     * show uses one only when the matching bit is set.
     */
    private var gdtAd: UnifiedInterstitialAD? = null
    private var ttVideoAd: TTFullScreenVideoAd? = null
    private var ksVideoAd: KsFullScreenVideoAd? = null
    /**
     * Plays the preloaded ad for adParam.adSource (2, 10 or 20) if its bit is set, otherwise calls
     * onFallback. Any other platform does nothing except clear the flags.
     */
    fun show(activity: Activity) {
        when (adParam.adSource) {
            2 -> {
                //广点通已加载则展示，否则走下一级
                if (loadedFlags and 1 == 1) {
                    // The stored instance already carries the listener attached in preload, so
                    // exposure, click and close from this play go through preload's handlers.
                    this.gdtAd?.showFullScreenAD(activity)
                } else {
                    onFallback?.invoke()
                }
            }
            10 -> {
                //穿山甲
                if (loadedFlags and 2 == 2) {
                    this.ttVideoAd?.showFullScreenVideoAd(activity)
                } else {
                    onFallback?.invoke()
                }
            }
            20 -> {
                //快手
                if (loadedFlags and 4 == 4) {
                    // A default KsVideoPlayConfig is built on each show; no play options are set.
                    val config: KsVideoPlayConfig = KsVideoPlayConfig.Builder()
                        .build()
                    ksVideoAd?.showFullScreenVideoAd(activity, config)
                } else {
                    onFallback?.invoke()
                }
            }

            else -> {}

        }
        // Cleared after every branch, including fallback and unknown sources, so an ad that
        // finished preloading is played by at most one show; a later show needs a fresh preload
        // result.
        loadedFlags = 0
    }


    /**
     * Loads one ad and plays it inside the load callback without touching loadedFlags or the
     * stored instances, so it runs apart from preload and show. An unknown source does nothing and
     * fires no callback.
     */
    fun loadAndShow(activity: Activity) {
        when (adParam.adSource) {
            2 -> {
                // Declared before construction because the listener is passed into the constructor
                // and must reach its own instance. The closure reads the var when onADReceive
                // runs, after loadFullScreenAD below, by which point the assignment is done.
                var unified: UnifiedInterstitialAD? = null
                unified = UnifiedInterstitialAD(
                    activity,
                    adParam.codeId,
                    object : UnifiedInterstitialADListener {
                        // Plays right on receipt, after onLoaded, without waiting for
                        // onVideoCached. The download confirm listener is attached before showing
                        // so it is in place for this ad.
                        override fun onADReceive() {
                            onLoaded?.invoke()
                            unified?.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
                            unified?.showFullScreenAD(activity)
                        }

                        override fun onVideoCached() {}

                        override fun onNoAD(e: com.qq.e.comm.util.AdError?) {
                            onFailed?.invoke()
                            this@FullScreenAd.logQqLoadError(e)
                        }

                        override fun onADOpened() {}

                        override fun onADExposure() {
                            adParam.reportAdExposure()
                            onShown?.invoke()
                        }

                        override fun onADClicked() {
                            adParam.reportAdClick()
                        }

                        override fun onADLeftApplication() {}
                        override fun onADClosed() {
                            onClosed?.invoke()
                            lastShownTime = System.currentTimeMillis()
                        }

                        override fun onRenderSuccess() {}
                        override fun onRenderFail() {}

                    }
                )
                unified.loadFullScreenAD()
            }
            10 -> {
                // Both modes use a 500 by 500 express size and orientation 1; unlike preload, this
                // request sets no image size.
                val adSlot = AdSlot.Builder()
                    .setCodeId(adParam.codeId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(500f, 500f)
                    .setOrientation(1).build()
                // The native loader is created from FzApp.instance, not the activity; the activity
                // is used only to show the ad.
                TtAdInitializer.getAdManager(adParam.appId).createAdNative(FzApp.instance)
                    .loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
                        override fun onError(i: Int, s: String?) {
                            onFailed?.invoke()
                            this@FullScreenAd.logTtLoadError(i, s)
                        }

                        override fun onFullScreenVideoAdLoad(p0: TTFullScreenVideoAd?) {
                            if (p0 != null) {
                                // The interaction listener is set before showFullScreenVideoAd so
                                // that this play's show, click, close and skip events reach the
                                // callbacks.
                                p0.setFullScreenVideoAdInteractionListener(object :
                                    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                                    override fun onAdShow() {
                                        onShown?.invoke()
                                        adParam.reportAdExposure()
                                    }

                                    override fun onAdVideoBarClick() {
                                        adParam.reportAdClick()
                                    }

                                    override fun onAdClose() {
                                        onClosed?.invoke()
                                        lastShownTime = System.currentTimeMillis()
                                    }

                                    override fun onVideoComplete() {}
                                    override fun onSkippedVideo() {
                                        onSkipped?.invoke()
                                    }

                                })
                            }
                            onLoaded?.invoke()
                            p0?.showFullScreenVideoAd(activity)
                        }

                        override fun onFullScreenVideoCached(p0: TTFullScreenVideoAd?) {}
                        override fun onFullScreenVideoCached() {}
                    })
            }

            20 -> {
                // codeId is parsed as a Long; a non-numeric codeId makes toLong throw
                // NumberFormatException before any SDK call.
                val scene: KsScene = KsScene.Builder(adParam.codeId.toLong()).build()
                val loadManager: KsLoadManager? = KsAdSDK.getLoadManager()

                // With no load manager from KsAdSDK the request is dropped silently, and neither
                // onFailed nor any other callback fires.
                if (loadManager != null) {
                    loadManager.loadFullScreenVideoAd(scene, object : KsLoadManager.FullScreenVideoAdListener {
                        //加载失败回调
                        override fun onError(code: Int, msg: String?) {
                            this@FullScreenAd.logKsLoadError(code, msg)
                            onFailed?.invoke()
                        }

                        //全屏视频广告的视频资源缓存到本地
                        override fun onFullScreenVideoResult(adList: List<KsFullScreenVideoAd?>?) {}

                        //全屏视频广告加载完毕，adList 为广告实例列表。
                        override fun onFullScreenVideoAdLoad(adList: List<KsFullScreenVideoAd>?) {
                            // Here a null or empty list is logged and onFailed fires.
                            if (adList.isNullOrEmpty()) {
                                this@FullScreenAd.logKsLoadError(250, "妈的没广告？")
                                onFailed?.invoke()
                                return
                            }

                            // Only the first ad in the list is used; any others are ignored.
                            val ad = adList[0]
                            // The listener is attached before showFullScreenVideoAd so that play
                            // start, dismiss, click and skip of this play are reported.
                            ad.setFullScreenVideoAdInteractionListener(object :
                                KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                                //全屏视频广告页面展示
                                override fun onVideoPlayStart() {
                                    onShown?.invoke()
                                    adParam.reportAdExposure()
                                }

                                //全屏视频广告关闭回调
                                override fun onPageDismiss() {
                                    onClosed?.invoke()
                                    lastShownTime = System.currentTimeMillis()
                                }

                                //全屏视频播放完毕
                                override fun onVideoPlayEnd() {}
                                override fun onVideoPlayError(i: Int, j: Int) {}

                                //全屏视频广告被点击
                                override fun onAdClicked() {
                                    adParam.reportAdClick()
                                }

                                override fun onSkippedVideo() {
                                    onSkipped?.invoke();
                                }
                            })

                            val config: KsVideoPlayConfig = KsVideoPlayConfig.Builder()
                                .build()
                            ad.showFullScreenVideoAd(activity, config)
                        }

                    })
                }
            }


            else -> {}
        }
    }

    /**
     * Starts an asynchronous fetch and returns at once; success lands in loadedFlags from the SDK
     * callback, so hasLoadedAd and show see it only later. Preload never invokes onLoaded or
     * onFailed, so a failed fetch shows up only as a fallback on the next show.
     */
    fun preload(activity: Activity) {
        // Cleared first so a result kept from an earlier preload no longer counts; show falls back
        // until this fetch succeeds.
        loadedFlags = 0
        when (adParam.adSource) {
            2 -> {
                // Assigned to gdtAd before loading starts so onADReceive can reach the instance
                // through the field.
                gdtAd = UnifiedInterstitialAD(activity, adParam.codeId, object : UnifiedInterstitialADListener {

                    override fun onADReceive() {
                        // Only the download confirm listener is attached on receipt; the ready bit
                        // is not set yet.
                        gdtAd?.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
                    }

                    override fun onVideoCached() {
                        // The bit is set only once the video is cached, so show falls back for an
                        // ad that was received but is not yet cached.
                        loadedFlags = loadedFlags or 1
                        this@FullScreenAd.logPreloadSuccess2()
                    }

                    override fun onNoAD(e: AdError?) {
                        this@FullScreenAd.logQqLoadError(e)
                    }

                    override fun onADOpened() {}

                    // These handlers run later, when show plays the stored ad.
                    override fun onADExposure() {
                        adParam.reportAdExposure()
                        onShown?.invoke()
                    }

                    override fun onADClicked() {
                        adParam.reportAdClick()
                    }

                    override fun onADLeftApplication() {}
                    override fun onADClosed() {
                        onClosed?.invoke()
                        lastShownTime = System.currentTimeMillis()
                    }

                    override fun onRenderSuccess() {
                    }

                    override fun onRenderFail() {
                    }

                })
                gdtAd?.loadFullScreenAD()
            }
            10 -> {
                // The same slot as loadAndShow, plus a 1080 by 1920 image size.
                val adSlot = AdSlot.Builder()
                    .setCodeId(adParam.codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(500f, 500f)
                    .setOrientation(1).build()
                TtAdInitializer.getAdManager(adParam.appId).createAdNative(FzApp.instance)
                    .loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
                        override fun onError(i: Int, s: String?) {
                            this@FullScreenAd.logTtLoadError(i, s)
                        }

                        override fun onFullScreenVideoAdLoad(p0: TTFullScreenVideoAd?) {
                            // Source 10 is marked ready as soon as the load callback arrives, and
                            // the ad is stored for show. The listener attached below serves that
                            // later play.
                            loadedFlags = loadedFlags or 2
                            this@FullScreenAd.logPreloadSuccess3()
                            ttVideoAd = p0
                            if (p0 != null) {
                                p0.setFullScreenVideoAdInteractionListener(object :
                                    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                                    override fun onAdShow() {
                                        onShown?.invoke()
                                        adParam.reportAdExposure()
                                    }

                                    override fun onAdVideoBarClick() {
                                        adParam.reportAdClick()
                                    }

                                    override fun onAdClose() {
                                        onClosed?.invoke()
                                        lastShownTime = System.currentTimeMillis()
                                    }

                                    override fun onVideoComplete() {}
                                    override fun onSkippedVideo() {
                                        onSkipped?.invoke()
                                    }

                                })
                            }

                        }

                        // Both cache callbacks are ignored; for this source, readiness comes from
                        // the load callback alone.
                        override fun onFullScreenVideoCached(p0: TTFullScreenVideoAd?) {
                        }

                        override fun onFullScreenVideoCached() {

                        }
                    })
            }

            20 -> {
                // The same numeric codeId rule and the same silent drop without a load manager
                // apply as in loadAndShow.
                val scene: KsScene = KsScene.Builder(adParam.codeId.toLong()).build()
                val loadManager: KsLoadManager? = KsAdSDK.getLoadManager()

                if (loadManager != null) {
                    loadManager.loadFullScreenVideoAd(scene, object : KsLoadManager.FullScreenVideoAdListener {
                        //加载失败回调
                        override fun onError(code: Int, msg: String?) {
                            this@FullScreenAd.logKsLoadError(code, msg)
                        }

                        //全屏视频广告的视频资源缓存到本地
                        override fun onFullScreenVideoResult(adList: List<KsFullScreenVideoAd?>?) {}

                        //全屏视频广告加载完毕，adList 为广告实例列表。
                        override fun onFullScreenVideoAdLoad(adList: List<KsFullScreenVideoAd>?) {
                            // A null or empty list is logged and leaves bit 4 unset, so the next
                            // show falls back.
                            if (adList.isNullOrEmpty()) {
                                this@FullScreenAd.logKsLoadError(250, "妈的没广告？")
                                return
                            }
                            this@FullScreenAd.logPreloadSuccess()
                            loadedFlags = loadedFlags or 4
                            // The first ad is kept for show, and the listener is attached now so
                            // the later play reports through it.
                            ksVideoAd = adList[0]
                            ksVideoAd?.setFullScreenVideoAdInteractionListener(object :
                                KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                                //全屏视频广告页面展示
                                override fun onVideoPlayStart() {
                                    onShown?.invoke()
                                    adParam.reportAdExposure()
                                }

                                //全屏视频广告关闭回调
                                override fun onPageDismiss() {
                                    onClosed?.invoke()
                                    lastShownTime = System.currentTimeMillis()
                                }

                                //全屏视频播放完毕
                                override fun onVideoPlayEnd() {}
                                override fun onVideoPlayError(i: Int, j: Int) {}

                                //全屏视频广告被点击
                                override fun onAdClicked() {
                                    adParam.reportAdClick()
                                }

                                override fun onSkippedVideo() {
                                    onSkipped?.invoke();
                                }
                            })
                        }

                    })
                }

            }

            else -> {}
        }

    }

    /**
     * True if any bit is set. Show still checks the bit that matches adParam.adSource.
     */
    fun hasLoadedAd() = loadedFlags > 0

}
