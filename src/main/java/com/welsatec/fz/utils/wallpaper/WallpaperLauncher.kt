package com.welsatec.fz.utils.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent

/**
 * Opens the system live-wallpaper preview with VideoWallpaperService preselected; where the
 * system has no such screen, the live-wallpaper chooser. The result comes back to the
 * activity's onActivityResult under requestCode.
 */
object WallpaperLauncher {

    @JvmStatic
    fun launch(activity: Activity, requestCode: Int) {
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(activity, VideoWallpaperService::class.java)
        )
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            activity.startActivityForResult(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), requestCode)
        }
    }
}
