/*
 * Handles a confirmed payment by refreshing user info right away and again two seconds later on
 * the shared AlipayResultHandler. It then marks the current picture as bought, redraws the adapter
 * and sets RESULT_OK for the caller.
 */
package com.welsatec.coolfun.ui.main.bz

import android.app.Activity
import android.util.Log

import com.welsatec.coolfun.ui.base.BaseActivity

/**
 * 支付宝支付回调
 */
class AlipayPaymentCallback(
    private val activity: PicDetailActivity2,
    private val handler: AlipayResultHandler,
) : BaseActivity.PayResultListener {

    override fun onPaySuccess() {
        activity.refreshUserInfo()
        // The second refresh is posted to the handler's queue and runs 2000 ms after the first.
        handler.postDelayed({
            delayedRefresh(activity)
        }, 2000)

        activity.currentPic?.haveBuyWall = true
        activity.adapter?.notifyDataSetChanged()
        activity.setResult(Activity.RESULT_OK)
    }

    private fun delayedRefresh(activity: PicDetailActivity2) {
        Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
        activity.refreshUserInfo()
    }
}
