/*
 * Marks the current wallpaper source as bought and redraws the adapter so the list reflects it.
 */
package com.welsatec.fz.ui.main.f_paper

internal class BuyWallRefreshCallback(private val activity: DynamicDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.wallpaperSource?.haveBuyWall = true
        activity.adapter?.notifyDataSetChanged()
    }
}
