/*
 * Handles a permission result on the dynamic detail screen by passing its work as a lambda to the
 * injected callback, so the work runs only if and when that callback invokes it. Once it runs, it
 * copies the activity's first mode into its pending mode. It then takes the adapter item at the
 * current position, stores it as the wallpaper source and reports its use when it has an id. Next,
 * it applies the same unlock rules as the direct callback: access level 1 unlocks at once, levels
 * 2 and 3 need privilege or a purchase or else show the dialog, and a switched-off general switch
 * unlocks directly.
 */
package com.welsatec.fz.ui.main.f_paper

import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.dialog.VipOrBuyDialog

class DynamicDetailWallpaperCallback(
    private val callback: (() -> Unit) -> Any?,
    private val activity: DynamicDetailActivity
) : BaseActivity.PermissionCallback {

    override fun onResult(granted: Boolean) {
        // The value this callback returns is discarded; only its invoking of the lambda has any
        // effect.
        callback {
            // The pending mode is set before the adapter is checked, so it changes even when the
            // data list turns out to be null.
            activity.setPendingMode(activity.getModeFirst())
            activity.getAdapter()?.data?.let { list ->
                val item = list[activity.getCurrentPosition()] as SourceListResult
                activity.setWallpaperSource(item)
                if (item.id != null) {
                    activity.reportWallpaperUseStatic(item.wallType, item.id!!, item.cateId!!)
                }
                
                if (isGeneralSwitchOn()) {
                    // The level is read from the source just stored through the activity, so the
                    // store above must come first.
                    val usageAccess = activity.getWallpaperSource()!!.useAccess
                    // For example, an item with useAccess 1 and both URLs present unlocks at once,
                    // whatever the user's privilege.
                    if (usageAccess == 1) {
                        val vUrl = item.videoUrl
                        val thumbUrl = item.thumbVideoUrl
                        if (vUrl != null && thumbUrl != null) {
                            activity.unlockFuncStatic(false, item.id!!, vUrl, thumbUrl)
                        }
                    } else if (usageAccess == 2 || usageAccess == 3) {
                        // Levels 2 and 3 need privilege or a bought wallpaper, otherwise offer the dialog
                        if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                            val vUrl = item.videoUrl
                            val thumbUrl = item.thumbVideoUrl
                            if (vUrl != null && thumbUrl != null) {
                                activity.unlockFuncStatic(false, item.id!!, vUrl, thumbUrl)
                            }
                        } else {
                            val dialog = VipOrBuyDialog.newInstance(item)
                            // Dismissing the dialog marks the stored source as bought and
                            // refreshes the adapter.
                            dialog.setOnDismiss {
                                activity.getWallpaperSource()?.haveBuyWall = true
                                activity.getAdapter()?.notifyDataSetChanged()
                            }
                            dialog.show(activity.supportFragmentManager, "vip_or_buy")
                        }
                    }
                } else {
                    val vUrl = item.videoUrl
                    val thumbUrl = item.thumbVideoUrl
                    if (vUrl != null && thumbUrl != null) {
                        activity.unlockFuncStatic(false, item.id!!, vUrl, thumbUrl)
                    }
                }
            }
        }
    }
}
