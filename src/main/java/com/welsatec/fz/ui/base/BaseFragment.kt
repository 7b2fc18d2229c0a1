/*
 * Base Fragment offering toasts, a single progress dialog, Rx subscription cleanup and one-time
 * "active" analytics reports. Reports follow two paths: reportNormalActive handles the plain case
 * unless a special switch is on, while the three special triggers each check their own switch and
 * AppEnterConfig flag before calling reportSpecialOnce, which sends a request only while FzApp's
 * main-shown flag is false. Both paths set their guard flags before the request, so a failed
 * request is not retried; on success both send the same desktop-start events plus pending
 * permission and union-id reports.
 */
package com.welsatec.fz.ui.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.isPayClickSwitchOn
import com.welsatec.fz.ad.isWechatClickReportOn
import com.welsatec.fz.ad.isWechatDetailReportOn
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.ui.dialog.ProgressDialog
import com.shyz.bigdata.clientanaytics.lib.AnalyticsHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch

abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context
    lateinit var mActivity: Activity
    val hostContext: Context get() = mContext
    /**
     * Created in onViewCreated and kept across view recreations unless already disposed; null
     * before the first view, so earlier adds are dropped.
     */
    private var disposables: CompositeDisposable? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Per-instance guards so each success callback sends its events at most once for this fragment
     * even if it is called again.
     */
    private var normalReported = false
    private var specialReported = false
    fun addDisposable(disposable: Disposable) {
        disposables?.add(disposable)
    }

    fun showToast(content: String?) {
        // Launched in lifecycleScope, which runs on the main thread and is cancelled when the
        // fragment is destroyed; null content shows nothing.
        lifecycleScope.launch { content?.run { Toast.makeText(mContext, this, Toast.LENGTH_SHORT).show() } }
    }

    fun reportNormalActive() {
        // Runs only when immediate reporting is off and the detail entry has not been recorded
        // yet; the flag is set first, so later calls stop here even when the switch check below
        // returns.
        if (!AppEnterConfig.rightNowReport && !AppEnterConfig.isEnterDetail) {
            AppEnterConfig.isEnterDetail = true
            Log.d("active_log", "正常上报 wechatClickActiveReport: " + isWechatClickReportOn + " wechatDetailActiveReport: " + isWechatDetailReportOn + " payClickActiveReport: " + isPayClickSwitchOn)
            // With any special-node switch on, reporting is left to the special triggers and the
            // normal path sends nothing.
            if (isWechatClickReportOn || isWechatDetailReportOn || isPayClickSwitchOn) {
                return
            }
            FzApp.instance.initClientAnalytics(object : FzApp.ActiveCallback {
                override fun onSuccess() {
                    Log.d("active_log", "requestSucc: ")
                    if (!normalReported) {
                        normalReported = true
                        Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onDesktopIconStart补偿: ")
                        AnalyticsHelper.onDesktopIconStart(mContext)
                        AnalyticsHelper.onDesktopIconStartExtra(mContext)
                        // Permission results are replayed only when a deferred report was
                        // requested; success and failure are checked separately.
                        if (AppEnterConfig.needAfterReportPermission) {
                            if (AppEnterConfig.afterPermissionSucc) {
                                Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferPermission补偿上报: ")
                                AnalyticsHelper.onAfferPermission(mContext)
                            }
                            if (AppEnterConfig.afterPermissionFail) {
                                Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferPermissionNotGranted补偿上报: ")
                                AnalyticsHelper.onAfferPermissionNotGranted(mContext)
                            }
                        }
                        if (AppEnterConfig.needAfterReportUnionId) {
                            Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferGetUnionId补偿上报: ")
                            AnalyticsHelper.onAfferGetUnionId(mContext)
                        }
                    }
                }

                // Failure is ignored, and since isEnterDetail is already set, no retry happens.
                override fun onFail() {
                }
            })
        }
    }

    fun reportWechatClickActive() {
        Log.d("active_log", "特殊节点 wechatClickActiveReport: " + isWechatClickReportOn + " wechatDetailActiveReport: " + isWechatDetailReportOn + " payClickActiveReport: " + isPayClickSwitchOn)
        // Each trigger fires once per AppEnterConfig flag; for example, a second WeChat button tap
        // finds isClickWechatBtn true and does nothing.
        if (isWechatClickReportOn && !AppEnterConfig.isClickWechatBtn) {
            AppEnterConfig.isClickWechatBtn = true
            reportSpecialOnce()
        }
    }

    fun reportWechatDetailActive() {
        Log.d("active_log", "特殊节点 wechatClickActiveReport: " + isWechatClickReportOn + " wechatDetailActiveReport: " + isWechatDetailReportOn + " payClickActiveReport: " + isPayClickSwitchOn)
        if (isWechatDetailReportOn && !AppEnterConfig.isEnterWechatDetail) {
            AppEnterConfig.isEnterWechatDetail = true
            reportSpecialOnce()
        }
    }

    fun reportPayActive() {
        Log.d("active_log", "特殊节点 wechatClickActiveReport: " + isWechatClickReportOn + " wechatDetailActiveReport: " + isWechatDetailReportOn + " payClickActiveReport: " + isPayClickSwitchOn)
        if (isPayClickSwitchOn && !AppEnterConfig.isPayClick) {
            AppEnterConfig.isPayClick = true
            reportSpecialOnce()
        }
    }

    private fun reportSpecialOnce() {
        // Shared gate across all three triggers: the first one to reach here sets the main-shown
        // flag before the request, so a later trigger skips it.
        if (!FzApp.instance.isMainShown()) {
            FzApp.instance.setMainShown(true)
            FzApp.instance.initClientAnalytics(object : FzApp.ActiveCallback {
                override fun onSuccess() {
                    Log.d("active_log", "specialActiveRequestSucc: " + specialReported)
                    if (!specialReported) {
                        specialReported = true
                        Log.d("active_log", "特殊节点 onDesktopIconStart补偿: ")
                        AnalyticsHelper.onDesktopIconStart(mContext)
                        AnalyticsHelper.onDesktopIconStartExtra(mContext)
                        if (AppEnterConfig.needAfterReportPermission) {
                            if (AppEnterConfig.afterPermissionSucc) {
                                Log.d("active_log", "特殊节点 onAfferPermission补偿上报: ")
                                AnalyticsHelper.onAfferPermission(mContext)
                            }
                            if (AppEnterConfig.afterPermissionFail) {
                                Log.d("active_log", "特殊节点 onAfferPermissionNotGranted补偿上报: ")
                                AnalyticsHelper.onAfferPermissionNotGranted(mContext)
                            }
                        }
                        if (AppEnterConfig.needAfterReportUnionId) {
                            Log.d("active_log", "特殊节点 onAfferGetUnionId补偿上报: ")
                            AnalyticsHelper.onAfferGetUnionId(mContext)
                        }
                    }
                }

                override fun onFail() {
                }
            })
        }
    }

    fun showProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismissAllowingStateLoss()
            progressDialog = null
        }
        progressDialog = ProgressDialog()
        // Shown on the child fragment manager, so the dialog is tied to this fragment rather than
        // to the activity.
        progressDialog!!.show(childFragmentManager, "progress")
    }

    fun dismissProgress() {
        // The reference is kept after dismissal; the next showProgress dismisses it again before
        // replacing it.
        progressDialog?.dismissAllowingStateLoss()
    }

    fun showToastWithDuration(content: String?, duration: Int) {
        lifecycleScope.launch { content?.run { Toast.makeText(mContext, this, duration).show() } }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = context as Activity
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposables != null) {
            disposables!!.dispose()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A container disposed earlier is replaced, since anything added to a disposed
        // CompositeDisposable is disposed at once instead of kept.
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }
    }
}
