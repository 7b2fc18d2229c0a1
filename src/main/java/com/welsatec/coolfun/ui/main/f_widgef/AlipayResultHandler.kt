/*
 * Receives the payment result as a Message on the activity's handler, wraps msg.obj in
 * AlipayResult and branches on resultStatus. Success clears the pending order, shows a toast,
 * records analytics and queries order status through OrderStatusCallback, which posts its delayed
 * refresh back onto this same handler. Any other status shows a failure toast and records the
 * failure.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.bean.AlipayResult
import analytics.Analytics

@SuppressLint("HandlerLeak")
internal class AlipayResultHandler(activity: WidgetMetaEditActivity) : Handler() {
    private val activity: WidgetMetaEditActivity

    init {
        this.activity = activity
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Messages with any other what code are ignored, so only the activity's payment-result
        // code is handled here.
        if (msg.what == activity.alipayMsgWhat) {
            @Suppress("UNCHECKED_CAST")
            val alipayResult = AlipayResult(msg.obj as Map<String, String>)
            alipayResult.result
            val resultStatus = alipayResult.resultStatus

            // 判断resultStatus 为9000则代表支付成功
            if (resultStatus == "9000") {
                Log.d(activity.TAG, "支付宝支付成功: ")
                // Clears the saved pending order after a success so it is not left set.
                FzPref.setPendingOrder("")
                activity.toast("支付成功")
                Analytics.onPaySuccess(activity);
                activity.getOrderStatus(OrderStatusCallback(activity, this))
            } else if (resultStatus == "6001") {
                activity.reportPayStatus()
                activity.toast("支付失败")
                Analytics.onPayFailed(activity)
            } else {
                activity.toast("支付失败")
                Analytics.onPayFailed(activity)
            }
        }
    }
}
