/*
 * Runs after a successful payment: it refreshes the user info now and again 2000 ms later through
 * the activity's handler, sets haveBuyWall on the current source if there is one, and marks the
 * result RESULT_OK.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.app.Activity
import android.util.Log
import com.welsatec.fz.ui.base.BaseActivity.OrderStatusListener

/**
 * 支付成功
 */
class PaySuccessCallback(private val activity: WidgetMetaEditActivity) : OrderStatusListener {

    override fun onComplete() {
        activity.refreshUserInfo()
        WidgetMetaEditActivity.getHandlerOf(activity).postDelayed({
            Log.d(
                activity.TAG,
                "支付成功后，延迟两个秒后，再次获取用户信息: "
                )
            activity.refreshUserInfo()
        }, 2000)

        WidgetMetaEditActivity.getSourceOf(activity)?.haveBuyWall = true
        activity.setResult(Activity.RESULT_OK)
    }
}
