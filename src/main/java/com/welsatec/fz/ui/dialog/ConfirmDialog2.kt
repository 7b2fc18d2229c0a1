/*
 * Shows a centered, screen-wide yes/no dialog whose prompt is one of two fixed texts, picked by an
 * integer "type", and reports the user's choice through two optional callbacks. newInstance stores
 * the type in the fragment arguments, and onViewCreated reads it back to set the text and wire
 * both buttons. onActivityCreated runs after the view exists and reshapes the dialog window.
 * Callers set confirmCallback or cancelCallback on the instance before a click; each button
 * dismisses first and then invokes its callback.
 */
package com.welsatec.fz.ui.dialog

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ui.binding.ConfirmDialogBinding
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.utils.PreventDoubleClickListener

class ConfirmDialog2 : BaseDialog() {
    private lateinit var binding: ConfirmDialogBinding
    /**
     * Kept only as in-memory fields, not in the arguments bundle, so an instance rebuilt from
     * saved state starts with both callbacks null.
     */
    var confirmCallback : (() -> Unit)? = null
    var cancelCallback : (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            it.window?.let {
                val decorView = it.decorView
                decorView?.setPadding(0, 0, 0, 0)
                // System-wide metrics give the full physical screen width, which setLayout below
                // uses instead of the MATCH_PARENT width.
                val ds = Resources.getSystem().displayMetrics
                val attributes = it.attributes
                attributes.gravity = Gravity.CENTER
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Reassigning the attributes object pushes the changed gravity and size to the
                // window.
                it.attributes = attributes
                it.setWindowAnimations(R.style.splash_dialog_style)
                // The width is replaced with the screen pixel width (e.g. 1080 on a
                // 1080-pixel-wide display), while the height stays WRAP_CONTENT from the
                // attributes set above.
                it.setLayout(ds.widthPixels, it.attributes.height)
                // Color 0 is fully transparent, so only the layout's own background shows, and
                // with zero decor padding the content reaches the window edges.
                it.setBackgroundDrawable(ColorDrawable(0))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ConfirmDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or key yields 0, so only exactly 0 picks the first text; any other
        // value, such as 1 or 7, picks the second.
        val type = arguments?.getInt("type") ?: 0
        if (type == 0) {
            binding.tvContent.text = "确认开启锁屏显示"
        } else {
            binding.tvContent.text = "确认开启后台弹出页面"
        }

        binding.btnConfirm.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(view: View?) {
                // Dismissing with state loss allowed avoids an exception if the host has already
                // saved its state; the callback then runs after the dismiss request.
                dismissAllowingStateLoss()
                confirmCallback?.invoke()
            }
        })
        binding.btnCancel.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(view: View?) {
                dismissAllowingStateLoss()
                cancelCallback?.invoke()
            }
        })
    }

    companion object {
        fun newInstance(type: Int): ConfirmDialog2 {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = ConfirmDialog2()
            fragment.arguments = args
            return fragment
        }
    }
}
