/*
 * Shows a centered two-button choice dialog and reports which button was pressed as 0 or 1 through
 * choiceListener, then dismisses itself. onCreateView inflates the binding, onViewCreated wires
 * the buttons to it, and onActivityCreated reshapes the dialog window.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.ui.main.f_widgef.ChoiceDialogBinding

class SuccessDialog : BaseDialog() {

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    private lateinit var binding: ChoiceDialogBinding

    /**
     * When null, a button click only dismisses the dialog.
     */
    var choiceListener: ((Int) -> Unit)? = null

    private fun onFirstButtonClick(view: View) {
        choiceListener?.invoke(0)
        // Allowing state loss lets the dismissal go through even after the host's state has been
        // saved.
        dismissAllowingStateLoss()
    }

    private fun onSecondButtonClick(view: View) {
        choiceListener?.invoke(1)
        dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                val metrics = Resources.getSystem().displayMetrics
                val params = window.attributes
                params.gravity = Gravity.CENTER
                // use ViewGroup.LayoutParams.MATCH_PARENT
                // if you want to fill horizontal screen
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = params
                // set custom animation
                window.setWindowAnimations(R.style.splash_dialog_style)
                // Forces the width to the full system display width in pixels, while the height
                // keeps the WRAP_CONTENT set just above.
                window.setLayout(metrics.widthPixels, window.attributes.height)
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = ChoiceDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so binding is already initialized here.
        binding.firstButton.setOnClickListener(this::onFirstButtonClick)
        binding.secondButton.setOnClickListener(this::onSecondButtonClick)
    }

}
