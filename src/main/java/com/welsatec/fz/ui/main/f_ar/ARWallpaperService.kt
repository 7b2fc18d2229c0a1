/*
 * Runs a live wallpaper whose surface shows the camera's live preview. Each engine opens the
 * camera when the wallpaper becomes visible and stops and releases it when hidden or destroyed, so
 * the camera is held only while the wallpaper is on screen. The service sets the shared running
 * flag in its own create and destroy callbacks, and other screens read that flag to tell whether
 * this wallpaper service is alive.
 */
package com.welsatec.fz.ui.main.f_ar

import android.content.Context
import android.hardware.Camera
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder

import java.io.IOException

/**
 * 以照相机实时预览作为动态壁纸。
 */
class ARWallpaperService : WallpaperService() {

    private val logTag = "ARWallpaperService"

    override fun onCreateEngine(): Engine {
        Log.e(logTag, "onCreateEngine: ")
        return ArEngine(this)
    }

    inner class ArEngine(val context: Context) : Engine() {

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
        }

        override fun onDestroy() {
            stopCamera()
            super.onDestroy()
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                startCamera()
            } else {
                stopCamera()
            }
        }

        /**
         * Non-null only between startCamera and stopCamera.
         */
        private var camera: Camera? = null

        private fun startCamera() {
            // With no argument this opens the first back-facing camera.
            camera = Camera.open()
            camera?.setDisplayOrientation(90)
            try {
                camera?.setPreviewDisplay(surfaceHolder)
                camera?.startPreview()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        private fun stopCamera() {
            camera?.stopPreview()
            camera?.release()
            // Clearing the field makes a second stop, such as onDestroy after a hide, do nothing.
            camera = null
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
    }

    companion object {
        var running = false
        var sessionTag = ""
    }


}
