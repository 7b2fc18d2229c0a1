/*
 * Logs a peripheral_products_click event with the adapter's context, then shows a toast saying the
 * feature is not finished yet.
 */
package com.welsatec.coolfun.ui.main.bz

import analytics.Analytics

/**
 * 周边产品点击动作
 */
class PeripheralProductsClickAction(
    private val adapter: PicDetailActivity2.PicDetailAdapter,
    private val activity: PicDetailActivity2
) : () -> Unit {
    override fun invoke() {
        Analytics.logEvent(
            adapter.contextOf,
            false,
            "peripheral_products_click"
        )
        activity.toast("感谢您的支持，当前功能尚未完成，敬请期待")
    }
}
