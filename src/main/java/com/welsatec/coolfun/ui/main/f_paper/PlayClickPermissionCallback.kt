/*
 * Decides what a play click does once the permission request returns, using the item at the
 * activity's current position. That item becomes currentSource, and the click goes further only
 * when both the video and thumbnail URLs are set. If the full video is already cached under the
 * movies directory, only a toast is shown. With ads off, the video plays at once. With ads on,
 * useAccess 1, 2 and 3 play for VIP users or bought sources; otherwise they open an unlock dialog
 * or a VIP-or-buy dialog. Every pay route in those dialogs calls payClickActive and then startPay.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.os.Environment
import com.welsatec.coolfun.ad.isAdOpen
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.utils.isVip
import com.welsatec.coolfun.utils.showToast
import cache.VideoCacheManager

class PlayClickPermissionCallback(private val activity: DynamicDetailActivity) :
    BaseActivity.PermissionCallback {

    override fun onResult(granted: Boolean) {
        // If the adapter or its data list is null, nothing happens.
        activity.adapter?.let {
            it.data?.let { data ->
                // 记录当前播放视频数据
                activity.currentSource =
                    data[activity.currentPosition] as SourceListResult
                activity.currentSource?.let { source ->
                    val videoUrl = source.videoUrl ?: return@let
                    val thumbVideoUrl = source.thumbVideoUrl ?: return@let
                    // The cache file is looked up by videoUrl in Environment.DIRECTORY_MOVIES. If
                    // it already exists, the user is told the video is already high definition and
                    // nothing plays.
                    when (VideoCacheManager.getInstance().getCacheFile(
                        videoUrl,
                        Environment.DIRECTORY_MOVIES
                    ).exists()) {
                        true -> {
                            activity.showToast("目前已经是高清视频")
                        }

                        else -> {
                            // With ads turned off, every source plays directly, whatever its
                            // useAccess or VIP state.
                            when (isAdOpen()) {
                                true -> {
                                    // Only useAccess 1, 2 and 3 have branches, so any other value
                                    // ends the click without any action.
                                    when (source.useAccess) {
                                        1 -> {
                                            // isAdOpen is checked a second time, and the else
                                            // branch below plays directly only if it now returns
                                            // false.
                                            when (isAdOpen()) {
                                                true -> {
                                                    // A VIP user or an already bought source plays at
                                                    // once. For example, useAccess 1 with no VIP and
                                                    // haveBuyWall false opens the unlock dialog instead.
                                                    when (isVip() || source.haveBuyWall) {
                                                        true -> {
                                                            // source.id!! throws if the source has no id, and
                                                            // every playVideo call in this method depends on it.
                                                            activity.playVideo(
                                                                true,
                                                                source.id!!,
                                                                videoUrl,
                                                                thumbVideoUrl
                                                            )
                                                        }

                                                        else -> {
                                                            // The unlock dialog offers two routes: moneyClick
                                                            // pays for the source the dialog hands back, and
                                                            // videoClick plays the video the same way the direct
                                                            // path does.
                                                            JlspDbHelper
                                                                .showVideoUnlockDialog(
                                                                    activity,
                                                                    source,
                                                                    object : JlspDbHelper.VideoUnlockListener {
                                                                        override fun moneyClick(
                                                                            sourceListResult: SourceListResult
                                                                        ) {
                                                                            activity.payClickActive()
                                                                            activity.startPay(
                                                                                sourceListResult
                                                                            )
                                                                        }

                                                                        override fun videoClick() {
                                                                            activity.playVideo(
                                                                                true,
                                                                                source.id!!,
                                                                                videoUrl,
                                                                                thumbVideoUrl,
                                                                            )
                                                                        }
                                                                    })
                                                        }
                                                    }
                                                }

                                                else -> {
                                                    activity.playVideo(
                                                        true,
                                                        source.id!!,
                                                        videoUrl,
                                                        thumbVideoUrl
                                                    )
                                                }
                                            }
                                        }

                                        // Types 2 and 3 share one rule: a VIP user or a bought
                                        // source plays, and anything else shows the VIP-or-buy
                                        // dialog.
                                        2, 3 -> {
                                            when (isVip() || source.haveBuyWall) {
                                                true -> {
                                                    activity.playVideo(
                                                        true,
                                                        source.id!!,
                                                        videoUrl,
                                                        thumbVideoUrl
                                                    )
                                                }

                                                else -> {
                                                    val dialog =
                                                        VipOrBuyDialog.newInstance(source)
                                                    // Both dialog buttons run the same payClickActive
                                                    // and startPay steps on the source the dialog passes
                                                    // back.
                                                    dialog.setOnPayClick { sourceBean ->
                                                        activity.payClickActive()
                                                        activity.startPay(sourceBean)
                                                    }
                                                    dialog.setOnBuyClick { sourceBean ->
                                                        activity.payClickActive()
                                                        activity.startPay(sourceBean)
                                                    }
                                                    dialog.show(
                                                        activity.supportFragmentManager,
                                                        "vip_or_buy"
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    activity.playVideo(
                                        true,
                                        source.id!!,
                                        videoUrl,
                                        thumbVideoUrl
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
