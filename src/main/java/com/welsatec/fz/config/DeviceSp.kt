/*
 * Caches device identifiers (OAID, Android ID, IMEI), each with a read count and a last-read time
 * in milliseconds, plus a first link time, all in one private SharedPreferences file. Getters fall
 * back to "", 0 or 0L when a key is absent; setters write through apply(). The counters and
 * timestamps change only when the caller assigns them.
 */
package com.welsatec.fz.config

import android.content.Context
import com.welsatec.push.AppContextHolder

object DeviceSp {
    const val spName = "device_sp"
    const val sizeLimit = 7000

    /**
     * Built lazily, so AppContextHolder.instance must be set before the first access.
     */
    private val sp by lazy {
        // The file opened is named device_privacy.
        AppContextHolder.instance.getSharedPreferences("device_privacy", Context.MODE_PRIVATE)
    }

    /** OAID */
    var oaid: String
        get() = sp.getString("key_oaid", "")!!
        set(value) = sp.edit().putString("key_oaid", value).apply()

    /** Oaid 读取次数 */
    var oaidTimes: Int
        get() = sp.getInt("oaidTimes", 0)
        set(value) = sp.edit().putInt("oaidTimes", value).apply()

    /** 上次读取时间 */
    var oaidLastMills: Long
        get() = sp.getLong("oaidLastMills", 0L)
        set(value) = sp.edit().putLong("oaidLastMills", value).apply()

    /** ANDROID ID */
    var androidId: String
        get() = sp.getString("androidId", "")!!
        set(value) = sp.edit().putString("androidId", value).apply()

    /** AndroidId 读取次数 */
    var androidIdTimes: Int
        get() = sp.getInt("androidIdTimes", 0)
        set(value) = sp.edit().putInt("androidIdTimes", value).apply()

    /** 上次时间 */
    var androidIdLastMills: Long
        get() = sp.getLong("androidIdLastMills", 0L)
        set(value) = sp.edit().putLong("androidIdLastMills", value).apply()

    /** IMEI */
    var imei: String
        get() = sp.getString("imei", "")!!
        set(value) = sp.edit().putString("imei", value).apply()

    /** IMEI 的读取次数 */
    var imeiTimes: Int
        get() = sp.getInt("imeiTimes", 0)
        set(value) = sp.edit().putInt("imeiTimes", value).apply()

    /** 上次时间 */
    var imeiLastMills: Long
        get() = sp.getLong("imeiLastMills", 0L)
        set(value) = sp.edit().putLong("imeiLastMills", value).apply()

    /** 首次连接时间 */
    var firstLinkTime: String
        get() = sp.getString("first_link_time", "")!!
        set(value) = sp.edit().putString("first_link_time", value).apply()
}
