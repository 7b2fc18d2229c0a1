/*
 * Reports whether an active network exists and is connected.
 */
package com.welsatec.fz.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络状态
 */
object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A null context, a missing service or no active network all give false.
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
