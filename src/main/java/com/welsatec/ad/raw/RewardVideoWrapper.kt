/*
 * Requests rewarded video ads from one of three SDKs, chosen by adParam.adSource (2, 10 or 20),
 * and maps each SDK's listener events onto the same optional callbacks and onto the exposure and
 * click reports on adParam. loadAndShowAd requests and shows in a single pass and keeps no state.
 * preloadRewardVideo instead keeps the ad object in gdtAd or ttAd and records readiness in the
 * flags bitmask. hasLoadedAd reads that mask, and showLoadedAd shows the stored ad or calls
 * fallbackCallback, then clears the mask. The preload path covers only sources 2 and 10, so
 * preloadRewardVideo must run on the same wrapper before hasLoadedAd and showLoadedAd mean
 * anything.
 */
package com.welsatec.ad.raw

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.logKsLoadError
import com.welsatec.fz.ad.logPreloadSuccess
import com.welsatec.fz.ad.logPreloadSuccess2
import com.welsatec.fz.ad.logQqLoadError
import com.welsatec.fz.ad.logTtLoadError
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.adui.util.AdUiUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

/**
 * 聚合激励视频对象包装类
 *
 */
class RewardVideoWrapper(override val adParam: AdParam, val adKey: String? = null) : RawAdWrap() {
    /**
     * The caller assigns these before loading. In loadAndShowAd, showCallback fires when the ad
     * has loaded, just before it is shown, while exposeCallback follows each SDK's show, expose or
     * play-start event.
     */
    var showCallback: (() -> Unit)? = null
    var errorCallback: (() -> Unit)? = null
    var closeCallback: (() -> Unit)? = null
    var rewardCallback: (() -> Unit)? = null
    /**
     * Invoked only by showLoadedAd, when the source being shown has no ready ad.
     */
    var fallbackCallback: (() -> Unit)? = null
    var exposeCallback: (() -> Unit)? = null
    /**
     * Bit 0x01 means a RewardVideoAD finished caching and bit 0x02 means a TTRewardVideoAd loaded.
     * For example, a source-10 preload that succeeds leaves flags at 0x02, so hasLoadedAd returns
     * true and showLoadedAd takes its show branch.
     */
    private var flags = 0
    /**
     * Held between preloadRewardVideo and showLoadedAd; loadAndShowAd never reads or writes these.
     */
    private var ttAd: TTRewardVideoAd? = null
    private var gdtAd: RewardVideoAD? = null

    /**
     * An adSource other than 2, 10 or 20 matches no branch, and the call does nothing and invokes
     * no callback.
     */
    fun loadAndShowAd(activity: Activity) {
        when (adParam.adSource) {
            2 -> { //优量汇
                // Declared before assignment so that the listener can refer to the ad it belongs
                // to. It is assigned before loadAD runs, so the reference is set by the time
                // onADLoad uses it.
                var rewardVideoAD: RewardVideoAD? = null
                rewardVideoAD = RewardVideoAD(activity, adParam.codeId, object : RewardVideoADListener {
                    override fun onADShow() {
                    }

                    override fun onADExpose() {
                        adParam.reportAdExposure()
                        exposeCallback?.invoke()
                    }

                    override fun onReward(map: MutableMap<String, Any>?) {
                        rewardCallback?.invoke()
                    }

                    override fun onADClick() {
                        adParam.reportAdClick()
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onADClose() {
                        closeCallback?.invoke()
                    }

                    override fun onADLoad() {
                        // showCallback runs on load, before showAD, and the download confirm
                        // listener is attached before the ad is shown.
                        showCallback?.invoke()
                        rewardVideoAD?.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
                        rewardVideoAD?.showAD(activity)
                    }

                    override fun onVideoCached() {

                    }

                    // A load error goes to errorCallback and logQqLoadError; no other source is
                    // tried.
                    override fun onError(adError: AdError?) {
                        errorCallback?.invoke()
                        this@RewardVideoWrapper.logQqLoadError(adError)
                    }
                })
                rewardVideoAD.loadAD()
            }
            10 -> { //穿山甲
                // The slot asks for a 1080x1920 image and a 500x500 express view.
                // preloadRewardVideo builds the same slot, so a change here belongs in both
                // places.
                val adSlot = AdSlot.Builder()
                    .setCodeId(adParam.codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(500F, 500F)
                    .setUserID("") //用户id,必传参数
                    .setMediaExtra("media_extra") //附加参数，可选
                    .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build()
                // A new TTAdNative is created for each request, from the manager for
                // adParam.appId, with the FzApp application instance as context.
                val ttAdNative =
                    TtAdInitializer.getAdManager(adParam.appId).createAdNative(FzApp.instance)
                //请求广告，调用激励视频广告异步请求接口
                ttAdNative.loadRewardVideoAd(
                    adSlot,
                    object : TTAdNative.RewardVideoAdListener {
                        override fun onError(code: Int, message: String?) {
                            errorCallback?.invoke()
                            this@RewardVideoWrapper.logTtLoadError(code, message)
                        }

                        override fun onRewardVideoCached() {
                        }

                        override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                        }

                        // showCallback fires even when ad is null; in that case the listener and
                        // show calls do nothing through their safe calls.
                        override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                            showCallback?.invoke()
                            ad?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                                override fun onAdShow() {
                                    adParam.reportAdExposure()
                                    exposeCallback?.invoke()
                                }

                                override fun onAdVideoBarClick() {
                                    adParam.reportAdClick()
                                }

                                override fun onAdClose() {
                                    closeCallback?.invoke()
                                }

                                override fun onSkippedVideo() {
                                }

                                override fun onVideoComplete() {
                                }

                                override fun onVideoError() {
                                }

                                override fun onRewardVerify(
                                    verified: Boolean,
                                    rewardAmount: Int,
                                    rewardName: String?,
                                    rewardTotal: Int,
                                    rewardTotalName: String?
                                ) {
                                    // The reward is granted only when verified is true; the
                                    // amounts and names passed in are ignored.
                                    if (verified) {
                                        rewardCallback?.invoke()
                                    }
                                }

                                override fun onRewardArrived(
                                    isRewardValid: Boolean,
                                    rewardType: Int,
                                    extraInfo: Bundle?
                                ) {
                                }
                            })
                            ad?.showRewardVideoAd(activity)
                        }
                    }
                )
            }
            20 -> { //快手
                // An empty or null codeId skips the request and invokes no callback; a non-numeric
                // one makes parseLong throw NumberFormatException out of this method.
                if (!TextUtils.isEmpty(adParam.codeId)) {
                    val scene = KsScene.Builder(java.lang.Long.parseLong(adParam.codeId))
                        .build() //此id为快手广告位id
                    // If getLoadManager returns null, the safe call skips loading without any
                    // callback.
                    val kSLoadManager = KsAdSDK.getLoadManager()
                    kSLoadManager?.loadRewardVideoAd(
                        scene,
                        object : KsLoadManager.RewardVideoAdListener {
                            override fun onError(code: Int, message: String?) {
                                errorCallback?.invoke()
                                this@RewardVideoWrapper.logTtLoadError(code, message)
                            }

                            override fun onRewardVideoAdLoad(adList: MutableList<KsRewardVideoAd>?) {
                                // A null or empty list is only logged through logKsLoadError, and
                                // no ad is shown and no callback runs. Otherwise only the first ad
                                // in the list is used.
                                if (adList == null || adList.isEmpty()) {
                                    this@RewardVideoWrapper.logKsLoadError(250, "妈的没广告？")
                                } else {
                                    val ksRewardVideoAd = adList[0]
                                    //设置广告交互监听器
                                    ksRewardVideoAd.setRewardAdInteractionListener(object :
                                        KsRewardVideoAd.RewardAdInteractionListener {
                                        override fun onAdClicked() {
                                            adParam.reportAdClick()
                                        }

                                        override fun onPageDismiss() {
                                            closeCallback?.invoke()
                                        }

                                        // A playback error goes to errorCallback, the same hook
                                        // used for load failures.
                                        override fun onVideoPlayError(code: Int, extra: Int) {
                                            errorCallback?.invoke()
                                        }

                                        override fun onVideoPlayEnd() {
                                        }

                                        // For this source, exposure is counted when playback
                                        // starts.
                                        override fun onVideoPlayStart() {
                                            adParam.reportAdExposure()
                                            exposeCallback?.invoke()
                                        }

                                        override fun onVideoSkipToEnd(playDuration: Long) {
                                        }

                                        // For this source no event invokes rewardCallback, because
                                        // the verify handlers are empty.
                                        override fun onRewardVerify() {
                                        }

                                        override fun onExtraRewardVerify(extraRewardType: Int) {
                                        }

                                        override fun onRewardStepVerify(taskType: Int, currentTaskStatus: Int) {
                                        }
                                    })
                                    ksRewardVideoAd.showRewardVideoAd(activity, null)
                                }
                            }

                            // Only onRewardVideoAdLoad leads to showing; this result callback is
                            // ignored.
                            override fun onRewardVideoResult(adList: MutableList<KsRewardVideoAd>?) {
                            }
                        })
                }
            }
        }
    }

    /**
     * flags is reset first, so readiness left over from an earlier preload is dropped before the
     * new request. Errors here are only logged and never reach errorCallback, so the caller sees a
     * failure only as hasLoadedAd staying false. A source other than 2 or 10 sends no request and
     * leaves flags at 0.
     */
    fun preloadRewardVideo(activity: Activity) {
        flags = 0
        when (adParam.adSource) {
            2 -> { //优量汇
                // Stored in gdtAd so that showLoadedAd can show it later. The listener's onADLoad
                // is empty, so nothing is shown automatically.
                gdtAd = RewardVideoAD(activity, adParam.codeId, object : RewardVideoADListener {
                    override fun onADShow() {
                    }

                    override fun onADExpose() {
                        adParam.reportAdExposure()
                        exposeCallback?.invoke()
                    }

                    override fun onReward(map: MutableMap<String, Any>?) {
                        rewardCallback?.invoke()
                    }

                    override fun onADClick() {
                        adParam.reportAdClick()
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onADClose() {
                        closeCallback?.invoke()
                    }

                    override fun onADLoad() {
                    }

                    override fun onVideoCached() {
                        // Readiness for source 2 is marked only once the video is cached, not when
                        // it loads.
                        flags = flags or 0x01
                        this@RewardVideoWrapper.logPreloadSuccess()
                    }

                    override fun onError(adError: AdError?) {
                        this@RewardVideoWrapper.logQqLoadError(adError)
                    }
                })
                gdtAd?.loadAD()
            }
            10 -> { //穿山甲
                val adSlot = AdSlot.Builder()
                    .setCodeId(adParam.codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(500F, 500F)
                    .setUserID("") //用户id,必传参数
                    .setMediaExtra("media_extra") //附加参数，可选
                    .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build()
                val ttAdNative =
                    TtAdInitializer.getAdManager(adParam.appId).createAdNative(FzApp.instance)
                //请求广告，调用激励视频广告异步请求接口
                ttAdNative.loadRewardVideoAd(
                    adSlot,
                    object : TTAdNative.RewardVideoAdListener {
                        override fun onError(code: Int, message: String?) {
                            this@RewardVideoWrapper.logTtLoadError(code, message)
                        }

                        override fun onRewardVideoCached() {
                        }

                        override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                        }

                        override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                            // The bit is set before ad is checked for null. A null ad still sets
                            // it, and showLoadedAd's safe call then shows nothing.
                            flags = flags or 0x02
                            this@RewardVideoWrapper.logPreloadSuccess2()
                            ttAd = ad
                            ttAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                                override fun onAdShow() {
                                    adParam.reportAdExposure()
                                    exposeCallback?.invoke()
                                }

                                override fun onAdVideoBarClick() {
                                    adParam.reportAdClick()
                                }

                                override fun onAdClose() {
                                    closeCallback?.invoke()
                                }

                                override fun onSkippedVideo() {
                                }

                                override fun onVideoComplete() {
                                }

                                override fun onVideoError() {
                                }

                                override fun onRewardVerify(
                                    verified: Boolean,
                                    rewardAmount: Int,
                                    rewardName: String?,
                                    rewardTotal: Int,
                                    rewardTotalName: String?
                                ) {
                                    if (verified) {
                                        rewardCallback?.invoke()
                                    }
                                }

                                override fun onRewardArrived(
                                    isRewardValid: Boolean,
                                    rewardType: Int,
                                    extraInfo: Bundle?
                                ) {
                                }
                            })
                        }
                    }
                )
            }
        }
    }

    /**
     * Returns true when any readiness bit is set, without checking which source set it. After
     * showLoadedAd it stays false until another preload completes.
     */
    fun hasLoadedAd(): Boolean {
        return flags > 0
    }

    /**
     * Each source checks only its own bit; for example, adSource 10 with flags 0x01 falls back.
     * Source 20 has no branch here, so it neither shows an ad nor falls back.
     */
    fun showLoadedAd(activity: Activity) {
        when (adParam.adSource) {
            2 -> { //优量汇
                if ((flags and 0x01) == 0x01) {
                    gdtAd?.showAD(activity)
                } else {
                    fallbackCallback?.invoke()
                }
            }
            10 -> { //穿山甲
                if ((flags and 0x02) == 0x02) {
                    ttAd?.showRewardVideoAd(activity)
                } else {
                    fallbackCallback?.invoke()
                }
            }
        }
        // Cleared after every call, whether or not an ad was shown, so a preloaded ad is offered
        // once and a second call for source 2 or 10 falls back until the next preload.
        flags = 0
    }

}
