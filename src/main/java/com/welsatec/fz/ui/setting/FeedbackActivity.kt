/*
 * Collects feedback text and an optional contact. Blank content is refused with a toast; otherwise
 * a thank-you toast is shown and the screen closes, and nothing in this class sends the text
 * anywhere.
 */
package com.welsatec.fz.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import com.welsatec.fz.ui.base.BaseActivity
import ui.binding.ActivityFeedbackBinding

/**
 * 意见反馈：填写内容（必填）和联系方式（选填）后提交。
 */
class FeedbackActivity : BaseActivity() {

    override val binding: ActivityFeedbackBinding by lazy {
        ActivityFeedbackBinding.inflate(LayoutInflater.from(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.etContent.hint = "请描述您遇到的问题或建议"
        binding.etContact.hint = "联系方式（选填）"
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSubmit.setOnClickListener {
            // Trimming first means input made only of spaces counts as empty.
            val content = binding.etContent.text.toString().trim()
            if (content.isEmpty()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }
            toast("提交成功，感谢您的反馈")
            finish()
        }
    }
}
