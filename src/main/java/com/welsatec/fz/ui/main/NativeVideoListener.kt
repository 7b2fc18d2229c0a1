/*
 * Implements every GDT native media callback with an empty body, so video events reach it and are
 * ignored.
 */
package com.welsatec.fz.ui.main

import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.comm.util.AdError

class NativeVideoListener : NativeADMediaListener {
    override fun onVideoInit() {

    }

    override fun onVideoLoading() {
    }

    override fun onVideoReady() {
    }

    override fun onVideoLoaded(videoDuration: Int) {
    }

    override fun onVideoStart() {
    }

    override fun onVideoPause() {
    }

    override fun onVideoResume() {
    }

    override fun onVideoCompleted() {
    }

    /**
     * Errors are neither logged nor reported.
     */
    override fun onVideoError(error: AdError?) {
    }

    override fun onVideoStop() {
    }

    override fun onVideoClicked() {
    }

}
