/*
 * Receives the local picture path for a paper and builds a Meta from its first combo picture's
 * module type and position. When no Meta can be built, the style is reported as unsupported and
 * the activity finishes after 500 ms. Otherwise the Meta takes the paper id and path and is set on
 * the activity.
 */
package com.welsatec.fz.ui.main.f_widgef

import androidx.lifecycle.lifecycleScope
import com.welsatec.fz.http.bean.SourceListResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 图片路径就绪后的回调
 */
class PaperPicCallback(
    private val paper: SourceListResult,
    private val activity: WidgetMetaEditActivity,
    private val paperId: Int
) : (String) -> Unit {
    override fun invoke(picPath: String) {
        // Only index 0 of comboPicsUrl is read, so that list must hold at least one entry.
        val meta: Meta? = Meta.create(
            paper.comboPicsUrl[0].moduleType,
            paper.comboPicsUrl[0].position
        )
        if (meta == null) {
            activity.toast("样式不支持")
            activity.lifecycleScope.launch {
                activity.hideProgressDialog()
                delay(500)
                activity.finish()
            }

            return
        }


        // 更新ID 以及 picPath
        meta.group = paperId
        meta.picFile = picPath
        WidgetMetaEditActivity.setMetaOf(activity, meta)

        activity.hideProgressDialog()
    }
}
