/*
 * A non-cancelable consent dialog that shows a privacy paragraph with two tappable titles and two
 * buttons that report the user's choice. Each tappable title opens WebActivity with a "url" extra.
 * The lifecycle fills it in order: onAttach stores the context, onCreateView inflates the binding,
 * and onViewCreated builds the text and wires the buttons. onActivityCreated then makes the window
 * full display width, centered, animated and transparent-backed. Agree calls positiveCallback with
 * true and exit calls exitCallback; each then dismisses allowing state loss.
 */
package com.welsatec.fz.ui.permission

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welsatec.push.R
import com.welsatec.fz.ui.web.WebActivity
import ui.binding.PrivacyPolicyDialogBinding

/**
 * 隐私政策弹框
 */
class PrivacyPolicyDialog : DialogFragment() {

    /**
     * Called with true by the agree button just before dismissal; when null the dialog still
     * dismisses.
     */
    var positiveCallback: ((Boolean) -> Unit)? = null

    var negativeCallback: ((Boolean) -> Unit)? = null

    /**
     * Called by the exit button just before dismissal; when null the dialog still dismisses.
     */
    var exitCallback: (() -> Unit)? = null

    // == 视图与上下文 ==
    lateinit var binding: PrivacyPolicyDialogBinding

    /**
     * Set in onAttach; both link handlers build their Intents from it, so they need the fragment
     * to have been attached.
     */
    lateinit var appContext: Context

    private var defaultFlags = SparseIntArray().apply { put(0, 1) }

    private var extraFlags = SparseIntArray().apply { put(0, 1) }

    /**
     * Appends five pieces in a fixed order: the intro, the user-notice title, the joining
     * character, the privacy title and the closing text. Each title gets a ClickableSpan and a
     * color span over its full length before it is appended. The builder keeps those spans,
     * shifted to the title's new position.
     */
    private fun setupPrivacyText() {
        // 创建SpannableStringBuilder
        val spannableStringBuilder = SpannableStringBuilder()

        // 非点击文字
        val introText = SpannableString("为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读")
        spannableStringBuilder.append(introText)

        // 添加《用户须知》
        val userGuide = SpannableString("《用户须知》")
        // The span covers 0 to length, so the whole bracketed title is tappable;
        // EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at its edges.
        userGuide.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 处理《用户须知》点击事件
                val intent = Intent(appContext, WebActivity::class.java)
                intent.putExtra("url", "http://policy.example/statics/app/member_protocol.html")
                // This is Fragment.startActivity, which works only while the fragment is attached
                // to a host.
                startActivity(intent)
            }
        }, 0, userGuide.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) // 为《用户须知》设置点击事件

        // 设置颜色
        userGuide.setSpan(ForegroundColorSpan(0xFFFC832C.toInt()), 0, userGuide.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(userGuide)

        // 《用户须知》与《隐私协议》之间的连接文字
        val joinText = SpannableString("与")
        spannableStringBuilder.append(joinText)

        // 添加《隐私协议》
        val privacyPolicy = SpannableString("《隐私协议》")
        privacyPolicy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 处理《隐私协议》点击事件
                val intent = Intent(appContext, WebActivity::class.java)
                intent.putExtra("url", "http://policy.example/statics/app/privacy_policy.html")
                startActivity(intent)
            }
        }, 0, privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) // 为《隐私协议》设置点击事件

        // 设置颜色
        privacyPolicy.setSpan(ForegroundColorSpan(0xFFFC832C.toInt()), 0, privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(privacyPolicy)

        // 非点击文字
        val closingText = SpannableString("内的所有条款。我们非常重视您的个人信息和隐私保护。\n若您同意以上内容，请点击“同意并继续”，开始使用我们的产品服务。")
        spannableStringBuilder.append(closingText)

        // 设置SpannableStringBuilder到TextView
        with(binding.privacyText) {
            // Only appended text carries spans, so the tappable titles are the two bracketed
            // titles alone.
            text = spannableStringBuilder

            // 设置可点击的文本（以确保点击文本可以被检测到）
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    // == 点击事件监听 ==
    private fun onPositiveClick(dialog: PrivacyPolicyDialog, v: View) {
        dialog.positiveCallback?.invoke(true)
        dialog.dismissAllowingStateLoss()
    }

    private fun onExitClick(dialog: PrivacyPolicyDialog, v: View) {
        dialog.exitCallback?.invoke()
        dialog.dismissAllowingStateLoss()
    }

    private fun setupUnlockText() {
        // 创建SpannableStringBuilder
        val spannableStringBuilder = SpannableStringBuilder()

        // 非点击文字
        val unlockText = SpannableString("想要解锁")
        unlockText.setSpan(ForegroundColorSpan(0xFF181C23.toInt()), 0, unlockText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(unlockText)

        // 非点击文字
        val allFeatures = SpannableString("全部功能")
        allFeatures.setSpan(ForegroundColorSpan(0xFF48E0CE.toInt()), 0, allFeatures.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        allFeatures.setSpan(AbsoluteSizeSpan(20, true), 0, allFeatures.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(allFeatures)

        spannableStringBuilder.append("\n")

        val hintText = SpannableString("以下选择可是必备姿势哦！")
        hintText.setSpan(ForegroundColorSpan(0xFF181C23.toInt()), 0, hintText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(hintText)

        binding.unlockText.text = spannableStringBuilder
    }

    // ===================基类方法重写=============================

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // By onActivityCreated the dialog and its window exist; the safe calls make a missing
        // window a no-op.
        val window = this.dialog?.window
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            val dm: DisplayMetrics = Resources.getSystem().displayMetrics
            val wlp: WindowManager.LayoutParams = it.attributes
            wlp.gravity = Gravity.CENTER
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = wlp

            // 动画
            it.setWindowAnimations(R.style.splash_dialog_style)
            // setLayout replaces the MATCH_PARENT width with the system display width in pixels
            // and keeps the WRAP_CONTENT height from the attributes above.
            it.setLayout(dm.widthPixels, it.attributes.height)

            // 背景颜色（透明度）
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Back presses and outside taps no longer close it, so only the two buttons dismiss the
        // dialog.
        isCancelable = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because DialogFragment adds the root view itself.
        binding = PrivacyPolicyDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, when binding is set, so the text and listeners can reach its
        // views.
        setupPrivacyText()

        binding.positiveButton.setOnClickListener { v -> onPositiveClick(this, v) }
        binding.exitButton.setOnClickListener { v -> onExitClick(this, v) }
    }

    /**
     * Adds the fragment in its own transaction committed with commitAllowingStateLoss. Showing it
     * after the host saved its state therefore does not throw, but the transaction can be lost if
     * that state is restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
