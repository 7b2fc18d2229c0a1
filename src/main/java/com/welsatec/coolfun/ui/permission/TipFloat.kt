/*
 * Shows a non-cancelable tip dialog whose title and description come from fragment arguments set
 * by the create factory. The window gets a transparent background, and onViewCreated fills the two
 * text views. Tapping OK dismisses the dialog through dismissAllowingStateLoss, which then runs
 * the optional callback.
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
import databinding.TipFloatBinding

class TipFloat : DiscountDialogFragment() {
    private lateinit var binding: TipFloatBinding

    companion object Factory {
        /**
         * Passing the text through arguments keeps it in the Bundle, so it is still there if the
         * fragment is recreated.
         */
        fun create(secName: String, desc: String): TipFloat {
            return TipFloat().also {
                it.arguments = Bundle().also {
                    it.putString("secName", secName)
                    it.putString("desc", desc)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.also {
            val p = it.attributes
            p.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TipFloatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps cannot close the dialog, so the OK button is the user's
        // only way out.
        isCancelable = false
        binding.btnOk.setSafeClickListener {
            dismissAllowingStateLoss()
        }
        // A missing argument leaves the layout's default text in place.
        arguments?.getString("secName")?.also {
            binding.tvSecName.text = it
        }
        arguments?.getString("desc")?.also {
            binding.tvDesc.text = it
        }
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        dismissCallback?.invoke()
    }

    var dismissCallback: (() -> Unit)? = null
}
