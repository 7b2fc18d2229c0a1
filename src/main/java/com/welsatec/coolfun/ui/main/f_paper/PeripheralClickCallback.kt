/*
 * On a peripheral-products click, logs an analytics event and shows a toast saying the feature is
 * not finished.
 */
package com.welsatec.coolfun.ui.main.f_paper

import analytics.Analytics

class PeripheralClickCallback(private val adapter: DynamicDetailActivity.VideoAdapter, private val activity: DynamicDetailActivity) : () -> Unit
{

    override fun invoke()
    {
        // The event uses the adapter's activity reference, while the toast uses the activity
        // passed in directly.
        Analytics.onEvent(adapter.activity, false, "peripheral_products_click")
        activity.toast("感谢您的支持，当前功能尚未完成，敬请期待")
    }
}
