/*
 * A non-cancelable dialog explains the floating-window permission, with a title and description
 * supplied through create. Those two strings are stored in the fragment's arguments and copied
 * into the layout in onViewCreated. The single OK button dismisses through the overridden
 * dismissAllowingStateLoss, which then fires dismissCallback.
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
import ui.binding.TipFloatBinding

/**
 * 悬浮窗权限说明弹框
 */
class TipFloat : BaseDialog() {

    var dismissCallback: (() -> Unit)? = null

    private lateinit var binding: TipFloatBinding

    companion object {
        /**
         * The keys "secName" and "desc" must match those read in onViewCreated. Arguments are
         * restored when the fragment is recreated, so the texts survive that.
         */
        fun create(secName: String, desc: String): TipFloat {
            val bundle = Bundle()
            bundle.putString("secName", secName)
            bundle.putString("desc", desc)
            return TipFloat().apply { arguments = bundle }
        }
    }

    /**
     * Fires the callback after the dismissal request; only dismissals through this method trigger
     * it.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        dismissCallback?.invoke()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 设置宽度
        dialog?.window?.run {
            // Sets the width to MATCH_PARENT and makes the background transparent so only the
            // layout shows.
            this.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TipFloatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps are ignored, so only OK closes the dialog.
        isCancelable = false

        binding.btnOk.setDebouncedClickListener {
            dismissAllowingStateLoss()
        }

        // If the dialog was built without create, or an argument is missing, the view keeps its
        // layout text.
        arguments?.getString("secName")?.let {
            binding.titleText.text = it
        }

        arguments?.getString("desc")?.let {
            binding.descText.text = it
        }
    }
}
