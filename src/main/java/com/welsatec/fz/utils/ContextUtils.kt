/*
 * Checks whether an Activity, or an Activity wrapped inside any Context, can still be used.
 */
package com.welsatec.fz.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * 页面是否还可用（未结束、未销毁）
 */
object ContextUtils {

    fun isActivityValid(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    fun isContextValid(context: Context?): Boolean {
        var ctx = context
        // Unwraps ContextWrappers until an Activity is found, whose state then decides; a chain
        // with no Activity counts as valid if it is non-null.
        while (ctx is ContextWrapper) {
            if (ctx is Activity) return isActivityValid(ctx)
            ctx = ctx.baseContext
        }
        return ctx != null
    }
}
