package com.welsatec.fz.widget.view

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** The lists' loading view; its callers create it, and dismiss or release it when done. */
class LoadingView(context: Context) : View(context) {

    /** Hides the view. */
    fun dismiss() {
        visibility = GONE
    }

    /** Hides the view and takes it out of its parent. */
    fun release() {
        dismiss()
        (parent as? ViewGroup)?.removeView(this)
    }
}
