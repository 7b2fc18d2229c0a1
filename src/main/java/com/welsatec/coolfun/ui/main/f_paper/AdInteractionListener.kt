/*
 * Forwards show and click events from a Pangle native express ad to the activity, reporting them
 * against whatever ad is stored in activity.currentAd, or nothing if that is null; render success
 * and failure are ignored.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.coolfun.ad.reportClick
import com.welsatec.coolfun.ad.reportShow

class AdInteractionListener(
    val activity: PicDetailActivity2
) : TTNativeExpressAd.ExpressAdInteractionListener {
    override fun onRenderFail(view: View?, msg: String?, code: Int) {
    }

    override fun onAdShow(view: View?, type: Int) {
        Log.d(activity.TAG, "onAdShow: ")
        activity.currentAd?.reportShow()
    }

    override fun onAdClicked(view: View?, type: Int) {
        Log.d(activity.TAG, "onAdClicked: ")
        activity.currentAd?.reportClick()
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
    }
}
