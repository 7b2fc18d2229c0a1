/*
 * Ignores the given source and asks the activity to save its current meta.
 */
package com.welsatec.fz.ui.main.f_widgef

import com.welsatec.fz.http.bean.SourceListResult

/**
 * 保存参数的回调
 */
class SaveMetaCallback(private val activity: WidgetMetaEditActivity) :
    (SourceListResult) -> Unit {
    override fun invoke(source: SourceListResult) {
        WidgetMetaEditActivity.callSaveMeta(activity)
    }
}
