/*
 * Sends at most one unionId report and at most one permission report per ActiveReporter instance
 * through AnalyticsHelper, and only when a switch and its matching AppEnterConfig user action are
 * both set. Each method tests three gates in a fixed order: WeChat button click, WeChat detail
 * entry, then pay click. When no gate fires, the outcome is left in AppEnterConfig pending flags
 * so it can be reported later. The two one-shot flags live in the instance, so a new instance can
 * report again.
 */
package com.welsatec.fz.utils

import android.content.Context
import android.util.Log
import com.welsatec.fz.ad.isPayClickSwitchOn
import com.welsatec.fz.ad.isWechatClickReportOn
import com.welsatec.fz.ad.isWechatDetailReportOn
import com.welsatec.fz.config.AppEnterConfig
import com.shyz.bigdata.clientanaytics.lib.AnalyticsHelper

class ActiveReporter {
    /**
     * Set once the unionId request event has been sent and never reset, so later calls on this
     * instance only update the pending flag.
     */
    private var unionIdReported = false
    /**
     * The same one-shot guard, for the permission report.
     */
    private var permissionReported = false

    /**
     * The three blocks each overwrite needAfterReportUnionId, so only the last one decides its
     * value, which always ends equal to !unionIdReported. Example: the click switch is on, the
     * WeChat button was clicked and unionIdStatus is true. The first block sends the request and
     * grant events, the second block's else branch sets the flag to true, and the third block
     * resets it to false.
     */
    fun reportUnionId(context: Context, unionIdStatus: Boolean, eventType: String? = "") {
        Log.d("active_log", "isUnionIdReport: $unionIdReported")
        // 点击微信按钮开关
        if (isWechatClickReportOn && AppEnterConfig.isClickWechatBtn
            && !unionIdReported
        ) {
            Log.d("active_log", "$eventType 特殊节点 获取unionId触发上报: ")
            unionIdReported = true
            AnalyticsHelper.onUnionIdRequest(context)
            // The request event is sent whether or not the id was obtained; the grant event
            // follows only a true status.
            if (unionIdStatus)
                AnalyticsHelper.onUnionIdGranted(context)
            AppEnterConfig.needAfterReportUnionId = false
        } else {
            Log.d("active_log", "$eventType 特殊节点 " + "将unionId获取记录保存下来，等后续触发节点再上报: ")
            AppEnterConfig.needAfterReportUnionId = true
        }
        // If the first block has just reported, this check fails, and its else branch sets the
        // pending flag to true anyway; the pay-click block below then settles the value.
        if (isWechatDetailReportOn && AppEnterConfig.isEnterWechatDetail
            && !unionIdReported) {
            Log.d("active_log", "$eventType 特殊节点 获取unionId触发上报: ")
            unionIdReported = true
            AnalyticsHelper.onUnionIdRequest(context)
            if (unionIdStatus)
                AnalyticsHelper.onUnionIdGranted(context)
            AppEnterConfig.needAfterReportUnionId = false
        } else {
            Log.d("active_log", "$eventType 特殊节点 " + "将unionId获取记录保存下来，等后续触发节点再上报: ")
            AppEnterConfig.needAfterReportUnionId = true
        }
        // With the pay-click switch off, the result is marked as pending unless already reported.
        if (isPayClickSwitchOn) {
            if (AppEnterConfig.isPayClick && !unionIdReported) {
                Log.d("active_log", "$eventType 特殊节点 获取unionId触发上报: ")
                unionIdReported = true
                AnalyticsHelper.onUnionIdRequest(context)
                if (unionIdStatus)
                    AnalyticsHelper.onUnionIdGranted(context)
                AppEnterConfig.needAfterReportUnionId = false
            } else {
                Log.d("active_log", "$eventType 特殊节点 " + "将unionId获取记录保存下来，等后续触发节点再上报: ")
                AppEnterConfig.needAfterReportUnionId = !unionIdReported
            }
        } else {
            Log.d("active_log", "$eventType 特殊节点 " + "将unionId获取记录保存下来，等后续触发节点再上报: ")
            AppEnterConfig.needAfterReportUnionId = !unionIdReported
        }

    }

    // 权限
    fun reportPermission(context: Context, permissionStatus: Boolean, eventType: String? = "") {
        // Uses the same three gates in the same order as reportUnionId. A report sends exactly one
        // of onPermissionGranted or onPermissionDenied, chosen by permissionStatus. Every branch
        // sets afterPermissionSucc or afterPermissionFail to true to match the status. This method
        // never sets either back to false, so once set they stay set across calls.
        if (isWechatClickReportOn && AppEnterConfig.isClickWechatBtn && !permissionReported) {
            permissionReported = true
            if (permissionStatus) {
                Log.d("adjust_log", "$eventType 特殊节点 onAfferPermission")
                AnalyticsHelper.onPermissionGranted(context)
                AppEnterConfig.needAfterReportPermission = false
                AppEnterConfig.afterPermissionSucc = true
            } else {
                Log.d("adjust_log", "$eventType 特殊节点 onAfferPermissionNotGranted")
                AnalyticsHelper.onPermissionDenied(context)
                AppEnterConfig.needAfterReportPermission = false
                AppEnterConfig.afterPermissionFail = true
            }
        } else {
            Log.d("active_log", "$eventType 特殊节点 " + "将permission获取记录保存下来，等后续触发节点再上报: ")
            if (permissionStatus) {
                AppEnterConfig.needAfterReportPermission = true
                AppEnterConfig.afterPermissionSucc = true
            } else {
                AppEnterConfig.needAfterReportPermission = true
                AppEnterConfig.afterPermissionFail = true
            }

        }
        if (isWechatDetailReportOn && AppEnterConfig.isEnterWechatDetail && !permissionReported) {
            permissionReported = true
            if (permissionStatus) {
                Log.d("adjust_log", "$eventType 特殊节点 onAfferPermission")
                AnalyticsHelper.onPermissionGranted(context)
                AppEnterConfig.needAfterReportPermission = false
                AppEnterConfig.afterPermissionSucc = true
            } else {
                Log.d("adjust_log", "$eventType 特殊节点 onAfferPermissionNotGranted")
                AnalyticsHelper.onPermissionDenied(context)
                AppEnterConfig.needAfterReportPermission = false
                AppEnterConfig.afterPermissionFail = true
            }
        } else {
            // As in the first block, this marks the result as pending even when the first block
            // has just reported; the pay-click block below settles the final value.
            Log.d("active_log", "$eventType 特殊节点 " + "将permission获取记录保存下来，等后续触发节点再上报: ")
            if (permissionStatus) {
                AppEnterConfig.needAfterReportPermission = true
                AppEnterConfig.afterPermissionSucc = true
            } else {
                AppEnterConfig.needAfterReportPermission = true
                AppEnterConfig.afterPermissionFail = true
            }
        }
        if (isPayClickSwitchOn) {
            if (AppEnterConfig.isPayClick && !permissionReported) {
                permissionReported = true
                if (permissionStatus) {
                    Log.d("adjust_log", "$eventType 特殊节点 onAfferPermission")
                    AnalyticsHelper.onPermissionGranted(context)
                    AppEnterConfig.needAfterReportPermission = false
                    AppEnterConfig.afterPermissionSucc = true
                } else {
                    Log.d("adjust_log", "$eventType 特殊节点 onAfferPermissionNotGranted")
                    AnalyticsHelper.onPermissionDenied(context)
                    AppEnterConfig.needAfterReportPermission = false
                    AppEnterConfig.afterPermissionFail = true
                }
            } else {
                Log.d("active_log", "$eventType 特殊节点 " + "将permission获取记录保存下来，等后续触发节点再上报: ")
                if (permissionStatus) {
                    // This is true unless an earlier gate, in this call or an earlier one, already
                    // reported, so needAfterReportPermission ends equal to !permissionReported
                    // once the method returns.
                    AppEnterConfig.needAfterReportPermission = !permissionReported
                    AppEnterConfig.afterPermissionSucc = true
                } else {
                    AppEnterConfig.needAfterReportPermission = !permissionReported
                    AppEnterConfig.afterPermissionFail = true
                }
            }
        } else {
            Log.d("active_log", "$eventType 特殊节点 " + "将permission获取记录保存下来，等后续触发节点再上报: ")
            if (permissionStatus) {
                AppEnterConfig.needAfterReportPermission = !permissionReported
                AppEnterConfig.afterPermissionSucc = true
            } else {
                AppEnterConfig.needAfterReportPermission = !permissionReported
                AppEnterConfig.afterPermissionFail = true
            }
        }
    }
}
