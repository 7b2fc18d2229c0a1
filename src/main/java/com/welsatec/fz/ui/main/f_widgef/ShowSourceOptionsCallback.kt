/*
 * Passes the given source straight to the activity's show-source-options call and does nothing
 * else.
 */
package com.welsatec.fz.ui.main.f_widgef

import com.welsatec.fz.http.bean.SourceListResult

/**
 * 显示来源选项
 */
class ShowSourceOptionsCallback(private val activity: WidgetMetaEditActivity) :
    (SourceListResult) -> Unit {
    override fun invoke(source: SourceListResult) {
        WidgetMetaEditActivity.callShowSourceOptions(activity, source)
    }
}
