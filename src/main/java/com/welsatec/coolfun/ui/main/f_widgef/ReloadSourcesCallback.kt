/*
 * Ignores the source it is given and asks the activity to reload its whole source list.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import com.welsatec.coolfun.http.bean.SourceListResult

internal class ReloadSourcesCallback(private val activity: WidgetMetaEditActivity) : Function1<SourceListResult, Unit> {
    override fun invoke(chosen: SourceListResult) {
        activity.reloadSources()
    }
}
