/*
 * Filters clicks so subclasses receive only those more than one second apart.
 */
package com.welsatec.fz.utils

import android.view.View
import java.util.Calendar

abstract class PreventDoubleClickListener : View.OnClickListener {
    var lastClickTime: Long = 0
    private val TAG = "PreventDoubleListener"
    private val INTERVAL_TIME = 1000

    override fun onClick(v: View?) {
        val currClickTime: Long = Calendar.getInstance().timeInMillis
        // Dropped clicks leave lastClickTime unchanged, so of clicks at 0, 800 and 1200 ms the
        // first and third run.
        if ((currClickTime - lastClickTime) > INTERVAL_TIME) {
            lastClickTime = currClickTime
            onPreventDoubleClick(v)
        }
    }

    abstract fun onPreventDoubleClick(v: View?)
}
