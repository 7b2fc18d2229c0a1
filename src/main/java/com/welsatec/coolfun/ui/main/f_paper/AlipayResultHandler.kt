/*
 * Handles payment-result messages for the detail screen. A message counts only when its what
 * equals the activity's alipayWhat. Its obj is wrapped in AlipayResult, and the status string
 * picks the branch. On "9000" the code clears the saved trade number, toasts and reports success,
 * then queries the order status; when that completes, the user is refreshed and the current source
 * is marked bought. Every other status toasts and reports a failure.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.util.Log
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.bean.AlipayResult
import com.welsatec.coolfun.ui.base.BaseActivity
import analytics.Analytics

/**
 * 类描述：支付宝支付结果回显消息处理
 */
@SuppressLint("HandlerLeak")
class AlipayResultHandler(private val activity: DynamicDetailActivity) : Handler() {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // A message with any other what reaches the empty else branch and is dropped.
        when (msg.what == activity.alipayWhat) {
            true -> {
                // The cast is unchecked, so obj must be a Map<String, String> or this line throws
                // ClassCastException.
                val alipayResult = AlipayResult(msg.obj as Map<String, String>)
                alipayResult.getResult()
                val resultStatus = alipayResult.getResultStatus()
                when (resultStatus == "9000") {     // 支付成功
                    true -> {
                        Log.d(activity.TAG, "支付宝支付成功: ")
                        FzPref.payOutTradeNo = ""
                        activity.toast("支付成功")
                        Analytics.reportPaySuccess(activity)
                        activity.getOrderStatus(object : BaseActivity.OrderStatusListener {

                            override fun onComplete()
                            {
                                activity.refreshUser()
                                // This postDelayed belongs to the handler itself, so the second
                                // refresh runs 2,000 ms after the first one.
                                postDelayed({
                                    // 再次获取用户信息
                                    scheduleUserRefresh(activity)
                                }, 2_000)
                                activity.currentSource?.haveBuyWall = true
                                activity.adapter?.notifyDataSetChanged()
                                activity.setResult(Activity.RESULT_OK)
                            }

                            // Refreshes right away; the two-second wait comes only from the
                            // postDelayed call that invokes it.
                            private fun scheduleUserRefresh(activity: DynamicDetailActivity) {
                                Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                activity.refreshUser()
                            }
                        })
                    }

                    else -> {
                        when (resultStatus == "6001") {
                            true -> {
                                // Only status "6001" also calls reportPayStatus before the shared
                                // failure toast and report.
                                activity.reportPayStatus()
                                activity.toast("支付失败")
                                Analytics.reportPayFail(activity)
                            }

                            else -> {     // 其他失败
                                activity.toast("支付失败")
                                Analytics.reportPayFail(activity)
                            }
                        }
                    }
                }
            }

            else -> {
            }
        }
    }
}
