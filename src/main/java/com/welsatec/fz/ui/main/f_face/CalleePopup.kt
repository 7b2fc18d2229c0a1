/*
 * Shows a full-screen, transparent incoming-call dialog over the lock screen, styled by
 * callerType, and reports the user's choice through two optional callbacks. The public fields are
 * read only in onCreate, which Dialog runs on the first show, so callerType, name and both
 * callbacks must be set before showing it.
 */
package com.welsatec.fz.ui.main.f_face

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.welsatec.push.R
import com.welsatec.fz.ui.base.setDebouncedClickListener
import ui.binding.CalleePopupBinding

class CalleePopup(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
    lateinit var binding: CalleePopupBinding
    /**
     * Runs when the slide view completes. Leaving it null switches the popup to a view-only mode
     * with a different hint and no reject button.
     */
    var slideCallback: (() -> Unit)? = null
    var rejectCallback: (() -> Unit)? = null
    /**
     * Only 7 and 10 pick an avatar, lock image and background source. Any other value keeps the
     * layout's own images and gives Glide a null source.
     */
    var callerType: Int = 7
    var name: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(0))
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.CENTER
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            setDimAmount(0f)
            // These two flags let the popup appear above the lock screen and clear a non-secure
            // keyguard.
            addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        setCancelable(false)
        // 初始化布局
        binding = CalleePopupBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // 初始化视图
        val icon =  when(callerType) {
            7 -> {
                // apply returns its receiver, so icon becomes the keyword value while the block
                // sets the matching images as a side effect.
                QingService.wechatKeyword.apply {
                    binding.ivAvatar.setImageResource(R.drawable.ic_calling_avatar_wechat)
                    binding.ivLock.setImageResource(R.drawable.ic_slide_lock)
                }
            }
            10 -> {
                QingService.qqKeyword.apply {
                    binding.ivAvatar.setImageResource(R.drawable.ic_calling_avatar_qq)
                    binding.ivLock.setImageResource(R.drawable.ic_slide_lock_qq)
                }
            }
            else -> null
        }
        // An empty name leaves the layout's default title.
        if (name.isNotEmpty()) {
            binding.tvName.text = "${name}来电"
        }
        // 设置背景图
        Glide.with(context)
            .load(icon)
            .into(binding.ivBg)

        // 滑动解锁回调
        binding.slideView.setCallback {
            slideCallback?.invoke()
            // The dialog closes 800 ms after the callback rather than at once. The delay is posted
            // on slideView, so the dismiss runs on the UI thread.
            binding.slideView.postDelayed({
                this.dismiss()
            }, 800)
        }

        // 点击拒绝回调
        binding.btnReject.setDebouncedClickListener {
            rejectCallback?.invoke()
            binding.slideView.postDelayed({
                this.dismiss()
            }, 800)
        }

        // 不同场景提示语
        if (slideCallback == null) {
            binding.tvSlideHint.text = "滑动查看"
            binding.btnReject.visibility = View.INVISIBLE
        }
    }
}
