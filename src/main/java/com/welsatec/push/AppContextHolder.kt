package com.welsatec.push

import android.content.Context
import android.content.pm.PackageManager

/**
 * Holds an app-wide Context that init must set before instance is read, since lateinit throws
 * otherwise. It also checks whether a package is installed through getPackageInfo and starts a
 * package's launcher activity.
 */
object AppContextHolder {
    lateinit var instance: Context

    fun init(context: Context) {
        this.instance = context
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Opens the app's launcher screen; an app without one is left alone. */
    fun launchApp(context: Context, packageName: String) {
        context.packageManager.getLaunchIntentForPackage(packageName)?.let { context.startActivity(it) }
    }
}
