/*
 * Once permission is granted, decides how the current video's high-quality file is unlocked. It
 * reads the item at currentPosition and stores it as wallpaperSource. It then either reports that
 * the file already exists, unlocks directly, or shows a video unlock dialog. It can also show a
 * VIP-or-buy dialog whose dismissal marks the item bought.
 */
package com.welsatec.fz.ui.main.f_paper

import android.os.Environment
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.utils.download.DownloadManager
import com.welsatec.fz.utils.showToast

internal class DownloadPermissionCallback(
    private val activity: DynamicDetailActivity,
) : com.welsatec.fz.ui.base.BaseActivity.PermissionCallback {

    override fun onResult(granted: Boolean) {
        if (!granted) return
        // A missing adapter, videoUrl or thumbVideoUrl ends the flow without any message.
        val data = activity.adapter?.data ?: return
        // The cast expects a SourceListResult at currentPosition; any other item type throws
        // ClassCastException.
        val result = data[activity.currentPosition] as SourceListResult
        activity.wallpaperSource = result
        val videoUrl = result.videoUrl ?: return
        val thumbVideoUrl = result.thumbVideoUrl ?: return
        if (DownloadManager.getInstance().getDownloadFile(videoUrl, Environment.DIRECTORY_MOVIES).exists()) {
            showToast(activity, "目前已经是高清视频")
            return
        }
        // With the general switch off, the unlock runs without any dialog.
        if (isGeneralSwitchOn().not()) {
            DynamicDetailActivity.unlockFuncStatic(activity, true, result.id!!, videoUrl, thumbVideoUrl)
            return
        }
        // useAccess 1 offers a video unlock dialog, and 2 or 3 offer VIP or purchase; any other
        // value does nothing. Privileged users and already bought items unlock directly.
        when (result.useAccess) {
            1 -> {
                if (isGeneralSwitchOn().not()) {
                    DynamicDetailActivity.unlockFuncStatic(activity, true, result.id!!, videoUrl, thumbVideoUrl)
                    return
                }
                if (UserHolder.hasEffectivePrivilege() || result.haveBuyWall) {
                    DynamicDetailActivity.unlockFuncStatic(activity, true, result.id!!, videoUrl, thumbVideoUrl)
                    return
                }
                JlspDbHelper.showVideoUnlockDialog(activity,
                    result, OrderVideoClickListener(activity, result, videoUrl, thumbVideoUrl))
            }
            2, 3 -> {
                if (UserHolder.hasEffectivePrivilege() || result.haveBuyWall) {
                    DynamicDetailActivity.unlockFuncStatic(activity, true, result.id!!, videoUrl, thumbVideoUrl)
                    return
                }
                val dialog = VipOrBuyDialog.newInstance(result)
                // The dismiss callback marks the item bought and redraws the list, without
                // checking a purchase result.
                dialog.setOnDismiss {
                    activity.wallpaperSource?.haveBuyWall = true
                    activity.adapter?.notifyDataSetChanged()
                }
                dialog.show(activity.supportFragmentManager, "vip_or_buy")
            }
        }
    }
}
