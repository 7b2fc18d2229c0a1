/*
 * Shows a loading dialog whose window has its background replaced and its dim turned off, and lets
 * the caller react to a user cancel through onCancelled.
 */
package com.welsatec.fz.ui.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welsatec.push.R

class NetworkLoadingDialog : AbsDialog() {
    var onCancelled: (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null) {
            dialog?.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(0))
                // A dim amount of 0 leaves the screen behind the dialog undarkened.
                window.setDimAmount(0f)
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs only on a cancel such as back press; a programmatic dismiss does not go through
        // onCancel.
        onCancelled?.invoke()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_network_loading, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
