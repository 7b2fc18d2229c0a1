/*
 * Level-named wrappers around android.util.Log that pass the tag and message on only when a guard
 * comparing two fixed strings, ignoring case, holds; the two literals differ, so as written every
 * call returns without logging.
 */
package com.welsatec.fz.ui.main.f_face

import android.util.Log

object DevLogger {
    fun logDebug(tag: String?, msg: String) {
        if ("proFeed".equals("dev", true)) {
            Log.d(tag, msg)
        }
    }

    fun logError(tag: String?, msg: String) {
        if ("proFeed".equals("dev", true)) {
            Log.e(tag, msg)
        }
    }

    fun logInfo(tag: String?, msg: String) {
        if ("proFeed".equals("dev", true)) {
            Log.i(tag, msg)
        }
    }

    fun logVerbose(tag: String?, msg: String) {
        if ("proFeed".equals("dev", true)) {
            Log.v(tag, msg)
        }
    }


    fun logWarn(tag: String?, msg: String) {
        if ("proFeed".equals("dev", true)) {
            Log.w(tag, msg)
        }
    }
}
