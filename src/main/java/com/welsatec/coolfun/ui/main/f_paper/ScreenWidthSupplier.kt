package com.welsatec.coolfun.ui.main.f_paper

import android.content.res.Resources

/**
 * Returns the width in pixels from the system display metrics, which are not tied to any
 * activity's configuration.
 */
object ScreenWidthSupplier : () -> Int {
    override fun invoke(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }
}
