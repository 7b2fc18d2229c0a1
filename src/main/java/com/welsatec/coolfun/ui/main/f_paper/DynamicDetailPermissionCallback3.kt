/*
 * Runs when a permission request made by DynamicDetailActivity returns, and turns the list item at
 * the activity's stored position into either video playback or a VIP-or-buy dialog. All shared
 * state, such as the pending, current and selected source, the adapter and the position, is read
 * and written through static accessors on DynamicDetailActivity. Whether ads are enabled decides
 * if the item's useAccess value is checked at all.
 */
package com.welsatec.coolfun.ui.main.f_paper

import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.utils.isVip

class DynamicDetailPermissionCallback3(private val activity: DynamicDetailActivity) : BaseActivity.PermissionCallback {
    override fun onResult(granted: Boolean) {

        // Moves the pending source into the current source first, so this happens even when the
        // adapter or its data is null and everything after is skipped.
        DynamicDetailActivity.setCurrentSource(activity, DynamicDetailActivity.getPendingSource(activity))

        val baseQuickAdapter = DynamicDetailActivity.getAdapter(activity)

        if (baseQuickAdapter != null && baseQuickAdapter.data != null) {
            // The position stored on the activity must be a valid index into the adapter data, and
            // the item there must be a SourceListResult.
            val sourceData = baseQuickAdapter.data?.get(DynamicDetailActivity.getPosition(activity)) as SourceListResult
            DynamicDetailActivity.setSelectedSource(activity, sourceData)

            // A view is reported only for items with a non-null id, and such items are expected to
            // carry a non-null cateId.
            sourceData.id?.let {
                DynamicDetailActivity.reportWallView(activity, sourceData.wallType, it, sourceData.cateId!!)
            }

            if (isAdEnabled()) {
                // This reads back the item that was just stored as selected, so it is the
                // useAccess of sourceData.
                val useAccess = DynamicDetailActivity.getSelectedSource(activity)!!.useAccess

                // Only the values 1, 2 and 3 are handled; any other value, such as 0, leads to no
                // playback and no dialog.
                when (useAccess) {
                    1 -> {
                        // Playback needs both the video URL and the thumbnail URL; if either is
                        // null, nothing happens.
                        if (sourceData.videoUrl != null && sourceData.thumbVideoUrl != null) {
                            val id = sourceData.id!!
                            DynamicDetailActivity.playVideo(
                                activity,
                                false,
                                id,
                                sourceData.videoUrl!!,
                                sourceData.thumbVideoUrl!!
                            )
                        }
                    }

                    2, 3 -> {
                        // For example, with useAccess 2, a non-VIP user and haveBuyWall true, the
                        // dialog is skipped and the video plays.
                        if (!isVip() && !sourceData.haveBuyWall) {
                            val vipOrBuyDialog =
                                VipOrBuyDialog.newInstance(
                                    sourceData
                                )
                            // The pay and buy handlers do the same thing: each calls
                            // payClickActive and then unlocks with the value the dialog passes
                            // back.
                            vipOrBuyDialog.setOnPayClick {
                                activity.payClickActive()
                                DynamicDetailActivity.unlockSource(activity, it)
                            }
                            vipOrBuyDialog.setOnBuyClick {
                                activity.payClickActive()
                                DynamicDetailActivity.unlockSource(activity, it)
                            }
                            vipOrBuyDialog.show(activity.supportFragmentManager, "vip_or_buy")
                        } else if (sourceData.videoUrl != null && sourceData.thumbVideoUrl != null) {
                            val id = sourceData.id!!
                            DynamicDetailActivity.playVideo(
                                activity,
                                false,
                                id,
                                sourceData.videoUrl!!,
                                sourceData.thumbVideoUrl!!
                            )
                        }
                    }
                }
            } else {
                // With ads disabled, useAccess and VIP status are ignored, and any item with both
                // URLs plays.
                if (sourceData.videoUrl != null && sourceData.thumbVideoUrl != null) {
                    val id = sourceData.id!!
                    DynamicDetailActivity.playVideo(
                        activity,
                        false,
                        id,
                        sourceData.videoUrl!!,
                        sourceData.thumbVideoUrl!!
                    )
                }
            }
        }
    }
}
