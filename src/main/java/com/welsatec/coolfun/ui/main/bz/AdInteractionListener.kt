/*
 * Receives interaction events from an express ad shown in PicDetailActivity2 and logs each one
 * under the activity's TAG. Clicks and shows are reported through reportClick and reportShow.
 * Render failure and render success are ignored.
 */
package com.welsatec.coolfun.ui.main.bz

import android.util.Log
import android.view.View

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.coolfun.ad.reportClick
import com.welsatec.coolfun.ad.reportShow

/**
 * 广告交互回调
 */
class AdInteractionListener(
    private val activity: PicDetailActivity2
) : TTNativeExpressAd.ExpressAdInteractionListener {

    override fun onAdClicked(
        view: View?,
        type: Int
    ) {
        Log.d(activity.TAG, "onAdClicked: ")
        // A null adParam skips the report, but the log line above still runs.
        activity.adParam?.let { reportClick(it) }
    }

    override fun onAdShow(
        view: View?,
        type: Int
    ) {
        Log.d(activity.TAG, "onAdShow: ")
        activity.adParam?.let { reportShow(it) }
    }

    override fun onRenderFail(
        view: View?,
        msg: String?,
        code: Int
    ) {
    }

    override fun onRenderSuccess(
        view: View?,
        width: Float,
        height: Float
    ) {
    }
}
