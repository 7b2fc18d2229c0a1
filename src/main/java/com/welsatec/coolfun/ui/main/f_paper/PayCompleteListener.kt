/*
 * Runs after the order status check for a completed payment. It refreshes the user immediately and
 * again 2,000 ms later through the activity's handler. It then marks the current source as bought,
 * redraws the list and sets RESULT_OK.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.app.Activity
import android.util.Log
import com.welsatec.coolfun.ui.base.BaseActivity

class PayCompleteListener(private val activity: DynamicDetailActivity) : BaseActivity.OrderStatusListener {

    override fun onComplete()
    {
        activity.refreshUser()
        activity.handler.postDelayed({
            // 再次获取用户信息
            scheduleUserRefresh(activity)
        }, 2_000)
        activity.currentSource?.haveBuyWall = true
        activity.adapter?.notifyDataSetChanged()
        activity.setResult(Activity.RESULT_OK)
    }

    /**
     * The refresh happens at once; the delay comes from the handler's postDelayed.
     */
    private fun scheduleUserRefresh(activity: DynamicDetailActivity) {
        Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
        activity.refreshUser()
    }
}
