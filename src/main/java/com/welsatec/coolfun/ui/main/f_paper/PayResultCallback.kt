/*
 * After an order completes, refreshes user info immediately and again two seconds later through
 * activity.mainHandler, marks the current item as bought, redraws the pager and sets the result to
 * -1.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.util.Log
import com.welsatec.coolfun.ui.base.BaseActivity

class PayResultCallback(
    val activity: PicDetailActivity2
) : BaseActivity.OrderStatusListener {
    /**
     * Holds no delay of its own; the wait comes from the postDelayed call in onComplete.
     */
    private fun refreshAfterDelay(target: PicDetailActivity2) {
        Log.d(target.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
        target.refreshUserInfo()
    }

    override fun onComplete() {
        activity.refreshUserInfo()
        activity.mainHandler.postDelayed(
            { refreshAfterDelay(activity) },
            2000L
        )
        activity.currentItem?.haveBuyWall = true
        activity.pageAdapter?.notifyDataSetChanged()
        activity.setResult(-1)
    }
}
