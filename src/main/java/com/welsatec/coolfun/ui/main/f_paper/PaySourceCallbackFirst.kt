/*
 * Starts payment for a chosen source, calling payClickActive first and then startPay.
 */
package com.welsatec.coolfun.ui.main.f_paper

import com.welsatec.coolfun.http.bean.SourceListResult

class PaySourceCallbackFirst(private val activity: DynamicDetailActivity) : (SourceListResult) -> Unit {

    override fun invoke(source: SourceListResult) {
        activity.payClickActive()
        activity.startPay(source)
    }
}
