/*
 * Interaction callback for a ByteDance SDK express ad in a list row. Clicks and shows are logged
 * and reported through the item's adParam, and a successful render swaps the rendered view into
 * the row's ad container.
 */
package com.welsatec.fz.ui.main

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.http.bean.SourceListResult
import databinding.ItemExpressBinding

class TtExpressInteractionListener(
    private val result: SourceListResult,
    private val binding: ItemExpressBinding,
) : TTNativeExpressAd.ExpressAdInteractionListener {
    override fun onAdClicked(view: View?, type: Int) {
        Log.d("SourceItemAdapter", "${result.adParam?.adCode} onAdClicked: ")
        // Reporting is skipped when adParam is null, though the log line above still runs.
        result.adParam?.let {
            it.reportAdClick()
        }
    }

    override fun onAdShow(view: View?, type: Int) {
        Log.d("SourceItemAdapter", "${result.adParam?.adCode} onAdShow: ")
        result.adParam?.let {
            it.reportAdExposure()
        }
    }

    /**
     * A failed render only logs and leaves the container as it was.
     */
    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        Log.d("SourceItemAdapter", "onRenderFail code: $code message: $msg")
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Log.d("SourceItemAdapter", "onRenderSuccess: ")
        binding.adContainer.apply {
            removeAllViews()
            addView(view)
        }
    }
}
