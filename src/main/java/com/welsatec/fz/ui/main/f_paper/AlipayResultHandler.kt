/*
 * Receives the payment result message and maps its status to a toast, tracking and follow-up
 * calls. On success it clears the unpaid type and asks for the order status. That status check
 * then refreshes user info through PaySuccessDelayedCallback, which uses this handler for its
 * delayed retry.
 */
package com.welsatec.fz.ui.main.f_paper

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.utils.MobTracker

@SuppressLint("HandlerLeak")
internal class AlipayResultHandler(private val activity: DynamicDetailActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            activity.payMessageWhat -> {
                // Unchecked cast: msg.obj must be a Map of String to String, or this throws
                // ClassCastException.
                val result = AlipayResult(msg.obj as Map<String, String>)
                result.getResult()
                val resultStatus: String? = result.getResultStatus()
                when (resultStatus) {
                    "9000" -> {
                        Log.d(activity.getTAG(), "支付宝支付成功: ")
                        FzPref.setUnpaidType("")
                        activity.toast("支付成功")
                        MobTracker.trackPaySucc(activity)
                        activity.getOrderStatus(PaySuccessDelayedCallback(activity, this))
                    }
                    "6001" -> {
                        // Only status 6001 reports the pay status before the failure toast; other
                        // non-9000 statuses just show failure and track it.
                        activity.reportPayStatus()
                        activity.toast("支付失败")
                        MobTracker.trackPayFail(activity)
                    }
                    else -> {
                        activity.toast("支付失败")
                        MobTracker.trackPayFail(activity)
                    }
                }
            }
            else -> {}
        }
    }
}
