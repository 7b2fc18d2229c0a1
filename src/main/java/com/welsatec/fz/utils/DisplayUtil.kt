/*
 * Reads the full display height in pixels through the application context, including the areas of
 * the system bars.
 */
package com.welsatec.fz.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.welsatec.push.AppContextHolder

/**
 * 屏幕尺寸：含状态栏和导航栏的真实高度
 */
object DisplayUtil {

    // 屏幕真实高度（像素），含系统栏
    fun getRealScreenHeight(): Int {
        val context = AppContextHolder.instance
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // getRealMetrics, unlike getMetrics, does not leave out the system bar areas.
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }
}
