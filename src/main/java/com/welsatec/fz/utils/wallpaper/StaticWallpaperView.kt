package com.welsatec.fz.utils.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.view.SurfaceHolder
import com.welsatec.fz.config.FzPref
import java.io.File

/**
 * Draws the static wallpaper of VideoWallpaperService: the image at FzPref.getStaticWpUrl(),
 * centre-cropped to the surface. loadWallpaper reads the file again after a new image is set.
 */
class StaticWallpaperView(private val context: Context) {

    private var bitmap: Bitmap? = null
    private var surfaceValid = false

    fun loadWallpaper() {
        val path = FzPref.getStaticWpUrl()
        bitmap = if (path.isNotEmpty() && File(path).exists()) BitmapFactory.decodeFile(path) else null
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
}

/**
 * Fills the surface black, then draws the bitmap scaled to cover it and centred. Does nothing
 * when the surface cannot be locked.
 */
internal fun drawBitmapFrame(holder: SurfaceHolder?, bitmap: Bitmap?) {
    if (holder == null || holder.surface?.isValid != true) return
    var canvas: Canvas? = null
    try {
        canvas = holder.lockCanvas() ?: return
        canvas.drawColor(Color.BLACK)
        if (bitmap != null && bitmap.width > 0 && bitmap.height > 0) {
            val scale = maxOf(canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height)
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            matrix.postTranslate((canvas.width - bitmap.width * scale) / 2f, (canvas.height - bitmap.height * scale) / 2f)
            canvas.drawBitmap(bitmap, matrix, null)
        }
    } finally {
        if (canvas != null) holder.unlockCanvasAndPost(canvas)
    }
}
