/*
 * Confirmation dialog whose layout is inflated in onCreateView and wired in onViewCreated: cancel
 * dismisses it, and confirm only calls the listener set through setOnConfirmListener.
 */
package com.welsatec.fz.ui.setting

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welsatec.fz.ui.dialog.AbsDialog
import ui.binding.DialogLogoutBinding

/**
 * 注销帐户确认弹窗。确定后交给调用方处理（请求注销并在成功后关闭）。
 */
class LogoutDialog : AbsDialog() {

    private lateinit var binding: DialogLogoutBinding

    /**
     * Stays null until setOnConfirmListener is called, and while it is null confirm does nothing,
     * so set it before the user can tap.
     */
    private var confirmListener: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogLogoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the window background so that only the layout's own shape shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.tvCancel.setOnClickListener { dismissAllowingStateLoss() }
        // The dialog stays open; the caller dismisses it once the logout succeeded.
        binding.tvConfirm.setOnClickListener { confirmListener?.invoke() }
    }
}
