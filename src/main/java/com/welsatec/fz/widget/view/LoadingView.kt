package com.welsatec.fz.widget.view

import android.content.Context
import android.view.ViewGroup
import android.widget.ProgressBar

/**
 * The list screens' loading spinner.
 */
class LoadingView(context: Context) : ProgressBar(context) {

    /** Hides the spinner. */
    fun dismiss() {
        visibility = GONE
    }

    /** Hides the spinner and takes it out of its parent. */
    fun release() {
        dismiss()
        (parent as? ViewGroup)?.removeView(this)
    }
}
