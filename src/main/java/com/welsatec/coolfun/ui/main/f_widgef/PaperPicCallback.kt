/*
 * Takes the Meta from the paper's first comboPicsUrl entry. Once the picture path arrives, it
 * finds the Meta for that entry's moduleType and position, sets paperId and the path, applies it
 * and hides the progress dialog. If no Meta matches, it shows a toast, hides the dialog and
 * finishes 500 ms later.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import androidx.lifecycle.lifecycleScope
import com.welsatec.coolfun.http.bean.SourceListResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PaperPicCallback : Function1<String, Unit> {
    private val paper: SourceListResult
    private val activity: WidgetMetaEditActivity
    private val paperId: Int

    constructor(
        paper: SourceListResult,
        activity: WidgetMetaEditActivity,
        paperId: Int
    ) : super() {
        this.paper = paper
        this.activity = activity
        this.paperId = paperId
    }

    override fun invoke(picFullPath: String) {
        // comboPicsUrl needs at least one entry, or index 0 throws IndexOutOfBoundsException.
        val meta = Meta.find(
            paper.comboPicsUrl[0].moduleType,
            paper.comboPicsUrl[0].position
        )

        if (null == meta) {
            activity.toast("样式不支持")
            activity.lifecycleScope.launch {
                activity.hideProgressDialog()
                delay(500)
                activity.finish()
            }
            return
        }

        meta.setPaperId(paperId)
        meta.setPicPath(picFullPath)

        activity.applyMeta(meta)

        activity.hideProgressDialog()
    }
}
