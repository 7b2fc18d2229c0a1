/*
 * Reads facts about this app and device from the application context held by AppContextHolder:
 * package name, install and update times, Wi-Fi state and whether Alipay is installed. It also
 * keeps a first-link timestamp stored in DeviceSp.
 */
package com.welsatec.fz.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import com.welsatec.fz.config.DeviceSp
import com.welsatec.push.AppContextHolder

/**
 * 应用包信息：安装、更新时间，首次连接时间，支付宝是否安装
 */
object PackageUtils {
    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"

    /**
     * A getter, so each use reads AppContextHolder anew.
     */
    private val context: Context
        get() = AppContextHolder.instance

    fun getAppPackageName(): String = context.packageName

    fun getPackageName(context: Context): String = context.packageName

    fun getInstallTime(): Long = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime

    fun getUpdateTime(): Long = context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime

    // 首次连接时间，第一次读取时记下
    fun getFirstLinkTime(): String {
        // Stored once as millisecond text on the first call; later calls return that same value.
        if (DeviceSp.firstLinkTime.isEmpty()) {
            DeviceSp.firstLinkTime = System.currentTimeMillis().toString()
        }
        return DeviceSp.firstLinkTime
    }

    // 是否连着wifi："1" 是，"0" 否
    @Suppress("DEPRECATION")
    fun getWifi(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return if (manager?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI) "1" else "0"
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which is turned into
     * false.
     */
    fun isAlipayInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(ALIPAY_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
