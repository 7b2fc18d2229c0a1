/*
 * Handles the video unlock dialog: the video option unlocks the high-quality file for the stored
 * result, while the money option does nothing here.
 */
package com.welsatec.fz.ui.main.f_paper

import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.fz.http.bean.SourceListResult

internal class OrderVideoClickListener(private val activity: DynamicDetailActivity,
                                       private val result: SourceListResult,
                                       private val videoUrl: String,
                                       private val thumbVideoUrl: String) :
    JlspDbHelper.VideoUnlockListener {
    override fun videoClick() {
        // result.id must be non-null, or this throws.
        DynamicDetailActivity.unlockFuncStatic(activity, true, result.id!!, videoUrl, thumbVideoUrl)
    }

    override fun moneyClick(sourceListResult: SourceListResult) {}
}
