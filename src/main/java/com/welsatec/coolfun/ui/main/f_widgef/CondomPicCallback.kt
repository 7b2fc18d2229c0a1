/*
 * Receives the full path of a prepared picture, looks up the Meta for the child's moduleType and
 * position, stamps it with paperId and the path, and hands it to the activity. When no Meta
 * matches, it warns the user and closes the activity.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import androidx.lifecycle.lifecycleScope
import com.welsatec.coolfun.http.bean.SourceListResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CondomPicCallback(
    private val child: SourceListResult.CondomChild, private val activity: WidgetMetaEditActivity,
    private val paperId: Int
) : Function1<String, Unit> {
    override fun invoke(picFullPath: String) {
        val meta = Meta.find(child.moduleType, child.position)
        if (null == meta) {
            activity.toast("样式不支持")
            // Hides the progress dialog, then finishes 500 ms later inside lifecycleScope.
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
