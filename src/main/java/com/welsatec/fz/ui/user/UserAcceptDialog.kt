/*
 * Asks the user to accept the user notice and the privacy agreement before continuing to log in.
 * The caller sets onConfirm, which runs only after the OK button dismisses the dialog; Cancel just
 * dismisses. The message is one spannable string in which the two bracketed titles are colored,
 * tappable links, each opening WebActivity with its own page address.
 */
package com.welsatec.fz.ui.user

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.web.WebActivity
import ui.binding.DialogUserAcceptBinding

class UserAcceptDialog : BaseDialog() {

    lateinit var binding: DialogUserAcceptBinding
    /**
     * Invoked only from the OK button. If it is left null, confirming just closes the dialog.
     */
    var onConfirm: (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The window exists only once the dialog has been created, hence the safe call. It is
        // centered, given the screen's width and a transparent background, and animated with the
        // splash dialog style.
        dialog?.window?.let { window ->

            val dm = Resources.getSystem().displayMetrics
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.CENTER
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
            window.setWindowAnimations(R.style.splash_dialog_style)
            // setLayout replaces the MATCH_PARENT width with the system screen width in pixels and
            // keeps the WRAP_CONTENT height.
            window.setLayout(dm.widthPixels, window.attributes.height)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DialogUserAcceptBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnOk.setDebouncedClickListener {
            dismiss()
            onConfirm?.invoke()
        }
        binding.btnCancel.setDebouncedClickListener {
            dismiss()
        }
        setupAgreementText()

    }

    // 设置协议点击事件
    private fun setupAgreementText() {
        // Builds the text in five pieces: a plain prefix, the first link, a joining word, the
        // second link and a plain suffix. Each link string gets a ClickableSpan and a
        // ForegroundColorSpan over its whole length. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended
        // next to a link from taking on its styling.
        val builder = SpannableStringBuilder()
        builder.append(SpannableString("是否同意"))
        // 用户须知
        val spannableUserGuide = SpannableString("《用户须知》")
        val userGuideSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(mContext, WebActivity::class.java)
                        .putExtra("url", "http://portal.example/statics/app/app_member_protocol.html")
                )
            }
        }
        spannableUserGuide.setSpan(userGuideSpan, 0, spannableUserGuide.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableUserGuide.setSpan(
            ForegroundColorSpan(-11279663),
            0,
            spannableUserGuide.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(spannableUserGuide)
        builder.append(SpannableString("和"))

        // 隐私协议
        val spannablePrivacy = SpannableString("《隐私协议》")
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(mContext, WebActivity::class.java)
                        .putExtra("url", "http://portal.example/statics/app/app_privacy_policy.html")
                )
            }
        }
        spannablePrivacy.setSpan(privacySpan, 0, spannablePrivacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannablePrivacy.setSpan(
            ForegroundColorSpan(-11279663),
            0,
            spannablePrivacy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(spannablePrivacy)

        builder.append(SpannableString("并继续登录"))

        binding.tvAgreement.text = builder
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

}
