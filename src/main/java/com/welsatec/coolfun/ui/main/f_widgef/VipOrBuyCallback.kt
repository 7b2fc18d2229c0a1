/*
 * Shows a VipOrBuyDialog for the given source under the tag "vip_or_buy". Both the VIP and the buy
 * choice call applySource with the source the dialog passes back, so this class treats the two
 * choices alike.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog

internal class VipOrBuyCallback(private val activity: WidgetMetaEditActivity) : Function1<SourceListResult, Unit> {
    override fun invoke(source: SourceListResult) {
        val dialog = VipOrBuyDialog.newInstance(source)
        dialog.setOnVipSelected { sourceListResult: SourceListResult ->
            activity.applySource(
                sourceListResult
            )
        }
        dialog.setOnBuySelected { sourceListResult: SourceListResult ->
            activity.applySource(
                sourceListResult
            )
        }
        dialog.show(activity.supportFragmentManager, "vip_or_buy")
    }
}
