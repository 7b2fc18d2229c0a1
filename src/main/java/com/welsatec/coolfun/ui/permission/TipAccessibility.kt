/*
 * Shows a non-cancelable tip dialog over a transparent window background. It closes only through
 * its OK button and then runs an optional callback, so the caller can continue once the user has
 * read the tip.
 */
package com.welsatec.coolfun.ui.permission

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import common.DiscountDialogFragment
import common.setSafeClickListener
import databinding.TipAccessibilityBinding

class TipAccessibility : DiscountDialogFragment() {

    private lateinit var binding: TipAccessibilityBinding

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog?.window?.also {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TipAccessibilityBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        binding.btnOk.setSafeClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The callback runs after the superclass dismissal, and only on this path; a plain dismiss()
     * call does not run it.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        dismissCallback?.invoke()
    }

    var dismissCallback: (() -> Unit)? = null
}
