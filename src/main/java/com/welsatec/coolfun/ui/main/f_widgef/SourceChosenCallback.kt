/*
 * Passes the source the user picked straight to the activity's onSourceSelected, adding no logic
 * of its own.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import com.welsatec.coolfun.http.bean.SourceListResult

internal class SourceChosenCallback(private val activity: WidgetMetaEditActivity) : Function1<SourceListResult, Unit> {
    override fun invoke(chosen: SourceListResult) {
        activity.onSourceSelected(chosen)
    }
}
