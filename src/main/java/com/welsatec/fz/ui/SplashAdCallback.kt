/*
 * No-op TT SDK init listener: both outcomes are ignored.
 */
package com.welsatec.fz.ui

import com.welsatec.fz.ad.TtAdInitializer

class SplashAdCallback : TtAdInitializer.InitListener{
    override fun onSuccess() {
    }

    override fun onFail(code: Int, message: String?) {
    }
}
