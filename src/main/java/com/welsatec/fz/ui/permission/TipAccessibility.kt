/*
 * A non-cancelable dialog explains the accessibility permission and has a single OK button.
 * Pressing OK goes through dismissAllowingStateLoss, which this class overrides to fire
 * dismissCallback after dismissing, so the caller learns when the dialog closes.
 */
package com.welsatec.fz.ui.permission

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.ui.base.setDebouncedClickListener
import ui.binding.TipAccessibilityDialogBinding

/**
 * 无障碍权限说明弹框
 */
class TipAccessibility : BaseDialog() {
    var dismissCallback: (() -> Unit)? = null
    private lateinit var binding: TipAccessibilityDialogBinding
    /**
     * Only dismissals routed through this method fire the callback; a plain dismiss() call does
     * not.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        dismissCallback?.invoke()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is null until the dialog is created; the transparent background leaves only
        // the layout visible.
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TipAccessibilityDialogBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set here so back presses and outside taps are ignored; OK is the only exit.
        isCancelable = false

        // Wired through the project's setDebouncedClickListener rather than setOnClickListener.
        binding.btnOk.setDebouncedClickListener {
            dismissAllowingStateLoss()
        }
    }
}
