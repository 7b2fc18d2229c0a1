/*
 * Shows a centered two-button dialog in which confirm and cancel each dismiss it and then run the
 * matching optional action set by the caller. onActivityCreated sizes the window to full screen
 * width with wrapped height and a transparent background. onViewCreated attaches the click
 * handlers to the binding that onCreateView inflated.
 */
package com.welsatec.fz.ui.dialog

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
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
import ui.binding.UploadSuccessDialogBinding

class ConfirmDialog : BaseDialog() {
    private lateinit var binding: UploadSuccessDialogBinding
    /**
     * Both actions are plain properties, so they have to be assigned on the instance before a
     * button is pressed; a null action makes its button only dismiss.
     */
    var confirmAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.decorView.setPadding(0, 0, 0, 0)
                val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                val params = window.attributes
                params.gravity = Gravity.CENTER
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = params
                window.setWindowAnimations(R.style.splash_dialog_style)
                window.setLayout(screenWidth, window.attributes.height)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = UploadSuccessDialogBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissal is requested before the action runs. dismissAllowingStateLoss also lets the
        // click close the dialog after the host's state has been saved.
        binding.tvConfirm.setOnClickListener(object:PreventDoubleClickListener(){
            override fun onPreventDoubleClick(v: View?) {
                dismissAllowingStateLoss()
                confirmAction?.invoke()
            }
        })
        binding.tvCancel.setOnClickListener(object:PreventDoubleClickListener(){
            override fun onPreventDoubleClick(v: View?) {
                dismissAllowingStateLoss()
                cancelAction?.invoke()
            }
        })
    }
}
