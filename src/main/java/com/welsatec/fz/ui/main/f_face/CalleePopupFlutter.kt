/*
 * Shows a full-screen, see-through image over the lock screen, chosen by callerType, that closes
 * when tapped. It sets up its window the same way as CalleePopup but has no callbacks or slide
 * control. callerType must be set before the first show because onCreate reads it only once.
 */
package com.welsatec.fz.ui.main.f_face

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.welsatec.fz.ui.base.setDebouncedClickListener
import ui.binding.CalleePopupFlutterBinding

class CalleePopupFlutter(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
    lateinit var binding: CalleePopupFlutterBinding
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
            addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        setCancelable(false)
        binding = CalleePopupFlutterBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // Only 7 and 10 yield an image source. Other values give Glide null.
        val icon =  when(callerType) {
            7 -> {
                QingService.wechatKeyword
            }
            10 -> {
                QingService.qqKeyword
            }
            else -> null
        }
        binding.pic.setDebouncedClickListener {
            dismiss()
        }
        // The image is drawn at quarter opacity, so the content beneath the transparent window
        // shows through.
        binding.pic.alpha = 0.25f
        Glide.with(context).load(icon).into(binding.pic)
    }
}
