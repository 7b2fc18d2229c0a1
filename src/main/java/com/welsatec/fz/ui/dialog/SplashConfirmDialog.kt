/*
 * Shows a confirmation dialog, centered across the full screen width, with confirm and cancel
 * buttons. Callers build it with create(), set onConfirm and show it. The view binding is inflated
 * in onCreateView and must exist before onViewCreated wires the buttons. Confirm runs onConfirm
 * and then closes, while cancel only closes, so onConfirm fires only on an explicit confirm.
 */
package com.welsatec.fz.ui.dialog

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.utils.PreventDoubleClickListener
import ui.binding.DialogConfirmBinding

class SplashConfirmDialog : BaseDialog() {
    private lateinit var binding: DialogConfirmBinding

    var onConfirm: (() -> Unit)? = null

    companion object {
        /**
         * Attaches an empty arguments Bundle, so arguments is non-null for this fragment.
         */
        fun create(): SplashConfirmDialog {
            val dialog = SplashConfirmDialog()
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null) {
            dialog?.window?.let { window ->
                window.decorView.setPadding(0, 0, 0, 0)
                val displayMetrics = Resources.getSystem().displayMetrics
                window.attributes?.apply {
                    gravity = Gravity.CENTER
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }.also {
                    window.attributes = it
                }
                window.setWindowAnimations(R.style.splash_dialog_style)
                // Width becomes the physical screen width; height stays at the WRAP_CONTENT set
                // just above, so the dialog is only as tall as its layout.
                window.setLayout(displayMetrics.widthPixels, window.attributes.height)
                window.setBackgroundDrawable(ColorDrawable(0))
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogConfirmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.confirmButton.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // The callback runs first and the dialog closes afterward; a null onConfirm just
                // closes it.
                onConfirm?.invoke()
                dismissAllowingStateLoss()
            }
        })
        binding.cancelButton.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // Cancel closes the dialog without any callback.
                dismissAllowingStateLoss()
            }
        })
    }
}
