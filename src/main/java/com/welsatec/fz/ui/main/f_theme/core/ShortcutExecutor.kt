package com.welsatec.fz.ui.main.f_theme.core

import android.content.Context
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat

/**
 * One pin request: execute asks the launcher to pin the shortcut and answers whether the request
 * was accepted.
 */
class ShortcutExecutor(val context: Context, val shortcutInfo: ShortcutInfoCompat) {
    fun execute(): Boolean {
        return ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null)
    }
}
