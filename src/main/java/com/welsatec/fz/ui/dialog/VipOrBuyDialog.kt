/*
 * A bottom-anchored dialog that hosts a VipFragment in vipContainer. When the source argument has
 * useAccess 3, it also shows a button to buy a single wallpaper. newInstance stores the
 * SourceListResult in arguments, and onViewCreated reads it back. onViewCreated then attaches or
 * reuses the VipFragment and wires its afterPayCallback to close this dialog. The single-purchase
 * button opens a PayChannelDialog whose WeChat and Alipay callbacks pay through a PayHolder.
 * onDismiss is invoked from PayHolder's result callback.
 */
package com.welsatec.fz.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.welsatec.push.R
import com.welsatec.fz.config.PayHolder
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.user.VipFragment
import ui.binding.VipOrBuyDialogBinding

class VipOrBuyDialog : AbsDialog() {
    private lateinit var binding: VipOrBuyDialogBinding
    var onDismiss: (() -> Unit)? = null

    /**
     * Removes the decor padding, pins the window to the bottom at full width, and gives it a
     * transparent background.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            val attributes = it.attributes
            attributes.gravity = Gravity.BOTTOM
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.setBackgroundDrawable(ColorDrawable(0))
            it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VipOrBuyDialogBinding.inflate(inflater, container, false)
        // The returned root is rootFrame, not binding.root.
        return binding.rootFrame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val result = arguments?.getSerializable("source") as SourceListResult?
        binding.videoUnlock.visibility = View.GONE
        binding.btnBuySingle.visibility = View.GONE
        // After recreation, the child manager restores the VipFragment as a new instance without
        // its afterPayCallback. The callback is reattached here instead of adding a second
        // fragment to the container.
        val restoredVip = childFragmentManager.findFragmentById(R.id.vipContainer) as? VipFragment
        if (restoredVip != null) {
            restoredVip.afterPayCallback = {
                dismissAllowingStateLoss()
            }
        } else childFragmentManager.beginTransaction()
            .add(R.id.vipContainer, VipFragment.newInstance(true).apply {
                afterPayCallback = {
                    dismissAllowingStateLoss()
                }
            }).commit()
        binding.tvBuySingle.text = "购买单张壁纸¥${result?.wallPrice}"
        // Without a source, the buy button stays hidden and gets no click listener.
        if (result == null) return
        if (result.useAccess == 3) {
            binding.btnBuySingle.visibility = View.VISIBLE
        } else {
            binding.btnBuySingle.visibility = View.GONE
        }
        binding.btnBuySingle.setDebouncedClickListener {
            // The payment flow runs only when redirectToLoginIfNeeded returns false.
            if (!UserHolder.redirectToLoginIfNeeded(mContext)) {
                val payHolder = PayHolder(activity!!)
                // onDismiss fires on the payment result, not when this dialog closes.
                payHolder.setResultCallback {
                    onDismiss?.invoke()
                }
                val PayDialog = PayChannelDialog.newInstance()
                PayDialog.wechatCallback = {
                    payHolder.payWechat(
                        result.productId,
                        result.orderTypeId
                    )
                }
                PayDialog.alipayCallback = {
                    payHolder.payAlipay(
                        result.productId,
                        result.orderTypeId
                    )
                }
                // PayChannelDialog is shown on the activity's fragment manager rather than
                // childFragmentManager. This lets it stay up after this dialog dismisses itself
                // just below.
                PayDialog.show(activity!!.supportFragmentManager, "PayDialog")
            }
            // Runs on every click, whether the user was sent to login or the payment dialog
            // opened.
            dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * source may be null. It is stored under the same "source" key that onViewCreated reads.
         */
        fun newInstance(
            source: SourceListResult?,
        ): VipOrBuyDialog {
            val args = Bundle()
            args.putSerializable("source", source)
            val fragment = VipOrBuyDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
