/*
 * Runs the launch screen. When AppEnterConfig asks for a permission notice, startup work waits for
 * that dialog, and cancelling it closes the app; otherwise the work starts at once. Control then
 * goes fetchSwitchConfig, then checkPermissions, then continueStartup. From there one branch shows
 * the splash ad or waits, then opens MainActivity, while a second chain resolves a union id, guest
 * login, user info and common configs. A backend probability in requestBaseConfig decides whether
 * the active report is sent now, and ReportPref's daily flags are cleared whenever the date
 * changes. Per-instance boolean fields keep requests and reports from repeating within one
 * activity, and every Rx subscription goes to addRequest.
 */
package com.welsatec.coolfun.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.ad.isPayClickReportOn
import com.welsatec.coolfun.ad.isSplashAdEnabled
import com.welsatec.coolfun.ad.isWechatClickReportOn
import com.welsatec.coolfun.ad.isWechatDetailReportOn
import com.welsatec.coolfun.ad.fetchSwitches
import com.welsatec.coolfun.adui.SplashAllDialog
import com.welsatec.coolfun.config.AppEnterConfig
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.config.ReportPref
import com.welsatec.coolfun.http.CommonRepo
import com.welsatec.coolfun.http.DeviceRepo
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.http.bean.BaseResult
import com.welsatec.coolfun.http.bean.ConfigBean
import com.welsatec.coolfun.http.bean.DeviceParamDto
import com.welsatec.coolfun.http.bean.LoginBean
import com.welsatec.coolfun.http.bean.UnionIdResult
import com.welsatec.coolfun.http.bean.UserInfoBean
import com.welsatec.coolfun.http.repo_mao
import com.welsatec.coolfun.push.UmengHelper
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.main.MainActivity
import com.welsatec.coolfun.ui.permission.PermissionNoticeDialog
import databinding.SplashBinding
import device.DeviceIds
import report.ActiveSender
import util.Analytics
import util.ActiveReportHelper
import util.ConsentChecker
import util.DateHelper
import util.PrivacyFlags
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启动页：隐私弹窗、权限申请、配置请求与日活上报，之后进入首页。
 */
class SplashActivity : BaseActivity() {


    /**
     * Captured once when the activity is constructed. onCreate compares it with ReportPref's saved
     * date to decide whether the daily report flags are reset.
     */
    private val yearMonthDay = DateHelper.yearMonthDay()
    /**
     * Passed to requestPermissions. onRequestPermissionsResult ignores results that carry any
     * other code.
     */
    private val permissionRequestCode = 666
    /**
     * Set only from the READ_PHONE_STATE entry in onRequestPermissionsResult. It stays false when
     * no permission request was made in this activity, and requestBaseConfig then takes its
     * not-granted branch below Android Q.
     */
    private var devicePermissionGranted = false

    /**
     * Lazy, so inflation happens on the first getBinding call, using this activity as the
     * inflater's context.
     */
    private val _binding by lazy { SplashBinding.inflate(LayoutInflater.from(this)) }

    override fun getBinding(): SplashBinding {
        return _binding
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //记录首次启动日期，仅首次保存
        if (FzPref.yearMonthDay().isEmpty()) {
            FzPref.saveYearMonthDay(DateHelper.yearMonthDay())
        }

        // With the notice, analytics, reward config and switch fetch run only after confirmation,
        // and only that path can initialize SDKs. Without the notice the same three steps run
        // immediately and initSdks is never called.
        if (AppEnterConfig.needsPermissionNotice()) {
            val dialog = PermissionNoticeDialog().apply {
                // agreed is passed through to initSdks, which returns early on false. Startup
                // still continues through fetchSwitchConfig either way.
                setOnConfirm { agreed ->
                    Analytics.initActive(this@SplashActivity)
                    requestRewardVideoConfig()
                    FzPref.saveInstallYearMonthDay(DateHelper.yearMonthDay())
                    AppEnterConfig.setSplashFlag(false)
                    AppEnterConfig.setSplashShown(true)
                    initSdks(agreed)
                    fetchSwitchConfig()
                }
                setOnCancel {
                    // Cancelling finishes the splash without ever reaching navigateToMain, so no
                    // MainActivity is started from here.
                    finish()
                }
            }
            dialog.show(supportFragmentManager, "permissionNotice")
        } else {
            Analytics.initActive(this@SplashActivity)
            Log.d(TAG, "enterSplashPage: ")
            requestRewardVideoConfig()
            fetchSwitchConfig()
        }

        //日期变化时重置当日上报记录
        if (yearMonthDay != ReportPref.savedDate()) {
            ReportPref.setSavedDate(yearMonthDay)
            ReportPref.setDesktopIconReported(false)
            ReportPref.setSpecialNodeReported(false)
            ReportPref.setRandomReported(false)
            ReportPref.setWechatClickReported(false)
            ReportPref.setWechatDetailReported(false)
            ReportPref.setPayClickReported(false)
            ReportPref.setWechatSkinReported(false)
            ReportPref.setWechatMoreReported(false)
            ReportPref.setPayFlagReported(false)
            ReportPref.setPayClickReport(false)
            ReportPref.setPayDetailReported(false)
            FzPref.setSplashRecordCount(0)
        }

        // Both drainage requests run on every onCreate, independent of the dialog, the switches
        // and the permission flow.
        requestDrainage199()
        requestDrainage0()
    }

    /**
     * Keeps only the first entry of the result list in FzApp. A null or empty list leaves FzApp's
     * previous value in place, and errors are swallowed.
     */
    private fun requestDrainage199() {
        val disposable = CommonRepo.getDrainageConfigs("199")
            .subscribe({ result ->
                if (!result.result.isNullOrEmpty()) {
                    val pop = result.result!![0]
                    FzApp.instance.setDrainage199Pop(pop)
                }
            }, { e ->

            })
        addRequest(disposable)
    }
    /**
     * Same pattern as requestDrainage199 but with a different config id; only element 0 is stored.
     */
    private fun requestDrainage0() {
        val disposable = CommonRepo.getDrainageConfigs("0")
            .subscribe({ result ->
                if (!result.result.isNullOrEmpty()) {
                    val pop = result.result!![0]
                    FzApp.instance.setDrainage0Pop(pop)
                }
            }, { e ->

            })
        addRequest(disposable)
    }

    /**
     * Returns at once when the flag is false. The init callback is set on FzApp before initPush,
     * initAdSdk and initAnalytics are called.
     */
    private fun initSdks(flag: Boolean) {
        if (!flag) return
        UmengHelper().startInit(this)
        FzApp.instance.apply {
            setInitCallback(SplashInitCallback())
            initPush()
            initAdSdk()
            initAnalytics()
        }
    }

    /**
     * With consent, checkPermissions runs from the fetchSwitches callback, after the
     * pipe-separated key list is requested. Without consent it runs immediately.
     * requestDrainagePopups is started in both cases.
     */
    private fun fetchSwitchConfig() {
        val privacyOk = ConsentChecker.check(this)
        if (privacyOk) {
            fetchSwitches(
                "xk_general_switch|xk_ad_version_switch_code|xk_main_cp_switch|xk_exit_detail_switch_code|xk_no_action_switch_code|xk_xqy_detail_fun_switch|xk_xqy_detail_list_switch|xk_wechat_click_report_switch|xk_wechat_detail_report_switch|xk_pay_click_switch",
                lifecycleScope
            ) {
                checkPermissions()
            }
        } else {
            checkPermissions()
        }
        requestDrainagePopups()
    }


    /**
     * Permissions are requested at most once, because AppEnterConfig records the ask before
     * requesting, and only while ads are enabled. Every branch reaches continueStartup, either
     * directly or through onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        if (isAdEnabled()) {
            if (!AppEnterConfig.isPermissionAsked()) {
                AppEnterConfig.setPermissionAsked(true)
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    continueStartup()
                } else {
                    // On Q and above only storage is requested. No READ_PHONE_STATE result
                    // arrives, so devicePermissionGranted stays false; requestBaseConfig uses that
                    // flag only below Q.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            permissionRequestCode
                        )
                    } else {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                            ),
                            permissionRequestCode
                        )
                    }
                }
            } else {
                continueStartup()
            }
        } else {
            continueStartup()
        }
    }

    /**
     * The single fork point: splash ad and navigation, the union id chain, and the base-config
     * report all start here, in this order.
     */
    private fun continueStartup() {
        showSplashAd()
        requestUid()
        requestBaseConfig()
    }

    /**
     * Acts only for node A or B. If any of the three report switches is on, the special-node path
     * is taken instead. Otherwise a desktop listener is added to FzApp, and desktopIconReported
     * limits its report to one per activity.
     */
    private fun reportDesktopActive() {
        //上报逻辑
        if (AppEnterConfig.isNodeA() || AppEnterConfig.isNodeB()) {
            Log.d(
                "active_log", "开屏页 特殊节点 wechatClickActiveReport: ${isWechatClickReportOn()} " +
                        "wechatDetailActiveReport: ${isWechatDetailReportOn()} " +
                        "payClickActiveReport: ${isPayClickReportOn()}"
            )
            if (isWechatClickReportOn() || isWechatDetailReportOn() || isPayClickReportOn()) {
                Log.d("active_log", "特殊节点上报已开启，停止使用随机数判断的上报: ")
                reportWechatOrPayActive()
            } else {
                FzApp.instance.addDesktopListener(object : FzApp.FzAppListener {
                    override fun onSuccess() {
                        if (!desktopIconReported) {
                            desktopIconReported = true
                            Log.d(
                                "active_log", "开屏页面 随机数或进入详情页触发上报" +
                                        " onDesktopIconStart: "
                            )
                            ActiveSender.onDesktopIconStart(this@SplashActivity)
                        }
                    }

                    override fun onFail() {

                    }

                })
            }

        }
    }

    /**
     * Plain instance fields, so they start false for every new SplashActivity, unlike the
     * persisted ReportPref flags.
     */
    private var desktopIconReported = false
    private var specialNodeReported = false

    // -------------------- 特殊节点上报 --------------------

    /**
     * 通用特殊节点上报：只注册一次监听
     */
    private fun reportSpecialActive() {
        // The requested flag lives on FzApp. Up to three calls from reportWechatOrPayActive
        // therefore register at most one listener per app instance, and specialNodeReported limits
        // the send to once per activity.
        val app = FzApp.instance
        if (app.isSpecialActiveRequested()) return
        app.setSpecialActiveRequested(true)
        app.addDesktopListener(object : FzApp.FzAppListener {
            override fun onSuccess() {
                Log.d("active_log", "specialActiveRequestSucc: $specialNodeReported")
                if (!specialNodeReported) {
                    specialNodeReported = true
                    Log.d(
                        "active_log", "开屏页面 特殊节点上报: "
                    )
                    ActiveSender.onDesktopIconStart(this@SplashActivity)
                }
            }

            override fun onFail() {

            }

        })
    }

    /**
     * Each recorded action (WeChat click, WeChat detail, pay click) calls reportSpecialActive.
     * Only the first call registers anything; later ones return at the FzApp flag.
     */
    private fun reportWechatOrPayActive() {
        if (isWechatClickReportOn() || isWechatDetailReportOn() || isPayClickReportOn()) {
            // 微信点击、微信详情、支付任一条件满足即命中特殊节点
            if (AppEnterConfig.isWechatClicked()) {
                Log.d(
                    "active_log", "点击过微信皮肤按钮: "
                )
                reportSpecialActive()
            }
            if (AppEnterConfig.isWechatDetailEntered()) {
                Log.d(
                    "active_log", "进入过微信皮肤详情页: "
                )
                reportSpecialActive()
            }
            if (AppEnterConfig.isPayClicked()) {
                Log.d(
                    "active_log", "点击过特定支付按钮: "
                )
                reportSpecialActive()
            }

        }
    }

    /**
     * The ad dialog appears only when both the ad switch and the splash-ad switch are on, and its
     * finish callback navigates. Every other case navigates directly, still after navigateToMain's
     * delay.
     */
    private fun showSplashAd() {
        if (isAdEnabled()) {
            if (isSplashAdEnabled()) {
                val dialog = SplashAllDialog.create(
                    "xk_kp_splash_code1",
                    "xk_kp_xxl_code1",
                    "xk_kp_splash_code2",
                    "xk_kp_xxl_code2",
                    false,
                    "开屏广告"
                )
                dialog.setOnFinished {
                    Log.d(TAG, "onSplashCompleted: ")
                    navigateToMain()
                }
                dialog.show(supportFragmentManager, "splashall")
            } else {
                navigateToMain()
            }
        } else {
            navigateToMain()
        }
    }

    /**
     * Blank current identifiers fall back to the saved ones, and an imei starting with FAKE or
     * fake is also replaced. Example: saved oaid a1 and an empty current oaid gives a1. The merged
     * set is then compared in needsUidRefresh.
     */
    private fun requestUid() {
        val old = FzPref.deviceParam()
        var oaid = DeviceIds.oaid()
        var imei = DeviceIds.imei()
        var androidId = DeviceIds.androidId()
        Log.d("active_log", "requestUid--- old oaid: $oaid old imei: $imei old androidId: $androidId")
        if(old != null) {
            if (TextUtils.isEmpty(oaid)) {
                oaid = old.oaid
            }
            if (TextUtils.isEmpty(imei)) {
                imei = old.imei
            }else{
                if(imei.startsWith("FAKE")){
                    imei = old.imei
                }else if(imei.startsWith("fake")){
                    imei = old.imei
                }
            }
            if (TextUtils.isEmpty(androidId)) {
                androidId = old.androidId
            }

        }

        Log.d("active_log", "requestUid--- new oaid: $oaid old imei: $imei old androidId: $androidId")
        val deviceParamDto = DeviceParamDto()
        deviceParamDto.oaid = oaid
        deviceParamDto.imei = imei
        deviceParamDto.androidId = androidId
        // True means a new union id is requested; false skips straight to guest login and common
        // configs.
        val needRequestUid = needsUidRefresh(old, deviceParamDto)

        if(needRequestUid){
            Log.d("active_log", "requestUid--- needRequestUid: ")
            //1、需要请求接口
            //2、需要存储deviceParam
            FzPref.saveDeviceParam(deviceParamDto)
            // Params are saved before the request, so even a failed call updates the baseline that
            // the next launch compares against.
            val disposable = DeviceRepo.getUid(deviceParamDto)
                .subscribe({ result: UnionIdResult ->

                    if (result != null) {
                        // This node and privacy branching runs for any non-null result, before
                        // unionId is checked. Agreed users go through the helper; others get
                        // direct sends with the union flag cleared, and outside nodes A and B the
                        // flag is set.
                        if(AppEnterConfig.isNodeA() || AppEnterConfig.isNodeB()){
                            Log.d("active_log", "unionId获取成功 onAfferGetUnionId: ")
                            if(PrivacyFlags.isAgreed()){
                                ActiveReportHelper().onUnionIdResult(this@SplashActivity, true, "开屏页面")
                            }else{
                                ActiveSender.onAfterEnter(this@SplashActivity)
                                ActiveSender.onSplashEnter(this@SplashActivity)
                                AppEnterConfig.setUnionFlag(false)
                            }
                        }else{
                            AppEnterConfig.setUnionFlag(true)
                        }

                        Log.d("active_log", "requestUid--- code: ${result.code} message: ${result.message}")
                        if(result.data != null){
                            // Only a non-blank unionId is saved, followed by guest login, common
                            // configs and the device report. Other codes are only logged.
                            if(!TextUtils.isEmpty(result.data!!.unionId)){
                                Log.d("active_log", "requestUid--- unionId: ${result.data!!.unionId}")

                                val unionId = result.data!!.unionId
                                FzPref.saveUnionId(unionId)

                                //之后再请求游客登录
                                guestLogin()
                                requestCommonConfigs()
                                reportDeviceInfo()

                            }
                        }
                    }

                }, { e ->

                    if(AppEnterConfig.isNodeA() || AppEnterConfig.isNodeB()){
                        // On error the same node and privacy split runs with false passed to the
                        // helper. No login, config or device report follows.
                        if(PrivacyFlags.isAgreed()){
                            ActiveReportHelper().onUnionIdResult(this@SplashActivity, false, "开屏页面")
                        }else{
                            Log.d("active_log", "unionId获取失败 onAfferGetUnionId: ")
                            ActiveSender.onAfterEnter(this@SplashActivity)
                            ActiveSender.onSplashEnter(this@SplashActivity)
                            AppEnterConfig.setUnionFlag(false)
                        }
                    }else{
                        AppEnterConfig.setUnionFlag(true)
                    }


                })
            addRequest(disposable)

        }else{
            // With unchanged ids and an existing uid, nothing is reported for the union id and
            // reportDeviceInfo is not called here.
            guestLogin()
            requestCommonConfigs()
        }
    }

    /**
     * Lets only one of the union-id success path and the no-refresh path log in per activity.
     */
    private var guestLoginRequested = false

    /**
     * True when there is no device uid or no saved params. Otherwise a field counts as changed
     * only if the new value is non-blank and different. Example: old imei x with new imei empty is
     * not a change; new imei y is.
     */
    private fun needsUidRefresh(
        old: DeviceParamDto?,
        newParam: DeviceParamDto
    ): Boolean {
        val uid = DeviceIds.uid()
        if (TextUtils.isEmpty(uid)) {
            return true
        }
        if (old == null) {
            return true
        }
        val imeiChanged = !old.imei.equals(newParam.imei) && !TextUtils.isEmpty(newParam.imei)
        val androidIdChanged = !old.androidId.equals(newParam.androidId) && !TextUtils.isEmpty(newParam.androidId)
        val oaidChanged = !old.oaid.equals(newParam.oaid) && !TextUtils.isEmpty(newParam.oaid)
        return imeiChanged || androidIdChanged || oaidChanged
    }

    private fun guestLogin() {

        Log.d(TAG, "isRequestGuestLogin: ${guestLoginRequested}")


        // The flag is set before the call, so a failed login is not retried in this activity.
        if (guestLoginRequested) return
        guestLoginRequested = true;
        //没有unionId且有设备uid时游客登录，否则直接获取用户信息
        if (FzPref.unionId().isEmpty() && FzPref.deviceUid().isNotEmpty()) {
            Log.d(TAG, "guestLogin++++: ${FzPref.unionId()}")
            // Called with blank strings and 0. A token is saved and user info fetched only for
            // errorCode 0 with a non-null result; every other outcome is only logged.
            val disposable = UserRepo.login("", "", "", 0).subscribe({ result: LoginBean ->
                if (result != null) {
                    if (result.errorCode == 0) {

                        if(result.result != null){
                            FzPref.saveToken(result.result!!)
                            requestUserInfo()
                        }

                    }else{
                        Log.d(TAG, "游客登录失败 code: ${result.errorCode} message: ${result.errorMsg}")
                    }
                }

            }, { e ->
                Log.d(TAG, "游客登录失败: ${e.message}")
            })
            addRequest(disposable)
        }else{
            Log.d(TAG, "guestLogin------: ${FzPref.unionId()}")
            // Taken when a unionId is already stored or no device uid exists; user info is
            // requested without logging in.
            requestUserInfo()
        }

    }


    /**
     * Serializes the returned user object with Gson and stores the JSON string. A null result, or
     * an error, leaves the stored JSON as it was.
     */
    private fun requestUserInfo() {
        val disposable = UserRepo.getUserInfo().subscribe({ result: UserInfoBean ->
            if (result != null) {
                val userInfo = result.result
                if (userInfo != null) {
                    val jsonResult = Gson().toJson(userInfo)
                    FzPref.saveUserInfoJson(jsonResult)
                    Log.d(TAG, "jsonResult: $jsonResult")
                }
            }

        }, { e ->
            Log.d(TAG, "获取用户信息失败: ${e.message}")
        })
        addRequest(disposable)
    }

    /**
     * Only element 0's configInfo is saved; a null configInfo or an empty list saves nothing.
     */
    private fun requestCommonConfigs() {

        val disposable =
            CommonRepo.getCommonConfigs("197", "206").subscribe({ result: ConfigBean ->
                if (result != null) {
                    if (!result.result.isNullOrEmpty()) {
                        val configInfoDto = result.result!![0].configInfo
                        if (configInfoDto != null) {
                            FzPref.saveConfigInfo(configInfoDto)
                        }
                    }

                }
            }, { e ->
                Log.d(TAG, "获取公共配置失败: ${e.message}")
            })
        addRequest(disposable)
    }


    /**
     * The 1500 ms wait runs in lifecycleScope, so destroying the activity first cancels it and
     * MainActivity is not started. finish removes the splash from the back stack.
     */
    private fun navigateToMain(){
        lifecycleScope.launch(Dispatchers.Main) {
            delay(1500)
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }
    }


    /**
     * Works together with the persisted FzPref flag: a report is sent per activity until one
     * returns code 0, and after that never again.
     */
    private var deviceReportRequested = false
    private fun reportDeviceInfo(){
        val reported = FzPref.isDeviceReported()

        if(deviceReportRequested ||reported){
            return
        }
        Log.d("adjust_log", "reportDeviceInfo---: ")
        deviceReportRequested = true
        val disposable = DeviceRepo.reportDeviceInfo().subscribe({ result: BaseResult ->
            if(result.code==0){
                FzPref.setDeviceReported(true)
            }
        }, { e ->

        })
        addRequest(disposable)

    }

    /**
     * -1 means the value was never fetched. Any other stored value skips the request and goes
     * straight to reportDesktopActive, so the random draw is not repeated.
     */
    private fun requestBaseConfig() {
        //如果已经请求过了，不再请求
        if (AppEnterConfig.configValue() != -1f) {
            Log.d("active_log", "requestBaseConfig已经请求过了: ")
            reportDesktopActive()
        } else {
            lifecycleScope.launch {
                val result = withContext(Dispatchers.IO) {
                    try {
                        val result = repo_mao.getBaseConfigValue(
                            "随机-炫酷美化大全",
                            "随机数-炫酷美化大全"
                        )
                        result
                    } catch (e: Exception) {
                        Log.d("active_log", "requestBaseConfig: 接口异常")
                        reportDesktopActive()
                        null
                    }
                }
                if (result != null) {
                    if (!result.apkList.isNullOrEmpty()) {
                        val apkList = result.apkList!![0]
                        Log.d("active_log", "后台配置 configValue: ${apkList.configValue}")

                        // Example: configValue 0.3 gives 30; with randomValue drawn from 0 to 999
                        // the flag is true for 0 through 30. The stored 30 is not -1, so later
                        // launches skip this request.
                        val random = Random()
                        val randomValue = random.nextInt(1000) //[0，1000)
                        val configValue = apkList.configValue * 100
                        AppEnterConfig.setConfigValue(configValue.toFloat())

                        Log.d(
                            "active_log",
                            "随机数（0 ~ 1000）: $randomValue 后台配置数（* 100）: $configValue"
                        )
                        val flag = randomValue <= configValue
                        if (flag) {
                            Log.d("active_log", "直接进行日活上报: ")
                        } else {
                            Log.d("active_log", "进入详情页再进行日活上报: ")
                        }
                        AppEnterConfig.setRandomReportFlag(flag)

                        //上报逻辑
                        reportDesktopActive()

                        // Below Q the permission callback, which leads into continueStartup, has
                        // already set devicePermissionGranted before this coroutine starts.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                            if (devicePermissionGranted) {

                                Log.d("active_log", "设备权限获取成功")

                                // Agreed users inside the nodes go through the helper. Others get
                                // a direct send with the desktop flag cleared, and outside the
                                // nodes the desktop flag is set; the special-node flag is set in
                                // both cases.
                                if(AppEnterConfig.isNodeA() || AppEnterConfig.isNodeB()){
                                    if(PrivacyFlags.isAgreed()){
                                        ActiveReportHelper().onPermissionResult(this@SplashActivity, true, "开屏页")
                                    }else{
                                        Log.d("active_log", "设备权限获取成功 onAfferPermission")
                                        ActiveSender.onPermissionGranted(this@SplashActivity)
                                        AppEnterConfig.setDesktopFlag(false)
                                        AppEnterConfig.setSpecialNodeFlag(true)
                                    }
                                }else{
                                    AppEnterConfig.setDesktopFlag(true)
                                    AppEnterConfig.setSpecialNodeFlag(true)
                                }

                            } else {
                                Log.d("active_log", "设备权限获取失败")

                                // Mirrors the granted branch, but with false passed to the helper,
                                // the not-granted send, and the special-node fail flag.
                                if(AppEnterConfig.isNodeA() || AppEnterConfig.isNodeB()){
                                    if(PrivacyFlags.isAgreed()){
                                        ActiveReportHelper().onPermissionResult(this@SplashActivity, false, "开屏页")
                                    }else{
                                        Log.d("active_log", "设备权限获取失败 onAfferPermissionNotGranted")
                                        ActiveSender.onPermissionNotGranted(this@SplashActivity)
                                        AppEnterConfig.setDesktopFlag(false)
                                        AppEnterConfig.setSpecialNodeFailFlag(true)
                                    }
                                }else{
                                    AppEnterConfig.setDesktopFlag(true)
                                    AppEnterConfig.setSpecialNodeFailFlag(true)
                                }
                            }
                        }

                    } else {
                        Log.d("active_log", "requestBaseConfig: 后台未配置数据")
                        reportDesktopActive()
                    }
                }

            }
        }
    }


    /**
     * Two independent requests, each storing only the first result entry in FzApp; errors are
     * ignored.
     */
    private fun requestDrainagePopups() {
        val disposable = CommonRepo.getDrainageConfigs("201")
            .subscribe({ result ->
                    if (!result.result.isNullOrEmpty()) {
                        val pop = result.result!![0]
                        FzApp.instance.setDrainage201Pop(pop)
                    }

            }, { e ->

            })
        addRequest(disposable)
        val disposable2 = CommonRepo.getDrainageConfigs("204")
            .subscribe({ result ->
                if (!result.result.isNullOrEmpty()) {
                    val pop = result.result!![0]
                    FzApp.instance.setDrainage204Pop(pop)
                }

            }, { e ->

            })
        addRequest(disposable2)
    }


    /**
     * Only the READ_PHONE_STATE entry updates the flag, and the storage result is ignored.
     * continueStartup runs whatever the user chose, so denial never blocks startup.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            for (i in grantResults.indices) {
                if (permissions[i] == Manifest.permission.READ_PHONE_STATE) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        devicePermissionGranted = true
                        Log.d("active_log", "设备权限获取成功")
                    } else {
                        devicePermissionGranted = false
                        Log.d("active_log", "设备权限获取失败")
                    }
                }
            }

            continueStartup()

        }
    }

    /**
     * Clamps the configured count to the range 1 to 10: for example 25 becomes 10, and 0 or a
     * negative value becomes 1. A failed request or an empty list leaves the stored count
     * unchanged.
     */
    private fun requestRewardVideoConfig() {
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val result = repo_mao.getBaseConfigValue(
                        "激励视频次数-炫酷美化大全",
                        "次数"
                    )
                    result
                } catch (e: Exception) {
                    Log.d(TAG, "requestJlspConfig: 接口异常")
                    null
                }
            }
            if (result != null) {
                if (!result.apkList.isNullOrEmpty()) {
                    val apkList = result.apkList!![0]

                    var rewardVideoCount = apkList.configValue.toInt()
                    if (rewardVideoCount < 1) {
                        rewardVideoCount = 1
                    }
                    if (rewardVideoCount > 10) {
                        rewardVideoCount = 10
                    }

                    FzPref.setRewardVideoCount(rewardVideoCount)

                    Log.d("adjust_log", "后台配置 激励视频次数: ${apkList.configValue}")

                }

            }
        }
    }
}
