/*
 * Keeps app-entry state in one private SharedPreferences file, with each property reading its own
 * key under a fixed default. Every setter writes through apply(), so the new value is readable at
 * once while the disk write happens later. The file is opened lazily on first property access
 * through FzApp.instance, which must exist by then. Each key string equals its property name.
 */
package com.welsatec.fz.config

import android.annotation.SuppressLint
import android.content.Context
import com.welsatec.push.FzApp

/**
 * The lint suppression covers this singleton holding a value obtained from an application Context.
 */
@SuppressLint("StaticFieldLeak")
object AppEnterConfig {

    private const val prefName = "fz_cloudwp_app_enter"

    /**
     * Kotlin's default lazy is synchronized, so concurrent first accesses open the file once.
     */
    private val sp by lazy {
        FzApp.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    /** 是否同意了隐私协议 */
    var isAgreePrivacy: Boolean
        get() {
            return sp.getBoolean("isAgreePrivacy", false)
        }
        set(value) {
            sp.edit().putBoolean("isAgreePrivacy", value).apply()
        }

    /** Home 弹窗日期 */
    var homePopDate: Long
        get() {
            // 0 means no date has been stored yet.
            return sp.getLong("homePopDate", 0L)
        }
        set(value) {
            sp.edit().putLong("homePopDate", value).apply()
        }

    /** Home 弹窗次数 */
    var homePopTimes: Int
        get() {
            // Starts at 0 and only changes through this setter.
            return sp.getInt("homePopTimes", 0)
        }
        set(value) {
            sp.edit().putInt("homePopTimes", value).apply()
        }

    /**
     * A counter separate from homePopTimes, kept under its own key.
     */
    var homePopTimes5: Int
        get() {
            return sp.getInt("homePopTimes5", 0)
        }
        set(value) {
            sp.edit().putInt("homePopTimes5", value).apply()
        }

    /** 是否点击过微信按钮 */
    var isClickWechatBtn: Boolean
        get() {
            return sp.getBoolean("isClickWechatBtn", false)
        }
        set(value) {
            sp.edit().putBoolean("isClickWechatBtn", value).apply()
        }

    /** 是否进入过详情页 */
    var isEnterDetail: Boolean
        get() {
            return sp.getBoolean("isEnterDetail", false)
        }
        set(value) {
            sp.edit().putBoolean("isEnterDetail", value).apply()
        }

    /** 是否进入过微信详情页 */
    var isEnterWechatDetail: Boolean
        get() {
            return sp.getBoolean("isEnterWechatDetail", false)
        }
        set(value) {
            sp.edit().putBoolean("isEnterWechatDetail", value).apply()
        }

    /** 是否展示新手引导的横幅 banner */
    var showNewGuideBanner: Boolean
        get() {
            // Defaults to true, so the banner shows until something stores false.
            return sp.getBoolean("showNewGuideBanner", true)
        }
        set(value) {
            sp.edit().putBoolean("showNewGuideBanner", value).apply()
        }

    /** 是否展示权限提示的 banner */
    var showUserPermissionNotice: Boolean
        get() {
            // Also defaults to true, unlike the other flags in this object, which default to
            // false.
            return sp.getBoolean("showUserPermissionNotice", true)
        }
        set(value) {
            sp.edit().putBoolean("showUserPermissionNotice", value).apply()
        }

    /** 本地保存的随机数, 未设置时为 -1 */
    var activeRandomNumFloat: Float
        get() {
            // Float key; a stored value of -1 cannot be told apart from the unset state.
            return sp.getFloat("activeRandomNumFloat", -1f)
        }
        set(value) {
            sp.edit().putFloat("activeRandomNumFloat", value).apply()
        }

    /** 权限申请成功后的标记 */
    var afterPermissionSucc: Boolean
        get() {
            return sp.getBoolean("afterPermissionSucc", false)
        }
        set(value) {
            sp.edit().putBoolean("afterPermissionSucc", value).apply()
        }

    /** 权限申请失败后的标记 */
    var afterPermissionFail: Boolean
        get() {
            // Independent of afterPermissionSucc; both can be true at once, since nothing here
            // clears one when the other is set.
            return sp.getBoolean("afterPermissionFail", false)
        }
        set(value) {
            sp.edit().putBoolean("afterPermissionFail", value).apply()
        }

    /** 是否已经申请过权限 */
    var alreadyRequestPermission: Boolean
        get() {
            return sp.getBoolean("alreadyRequestPermission", false)
        }
        set(value) {
            sp.edit().putBoolean("alreadyRequestPermission", value).apply()
        }

    /** 是否需要补充上报 union id */
    var needAfterReportUnionId: Boolean
        get() {
            // Defaults to false, so no catch-up report is pending until something sets it.
            return sp.getBoolean("needAfterReportUnionId", false)
        }
        set(value) {
            sp.edit().putBoolean("needAfterReportUnionId", value).apply()
        }

    /** 是否需要补充上报权限结果 */
    var needAfterReportPermission: Boolean
        get() {
            return sp.getBoolean("needAfterReportPermission", false)
        }
        set(value) {
            sp.edit().putBoolean("needAfterReportPermission", value).apply()
        }

    /** 是否点击过支付 */
    var isPayClick: Boolean
        get() {
            // Stored only in this file; not synced with FzPref's payment state.
            return sp.getBoolean("isPayClick", false)
        }
        set(value) {
            sp.edit().putBoolean("isPayClick", value).apply()
        }

    /**
     * Defaults to false like the other flags.
     */
    var rightNowReport: Boolean
        get() {
            return sp.getBoolean("rightNowReport", false)
        }
        set(value) {
            sp.edit().putBoolean("rightNowReport", value).apply()
        }
}
