package com.welsatec.fz.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks again for a permission the user refused before. The message says why it is needed;
 * "重试" runs onRetry, "取消" only closes the dialog.
 */
class PermissionRetryDialog : DialogFragment() {
    var onRetry: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(arguments?.getString(KEY_MESSAGE))
            .setPositiveButton("重试") { _, _ -> onRetry?.invoke() }
            .setNegativeButton("取消", null)
            .create()
    }

    companion object {
        private const val KEY_MESSAGE = "message"

        fun newInstance(message: String): PermissionRetryDialog {
            val dialog = PermissionRetryDialog()
            dialog.arguments = Bundle().apply { putString(KEY_MESSAGE, message) }
            return dialog
        }
    }
}
