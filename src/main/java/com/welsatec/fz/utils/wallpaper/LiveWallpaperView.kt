package com.welsatec.fz.utils.wallpaper

import android.Manifest
import android.app.WallpaperManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat

/**
 * Draws the keep-alive live wallpaper of VideoWallpaperService: the system's own wallpaper
 * image, so the home screen keeps its look while the app's service is the live wallpaper.
 * Reading that image needs the storage read permission; without it the surface stays black.
 */
class LiveWallpaperView(private val context: Context) {

    private var bitmap: Bitmap? = null
    private var surfaceValid = false

    fun prepare() {
        bitmap = null
        if (!hasReadStoragePermission(context)) return
        try {
            bitmap = (WallpaperManager.getInstance(context).drawable as? BitmapDrawable)?.bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun surfaceCreated(holder: SurfaceHolder?) {
        surfaceValid = true
        drawFrame(holder)
    }

    fun surfaceDestroyed(holder: SurfaceHolder?) {
        surfaceValid = false
    }

    /**
     * Draws only between surfaceCreated and surfaceDestroyed.
     */
    fun drawFrame(holder: SurfaceHolder?) {
        if (surfaceValid) drawBitmapFrame(holder, bitmap)
    }

    companion object {
        /**
         * True while the app's VideoWallpaperService is the current live wallpaper, which keeps
         * the app's process alive.
         */
        @JvmStatic
        fun isKeepAlive(context: Context): Boolean {
            val info = WallpaperManager.getInstance(context).wallpaperInfo ?: return false
            return info.packageName == context.packageName &&
                    info.serviceName == VideoWallpaperService::class.java.name
        }

        @JvmStatic
        fun hasReadStoragePermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
