/*
 * Shows a single splash ad from one of four ad SDKs, chosen by adParam.adSource, and turns each
 * SDK's own listener events into one shared set of callbacks: fail, present, dismiss and click.
 * showAd picks the branch, loads the ad into the container and reports exposures and clicks
 * through AdParam. Separately, tickHandler runs a 50 ms countdown that lifecycleObserver pauses
 * and resumes; it feeds tickCallback and countdownCallback and calls dismissCallback when time
 * runs out. All of this state lives on the wrapper, so one instance serves one splash showing.
 */
package com.welsatec.ad.raw

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.mobads.sdk.api.RequestParameters
import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashInteractionListener
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.ad.logKsLoadError
import com.welsatec.fz.ad.logQqLoadError
import com.welsatec.fz.ad.logSplashClickTt
import com.welsatec.fz.ad.logSplashShowTt
import com.welsatec.fz.ad.logSplashTimeout
import com.welsatec.fz.ad.logTtLoadError
import com.welsatec.fz.adui.util.AdUiUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * Shows one splash ad picked by adParam.adSource (2, 4, 10 or 20) inside the given container and
 * reports what happens through the nullable callbacks below. Any other source does nothing and
 * invokes no callback.
 */
@SuppressLint("HandlerLeak")
class SplashAdWrapper(
    override val adParam: AdParam,
    private val lifecycleOwner: LifecycleOwner,
    val tag2: String? = null,
) : RawAdWrap() {
    /**
     * Called on load errors, on the source 10 timeout, when no view can be shown, and on source 20
     * show errors.
     */
    var failCallback: (() -> Unit)? = null
    /**
     * Called once the SDK reports the ad as presented or shown; most branches report the exposure
     * at the same moment.
     */
    var presentCallback: (() -> Unit)? = null
    /**
     * Reached from every SDK's close, skip or end event, and also from tickHandler when
     * remainingTime runs out.
     */
    var dismissCallback: (() -> Unit)? = null
    var clickCallback: (() -> Unit)? = null
    /**
     * Receives whole seconds left as text, sent only by tickHandler.
     */
    var tickCallback: ((String) -> Unit)? = null

    // callback给的是0～100的进度百分比，不用时传null
    var countdownCallback: ((String) -> Unit)? = null
    /**
     * Only source 4 sets or reads this. After a click, that SDK's onAdDismissed no longer calls
     * dismissCallback, and onLpClosed calls it instead.
     */
    private var clicked = false
    /**
     * Kept in a field so onADLoaded can reach the ad object after the constructor has returned.
     */
    private var splashAd: SplashAD? = null
    private val logTag = "SplashAdWrapper"

    /**
     * The Message.what value that tickHandler reacts to; other messages are ignored.
     */
    val tickMessage = 217863
    /**
     * Countdown length in milliseconds, and the denominator of the progress percentage.
     */
    val totalDuration = 4100L
    val tickInterval = 50L

    /**
     * 剩余倒计时时间
     */
    var remainingTime = totalDuration

    // 从5倒数到1，每秒回调一次，结束后回调关闭
    private fun startTick() {
        lifecycleOwner.lifecycleScope.launch {
            (5 downTo 1).asFlow().onCompletion { dismissCallback?.invoke() }.collect {
                tickCallback?.invoke(it.toString())
                delay(1000L)
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds the wrapper, so construction needs a
     * Looper thread. Each message lowers remainingTime by 50 ms and schedules the next one. From
     * 4100 that takes 82 steps to reach 0, and the message after that ends the countdown.
     */
    val tickHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == tickMessage) {
                // Checked before decrementing, so the step that reaches 0 still sends "0" and
                // "100". Only the following message dismisses and unregisters the observer.
                if (remainingTime <= 0) {
                    removeMessages(tickMessage)
                    lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                    dismissCallback?.invoke()
                    return
                }
                remainingTime -= tickInterval
                Log.d(logTag, "time: $remainingTime")
                // Only exact multiples of 1000 send a tick. From 4100 these come at 4000, 3000,
                // 2000, 1000 and 0, giving "4", "3", "2", "1", "0".
                if (remainingTime % 1000L == 0L) {
                    tickCallback?.invoke((remainingTime / 1000).toInt().toString())
                }
                // Elapsed share of 4100, truncated. At 4000 left: 100 × 100 / 4100 = 2.4, sent as
                // "2". At 0 left: "100".
                countdownCallback?.invoke(((totalDuration - remainingTime) * 100f / totalDuration).toInt().toString())
                sendEmptyMessageDelayed(tickMessage, tickInterval)
            }
        }
    }

    /**
     * Pausing drops the pending tick, so remainingTime freezes. Resuming posts a tick right away
     * and continues from the frozen value.
     */
    val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                tickHandler.removeMessages(tickMessage)
            }

            Lifecycle.Event.ON_RESUME -> {
                tickHandler.sendEmptyMessage(tickMessage)
            }

            Lifecycle.Event.ON_DESTROY -> {
                tickHandler.removeMessages(tickMessage)
            }

            else -> {}
        }
    }

    private fun registerLifecycleObserver() {
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Branches on adSource 2, 4, 10 or 20. Each branch builds its SDK's request and forwards
     * listener events to the callbacks; the SDK result arrives later through those listeners.
     */
    fun showAd(activity: Activity, skipView: View, container: ViewGroup) {
        // No branch makes skipView visible again, so it stays hidden for the whole showing.
        skipView.visibility = View.GONE

        when (adParam.adSource) {
            2 -> {
                splashAd = SplashAD(activity, adParam.codeId, object : SplashADListener {
                    override fun onADDismissed() {
                        Log.d(logTag, "onADDismissed: ")
                        dismissCallback?.invoke()
                    }

                    override fun onNoAD(error: AdError?) {
                        this@SplashAdWrapper.logQqLoadError(error)
                        failCallback?.invoke()
                    }

                    override fun onADPresent() {
                        Log.d(logTag, "onADPresent: ")
                        presentCallback?.invoke()
                    }

                    override fun onADClicked() {
                        Log.d(logTag, "onADClicked: ")
                        clickCallback?.invoke()
                        adParam.reportAdClick()
                    }

                    // The SDK's own countdown is ignored, so tickCallback gets nothing from this
                    // source.
                    override fun onADTick(millisUntilFinished: Long) {}

                    // This source reports the exposure here rather than in onADPresent.
                    override fun onADExposure() {
                        Log.d(logTag, "onADExposure: ")
                        adParam.reportAdExposure()
                    }

                    override fun onADLoaded(expireTimestamp: Long) {
                        Log.d(logTag, "onADLoaded: ")
                        // Uses the field, which is set by the time the load completes, to attach
                        // the shared download confirmation listener.
                        splashAd?.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
                    }
                }, 3000)
                // The SDK both loads and places the ad in the container; this code adds no views
                // itself.
                splashAd?.fetchAndShowIn(container)
            }

            4 -> {
                // Extras are passed as string pairs, timeout included, to this SDK's request
                // builder.
                val requestParameters = RequestParameters.Builder().apply {
                    addExtra("timeout", "4200")
                    addExtra("displayDownloadInfo", "true")
                    addExtra("use_dialog_frame", "true")
                }.build()

                SplashAd(activity, adParam.codeId, requestParameters, object : SplashInteractionListener {
                    override fun onAdDismissed() {
                        Log.d(logTag, "onAdDismissed: ")
                        if (!clicked) {
                            dismissCallback?.invoke()
                        }
                    }

                    override fun onAdFailed(error: String?) {
                        Log.d(logTag, "onAdFailed: $error")
                        failCallback?.invoke()
                    }

                    override fun onAdPresent() {
                        Log.d(logTag, "onAdPresent: ")
                        presentCallback?.invoke()
                        adParam.reportAdExposure()
                    }

                    override fun onAdClick() {
                        Log.d(logTag, "onAdClick: ")
                        clicked = true
                        clickCallback?.invoke()
                        adParam.reportAdClick()
                    }

                    // After a click, this is the only path in this branch that reports the
                    // dismissal.
                    override fun onLpClosed() {
                        Log.d(logTag, "onLpClosed: ")
                        dismissCallback?.invoke()
                    }

                    override fun onADLoaded() {
                        Log.d(logTag, "onADLoaded: ")
                    }

                    override fun onAdCacheFailed() {
                        Log.d(logTag, "onAdCacheFailed: ")
                    }

                    override fun onAdCacheSuccess() {
                        Log.d(logTag, "onAdCacheSuccess: ")
                    }
                }).loadAndShow(container)
            }

            10 -> {
                // Asks for deep-link support and a 1080×1920 image size for the splash creative.
                val adSlot = AdSlot.Builder()
                    .setCodeId(adParam.codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build()

                // The ad manager is looked up by appId, and the native loader is created from the
                // app instance, not the activity.
                TtAdInitializer.getAdManager(adParam.appId).createAdNative(FzApp.instance).loadSplashAd(
                    adSlot, object : TTAdNative.SplashAdListener {
                        override fun onError(conde: Int, message: String?) {
                            Log.d(logTag, "onError code: $conde message: $message")
                            this@SplashAdWrapper.logTtLoadError(conde, message)
                            failCallback?.invoke()
                        }

                        override fun onTimeout() {
                            Log.d(logTag, "onTimeout: ")
                            this@SplashAdWrapper.logSplashTimeout()
                            failCallback?.invoke()
                        }

                        // A null ad skips the listener, leaves splashView null, and then reports
                        // failure below.
                        override fun onSplashAdLoad(ad: TTSplashAd?) {
                            ad?.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                                override fun onAdClicked(view: View?, type: Int) {
                                    this@SplashAdWrapper.logSplashClickTt()
                                    clickCallback?.invoke()
                                    adParam.reportAdClick()
                                }

                                override fun onAdShow(view: View?, type: Int) {
                                    this@SplashAdWrapper.logSplashShowTt()
                                    presentCallback?.invoke()
                                    adParam.reportAdExposure()
                                }

                                override fun onAdSkip() {
                                    dismissCallback?.invoke()
                                }

                                override fun onAdTimeOver() {
                                    dismissCallback?.invoke()
                                }
                            })

                            val splashView = ad?.splashView
                            if (splashView == null) {
                                failCallback?.invoke()
                                return
                            }
                            // Clearing first leaves the splash view as the container's only child.
                            container.removeAllViews()
                            container.addView(splashView)
                        }
                    }, 3000
                )
            }

            20 -> {
                val adManager = KsAdSDK.getLoadManager()
                // A codeId that is not numeric makes toLong throw NumberFormatException before any
                // callback runs.
                val scene = KsScene.Builder(adParam.codeId.toLong()).build()

                // If getLoadManager returns null, no request is made and no callback fires.
                adManager?.loadSplashScreenAd(
                    scene,
                    object : KsLoadManager.SplashScreenAdListener {
                        override fun onError(code: Int, msg: String) {
                            this@SplashAdWrapper.logKsLoadError(code, msg)
                            failCallback?.invoke()
                        }

                        override fun onRequestResult(adNumber: Int) {}

                        override fun onSplashScreenAdLoad(ad: KsSplashScreenAd?) {
                            if (ad == null) {
                                // A null ad is logged, with code 250, and reported as a
                                // failure.
                                this@SplashAdWrapper.logKsLoadError(250, "妈的没广告？")
                                failCallback?.invoke()
                                return
                            }
                            // Three download-dialog events are ignored. Both onAdShowEnd and
                            // onSkippedAd end in dismissCallback.
                            val adWidget = ad.getView(activity, object : KsSplashScreenAd.SplashScreenAdInteractionListener {
                                override fun onDownloadTipsDialogCancel() {}

                                override fun onDownloadTipsDialogDismiss() {}

                                override fun onDownloadTipsDialogShow() {}

                                override fun onAdClicked() {
                                    clickCallback?.invoke()
                                    adParam.reportAdClick()
                                }

                                override fun onAdShowEnd() {
                                    dismissCallback?.invoke()
                                }

                                override fun onAdShowError(code: Int, extra: String?) {
                                    this@SplashAdWrapper.logKsLoadError(code, extra)
                                    failCallback?.invoke()
                                }

                                override fun onAdShowStart() {
                                    presentCallback?.invoke()
                                    adParam.reportAdExposure()
                                }

                                override fun onSkippedAd() {
                                    dismissCallback?.invoke()
                                }
                            })
                            // As in source 10, the container is emptied so the widget is its only
                            // child.
                            container.removeAllViews()
                            container.addView(adWidget)
                        }
                    }
                )

            }
        }
    }

}
