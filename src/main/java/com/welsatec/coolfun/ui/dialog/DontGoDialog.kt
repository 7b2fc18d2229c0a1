/*
 * Full-width centered dialog whose close, confirm and cancel buttons each dismiss it, with confirm
 * and cancel first invoking their optional callbacks. After the ad container is laid out, its
 * width is converted to dp and an ad is requested and handed to AdHelper, but only when ads are
 * switched on and available.
 */
package com.welsatec.coolfun.ui.dialog

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isAdAvailable
import com.welsatec.coolfun.ad.isAdOn
import com.welsatec.coolfun.ad.requestAd
import com.welsatec.coolfun.ad.toAdHolder
import listener.SafeClickListener
import base.DiscountDialogFragment
import ads.AdHelper
import databinding.DialogDontGoBinding

class DontGoDialog : DiscountDialogFragment() {

    private val tag = "DontGoDialog"

    private lateinit var binding: DialogDontGoBinding

    var confirmCallback: (() -> Unit)? = null
    var cancelCallback: (() -> Unit)? = null

    companion object {
        /**
         * Attaches an empty arguments bundle; no parameters are passed through it.
         */
        fun newInstance(): DontGoDialog {
            val args = Bundle()
            val instance = DontGoDialog()
            instance.arguments = args
            return instance
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The MATCH_PARENT width set here is then overridden by setLayout with the system
        // display's pixel width, while height stays WRAP_CONTENT; a null window skips all of this.
        dialog?.window?.let { window ->
            val displayMetrics = Resources.getSystem().displayMetrics
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.CENTER
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
            window.setWindowAnimations(R.style.splash_dialog_style)
            window.setLayout(displayMetrics.widthPixels, window.attributes.height)
            window.setBackgroundDrawable(ColorDrawable(0))
        }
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
        // Close dismisses without calling either callback.
        binding.closeButton.setOnClickListener {
            dismissAllowingStateLoss()
        }
        binding.confirmButton.setOnClickListener {
            // Callbacks run before dismissal, while the dialog is still added.
            confirmCallback?.invoke()
            dismissAllowingStateLoss()
        }
        // Unlike the other two buttons, cancel is routed through SafeClickListener's
        // onPreventDoubleClick.
        binding.cancelButton.setOnClickListener(object : SafeClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                cancelCallback?.invoke()
                dismissAllowingStateLoss()
            }
        })
        // Load the ad once the container has been laid out and its width is known
        binding.adContainer.post {
            // If either check fails, the container is left empty.
            if (isAdOn() && isAdAvailable()) {
                val width = this@DontGoDialog.binding.adContainer.width
                // Converts pixels to dp: a 1080 px container at density 3.0 gives 360.
                val screenWidth = width / Resources.getSystem().displayMetrics.density
                "xk_quit_app_xxl_code".requestAd {
                    // A null response or a null result from toAdHolder leaves the slot empty.
                    it?.let { ac ->
                        ac.toAdHolder()?.let {
                            AdHelper(hostActivity, hostLifecycle).show(
                                it,
                                screenWidth,
                                0f,
                                this@DontGoDialog.binding.adContainer
                            )
                        }
                    }
                }
            }
        }
    }

}
