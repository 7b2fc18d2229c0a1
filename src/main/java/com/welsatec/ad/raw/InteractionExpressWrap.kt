/*
 * Loads and shows one interstitial-style ad per showAd call from one of three SDKs, chosen by
 * adParam.adSource: the com.bytedance express or full-screen video ad, the com.qq.e unified
 * interstitial, or the com.kwad interstitial. The caller sets nullable callbacks first. The SDK
 * listeners read those fields when each event fires, forward to them and report clicks and
 * exposures through adParam. The express and com.kwad paths keep loaded ads in companion caches
 * keyed by codeId and shared by all instances, so one network load can serve several shows.
 * Instances built with preload share one static time gate.
 */
package com.welsatec.ad.raw

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.logKsLoadError
import com.welsatec.fz.ad.logQqLoadError
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.ad.logTtLoadCount
import com.welsatec.fz.ad.logTtLoadError
import com.welsatec.fz.adui.util.AdUiUtils
import com.welsatec.push.AppContextHolder
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsVideoPlayConfig
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError
import java.util.ArrayList
import java.util.LinkedList

/**
 * Any callback may stay null, because every invoke uses a safe call and an unset callback is
 * simply skipped. The activity is where the ad is shown. The preload flag turns on the shared
 * 20-second gate in showAd.
 */
class InteractionExpressWrap(
    override val adParam: AdParam,
    val activity: Activity,
    private val preload: Boolean,
) : RawAdWrap() {
    private var onClickCallback: (() -> Unit)? = null
    private var onCloseCallback: (() -> Unit)? = null
    private var onShowCallback: (() -> Unit)? = null
    private var onFailCallback: (() -> Unit)? = null
    /**
     * Receives the failed view, the message and the code. The full-screen video path also uses it
     * for load errors and passes a null view.
     */
    private var onRenderFailCallback: ((View?, String?, Int) -> Unit)? = null
    /**
     * Fired just before an ad is shown, both on express render success and when the full-screen
     * video is cached.
     */
    private var onRenderSuccessCallback: (() -> Unit)? = null
    /**
     * Internal so that MediaListener can log under the same tag.
     */
    internal val logTag = "CInteractionExpressWrap"
    /**
     * Only used as a prefix on the log line in showAd.
     */
    private var extraTag = ""

    /**
     * Holds the latest com.qq.e ad so that the next load can close and destroy it, and so that
     * onADReceive can configure and show it.
     */
    private var unifiedAd: UnifiedInterstitialAD? = null
    /**
     * Set by the load callback and shown once the video is cached.
     */
    private var fullScreenAd: TTFullScreenVideoAd? = null

    companion object {
        /**
         * Express ads that are loaded but not yet shown, kept per codeId. The map is static, so an
         * ad loaded by one instance can be shown by another that uses the same codeId.
         */
        private val expressCache: HashMap<String, LinkedList<TTNativeExpressAd>> = HashMap()
        /**
         * Loaded but unshown com.kwad interstitials per codeId, shared by all instances in the
         * same way as expressCache.
         */
        private val interstitialCache: HashMap<String, ArrayList<KsInterstitialAd>> = HashMap()

        /**
         * Time in milliseconds of the last preload show that passed the gate. It is shared by all
         * instances and starts at 0, so the first call always passes.
         */
        @JvmStatic
        var lastShowTime: Long = 0
    }

    /**
     * Shows the first cached express ad for the codeId. When none is cached, it loads adCount ads
     * and then calls itself to show the first one. Example: with adCount 3, three ads load, one is
     * rendered and shown, and two stay cached for the next two calls with this codeId. Width and
     * height only shape the request, so cached ads keep the size of the call that loaded them.
     */
    private fun loadInteractionExpress(
        adParam: AdParam,
        width: Float,
        height: Float,
    ) {
        val expressCacheItem = expressCache[adParam.codeId]
        if (expressCacheItem.isNullOrEmpty()) {
            Log.d(logTag, "loadInteractionExpressAd ${adParam.adCode} 无缓存: ")
            val adSlot = AdSlot.Builder()
                .setCodeId(adParam.codeId)
                .setSupportDeepLink(true)
                .setAdCount(adParam.adCount)
                .setExpressViewAcceptedSize(width, height)
                .build()
            // Each uncached call creates a new native loader from the manager for adParam.appId.
            val ttAdNative =
                TtAdInitializer.getAdManager(adParam.appId)
                    .createAdNative(AppContextHolder.instance)
            ttAdNative.loadInteractionExpressAd(
                adSlot,
                object : TTAdNative.NativeExpressAdListener {
                    // A load failure goes to onFailCallback, not to onRenderFailCallback.
                    override fun onError(code: Int, message: String?) {
                        this@InteractionExpressWrap.logTtLoadError(code, message)
                        onFailCallback?.invoke()
                    }

                    // A null or empty list stores nothing and invokes onFailCallback.
                    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                        if (ads.isNullOrEmpty()) {
                            onFailCallback?.invoke()
                            return
                        }
                        this@InteractionExpressWrap.logTtLoadCount(ads.size)
                        // The list is copied, so removeAt on the cache never touches the SDK's
                        // list. The recursive call then takes the cache branch.
                        expressCache[adParam.codeId] = LinkedList(ads)
                        loadInteractionExpress(adParam, width, height)
                    }
                }
            )
        } else {
            Log.d(logTag, "loadInteractionExpressAd ${adParam.adCode} 加载缓存: ")
            // The ad is not shown here; it is shown only from onRenderSuccess in
            // bindExpressInteraction.
            val ttNativeExpressAd = expressCacheItem.first()
            bindExpressInteraction(ttNativeExpressAd, adParam, activity)
            //调用render开始渲染广告
            ttNativeExpressAd.render()
            // Removing the head means each cached ad is rendered at most once. The emptied list
            // stays in the map, and isNullOrEmpty sends the next call back to loading.
            expressCacheItem.removeAt(0)
        }
    }

    /**
     * Sets the com.qq.e video to autoplay muted while keeping sound on its detail page. It is
     * applied before loadAD.
     */
    private fun setVideoOptions(unifiedAd: UnifiedInterstitialAD) {
        val builder = VideoOption.Builder()
        builder.setAutoPlayMuted(true)
        builder.setAutoPlayPolicy(1)
        builder.setDetailPageMuted(false)
        unifiedAd.setVideoOption(builder.build())
    }


    /**
     * Wires one express ad's events to this wrap's callbacks. The callback fields are read when
     * each event fires, so a setter called after showAd still takes effect. The ad is shown only
     * after a successful render. A failed render logs, calls onRenderFailCallback, and never shows
     * the ad or calls onFailCallback.
     */
    private fun bindExpressInteraction(
        expressAd: TTNativeExpressAd,
        adParam: AdParam,
        activity: Activity,
    ) {
        expressAd.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                onClickCallback?.invoke()
                adParam.reportAdClick()
            }

            override fun onAdDismiss() {
                onCloseCallback?.invoke()
            }

            override fun onAdShow(view: View?, type: Int) {
                onShowCallback?.invoke()
                adParam.reportAdExposure()
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                this@InteractionExpressWrap.logTtLoadError(code, msg)
                onRenderFailCallback?.invoke(view, msg, code)
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                onRenderSuccessCallback?.invoke()
                expressAd.showInteractionExpressAd(activity)
            }
        })
    }

    /**
     * Creates a fresh com.qq.e ad on every call and keeps no cache, so every show is a network
     * load.
     */
    private fun loadUnifiedInterstitial(
        adParam: AdParam,
        activity: Activity,
    ) {
        // 释放上一次的广告
        if (unifiedAd != null) {
            // The previous ad is closed and destroyed before it is replaced, so only one stays
            // alive per wrap.
            unifiedAd?.close()
            unifiedAd?.destroy()
            unifiedAd = null
        }
        val ad = UnifiedInterstitialAD(
            activity, adParam.codeId,
            object : UnifiedInterstitialADListener {
                override fun onADClicked() {
                    Log.d(logTag, "onADClicked: ")
                    onClickCallback?.invoke()
                    adParam.reportAdClick()
                }

                override fun onADLeftApplication() {

                }

                override fun onADClosed() {
                    onCloseCallback?.invoke()
                }

                override fun onADExposure() {
                    Log.d(logTag, "onADExposure: ")
                    onShowCallback?.invoke()
                    adParam.reportAdExposure()
                }

                override fun onVideoCached() {

                }

                // Reads the unifiedAd field rather than the local ad. The field was assigned
                // before loadAD, so it holds the ad from the latest call.
                override fun onADReceive() {
                    // 2 为视频类广告
                    if (unifiedAd?.adPatternType == 2) {
                        unifiedAd?.setMediaListener(MediaListener(this@InteractionExpressWrap))
                    }
                    unifiedAd?.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
                    // Shown as soon as it is received, with no render step in between.
                    unifiedAd?.show()
                }

                // A no-ad result goes to onFailCallback. The render callbacks below are empty, so
                // onRenderFailCallback and onRenderSuccessCallback never fire for this source.
                override fun onNoAD(error: AdError?) {
                    this@InteractionExpressWrap.logQqLoadError(error)
                    onFailCallback?.invoke()
                }

                override fun onRenderSuccess() {

                }

                override fun onRenderFail() {

                }

                override fun onADOpened() {

                }
            }
        )
        // Assigned before loadAD so that onADReceive finds it.
        unifiedAd = ad
        setVideoOptions(ad)
        ad.loadAD()
    }

    /**
     * Uses the adParam field. An empty codeId does nothing and calls no callback; otherwise codeId
     * must parse as a Long, or toLong throws. Like the express path, it loads adCount ads into the
     * shared cache, recurses to show the first, and leaves the rest for later calls with this
     * codeId.
     */
    private fun loadKsInterstitial() {
        if (!TextUtils.isEmpty(adParam.codeId)) {
            val ksInterstitialAdItem: ArrayList<KsInterstitialAd>? =
                interstitialCache[adParam.codeId]
            if (ksInterstitialAdItem.isNullOrEmpty()) {
                Log.d(logTag, "loadInteractionExpressAd ${adParam.adCode} 无缓存: ")
                val scene: KsScene = KsScene.Builder(adParam.codeId.toLong()).build()
                scene.setAdNum(adParam.adCount)
                // When getLoadManager returns null, the safe call skips the load and no callback
                // is invoked.
                KsAdSDK.getLoadManager()
                    ?.loadInterstitialAd(
                        scene,
                        object : KsLoadManager.InterstitialAdListener {

                            override fun onError(code: Int, msg: String?) {
                                this@InteractionExpressWrap.logKsLoadError(code, msg)
                                onFailCallback?.invoke()
                            }

                            override fun onInterstitialAdLoad(ksInterstitialAds: List<KsInterstitialAd>?) {
                                if (ksInterstitialAds.isNullOrEmpty()) {
                                    // An empty result is logged and invokes onFailCallback.
                                    this@InteractionExpressWrap.logKsLoadError(
                                        250,
                                        "妈的没广告？"
                                    )
                                    onFailCallback?.invoke()
                                } else {
                                    // Copied into a new list owned by the cache, which replaces
                                    // any earlier entry for this codeId.
                                    val tmpList = ArrayList<KsInterstitialAd>()
                                    tmpList.addAll(ksInterstitialAds)
                                    interstitialCache[adParam.codeId] = tmpList
                                    Log.d(
                                        logTag,
                                        "onInterstitialAdLoad: ${interstitialCache[adParam.codeId]?.size}"
                                    )
                                    // The recursive call now finds the cache and shows the first
                                    // ad.
                                    loadKsInterstitial()
                                }
                            }

                            override fun onRequestResult(adNumber: Int) {
                                Log.d(logTag, "onRequestResult adNumber: $adNumber")
                            }
                        }
                    )
            } else {
                Log.d(logTag, "loadInteractionExpressAd ${adParam.adCode} 加载缓存: ")
                val ksInterstitialAd = ksInterstitialAdItem.first()
                val config = KsVideoPlayConfig.Builder()
                    .build()
                // Local to this show, so each shown ad reports close once, however many of
                // onAdClosed and onSkippedAd fire.
                var closeNotified = false
                fun notifyClose() {
                    if (closeNotified) return
                    closeNotified = true
                    onCloseCallback?.invoke()
                }
                ksInterstitialAd.setAdInteractionListener(
                    object : KsInterstitialAd.AdInteractionListener {
                        // Only reports. For this source, onClickCallback and onShowCallback are
                        // not invoked.
                        override fun onAdClicked() {
                            adParam.reportAdClick()
                        }

                        override fun onAdShow() {
                            adParam.reportAdExposure()
                        }

                        override fun onAdClosed() {
                            // 广告关闭的时候会调用
                            notifyClose()
                        }

                        override fun onPageDismiss() {

                        }

                        // Skipping is treated as closing, at most once together with onAdClosed.
                        override fun onSkippedAd() {
                            notifyClose()
                        }

                        override fun onVideoPlayStart() {

                        }

                        override fun onVideoPlayEnd() {

                        }

                        override fun onVideoPlayError(code: Int, extra: Int) {

                        }
                    })

                // Shown immediately with the default play config, then removed from the head of
                // the cache.
                ksInterstitialAd.showInterstitialAd(activity, config)
                ksInterstitialAdItem.removeAt(0)
            }
        }
    }

    /**
     * Loads one full-screen video on each call, with no cache and a fixed accepted size of 500 by
     * 500. Order matters: onFullScreenVideoAdLoad stores the ad and attaches FullScreenListener,
     * then the no-argument onFullScreenVideoCached shows it. If the stored ad is null, the show is
     * skipped.
     */
    private fun loadFullScreenVideo(adParam: AdParam) {
        // 创建ad请求参数AdSlot
        val adSlot = AdSlot.Builder()
            .setCodeId(adParam.codeId)
            .setExpressViewAcceptedSize(500f, 500f)
            .setSupportDeepLink(true)
            .setAdCount(adParam.adCount)
            .setOrientation(1)
            .build()
        val mTTAdNative = TtAdInitializer.getAdManager(adParam.appId).createAdNative(
            AppContextHolder.instance
        )
        mTTAdNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, msg: String?) {
                this@InteractionExpressWrap.logTtLoadError(code, msg)
                // Load errors go to onRenderFailCallback with a null view, not to onFailCallback.
                onRenderFailCallback?.invoke(null, msg, code)
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                fullScreenAd = ad
                ad?.setFullScreenVideoAdInteractionListener(FullScreenListener(this@InteractionExpressWrap, adParam))
            }

            override fun onFullScreenVideoCached() {
                onRenderSuccessCallback?.invoke()
                fullScreenAd?.showFullScreenVideoAd(activity)
            }

            // The overload that takes an ad does nothing; only the no-argument overload shows the
            // video.
            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {

            }
        })
    }

    fun setOnClickCallback(onClickCallback: (() -> Unit)?) {
        this.onClickCallback = onClickCallback
    }

    fun setOnCloseCallback(onCloseCallback: (() -> Unit)?) {
        this.onCloseCallback = onCloseCallback
    }

    fun setOnShowCallback(onShowCallback: (() -> Unit)?) {
        this.onShowCallback = onShowCallback
    }

    fun setOnFailCallback(onFailCallback: (() -> Unit)?) {
        this.onFailCallback = onFailCallback
    }

    fun setOnRenderFailCallback(onRenderFailCallback: ((View?, String?, Int) -> Unit)?) {
        this.onRenderFailCallback = onRenderFailCallback
    }

    fun setOnRenderSuccessCallback(onRenderSuccessCallback: (() -> Unit)?) {
        this.onRenderSuccessCallback = onRenderSuccessCallback
    }

    /**
     * Returns this so that it can be chained after construction.
     */
    fun setExtraTag(extraTag: String): InteractionExpressWrap {
        this.extraTag = extraTag
        return this
    }

    /**
     * These getters let FullScreenListener reach the callbacks, and it reads whatever is set at
     * event time.
     */
    fun getOnClickCallback(): (() -> Unit)? {
        return onClickCallback
    }

    fun getOnCloseCallback(): (() -> Unit)? {
        return onCloseCallback
    }

    fun getOnShowCallback(): (() -> Unit)? {
        return onShowCallback
    }

    fun getOnFailCallback(): (() -> Unit)? {
        return onFailCallback
    }

    fun getOnRenderFailCallback(): ((View?, String?, Int) -> Unit)? {
        return onRenderFailCallback
    }

    fun getOnRenderSuccessCallback(): (() -> Unit)? {
        return onRenderSuccessCallback
    }

    fun isPreload(): Boolean {
        return preload
    }

    /**
     * Entry point for a show. Preload instances pass a shared gate: a call no more than 20000 ms
     * after lastShowTime returns silently and calls no callback. Example: with lastShowTime at
     * 1000, a call at 21000 gives a gap of 20000 and is dropped, while a call at 21001 proceeds
     * and sets lastShowTime. Non-preload calls skip the gate and leave lastShowTime unchanged.
     */
    fun showAd(width: Float, height: Float, preferFullScreen: Boolean? = false) {
        Log.d(
            logTag, "$extraTag " +
                    "广告源: ${adParam.adSource} " +
                    "广告code: ${adParam.adCode} " +
                    "广告id: ${adParam.codeId}"
        )
        val currentTime = System.currentTimeMillis()
        // 防止频繁执行
        if (preload) {
            if (currentTime - lastShowTime <= 20 * 1000) {
                return
            } else if (preload) {
                lastShowTime = System.currentTimeMillis()
            }
        }
        // An adSource other than 10, 2 or 20 does nothing and calls no callback.
        when (adParam.adSource) {
            // 穿山甲
            10 -> {
                // A null preferFullScreen loads nothing. True picks the full-screen video and
                // false picks the express ad.
                if (preferFullScreen != null) {
                    if (preferFullScreen) {
                        loadFullScreenVideo(adParam)
                    } else {
                        loadInteractionExpress(adParam, width, height)
                    }
                }
            }

            // 广点通
            2 -> {
                loadUnifiedInterstitial(adParam, activity)
            }

            // 快手
            20 -> {
                loadKsInterstitial()
            }
        }
    }
}
