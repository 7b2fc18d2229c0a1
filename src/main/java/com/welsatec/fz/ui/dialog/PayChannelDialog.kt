/*
 * Shows a centered, screen-wide dialog offering two payment channels plus a close icon, using the
 * same window setup as the other dialogs here. Each channel button records a tracking event
 * through MobTracker with hostContext, invokes its optional callback, and then dismisses, so the
 * callback runs while the dialog is still showing. The close icon only dismisses and invokes
 * neither callback, so a caller sees no call at all when the user backs out this way. newInstance
 * attaches an empty arguments bundle.
 */
package com.welsatec.fz.ui.dialog

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ui.binding.PayDialogBinding
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PreventDoubleClickListener

class PayChannelDialog : BaseDialog() {
    private var enabled = true
    private lateinit var binding: PayDialogBinding

    var wechatCallback : (() -> Unit)? = null
    var alipayCallback : (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            it.window?.let {
                val decorView = it.decorView
                decorView?.setPadding(0, 0, 0, 0)
                // Full screen width from system metrics feeds setLayout, overriding the
                // MATCH_PARENT width with a fixed pixel count.
                val ds = Resources.getSystem().displayMetrics
                val attributes = it.attributes
                attributes.gravity = Gravity.CENTER
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.attributes = attributes
                it.setWindowAnimations(R.style.splash_dialog_style)
                it.setLayout(ds.widthPixels, it.attributes.height)
                // A transparent background lets the layout draw its own shape edge to edge.
                it.setBackgroundDrawable(ColorDrawable(0))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PayDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dismisses without calling either payment callback.
        binding.ivClose.setOnClickListener { onCloseClick(this, it) }

        binding.btnWechatPay.setOnClickListener(object : PreventDoubleClickListener() {

            override fun onPreventDoubleClick(view: View?) {
                // The event name tells the two channels apart, and it is recorded before the
                // callback even when wechatCallback is null.
                MobTracker.trackEvent(hostContext, "member_wechat_pay")
                // Invoked before dismissal, unlike ConfirmDialog2, so the callback sees the dialog
                // still attached.
                wechatCallback?.invoke()
                dismissAllowingStateLoss()
            }
        })

        binding.btnAlipay.setOnClickListener(object : PreventDoubleClickListener() {

            override fun onPreventDoubleClick(view: View?) {
                MobTracker.trackEvent(hostContext, "member_alipay")
                alipayCallback?.invoke()
                dismissAllowingStateLoss()
            }
        })
    }

    private fun onCloseClick(dialog: PayChannelDialog, view: View) {
        dialog.dismissAllowingStateLoss()
    }

    companion object {
        /**
         * The bundle is empty; nothing is read from arguments in this class.
         */
        fun newInstance(): PayChannelDialog {
            val args = Bundle()
            val fragment = PayChannelDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
