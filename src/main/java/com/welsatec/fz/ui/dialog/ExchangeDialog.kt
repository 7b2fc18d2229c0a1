/*
 * Shows a centered dialog with a redeemed code: the goods name, the code and its expiry, plus
 * buttons to copy the code, open a course page or close. newInstance puts the name and an
 * ExchangeCodeResult parcelable into the arguments. onViewCreated reads both back, fills the text
 * views and keeps the result in exchangeCodeResult for the copy and link handlers. Showing,
 * closing, copying and opening the link are each logged to MobTracker under their own event name.
 */
package com.welsatec.fz.ui.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.welsatec.push.R
import com.welsatec.fz.http.bean.ExchangeCodeResult
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.fz.utils.ClipboardUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PreventDoubleClickListener
import ui.binding.DialogExchangeBinding

class ExchangeDialog: BaseDialog() {
    private lateinit var binding: DialogExchangeBinding
    /**
     * Filled from the arguments at the end of onViewCreated. The click handlers read it only when
     * clicked, so they see the value even though they are registered first.
     */
    private var exchangeCodeResult: ExchangeCodeResult?=null

    companion object{
        fun newInstance(goodsName:String,exchangeCodeResult:ExchangeCodeResult):ExchangeDialog{
            val bundle= Bundle()
            val dialog=ExchangeDialog()
            bundle.putString("goodsName",goodsName)
            bundle.putParcelable("exchangeCodeResult",exchangeCodeResult)
            dialog.arguments=bundle
            return dialog
        }
    }

    /**
     * Logs the close event after dismissal has been requested.
     */
    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
        MobTracker.logEvent(hostContext, false, "exchange_dialog_close")
    }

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
        binding = DialogExchangeBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MobTracker.logEvent(hostContext, false, "exchange_dialog_show")

        binding.closeButton.setOnClickListener {
            onCloseClick(it)
        }
        // Copy and link do nothing beyond logging when no result was passed.
        binding.copyButton.setOnClickListener(object :PreventDoubleClickListener(){
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.logEvent(v?.context, false, "exchange_dialog_copy")
                exchangeCodeResult?.let {
                    ClipboardUtils.copyText(it.code,v?.context)
                    // The toast shows a fixed message after the code has been handed to
                    // ClipboardUtils.
                    Toast.makeText(v?.context, "复制成功", Toast.LENGTH_SHORT).show()
                }
            }
        })
        binding.courseLinkButton.setOnClickListener(object :PreventDoubleClickListener(){
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.logEvent(v?.context, false, "exchange_dialog_link")
                exchangeCodeResult?.let {
                    // WebActivity receives the course address under the "url" extra.
                    startActivity(Intent(hostContext,WebActivity::class.java).putExtra("url",it.courseUrl))
                }
            }
        })

        val goodsName = arguments?.getString("goodsName")
        // With no goodsName argument, toString on the null String gives the text "null".
        binding.goodsNameText.text=goodsName.toString()

        exchangeCodeResult=arguments?.getParcelable("exchangeCodeResult")
        exchangeCodeResult?.let {
            binding.codeText.text=it.code
            // The expiry line joins fixed label text with effectiveTo exactly as it arrived,
            // without formatting.
            binding.expiryText.text="有效期："+"请在"+it.effectiveTo+"前兑换"
        }
    }

}
