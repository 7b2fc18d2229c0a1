/*
 * Shows a centered, screen-wide dialog holding a tip text passed to newInstance, with two buttons
 * that each only dismiss it. The text travels through the fragment arguments and is applied in
 * onViewCreated, and onActivityCreated then applies the same window sizing, animation and
 * transparent background as the other dialogs. There are no callbacks, so a caller cannot tell
 * which button closed the dialog.
 */
package com.welsatec.fz.ui.dialog

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import ui.binding.TipDialogBinding
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseDialog

class TipDialog : BaseDialog() {
    private lateinit var binding: TipDialogBinding

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            it.window?.let {
                val decorView = it.decorView
                decorView?.setPadding(0, 0, 0, 0)
                val ds = Resources.getSystem().displayMetrics
                val attributes = it.attributes
                attributes.gravity = Gravity.CENTER
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.attributes = attributes
                it.setWindowAnimations(R.style.splash_dialog_style)
                // The width becomes the screen's pixel width while the height keeps the
                // WRAP_CONTENT value set above.
                it.setLayout(ds.widthPixels, it.attributes.height)
                it.setBackgroundDrawable(ColorDrawable(0))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before any content is set, which is why this comes
        // before inflating the layout.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = TipDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tipText = arguments?.getString("tipText")
        // When no tip text was stored, the text already in the layout stays as it is.
        if (tipText != null) {
            binding.tvTip.text = tipText
        }
        binding.btnPrimary.setOnClickListener { onPrimaryClick(this, it)}
        binding.btnSecondary.setOnClickListener { onSecondaryClick(this, it) }
    }

    /**
     * Both button handlers act alike, so swapping or merging them changes nothing visible.
     */
    private fun onPrimaryClick(dialog: TipDialog, view: View) {
        dialog.dismissAllowingStateLoss()
    }

    private fun onSecondaryClick(dialog: TipDialog, view: View) {
        dialog.dismissAllowingStateLoss()
    }

    companion object {
        /**
         * The text is stored in arguments, so it is still there when the dialog is rebuilt from
         * saved state.
         */
        fun newInstance(tipText : String): TipDialog {
            val args = Bundle()
            val fragment = TipDialog()
            args.putString("tipText", tipText)
            fragment.arguments = args
            return fragment
        }
    }

}
