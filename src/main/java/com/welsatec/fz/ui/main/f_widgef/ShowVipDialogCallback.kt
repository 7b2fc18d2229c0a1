/*
 * Shows the VIP-or-buy dialog for the given source under the tag "vip_or_buy".
 */
package com.welsatec.fz.ui.main.f_widgef

import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.dialog.VipOrBuyDialog

/**
 * 显示购买弹窗
 */
class ShowVipDialogCallback(private val activity: WidgetMetaEditActivity) :
    (SourceListResult) -> Unit {
    override fun invoke(source: SourceListResult) {
        val dialogVip: VipOrBuyDialog = VipOrBuyDialog.newInstance(source)
        // Every dismissal, whatever the user chose, sets haveBuyWall on the activity's current
        // source if one exists.
        dialogVip.onDismiss = {
            WidgetMetaEditActivity.getSourceOf(activity)?.haveBuyWall = true
        }
        dialogVip.show(activity.supportFragmentManager, "vip_or_buy")
    }
}
