/*
 * Logs a peripheral-products click event for the adapter's page and shows a not-yet-available
 * toast.
 */
package com.welsatec.coolfun.ui.main.f_paper

import analytics.Analytics

class PeripheralClickAction(
    val adapter: PicDetailActivity2.PicDetailAdapter,
    val activity: PicDetailActivity2
) : () -> Unit {
    override fun invoke() {
        Analytics.onEvent(adapter.analyticsPage, false, "peripheral_products_click")
        activity.toast("感谢您的支持，当前功能尚未完成，敬请期待")
    }
}
