/*
 * Handles order-status completion like OrderStatusCallback, but posts the delayed refresh on the
 * activity's main handler instead of an AlipayResultHandler. User info refreshes now and again
 * after 2000 ms, the current source is marked bought if present, and RESULT_OK is set.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.app.Activity
import android.util.Log
import com.welsatec.coolfun.ui.base.BaseActivity

class PayResultCallback : BaseActivity.OrderStatusListener {
    private val activity: WidgetMetaEditActivity

    constructor(activity: WidgetMetaEditActivity) : super() {
        this.activity = activity
    }

    override fun onComplete() {
        activity.refreshUserInfo()
        activity.mainHandler().postDelayed({ refreshAfterDelay(activity) }, 2000)
        activity.currentSource()?.haveBuyWall = true
        activity.setResult(Activity.RESULT_OK)
    }

    private fun refreshAfterDelay(activity: WidgetMetaEditActivity) {
        Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
        activity.refreshUserInfo()
    }
}
