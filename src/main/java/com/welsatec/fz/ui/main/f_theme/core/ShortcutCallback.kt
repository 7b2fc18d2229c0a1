package com.welsatec.fz.ui.main.f_theme.core

import android.content.Context

/**
 * Hears one pin request of ShortcutController: onStatusChange says whether the launcher takes pin
 * requests at all, onActionClick comes right before the request goes out, and onDismiss after it,
 * with whether the launcher accepted it. index counts the requests of the controller from 0.
 */
abstract class ShortcutCallback {
    abstract fun onActionClick(context: Context, index: Int, executor: ShortcutExecutor)

    abstract fun onDismiss(success: Boolean, index: Int, executor: ShortcutExecutor)

    abstract fun onStatusChange(enabled: Boolean)
}
