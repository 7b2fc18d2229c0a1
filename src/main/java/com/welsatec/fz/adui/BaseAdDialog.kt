/*
 * Subclasses inherit a frameless full-screen style set in onCreate and a hostContext shortcut.
 */
package com.welsatec.fz.adui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * 广告弹窗基类：全屏展示广告的 DialogFragment
 */
open class BaseAdDialog : DialogFragment() {

    /**
     * setStyle only has effect before the dialog is built, which happens after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    /**
     * Throws IllegalStateException if the fragment is not attached.
     */
    fun hostContext(): Context = requireContext()
}
