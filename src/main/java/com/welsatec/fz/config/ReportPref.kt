/*
 * Stores a set of reporting flags and one date string in a private SharedPreferences file, with
 * one key each. Every flag has a getter that returns false until it is set and a setter that
 * writes with apply. The flags come in two matching groups, Dt and Jt, each with desktop, detail,
 * lock and unlock entries, plus app, main and use-any-function flags. A value changes only when
 * its own setter is called.
 */
package com.welsatec.fz.config

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.welsatec.push.FzApp

/**
 * Only the SharedPreferences from FzApp.instance is held, opened lazily below, and no Context
 * field is kept.
 */
@SuppressLint("StaticFieldLeak")
object ReportPref {

    /**
     * sp文件名
     */
    private const val SP_NAME = "fz_cloudwp_report_sp"

    /**
     * These strings are the stored keys, so renaming one leaves values already saved under the old
     * key unread, and the getter then returns its default.
     */
    private val reportUseAnyFunc = "reportUseAnyFunc"

    private val reportApp = "reportApp"

    private val reportDate = "reportDate"

    private val reportDtDesktopFunc = "reportDtDesktopFunc"

    private val reportDtDetail = "reportDtDetail"

    private val reportDtLockFunc = "reportDtLockFunc"

    private val reportDtUnlockFunc = "reportDtUnlockFunc"

    private val reportJtDesktopFunc = "reportJtDesktopFunc"

    private val reportJtDetail = "reportJtDetail"

    private val reportJtLockFunc = "reportJtLockFunc"

    private val reportJtUnlockFunc = "reportJtUnlockFunc"

    private val reportMain = "reportMain"

    /**
     * The file opens on first read or write, so FzApp.instance must be set by then.
     * Kotlin's default lazy is synchronized, so concurrent first calls open it once.
     */
    private val spLazy by lazy {
        FzApp.instance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Every access goes through spLazy, so the first getter or setter call opens the file.
     */
    private val sp: SharedPreferences
        get() = spLazy

    /**
     * False by default, so a fresh install reads every flag as not yet reported.
     */
    fun isReportUseAnyFunc(): Boolean {
        return sp.getBoolean(reportUseAnyFunc, false)
    }

    fun isReportApp(): Boolean {
        return sp.getBoolean(reportApp, false)
    }

    fun getReportDate(): String {
        // The non-null default "" makes the !! hold whenever the key is missing; a value of
        // another type stored under this key would throw a ClassCastException.
        return sp.getString(reportDate, "")!!
    }

    fun isReportDtDesktopFunc(): Boolean {
        return sp.getBoolean(reportDtDesktopFunc, false)
    }

    fun isReportDtDetail(): Boolean {
        return sp.getBoolean(reportDtDetail, false)
    }

    fun isReportDtLockFunc(): Boolean {
        return sp.getBoolean(reportDtLockFunc, false)
    }

    fun isReportDtUnlockFunc(): Boolean {
        return sp.getBoolean(reportDtUnlockFunc, false)
    }

    fun isReportJtDesktopFunc(): Boolean {
        return sp.getBoolean(reportJtDesktopFunc, false)
    }

    fun isReportJtDetail(): Boolean {
        return sp.getBoolean(reportJtDetail, false)
    }

    fun isReportJtLockFunc(): Boolean {
        return sp.getBoolean(reportJtLockFunc, false)
    }

    fun isReportJtUnlockFunc(): Boolean {
        return sp.getBoolean(reportJtUnlockFunc, false)
    }

    fun isReportMain(): Boolean {
        return sp.getBoolean(reportMain, false)
    }

    fun setReportUseAnyFunc(open: Boolean) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        sp.edit().putBoolean(reportUseAnyFunc, open).apply()
    }

    fun setReportApp(open: Boolean) {
        sp.edit().putBoolean(reportApp, open).apply()
    }

    /**
     * The string is stored as given, with no format check.
     */
    fun setReportDate(value: String) {
        sp.edit().putString(reportDate, value).apply()
    }

    fun setReportDtDesktopFunc(open: Boolean) {
        sp.edit().putBoolean(reportDtDesktopFunc, open).apply()
    }

    fun setReportDtDetail(open: Boolean) {
        sp.edit().putBoolean(reportDtDetail, open).apply()
    }

    fun setReportDtLockFunc(open: Boolean) {
        sp.edit().putBoolean(reportDtLockFunc, open).apply()
    }

    fun setReportDtUnlockFunc(open: Boolean) {
        sp.edit().putBoolean(reportDtUnlockFunc, open).apply()
    }

    fun setReportJtDesktopFunc(open: Boolean) {
        sp.edit().putBoolean(reportJtDesktopFunc, open).apply()
    }

    fun setReportJtDetail(open: Boolean) {
        sp.edit().putBoolean(reportJtDetail, open).apply()
    }

    fun setReportJtLockFunc(open: Boolean) {
        sp.edit().putBoolean(reportJtLockFunc, open).apply()
    }

    fun setReportJtUnlockFunc(open: Boolean) {
        sp.edit().putBoolean(reportJtUnlockFunc, open).apply()
    }

    fun setReportMain(open: Boolean) {
        sp.edit().putBoolean(reportMain, open).apply()
    }
}
