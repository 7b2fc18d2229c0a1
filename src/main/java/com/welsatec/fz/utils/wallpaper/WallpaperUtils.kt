package com.welsatec.fz.utils.wallpaper

import android.content.Context

/**
 * The theme screen's name for WallpaperSetter: the same setting, the same callbacks.
 */
object WallpaperUtils {

    interface OnResultListener : WallpaperSetter.WallpaperCallback

    @JvmStatic
    fun setWallpaper(context: Context, path: String, type: Int, listener: OnResultListener?) {
        WallpaperSetter.setWallpaper(context, path, type, listener)
    }
}
