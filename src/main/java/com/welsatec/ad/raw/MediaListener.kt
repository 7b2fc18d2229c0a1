/*
 * Logs each com.qq.e interstitial video lifecycle event under the owning wrap's logTag. The wrap's
 * onADReceive registers it only for video-pattern ads. Logging is its only effect: it invokes no
 * callbacks and reports nothing.
 */
package com.welsatec.ad.raw

import android.util.Log
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError

class MediaListener(private val wrap: InteractionExpressWrap) :
    UnifiedInterstitialMediaListener {
    override fun onVideoInit() {
        Log.d(wrap.logTag, "onVideoInit: ")
    }

    override fun onVideoLoading() {
        Log.d(wrap.logTag, "onVideoLoading: ")
    }

    /**
     * The duration argument is not logged.
     */
    override fun onVideoReady(duration: Long) {
        Log.d(wrap.logTag, "onVideoReady: ")
    }

    override fun onVideoStart() {
        Log.d(wrap.logTag, "onVideoStart: ")
    }

    override fun onVideoPause() {
        Log.d(wrap.logTag, "onVideoPause: ")
    }

    override fun onVideoComplete() {
        Log.d(wrap.logTag, "onVideoComplete: ")
    }

    /**
     * The error details are not logged.
     */
    override fun onVideoError(error: AdError?) {
        Log.d(wrap.logTag, "onVideoError: ")
    }

    override fun onVideoPageOpen() {
        Log.d(wrap.logTag, "onVideoPageOpen: ")
    }

    override fun onVideoPageClose() {
        Log.d(wrap.logTag, "onVideoPageClose: ")
    }
}
