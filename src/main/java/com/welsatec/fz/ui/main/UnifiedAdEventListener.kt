/*
 * Reports exposures and clicks of a GDT unified native ad with the ad's title and description. On
 * a click it also hands the ad to the adapter's nativeAdListener.
 */
package com.welsatec.fz.ui.main

import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.http.bean.SourceListResult
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.comm.util.AdError

class UnifiedAdEventListener(
    private val result: SourceListResult,
    private val adapter: SourceItemAdapter,
) : NativeADEventListener {
    override fun onADExposed() {
        result.adParam?.let {
            it.reportAdExposure(result.ad!!.title, result.ad!!.desc)
        }
    }

    override fun onADClicked() {
        result.adParam?.let {
            it.reportAdClick(result.ad!!.title, result.ad!!.desc)
        }
        // Runs even without adParam. result.ad must be non-null here or !! throws.
        adapter.nativeAdListener?.invoke(result.ad!!)
    }

    override fun onADError(error: AdError?) {
    }

    override fun onADStatusChanged() {
    }


}
