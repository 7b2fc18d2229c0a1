/*
 * Turns an Alipay payment result message into feedback for WidgetMetaEditActivity. The message
 * carries a string map that is wrapped in AlipayResult and branched on its resultStatus. Status
 * "9000" clears the stored unpaid type, tracks success and queries the order status, whose
 * completion refreshes the user info twice and sets haveBuyWall on the current source. Every other
 * status shows a failure toast and tracks failure.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.util.Log
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.ui.base.BaseActivity.OrderStatusListener
import com.welsatec.fz.utils.MobTracker

/**
 * 支付宝结果
 */
@SuppressLint("HandlerLeak")
class AlipayResultHandler(private val activity: WidgetMetaEditActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        // Any message whose what differs from the activity's pay code is ignored.
        if (msg.what == WidgetMetaEditActivity.getPayWhatOf(activity)) {

            @Suppress("UNCHECKED_CAST") val map: Map<String, String> =
                msg.obj as Map<String, String>
            val payResult = AlipayResult(map)
            payResult.result

            val resultStatus = payResult.resultStatus
            if (resultStatus == "9000") {
                Log.d(activity.TAG, "支付宝支付成功: ")
                FzPref.setUnpaidType("")

                activity.toast("支付成功")
                MobTracker.trackPaySucc(activity)

                activity.getOrderStatus(object : OrderStatusListener {
                    override fun onComplete() {
                        activity.refreshUserInfo()
                        // The second refresh is posted on this same handler 2000 ms after the
                        // first, immediate one.
                        this@AlipayResultHandler.postDelayed({
                            Log.d(
                                activity.TAG,
                                "支付成功后，延迟两个秒后，再次获取用户信息: "
                            )
                            activity.refreshUserInfo()
                        }, 2000)
                        WidgetMetaEditActivity.getSourceOf(activity)?.haveBuyWall = true
                        activity.setResult(Activity.RESULT_OK)
                    }
                })
            } else if (resultStatus == "6001") {
                // Only this status also reports the pay status to the activity before the failure
                // toast.
                activity.reportPayStatus()
                activity.toast("支付失败")
                MobTracker.trackPayFail(activity)
            } else {
                activity.toast("支付失败")
                MobTracker.trackPayFail(activity)
            }
        }
    }
}
