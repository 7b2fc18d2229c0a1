/*
 * Checks device-specific permission states and opens the matching system settings screens.
 * Manufacturers are matched case-insensitively against Build.MANUFACTURER. hasOverlayPermission
 * picks a vendor check: a vivo content-provider query, a reflected AppOpsManager call on Xiaomi,
 * or the standard overlay check on OPPO. The battery-optimization and settings helpers launch
 * activities for result, so the caller receives the outcome in onActivityResult under the given
 * request code.
 */
package com.welsatec.fz.utils

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings

object PermissionChecker {
    private fun isManufacturer(manufacturer: String): Boolean {
        return manufacturer.equals(Build.MANUFACTURER, true)
    }

    fun isOppo(): Boolean {
        return isManufacturer("oppo")
    }

    fun isVivo(): Boolean {
        return isManufacturer("vivo")
    }

    fun isXiaomi(): Boolean {
        return isManufacturer("xiaomi")
    }

    private fun getVivoBackgroundState(context: Context): Int {
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
        // A failed query, a missing row or any exception leaves this default, so vivo devices
        // count as not allowed unless the provider returns 0.
        var state = 1 //拒绝
        val selection = "pkgname = ?"
        val selectionArgs = arrayOf<String?>(context.packageName)
        try {
            // use closes the cursor even when reading throws; a null cursor from an absent
            // provider skips the read.
            context.contentResolver.query(uri, null, selection, selectionArgs, null).use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex("currentstate")
                    state = cursor.getInt(index)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return state
    }

    private fun isVivoBackgroundAllowed(context: Context): Boolean {
        return getVivoBackgroundState(context) == 0
    }

    private fun isXiaomiBackgroundAllowed(context: Context): Boolean {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        try {
            val op = 10021
            // checkOpNoThrow is looked up by reflection; if the method is missing or the call
            // fails, the catch falls through to false.
            val method = ops.javaClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            val result = method.invoke(ops, op, Process.myUid(), context.packageName) as Int
            return result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun hasOverlayPermission(context: Context): Boolean {
        // Xiaomi and vivo report the background-start state, not the overlay setting; OPPO before
        // M and every other manufacturer are assumed allowed.
        return if (isXiaomi()) {
            isXiaomiBackgroundAllowed(context)
        } else if (isVivo()) {
            isVivoBackgroundAllowed(context)
        } else if (isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else {
            true
        }
    }

    fun isBatteryOptimizationIgnored(activity: Activity): Boolean {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            powerManager.isIgnoringBatteryOptimizations(activity.packageName)
        } else {
            true
        }
    }

    fun requestIgnoreBatteryOptimization(activity: Activity, requestCode: Int) {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The system dialog opens only when the app is not yet exempt, so no activity result
        // arrives if it already is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !powerManager.isIgnoringBatteryOptimizations(activity.packageName)
        ) {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:${activity.packageName}")
            activity.startActivityForResult(intent, requestCode)
        }
    }

    fun openAppSettings(activity: Activity, requestCode: Int) {
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            // Falls back to the general settings screen when the app-details screen cannot be
            // launched; this second call has no catch of its own.
            activity.startActivityForResult(Intent(Settings.ACTION_SETTINGS), requestCode)
        }
    }
}
