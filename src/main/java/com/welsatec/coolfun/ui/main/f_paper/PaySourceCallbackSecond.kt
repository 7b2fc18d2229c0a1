/*
 * Same steps as the first callback: payClickActive, then startPay with the given source.
 */
package com.welsatec.coolfun.ui.main.f_paper

import com.welsatec.coolfun.http.bean.SourceListResult

class PaySourceCallbackSecond(private val activity: DynamicDetailActivity) : (SourceListResult) -> Unit {
    override fun invoke(source: SourceListResult) {
        activity.payClickActive()
        activity.startPay(source)
    }
}
