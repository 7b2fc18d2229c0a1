/*
 * Puts plain text on the system clipboard, doing nothing when no ClipboardManager can be obtained.
 */
package com.welsatec.fz.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * 剪贴板工具
 */
object ClipboardUtils {

    // 复制文本到系统剪贴板；context 为空时不做任何事
    fun copyText(text: String?, context: Context?) {
        val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // A null text is copied as empty.
        manager.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }
}
