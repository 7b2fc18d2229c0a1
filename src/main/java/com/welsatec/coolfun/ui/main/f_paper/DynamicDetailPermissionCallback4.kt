/*
 * Handles the result of a permission request for DynamicDetailActivity by taking the adapter item
 * at the activity's stored position, marking it as selected and reporting a view of it. It then
 * plays its video or asks the user to pay. Every piece of state is reached through
 * DynamicDetailActivity's static accessors, and the pending source is not touched here.
 */
package com.welsatec.coolfun.ui.main.f_paper

import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.utils.isVip

class DynamicDetailPermissionCallback4(private val activity: DynamicDetailActivity) : BaseActivity.PermissionCallback {
    override fun onResult(granted: Boolean) {

        val baseQuickAdapter = DynamicDetailActivity.getAdapter(activity)

        if (baseQuickAdapter != null && baseQuickAdapter.data != null) {
            // The stored position has to index the adapter data, and the item found there must
            // cast to SourceListResult.
            val sourceData = baseQuickAdapter.data?.get(DynamicDetailActivity.getPosition(activity)) as SourceListResult
            DynamicDetailActivity.setSelectedSource(activity, sourceData)

            // Items without an id are not reported; an item that has an id must also have a
            // non-null cateId.
            sourceData.id?.let {
                DynamicDetailActivity.reportWallView(activity, sourceData.wallType, it, sourceData.cateId!!)
            }

            if (isAdEnabled()) {
                // The selected source was set from sourceData just above, so this is that item's
                // useAccess.
                val useAccess = DynamicDetailActivity.getSelectedSource(activity)!!.useAccess

                // Values other than 1, 2 or 3 do nothing at all.
                when (useAccess) {
                    1 -> {
                        // Both URLs must be non-null before playVideo is called.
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
                        // A paywall is shown only when the user is neither VIP nor already a buyer
                        // of this wall; for example, a VIP user with useAccess 3 goes straight to
                        // playback.
                        if (!isVip() && !sourceData.haveBuyWall) {
                            val vipOrBuyDialog =
                                VipOrBuyDialog.newInstance(
                                    sourceData
                                )
                            // Pay and buy both call payClickActive, then unlockSource with the
                            // item the dialog hands back.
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
                // When ads are off, no access check is made.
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
