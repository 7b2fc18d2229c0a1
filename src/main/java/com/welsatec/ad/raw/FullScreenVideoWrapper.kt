/*
 * Loads one full-screen video ad for adParam.codeId through a TTAdNative taken from
 * TtAdInitializer, and shows it on activity once its video material is cached. loadFullScreenAd is
 * the only entry point. It sends the request, onFullScreenVideoAdLoad stores the ad in
 * fullScreenAd and attaches the interaction listener, and the no-argument cached callback then
 * shows that stored ad. Listener events are forwarded to the optional callbacks, and exposure and
 * click are also reported through adParam. The close and skip paths share closeNotified.
 */
package com.welsatec.ad.raw

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.push.AppContextHolder

/**
 * 聚合全屏广告包装类
 *
 */
class FullScreenVideoWrapper(override val adParam: AdParam, val activity: FragmentActivity) :
    RawAdWrap() {
    /**
     * Optional hooks the caller sets before loadFullScreenAd; a hook left null is skipped through
     * the safe call.
     */
    var showCallback: (() -> Unit)? = null
    var closeCallback: (() -> Unit)? = null
    var clickCallback: (() -> Unit)? = null
    var errorCallback: (() -> Unit)? = null
    private val logTag = "NewInteractionWrapper"
    /**
     * Written by onFullScreenVideoAdLoad and read by the cached callback to show the ad. It stays
     * null until a non-null ad arrives, and a later load replaces it.
     */
    private var fullScreenAd: TTFullScreenVideoAd? = null
    private var closeNotified = false

    /**
     * The flag is set before the hook runs, so a call re-entered from closeCallback also returns
     * early. It goes back to false only when onFullScreenVideoAdLoad accepts a new ad.
     */
    private fun notifyClose() {
        if (closeNotified) return
        closeNotified = true
        closeCallback?.invoke()
    }

    fun loadFullScreenAd() {
        //在合适的地方进行广告调用
        val adSlot = AdSlot.Builder()
            .setCodeId(adParam.codeId) //聚合广告代码位ID
            .setExpressViewAcceptedSize(500F, 500F)
            .setSupportDeepLink(true) //支持深度连接
            .setAdLoadType(TTAdLoadType.LOAD) //加载类型
            .setOrientation(1) //竖屏
            .build()
        // A new native loader is built on each call, from the manager for adParam.appId, with the
        // application context from AppContextHolder rather than activity.
        val ttAdNative = TtAdInitializer.getAdManager(adParam.appId).createAdNative(AppContextHolder.instance)
        //加载全屏视频广告
        ttAdNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            // A load failure only reaches errorCallback; nothing is retried and fullScreenAd keeps
            // its previous value.
            override fun onError(code: Int, message: String?) {
                Log.d(logTag, "onError code: $code message: $message")
                errorCallback?.invoke()
            }

            //视频物料加载完成的回调
            override fun onFullScreenVideoCached() {
                // Showing happens here rather than in the load callback. It uses fullScreenAd, so
                // if no non-null ad has been stored yet the safe call shows nothing.
                Log.d(logTag, "onFullScreenVideoCached: ")
                //显示广告
                fullScreenAd?.showFullScreenVideoAd(activity)
            }

            // This overload only logs; the ad it receives is not stored or shown.
            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                Log.d(logTag, "onFullScreenVideoCached: ")
            }

            //视频广告加载完成的回调
            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                // A null ad is ignored: fullScreenAd keeps its previous value and no listener is
                // attached.
                if (ad != null) {
                    fullScreenAd = ad
                    // Cleared so that a newly loaded ad can notify close again after an earlier ad
                    // already did.
                    closeNotified = false
                    fullScreenAd?.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                            Log.d(logTag, "onAdShow: ")
                            showCallback?.invoke()
                            adParam.reportAdExposure()
                        }

                        override fun onAdVideoBarClick() {
                            Log.d(logTag, "onAdVideoBarClick: ");
                            clickCallback?.invoke()
                            adParam.reportAdClick()
                        }

                        override fun onAdClose() {
                            Log.d(logTag, "onAdClose: ");
                            notifyClose()
                        }

                        override fun onVideoComplete() {
                            Log.d(logTag, "onVideoComplete: ");
                        }

                        // A skip also counts as a close; closeCallback runs only once per ad,
                        // whichever of this and onAdClose comes first.
                        override fun onSkippedVideo() {
                            Log.d(logTag, "onSkippedVideo: ");
                            notifyClose()
                        }
                    })
                }
            }
        })
    }

}
