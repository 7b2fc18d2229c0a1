/*
 * Receives the Alipay result message, reads its resultStatus and either completes the purchase
 * flow on the activity or shows a failure toast and logs a pay-failure event.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.bean.AlipayResult
import com.welsatec.coolfun.ui.base.BaseActivity
import analytics.Analytics

@SuppressLint("HandlerLeak")
class AlipayHandler(val activity: PicDetailActivity2) : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg.what != activity.alipayWhat) return
        // msg.obj must be a Map<String, String>; any other object makes this cast throw
        // ClassCastException.
        val payResult = AlipayResult(msg.obj as Map<String, String>)
        payResult.result
        val resultStatus = payResult.resultStatus

        // Only "9000" takes the success path. "6001" additionally calls reportPayStatus before
        // failing, and any other status simply fails.
        if (resultStatus == "9000") {
            Log.d(activity.TAG, "支付宝支付成功: ")
            FzPref.saveOrderNo("")
            activity.toast("支付成功")
            Analytics.onPaySuccess(activity)
            activity.getOrderStatus(object : BaseActivity.OrderStatusListener {
                override fun onComplete() {
                    activity.refreshUserInfo()
                    // Fetch the user info once more a little later, after the payment has settled
                    this@AlipayHandler.postDelayed({
                        Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                        activity.refreshUserInfo()
                    }, 2000L)
                    activity.currentItem?.haveBuyWall = true
                    activity.pageAdapter?.notifyDataSetChanged()
                    // -1 equals Activity.RESULT_OK, so the caller sees a successful result.
                    activity.setResult(-1)
                }
            })
        } else if (resultStatus == "6001") {
            activity.reportPayStatus()
            activity.toast("支付失败")
            Analytics.onPayFail(activity)
        } else {
            activity.toast("支付失败")
            Analytics.onPayFail(activity)
        }
    }
}
