/*
 * Runs after a confirmed order: fetches user info at once and again 2000 ms later via the
 * activity's payHandler. It then marks the current item bought, redraws the list and sets
 * RESULT_OK for the caller.
 */
package com.welsatec.fz.ui.main.f_paper

import android.app.Activity
import android.util.Log
import com.welsatec.fz.ui.base.BaseActivity.OrderStatusListener

internal class PaySuccessCallback(private val activity: DynamicDetailActivity) : OrderStatusListener {
    override fun onComplete() {
        DynamicDetailActivity.fetchUserInfoStatic(activity)
        // 支付成功后，延迟两个秒后，再次获取用户信息
        activity.payHandler.postDelayed({
            Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
            DynamicDetailActivity.fetchUserInfoStatic(activity)
        }, 2000)
        activity.wallpaperSource?.haveBuyWall = true
        activity.adapter?.notifyDataSetChanged()
        activity.setResult(Activity.RESULT_OK)
    }
}
