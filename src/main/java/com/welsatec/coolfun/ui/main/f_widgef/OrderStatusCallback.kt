/*
 * Runs when the order status completes after a successful payment. It refreshes user info at once
 * and again 2000 ms later through the AlipayResultHandler. It marks the current source as bought
 * when one exists and sets RESULT_OK for the caller.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.app.Activity
import android.util.Log
import com.welsatec.coolfun.ui.base.BaseActivity

internal class OrderStatusCallback(
    private val activity: WidgetMetaEditActivity,
    private val handler: AlipayResultHandler
) : BaseActivity.OrderStatusListener {
    override fun onComplete() {
        activity.refreshUserInfo()
        handler.postDelayed({ refreshAfterDelay(activity) }, 2000)
        activity.currentSource()?.haveBuyWall = true
        activity.setResult(Activity.RESULT_OK)
    }

    private fun refreshAfterDelay(activity: WidgetMetaEditActivity) {
        Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
        activity.refreshUserInfo()
    }
}
