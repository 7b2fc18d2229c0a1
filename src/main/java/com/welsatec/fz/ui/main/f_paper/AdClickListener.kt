/*
 * Forwards click and show events from an express ad on the detail screen to the ad reporting
 * calls, using the activity's current draw ad parameters, and ignores render results.
 */
package com.welsatec.fz.ui.main.f_paper

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure

internal class AdClickListener(private val activity: DynamicDetailActivity) :
    TTNativeExpressAd.ExpressAdInteractionListener {
    override fun onAdClicked(view: View?, type: Int) {
        Log.d(activity.getTAG(), "onAdClicked: ")
        // When getDrawAdParam returns null, no click or exposure is reported.
        activity.getDrawAdParam()?.let { reportAdClick(it) }
    }

    override fun onAdShow(view: View?, type: Int) {
        Log.d(activity.getTAG(), "onAdShow: ")
        activity.getDrawAdParam()?.let { reportAdExposure(it) }
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {}

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {}
}
