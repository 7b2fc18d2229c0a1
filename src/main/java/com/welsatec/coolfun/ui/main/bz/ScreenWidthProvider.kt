/*
 * Returns the system display width in pixels, read from Resources.getSystem() on every call.
 */
package com.welsatec.coolfun.ui.main.bz

import android.content.res.Resources

/**
 * 屏幕宽度提供者
 */
object ScreenWidthProvider : () -> Int {
    override fun invoke(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }
}
