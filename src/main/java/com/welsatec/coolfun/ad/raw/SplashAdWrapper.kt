/*
 * Loads a full-screen splash ad from one of four ad SDKs and shows it in a container the caller
 * supplies; the numeric platform code in adParam picks the SDK. Each SDK listener is mapped onto
 * the same callbacks (onShown, onClicked, onDismissed, onFailed), and shows and clicks are
 * reported through adParam. A separate Handler countdown on remainingMs feeds onCountdown and
 * onProgress and ends in onDismissed. lifecycleObserver pauses that countdown on ON_PAUSE and
 * restarts it on ON_RESUME once attachLifecycle has registered it, while startTick offers a
 * coroutine-based five-second countdown feeding the same callbacks.
 */
package com.welsatec.coolfun.ad.raw

import adconfig.AdHolder
import adconfig.ttAdManager
import adwrapper.AdWrapper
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
import com.welsatec.coolfun.ad.reportClick
import com.welsatec.coolfun.ad.reportGdtError
import com.welsatec.coolfun.ad.reportKsError
import com.welsatec.coolfun.ad.reportShow
import com.welsatec.coolfun.ad.reportTtClick
import com.welsatec.coolfun.ad.reportTtError
import com.welsatec.coolfun.ad.reportTtShow
import com.welsatec.coolfun.ad.reportTtTimeout
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import download.DownloadConfirmHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

@SuppressLint("HandlerLeak")
class SplashAdWrapper(override val adParam: AdHolder, private val lifecycleOwner: LifecycleOwner, val tag: String? = null) : AdWrapper() {

    /**
     * Each callback is read with ?.invoke at the moment its event fires, so any left null are
     * simply skipped.
     */
    var onFailed: (() -> Unit)? = null
    var onShown: (() -> Unit)? = null
    var onDismissed: (() -> Unit)? = null
    var onClicked: (() -> Unit)? = null
    /**
     * Receives whole seconds left as a string, e.g. "4", then "3".
     */
    var onCountdown: ((String) -> Unit)? = null
    /**
     * Receives the percent elapsed as an integer string from "0" to "100".
     */
    var onProgress: ((String) -> Unit)? = null

    private val logTag = "SplashAdWrapper"
    /**
     * Identifies countdown messages on tickHandler, so removeMessages only drops messages sent
     * with this same code.
     */
    val tickMessage = 0x35307
    /**
     * The countdown runs 4100 ms in 50 ms steps, 82 ticks; since 4100 is a multiple of 50,
     * remainingMs lands exactly on each whole thousand and on 0.
     */
    val totalTimeMs = 4100L
    val tickIntervalMs = 50L

    /**
     * Kept as a mutable field so a paused countdown resumes from where it stopped; nothing in this
     * class resets it.
     */
    var remainingMs = totalTimeMs
    /**
     * Set on a SplashAd click so the later onAdDismissed skips onDismissed; onLpClosed fires it
     * instead when the landing page closes.
     */
    private var clicked = false
    /**
     * Kept as a field because onADLoaded needs this same instance to attach the download-confirm
     * listener.
     */
    private var splashAd: SplashAD? = null

    // Counts down remainingMs and reports seconds left and progress percentage
    val tickHandler = object : Handler() {
        // Each tick subtracts 50 ms and reschedules itself. At or below zero it stops, removes the
        // lifecycle observer so a later ON_RESUME cannot restart it, and fires onDismissed.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                tickMessage -> {
                    if (remainingMs <= 0) {
                        removeMessages(tickMessage)
                        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                        onDismissed?.invoke()
                        return
                    }
                    remainingMs -= tickIntervalMs
                    Log.d(logTag, "time: $remainingMs")
                    // Fires on whole seconds: 4100 reaches 4000 after two ticks, giving "4", then
                    // "3", "2", "1" and finally "0".
                    if (remainingMs % 1000 == 0L) {
                        onCountdown?.invoke((remainingMs / 1000).toInt().toString())
                    }
                    // Percent elapsed: at remainingMs 2050, 100 * (4100 - 2050) / 4100 = 50, sent
                    // as "50".
                    onProgress?.invoke((100f * (totalTimeMs - remainingMs) / totalTimeMs).toInt().toString())

                    // Rescheduling is the only thing that keeps the countdown going, so removing
                    // this pending message stops it.
                    sendEmptyMessageDelayed(tickMessage, tickIntervalMs)
                }
            }
        }
    }

    /**
     * Stored in a field so the same instance can be added in attachLifecycle and removed in
     * tickHandler.
     */
    val lifecycleObserver = LifecycleEventObserver { source, event -> onLifecycleEvent(source, event) }

    /**
     * Emits 5 down to 1 with one-second pauses, then onCompletion fires onDismissed. onCompletion
     * also runs if the lifecycleOwner scope cancels the coroutine, so onDismissed can fire then as
     * well.
     */
    private fun startTick() {
        lifecycleOwner.lifecycleScope.launch {
            (5 downTo 1).asFlow().onCompletion {
                onDismissed?.invoke()
            }.collect {
                onCountdown?.invoke(it.toString())
                delay(1000L)
            }
        }
    }

    private fun onLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Drops the pending tick without touching remainingMs, so the next ON_RESUME continues
            // from the same value.
            Lifecycle.Event.ON_PAUSE -> {
                tickHandler.removeMessages(tickMessage)
            }

            // Sends an immediate tick, which takes off one step at once; adding the observer to an
            // already resumed lifecycle replays ON_RESUME, so registering it starts the countdown.
            Lifecycle.Event.ON_RESUME -> {
                tickHandler.sendEmptyMessage(tickMessage)
            }

            Lifecycle.Event.ON_DESTROY -> {
                tickHandler.removeMessages(tickMessage)
            }

            else -> {}
        }
    }

    private fun attachLifecycle() {
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Hides skipView before loading, and no branch below shows it again; a platform code matching
     * no branch does nothing, so no callback fires.
     */
    fun show(activity: Activity, skipView: View, container: ViewGroup) {
        skipView.visibility = View.GONE

        when (adParam.platform) {
            4 -> {
                val params = RequestParameters.Builder()
                // Passes a load timeout in milliseconds and display options to SplashAd as string
                // extras.
                params.addExtra("timeout", "4200") // 自定义超时时间
                params.addExtra("displayDownloadInfo", "true")

                params.addExtra("use_dialog_frame", "true")
                // loadAndShow loads the ad and renders it straight into container; onAdPresent
                // maps to onShown plus a show report.
                SplashAd(activity, adParam.adsId, params.build(), object : SplashInteractionListener {
                    override fun onADLoaded() {
                        Log.d(logTag, "onADLoaded: ")
                    }

                    override fun onAdCacheSuccess() {
                        Log.d(logTag, "onAdCacheSuccess: ")
                    }

                    override fun onAdCacheFailed() {
                        Log.d(logTag, "onAdCacheFailed: ")
                    }

                    override fun onAdPresent() {
                        Log.d(logTag, "onAdPresent: ")
                        onShown?.invoke()
                        adParam.reportShow()
                    }

                    override fun onAdFailed(message: String?) {
                        Log.d(logTag, "onAdFailed: $message")
                        onFailed?.invoke()
                    }

                    override fun onAdClick() {
                        Log.d(logTag, "onAdClick: ")
                        clicked = true
                        onClicked?.invoke()
                        adParam.reportClick()
                    }

                    override fun onLpClosed() {
                        Log.d(logTag, "onLpClosed: ")
                        onDismissed?.invoke()
                    }

                    override fun onAdDismissed() {
                        Log.d(logTag, "onAdDismissed: ")
                        if (!clicked) {
                            onDismissed?.invoke()
                        }
                    }
                }).loadAndShow(container)
            }

            2 -> {
                // The trailing 3000 is a fetch timeout in milliseconds; here the show is reported
                // from onADExposure, while onShown comes from the separate onADPresent event.
                splashAd = SplashAD(activity, adParam.adsId, object : SplashADListener {
                    override fun onADExposure() {
                        Log.d(logTag, "onADExposure: ")
                        adParam.reportShow()
                    }

                    override fun onADDismissed() {
                        Log.d(logTag, "onADDismissed: ")
                        onDismissed?.invoke()
                    }

                    // Left empty, so this path never drives onCountdown or onProgress from the
                    // SDK's own tick.
                    override fun onADTick(millisUntilFinished: Long) {
                    }

                    override fun onADPresent() {
                        Log.d(logTag, "onADPresent: ")
                        onShown?.invoke()
                    }

                    override fun onNoAD(adError: AdError?) {
                        reportGdtError(this@SplashAdWrapper, adError)
                        onFailed?.invoke()
                    }

                    override fun onADLoaded(expireTimestamp: Long) {
                        Log.d(logTag, "onADLoaded: ")
                        splashAd?.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
                    }

                    override fun onADClicked() {
                        Log.d(logTag, "onADClicked: ")
                        onClicked?.invoke()
                        adParam.reportClick()
                    }

                }, 3000) // 拉取并展示
                // Starts the request; all results arrive only through the listener above.
                splashAd?.fetchAndShowIn(container)
            }

            10 -> {
                // Requests a 1080x1920 image with deep links allowed for this code id.
                val adSlot: AdSlot = AdSlot.Builder()
                    .setCodeId(adParam.adsId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build()

                // The ad native is created from the application instance FzApp.instance rather
                // than the activity and gets a 3000 ms timeout; onTimeout is treated as a failure,
                // just like onError.
                ttAdManager(adParam.appId).createAdNative(FzApp.instance).loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
                    override fun onError(code: Int, message: String?) {
                        Log.d(logTag, "onError code: $code message: $message")
                        reportTtError(this@SplashAdWrapper, code, message)
                        onFailed?.invoke()
                    }

                    override fun onTimeout() {
                        Log.d(logTag, "onTimeout: ")
                        reportTtTimeout(this@SplashAdWrapper)
                        onFailed?.invoke()
                    }

                    override fun onSplashAdLoad(ad: TTSplashAd?) {
                        // Both a user skip and a natural time-over end in onDismissed.
                        ad?.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                                reportTtClick(this@SplashAdWrapper)
                                onClicked?.invoke()
                                adParam.reportClick()
                            }

                            override fun onAdShow(view: View?, type: Int) {
                                reportTtShow(this@SplashAdWrapper)
                                onShown?.invoke()
                                adParam.reportShow()
                            }

                            override fun onAdSkip() {

                                onDismissed?.invoke()
                            }

                            override fun onAdTimeOver() {
                                onDismissed?.invoke()
                            }
                        })
                        val splashView = ad?.splashView ?: null
                        // Clears container so the splash view is its only child.
                        container.removeAllViews()
                        container.addView(splashView)
                    }
                }, 3000)
            }

            20 -> {
                // The ad id is parsed with toLong, so a non-numeric id throws
                // NumberFormatException before any request; a null load manager skips the request
                // and no callback fires.
                var loadManager = KsAdSDK.getLoadManager()
                var scene = KsScene.Builder(adParam.adsId.toLong()).build()
                loadManager?.loadSplashScreenAd(scene, object : KsLoadManager.SplashScreenAdListener {
                    override fun onError(code: Int, msg: String) {
                        reportKsError(this@SplashAdWrapper, code, msg)
                        onFailed?.invoke()
                    }

                    override fun onRequestResult(adNumber: Int) {
                    }

                    override fun onSplashScreenAdLoad(ad: KsSplashScreenAd?) {
                        // A null ad is only reported, with code 250, and returns without calling
                        // onFailed, so the caller receives no callback.
                        if (ad == null) {
                            reportKsError(this@SplashAdWrapper, 250, "妈的没广告？")
                            return
                        }
                        // getView binds this listener to the view it returns; onAdShowEnd and
                        // onSkippedAd both end in onDismissed, while onAdShowError counts as a
                        // failure after the ad has loaded.
                        var view = ad.getView(activity, object : KsSplashScreenAd.SplashScreenAdInteractionListener {
                            override fun onDownloadTipsDialogDismiss() {}

                            override fun onDownloadTipsDialogShow() {}

                            override fun onDownloadTipsDialogCancel() {}

                            override fun onAdClicked() {
                                onClicked?.invoke()
                                adParam.reportClick()
                            }

                            override fun onAdShowStart() {
                                onShown?.invoke()
                                adParam.reportShow()
                            }

                            override fun onAdShowEnd() {
                                onDismissed?.invoke()
                            }

                            override fun onAdShowError(code: Int, extra: String?) {
                                reportKsError(this@SplashAdWrapper, code, extra)
                                onFailed?.invoke()
                            }

                            override fun onSkippedAd() {
                                onDismissed?.invoke()
                            }

                        })
                        // Replaces whatever container held with the splash view.
                        container.removeAllViews()
                        container.addView(view)
                    }

                })
            }
        }
    }
}
