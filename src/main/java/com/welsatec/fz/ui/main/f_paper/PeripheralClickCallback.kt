/*
 * Logs a peripheral_products_click event and shows a toast saying the feature is not finished yet.
 */
package com.welsatec.fz.ui.main.f_paper

import com.welsatec.fz.utils.MobTracker

internal class PeripheralClickCallback(
    private val adapter: DynamicDetailActivity.VideoAdapter,
    private val activity: DynamicDetailActivity,
) : () -> Unit {
    override fun invoke() {
        MobTracker.logEvent(adapter.context, false, "peripheral_products_click")
        activity.toast("感谢您的支持，当前功能尚未完成，敬请期待")
    }
}
