package com.welsatec.fz.ui.main.f_theme.core

import android.content.Context
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat

/**
 * Pins home-screen shortcuts through the launcher and reports each request to its callback.
 */
class ShortcutController private constructor() {

    private var context: Context? = null

    private var index = 0

    /** Keeps the application context for later requests. */
    fun setupContext(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Asks the launcher to pin shortcutInfo. When the launcher takes no pin requests, the callback
     * hears only onStatusChange(false).
     */
    fun pinShortcut(context: Context, shortcutInfo: ShortcutInfoCompat, callback: ShortcutCallback? = null) {
        val enabled = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
        callback?.onStatusChange(enabled)
        if (!enabled) {
            return
        }
        val current = index++
        val executor = ShortcutExecutor(context, shortcutInfo)
        callback?.onActionClick(context, current, executor)
        val success = executor.execute()
        callback?.onDismiss(success, current, executor)
    }

    companion object {
        private val shared by lazy { ShortcutController() }

        @JvmStatic
        fun getInstance(): ShortcutController = shared
    }
}
