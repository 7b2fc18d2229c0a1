/*
 * Handles Alipay results posted as messages whose what equals activity.alipayMessageWhat, and
 * ignores all other messages. The message obj is read as a string map and wrapped in AlipayResult
 * to get the status. Status 9000 clears the saved order id, reports success and asks the activity
 * to check the order. Status 6001 first reports the pay status and then fails. Any other status
 * fails directly.
 */
package com.welsatec.coolfun.ui.main.bz

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log

import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.bean.AlipayResult

import analytics.Analytics

/**
 * 支付宝结果处理
 */
@SuppressLint("HandlerLeak")
class AlipayResultHandler(
    private val activity: PicDetailActivity2
) : Handler() {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg.what == activity.alipayMessageWhat) {
            // The cast is unchecked, so obj must be a Map of strings.
            val map = msg.obj as Map<String, String>
            val payResult = AlipayResult(map)
            val resultInfo = payResult.result
            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            if (resultStatus == "9000") {
                Log.d(activity.TAG, "支付宝支付成功: ")
                FzPref.setPayOrderId(("")) //reset orderId
                activity.toast("支付成功")
                Analytics.trackPaySuccess(activity)

                // The callback gets this handler, so its delayed user-info refresh goes into this
                // same message queue.
                activity.getOrderStatus(AlipayPaymentCallback(activity, this))
            } else if (resultStatus == "6001") {
                activity.reportPayStatus()
                activity.toast("支付失败")
                Analytics.trackPayFailure(activity)
            } else {
                activity.toast("支付失败")
                Analytics.trackPayFailure(activity)
            }
        }
    }
}
