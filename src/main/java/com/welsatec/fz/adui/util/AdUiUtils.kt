/*
 * Supplies one shared DownloadConfirmListener that asks the user in an AlertDialog before a
 * download proceeds.
 */
package com.welsatec.fz.adui.util

import android.app.AlertDialog
import com.qq.e.comm.compliance.DownloadConfirmListener

/**
 * 广点通下载类广告：下载前先请用户确认
 */
object AdUiUtils {

    /**
     * Every exit answers: positive calls onConfirm, negative or a back-press cancel calls
     * onCancel, and a null callBack skips both.
     */
    val downloadConfirmListener = DownloadConfirmListener { activity, _, _, callBack ->
        AlertDialog.Builder(activity)
            .setMessage("确认下载该应用？")
            .setPositiveButton("下载") { _, _ -> callBack?.onConfirm() }
            .setNegativeButton("取消") { _, _ -> callBack?.onCancel() }
            .setOnCancelListener { callBack?.onCancel() }
            .show()
    }
}
