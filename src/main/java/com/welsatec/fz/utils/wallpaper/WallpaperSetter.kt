package com.welsatec.fz.utils.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper

/**
 * Sets an image file as system wallpaper on a background thread and reports on the main
 * thread. type 1 sets the lock screen, 2 the home screen, any other value both.
 */
object WallpaperSetter {

    interface WallpaperCallback {
        fun succListener()
        fun failListener()
    }

    @JvmStatic
    fun setWallpaper(context: Context, path: String, type: Int, callback: WallpaperCallback?) {
        val appContext = context.applicationContext
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val ok = try {
                val bitmap = BitmapFactory.decodeFile(path)
                if (bitmap == null) {
                    false
                } else {
                    val manager = WallpaperManager.getInstance(appContext)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val which = when (type) {
                            1 -> WallpaperManager.FLAG_LOCK
                            2 -> WallpaperManager.FLAG_SYSTEM
                            else -> WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
                        }
                        manager.setBitmap(bitmap, null, true, which)
                    } else {
                        manager.setBitmap(bitmap)
                    }
                    true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            mainHandler.post {
                if (ok) callback?.succListener() else callback?.failListener()
            }
        }.start()
    }
}
