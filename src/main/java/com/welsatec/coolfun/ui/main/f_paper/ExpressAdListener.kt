/*
 * Forwards show and click events of express ads to the ad reporting helpers, using the activity's
 * current ad holder.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.coolfun.ad.reportClick
import com.welsatec.coolfun.ad.reportShow

class ExpressAdListener(private val activity: DynamicDetailActivity) :
    TTNativeExpressAd.ExpressAdInteractionListener {

    override fun onAdClicked(view: View?, type: Int) {
        Log.d(activity.TAG, "onAdClicked: ")
        // When getAdHolder returns null, the click is only logged and nothing is reported.
        activity.getAdHolder()?.let {
            reportClick(it)
        }
    }

    /**
     * Shows are reported the same way as clicks, and a null holder skips the report.
     */
    override fun onAdShow(view: View?, type: Int) {
        Log.d(activity.TAG, "onAdShow: ")
        activity.getAdHolder()?.let {
            reportShow(it)
        }
    }

    /**
     * Render results are ignored, so a failed render triggers no retry or fallback.
     */
    override fun onRenderFail(view: View?, msg: String?, code: Int) {
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
    }
}
