/*
 * Inflates dialog_input_contact and wires its confirm and cancel views once the view exists.
 */
package com.welsatec.fz.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseDialog

/**
 * Asks for the uploader's contact (QQ, WeChat or phone). Confirm hands the trimmed text to
 * [onConfirm] and closes; cancel only closes.
 */
class InputContactDialog : BaseDialog() {

    /**
     * Set by the host after it creates the dialog. The callback lives only in this instance, not
     * in the arguments, so a recreated dialog has null here, and confirm then only closes it.
     */
    var onConfirm: ((String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_input_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val etContact = view.findViewById<EditText>(R.id.et_contact)
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Text of only spaces arrives as an empty string, and it is still handed on.
            onConfirm?.invoke(etContact.text.toString().trim())
            // Unlike dismiss, dismissAllowingStateLoss does not throw when the host has already
            // saved its state.
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
