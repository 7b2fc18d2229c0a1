/*
 * Persists six on/off status flags in a SharedPreferences file of its own, separate from the
 * FzPref file, so the two sets of keys cannot collide. Each flag has a writer that saves with
 * apply() and a reader that returns false until the writer has stored a value.
 */
package com.welsatec.fz.config

import android.content.Context
import android.content.SharedPreferences
import com.welsatec.push.FzApp

object PermissionPref {

    private const val permissionSpName = "fz_cloudwp_permission_sp"
    /**
     * Opened once, on first use, which defers reading FzApp.instance until then.
     */
    private val spLazy by lazy { FzApp.instance.getSharedPreferences(permissionSpName, Context.MODE_PRIVATE) }
    private val sp: SharedPreferences get() = spLazy

    fun setAccessibilityStatus(state: Boolean) {
        sp.edit().putBoolean("accessibilityStatus", state).apply()
    }

    fun isAccessibilityStatus(): Boolean {
        // Like every flag in this object, it reads false on a fresh install.
        return sp.getBoolean("accessibilityStatus", false)
    }

    fun setLockStatus(state: Boolean) {
        sp.edit().putBoolean("lockStatus", state).apply()
    }

    fun isLockStatus(): Boolean {
        return sp.getBoolean("lockStatus", false)
    }

    fun setFloatingStatus(state: Boolean) {
        sp.edit().putBoolean("floatingStatus", state).apply()
    }

    fun isFloatingStatus(): Boolean {
        return sp.getBoolean("floatingStatus", false)
    }

    fun setAliveStatus(state: Boolean) {
        sp.edit().putBoolean("aliveStatus", state).apply()
    }

    fun isAliveStatus(): Boolean {
        return sp.getBoolean("aliveStatus", false)
    }

    fun setPowerStatus(state: Boolean) {
        sp.edit().putBoolean("powerStatus", state).apply()
    }

    fun isPowerStatus(): Boolean {
        return sp.getBoolean("powerStatus", false)
    }

    fun setBackgroundStatus(state: Boolean) {
        sp.edit().putBoolean("backgroundStatus", state).apply()
    }

    fun isBackgroundStatus(): Boolean {
        return sp.getBoolean("backgroundStatus", false)
    }
}
