/*
 * Confirmation dialog with close, confirm and quit buttons plus an ad slot. Every button dismisses
 * the dialog. Confirm and quit first run the caller-supplied confirmAction or quitAction, and quit
 * goes through a listener that guards against double clicks. The ad is requested only after the
 * container has been laid out, so its measured width can be passed to the ad loader. In
 * onActivityCreated the window is centred, stretched to screen width and given a transparent
 * background.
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
import com.welsatec.push.R
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.ad.raw.NativeExpressAdWrapper
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.utils.PreventDoubleClickListener
import databinding.DialogDontGoBinding

class DontGoDialog : BaseDialog() {

    private val tag = "DontGoDialog"

    companion object {
        fun newInstance(): DontGoDialog {
            // The arguments are an empty Bundle, and nothing is read from them.
            val args = Bundle()
            val fragment = DontGoDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: DialogDontGoBinding

    /**
     * Set by the caller before the dialog is shown. If an action is null, its button only
     * dismisses the dialog.
     */
    var confirmAction: (() -> Unit)? = null
    var quitAction: (() -> Unit)? = null

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onConfirmClick(view: View) {
        confirmAction?.invoke()
        dismissAllowingStateLoss()
    }

    private fun showQuitAd() {
        // If either switch is off, the ad is skipped and the container stays empty.
        if (!isGeneralSwitchOn || !isAdVersionSwitchOn) {
            return
        }
        
        // Converts pixels to density-independent units. For example, a 1080 px wide container at
        // density 3.0 gives 360.
        val expectWidth =
            binding.adContainer.width / Resources.getSystem().displayMetrics.density

        "xk_quit_app_xxl_code".toAdConfig {
            // A null config, or one that toAdInfo cannot turn into ad info, leaves the slot empty
            // without error.
            if (it != null) {
                val adParam = it.toAdInfo()
                if (adParam != null) {
                    val nativeExpressAdWrapper = NativeExpressAdWrapper(hostContext, hostActivity)
                    nativeExpressAdWrapper.loadAd(adParam, expectWidth, 0f, binding.adContainer)
                }
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val window = dialog?.window ?: return

        val displayMetrics = Resources.getSystem().displayMetrics
        val attrs = window.attributes
        attrs.gravity = Gravity.CENTER
        // Full width, height fitted to content.
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window.attributes = attrs
        window.setWindowAnimations(R.style.splash_dialog_style)
        // setLayout forces the width to the full screen width in pixels and keeps the WRAP_CONTENT
        // height just assigned.
        window.setLayout(displayMetrics.widthPixels, window.attributes.height)

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogDontGoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener {
            onCloseClick(it)
        }
        binding.confirmButton.setOnClickListener {
            onConfirmClick(it)
        }
        binding.quitButton.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(view: View?) {
                quitAction?.invoke()
                dismissAllowingStateLoss()
            }
        })

        // Posted so it runs after layout. Called directly here, adContainer.width would still be
        // 0.
        binding.adContainer.post {
            showQuitAd()
        }
    }
}
