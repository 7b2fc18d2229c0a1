/*
 * Shows a full-screen guide overlay that closes on any tap and reports closing through onDismiss.
 * Both exit paths call onDismiss after the parent's own handling: an explicit
 * dismissAllowingStateLoss and a system cancel such as back press. The window is styled in
 * onActivityCreated, once the dialog exists. The layout is inflated in onCreateView and the tap
 * listener is attached in onViewCreated.
 */
package com.welsatec.fz.ui.dialog

import android.content.DialogInterface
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

class GuideOverlayDialog : BaseDialog() {
    /**
     * Set by the caller before showing; while it is null, nobody is told when the overlay closes.
     */
    var onDismiss: (() -> Unit)? = null

    /**
     * Bound as the root view's click listener; the clicked view is ignored, so a tap anywhere
     * closes the overlay.
     */
    private fun dismissOnClick(view: View) {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        onDismiss?.invoke()
    }

    /**
     * Cancel paths such as back press or an outside touch reach here, so onDismiss fires for them
     * too.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismiss?.invoke()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null) {
            dialog?.window?.let { window ->
                window.decorView.setPadding(0, 0, 0, 0)
                val displayMetrics = Resources.getSystem().displayMetrics
                val params = window.attributes
                params?.apply {
                    gravity = Gravity.CENTER
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }.also {
                    window.attributes = it
                }
                window.setWindowAnimations(R.style.splash_dialog_style)
                // Width is forced to the full physical screen width from the system metrics;
                // height reuses the MATCH_PARENT just stored in the attributes.
                window.setLayout(displayMetrics.widthPixels, window.attributes.height)
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#4C000000")))
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // The system dim is cleared, so only the background drawable set above shades the
                // content behind.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        isCancelable = true

        val view = inflater.inflate(R.layout.dialog_guide, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener(this::dismissOnClick)
    }
}
