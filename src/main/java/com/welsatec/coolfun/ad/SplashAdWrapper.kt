/*
 * Shows a splash ad from one of four ad SDKs, chosen by adParam.platform, inside the caller's
 * container. It maps each SDK's own listener events onto one set of nullable callbacks: fail,
 * present, dismiss and click. Shows and clicks are also sent to the reportShow/reportClick helpers
 * and to SDK-specific report helpers. Apart from the SDKs, a Handler-driven 4.1 s countdown,
 * paused and resumed by a LifecycleEventObserver on lifecycleOwner, and a coroutine 5-to-1
 * countdown can drive tickCallback, progressCallback and dismissCallback. Callbacks are read only
 * when each event fires, so one set after an event misses that event.
 */
package com.welsatec.coolfun.ad

import addownload.DownloadConfirm
import adbase.AdHandle
import adbase.AdWrapper
import adbase.TtSdkFactory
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
import com.welsatec.coolfun.FzApp
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * The anonymous Handler below holds this wrapper and lifecycleOwner, and its pending delayed
 * messages keep both reachable until they are removed; the lint warning for that is suppressed.
 */
@SuppressLint("HandlerLeak")
class SplashAdWrapper(
    override val adParam: AdHandle,
    private val lifecycleOwner: LifecycleOwner,
    val slotId: String? = null
) : AdWrapper() {
    private val TAG = "SplashAdWrapper"

    /**
     * Message code for countdown steps; every send and removeMessages call uses it, and
     * handleMessage ignores any other code.
     */
    val MSG_TICK = 217863

    /**
     * With the 50 ms step, 4100 ms takes 82 decrements to reach 0.
     */
    val totalMillis = 4100L
    /**
     * 4100 is a multiple of 50, so remainingMillis lands exactly on 4000, 3000, 2000, 1000 and 0,
     * which the % 1000 check and the <= 0 stop rely on.
     */
    val intervalMillis = 100L / 2
    /**
     * Never reset here, so the countdown runs once per wrapper; pausing keeps its current value.
     */
    var remainingMillis = totalMillis

    /**
     * Each callback is invoked with ?., so an unset one is skipped; dismissCallback can come from
     * the countdowns as well as from SDK events.
     */
    var failCallback: (() -> Unit)? = null
    var presentCallback: (() -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null
    var clickCallback: (() -> Unit)? = null
    /**
     * Receives whole seconds left as a string, e.g. "4" when 4000 ms remain.
     */
    var tickCallback: ((String) -> Unit)? = null
    /**
     * Receives the elapsed percentage, 0 to 100, as a string.
     */
    var progressCallback: ((String) -> Unit)? = null
    /**
     * Set by the platform 4 listener on click and never cleared, so that listener's onAdDismissed
     * stops invoking dismissCallback for the rest of this wrapper's life.
     */
    private var clicked: Boolean = false
    /**
     * Kept in a field so the listener's onADLoaded can reach the same instance that showAd builds.
     */
    private var splashAd: SplashAD? = null

    // 每 intervalMillis 毫秒扣减一次剩余时间，回调倒计时秒数和进度，时间耗尽后回调 dismiss
    val handler: Handler = object : Handler() {
        // Trace: the first step takes 4100 to 4050, giving progress 50*100/4100 = 1; at 4000 it
        // sends tick "4" and progress 2; the step reaching 0 sends "0" and 100 and schedules one
        // more message, which takes the <= 0 branch. Handler() binds to the Looper of the thread
        // constructing the wrapper.
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_TICK) {
                if (remainingMillis <= 0) {
                    // Stops the chain and drops the observer, so a later ON_RESUME cannot restart
                    // a finished countdown.
                    removeMessages(MSG_TICK)
                    lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                    dismissCallback?.invoke()
                } else {
                    remainingMillis -= intervalMillis
                    Log.d(TAG, "time: $remainingMillis")
                    if (remainingMillis % 1000 == 0L) {
                        tickCallback?.invoke((remainingMillis / 1000).toInt().toString())
                    }
                    // Computed in float, then truncated: 50 ms elapsed gives 1.2, sent as "1".
                    progressCallback?.invoke(((totalMillis - remainingMillis) * 100f / totalMillis).toInt().toString())

                    // Each step schedules the next; only removeMessages(MSG_TICK) ends the chain
                    // early.
                    sendEmptyMessageDelayed(MSG_TICK, intervalMillis)
                }
            }
        }
    }

    /**
     * The same instance is added in registerLifecycleObserver and removed when the countdown ends;
     * removeObserver needs that same reference.
     */
    val lifecycleObserver = LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
        onLifecycleEvent(source, event)
    }

    // 5 秒倒计时，每秒回调一次，结束后回调 dismiss
    private fun startTick() {
        // lifecycleScope is cancelled on ON_DESTROY, and onCompletion also runs on cancellation,
        // so dismissCallback fires then as well as after tick "1" and its one-second delay.
        lifecycleOwner.lifecycleScope.launch {
            (5 downTo 1)
                .asFlow()
                .onCompletion {
                    dismissCallback?.invoke()
                }
                .collect {
                    tickCallback?.invoke(it.toString())
                    delay(1000)
                }
        }
    }

    /**
     * ON_PAUSE and ON_DESTROY only drop pending steps and leave remainingMillis as it is;
     * ON_RESUME sends a step at once, so each resume spends 50 ms immediately and restarts the 50
     * ms chain.
     */
    private fun onLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                handler.removeMessages(MSG_TICK)
            }
            Lifecycle.Event.ON_RESUME -> {
                handler.sendEmptyMessage(MSG_TICK)
            }
            Lifecycle.Event.ON_DESTROY -> {
                handler.removeMessages(MSG_TICK)
            }
            else -> {
            }
        }
    }

    // 注册生命周期监听，使得离开app不会消耗开屏广告展示时间
    private fun registerLifecycleObserver() {
        // Adding an observer to an already resumed lifecycle delivers ON_CREATE, ON_START and
        // ON_RESUME to it, so registering starts the countdown through the ON_RESUME branch.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Starts the request and returns at once; every outcome arrives later through SDK listeners. A
     * platform other than 4, 10, 20 or 2 does nothing, and no callback fires.
     */
    fun showAd(
        activity: Activity,
        skipView: View,
        container: ViewGroup
    ) {
        // Hidden for every platform; none of the branches shows it again.
        skipView.visibility = View.GONE
        when (adParam.platform) {
            4 -> {
                val builder = RequestParameters.Builder()
                builder.addExtra("timeout", "4200")
                builder.addExtra("displayDownloadInfo", "true")
                builder.addExtra("use_dialog_frame", "true")
                // Load and cache events are only logged; present, click, failure and dismissal
                // reach the wrapper callbacks.
                val listener = object : SplashInteractionListener {
                    override fun onADLoaded() {
                        Log.d(TAG, "onADLoaded: ")
                    }

                    override fun onAdCacheFailed() {
                        Log.d(TAG, "onAdCacheFailed: ")
                    }

                    override fun onAdCacheSuccess() {
                        Log.d(TAG, "onAdCacheSuccess: ")
                    }

                    override fun onAdClick() {
                        Log.d(TAG, "onAdClick: ")
                        // Set before the callback runs, so a later onAdDismissed already sees it.
                        clicked = true
                        clickCallback?.invoke()
                        reportClick(adParam)
                    }

                    override fun onAdDismissed() {
                        Log.d(TAG, "onAdDismissed: ")
                        // After a click, dismissal comes from onLpClosed instead.
                        if (!clicked) {
                            dismissCallback?.invoke()
                        }
                    }

                    override fun onAdFailed(reason: String?) {
                        Log.d(TAG, "onAdFailed: $reason")
                        failCallback?.invoke()
                    }

                    override fun onAdPresent() {
                        Log.d(TAG, "onAdPresent: ")
                        presentCallback?.invoke()
                        reportShow(adParam)
                    }

                    override fun onLpClosed() {
                        Log.d(TAG, "onLpClosed: ")
                        dismissCallback?.invoke()
                    }
                }
                val baiduSplashAd = SplashAd(activity, adParam.adsId, builder.build(), listener)
                // Requests and renders into container in one call.
                baiduSplashAd.loadAndShow(container)
            }
            10 -> {
                //创建开屏广告请求参数AdSlot
                val adSlot = AdSlot.Builder()
                    .setCodeId(adParam.adsId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build()

                //使用SDK的资源申请广告实例
                TtSdkFactory.forAppId(adParam.appId).createAdNative(FzApp.instance)
                    .loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
                        // Load errors and onTimeout, after the 3000 ms passed to loadSplashAd,
                        // both end in failCallback.
                        override fun onError(code: Int, message: String?) {
                            Log.d(TAG, "onError code: $code message: $message")
                            reportTtError(this@SplashAdWrapper, code, message)
                            failCallback?.invoke()
                        }

                        // The interaction listener is attached only to a non-null ad; the view
                        // then replaces everything in container.
                        override fun onSplashAdLoad(splashAd: TTSplashAd?) {
                            //获取SplashView
                            splashAd?.let {
                                //设置广告交互监听
                                it.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                                    override fun onAdClicked(view: View?, type: Int) {
                                        // Clicks here go to reportTtClick and reportClick both,
                                        // and do not set clicked.
                                        reportTtClick(this@SplashAdWrapper)
                                        clickCallback?.invoke()
                                        reportClick(adParam)
                                    }

                                    override fun onAdShow(view: View?, type: Int) {
                                        reportTtShow(this@SplashAdWrapper)
                                        presentCallback?.invoke()
                                        reportShow(adParam)
                                    }

                                    override fun onAdSkip() {
                                        // Both skip and onAdTimeOver dismiss.
                                        dismissCallback?.invoke()
                                    }

                                    override fun onAdTimeOver() {
                                        dismissCallback?.invoke()
                                    }
                                })
                            }

                            val view = splashAd?.splashView
                            //把SplashView添加到ViewGroup中
                            container.removeAllViews()
                            container.addView(view)
                        }

                        override fun onTimeout() {
                            Log.d(TAG, "onTimeout: ")
                            reportTtTimeout(this@SplashAdWrapper)
                            failCallback?.invoke()
                        }
                    }, 3000)
            }
            20 -> {
                val kuaiyinLoadManger : KsLoadManager? = KsAdSDK.getLoadManager()
                // adsId must parse as a decimal Long; otherwise toLong throws
                // NumberFormatException before any request is made.
                val kuaiyinScene = KsScene.Builder(adParam.adsId.toLong()).build()

                // With a null load manager, the safe call skips the request, and no callback
                // fires.
                kuaiyinLoadManger?.loadSplashScreenAd(kuaiyinScene, object : KsLoadManager.SplashScreenAdListener {
                    override fun onError(code: Int, msg: String) {
                        reportKsError(this@SplashAdWrapper, code, msg)
                        failCallback?.invoke()
                    }

                    override fun onSplashScreenAdLoad(kuaiyinSplashScreenAd: KsSplashScreenAd?) {
                        // A non-null ad's view replaces container content; a null ad only runs
                        // reportKsError with code 250 and does not invoke failCallback.
                        kuaiyinSplashScreenAd?.let {
                            val view = it.getView(activity, object : KsSplashScreenAd.SplashScreenAdInteractionListener {
                                override fun onAdClicked() {
                                    clickCallback?.invoke()
                                    reportClick(adParam)
                                }

                                override fun onAdShowEnd() {
                                    // Both end of show and skip dismiss.
                                    dismissCallback?.invoke()
                                }

                                override fun onAdShowError(code: Int, message: String?) {
                                    reportKsError(this@SplashAdWrapper, code, message)
                                    failCallback?.invoke()
                                }

                                override fun onAdShowStart() {
                                    presentCallback?.invoke()
                                    reportShow(adParam)
                                }

                                override fun onSkippedAd() {
                                    dismissCallback?.invoke()
                                }

                                // Download tips dialog events and onRequestResult are ignored.
                                override fun onDownloadTipsDialogShow() {

                                }

                                override fun onDownloadTipsDialogDismiss() {

                                }

                                override fun onDownloadTipsDialogCancel() {

                                }
                            })
                            container.removeAllViews()
                            container.addView(view)
                        } ?: kotlin.run {
                            reportKsError(this@SplashAdWrapper, 250, "妈的没广告？")
                        }
                    }

                    override fun onRequestResult(result: Int) {
                    }
                })
            }
            2 -> {
                // Assigned to the field before fetchAndShowIn so that onADLoaded reaches this
                // instance.
                splashAd = SplashAD(
                    activity,
                    adParam.adsId,
                    object : SplashADListener {
                        override fun onADClicked() {
                            Log.d(TAG, "onADClicked: ")
                            clickCallback?.invoke()
                            reportClick(adParam)
                        }

                        override fun onADDismissed() {
                            Log.d(TAG, "onADDismissed: ")
                            dismissCallback?.invoke()
                        }

                        override fun onADExposure() {
                            Log.d(TAG, "onADExposure: ")
                            // The show is reported on exposure, while presentCallback waits for
                            // onADPresent, so the two can happen at different moments.
                            reportShow(adParam)
                        }

                        override fun onADLoaded(millis: Long) {
                            Log.d(TAG, "onADLoaded: ")
                            // Uses the shared DownloadConfirm.listener, attached only once the ad
                            // has loaded.
                            splashAd?.setDownloadConfirmListener(DownloadConfirm.listener)
                        }

                        // SDK ticks are ignored.
                        override fun onADTick(millis: Long) {
                        }

                        override fun onADPresent() {
                            Log.d(TAG, "onADPresent: ")
                            presentCallback?.invoke()
                        }

                        override fun onNoAD(error: AdError?) {
                            // The SDK error, which may be null, is reported before failCallback.
                            reportNoAd(this@SplashAdWrapper, error)
                            failCallback?.invoke()
                        }
                    },
                    3000
                )
                // Loads and shows inside container in one call.
                splashAd?.fetchAndShowIn(container)
            }
        }
    }
}
