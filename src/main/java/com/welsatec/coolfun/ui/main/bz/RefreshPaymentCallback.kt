/*
 * Handles payment success the same way as AlipayPaymentCallback, except that the two-second
 * delayed user-info refresh is posted on activity.payHandler and not on a handler passed in. It
 * then marks the current picture as bought, redraws the adapter and sets RESULT_OK.
 */
package com.welsatec.coolfun.ui.main.bz

import android.app.Activity
import android.util.Log

import com.welsatec.coolfun.ui.base.BaseActivity

/**
 * 刷新支付回调
 */
class RefreshPaymentCallback(
    private val activity: PicDetailActivity2
) : BaseActivity.PayResultListener {

    override fun onPaySuccess() {
        activity.refreshUserInfo()
        activity.payHandler.postDelayed({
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
