/*
 * Shows a centered, full-width tip dialog with confirm and cancel actions. Each action runs its
 * optional callback and then dismisses the dialog. The window is sized and styled once the dialog
 * exists; the layout is inflated through view binding and its clicks are wired in onViewCreated.
 */
package com.welsatec.fz.ui.dialog

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.ui.base.setDebouncedClickListener
import databinding.WallpaperTipBinding

class WallpaperTipDialog: BaseDialog()  {
    private lateinit var binding: WallpaperTipBinding
    var onConfirm: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    companion object {
        fun newInstance(): WallpaperTipDialog {
            // Attaches an empty Bundle; the dialog reads no arguments.
            return WallpaperTipDialog().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun onActivityCreated(arguments: Bundle?) {
        super.onActivityCreated(arguments)
        val window: Window? = dialog?.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            // These metrics describe the whole device display, not the activity window.
            val metrics = Resources.getSystem()
                .displayMetrics
            val params: WindowManager.LayoutParams = window.attributes
            params.gravity = Gravity.CENTER // 设置对话框居中
            params.width = ViewGroup.LayoutParams.MATCH_PARENT // 宽度占满屏幕
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT // 高度自适应内容
            // Writing the attributes back applies the gravity and size. setLayout afterwards
            // replaces the MATCH_PARENT width with the display width in pixels.
            window.attributes = params
            window.setWindowAnimations(R.style.splash_dialog_style)
            window.setLayout(metrics.widthPixels, window.attributes.height)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requested here because the dialog already exists but has no content yet; window features
        // must be requested before content is added.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = WallpaperTipBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvConfirm.setDebouncedClickListener {
            // The callback runs before dismissal. dismissAllowingStateLoss dismisses without
            // throwing even after the host's state has been saved.
            onConfirm?.invoke()
            dismissAllowingStateLoss()
        }
        binding.tvCancel.setDebouncedClickListener {
            onCancel?.invoke()
            dismissAllowingStateLoss()
        }

    }
}
