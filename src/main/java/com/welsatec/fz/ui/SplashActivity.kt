/*
 * Runs the app's launch sequence: it shows a one-time privacy dialog if needed, fetches remote
 * switches and configs, optionally asks for the phone-state permission, shows a splash ad, and
 * then opens MainActivity. Control moves in a chain. onCreate calls fetchSwitchConfig, which calls
 * requestSplashPermission, either directly or after the switch fetch. That path, or
 * onRequestPermissionsResult, ends in startLaunchTasks, which starts the ad, the union-id request
 * and the random-number config in parallel. Results go into shared stores (FzPref, ReportPref,
 * AppEnterConfig, FzApp.instance), and later screens read them. Daily-active reporting depends on
 * AppEnterConfig.isEnterDetail or rightNowReport; when neither is set, the needAfter* flags are
 * set so the report can be sent later.
 */
package com.welsatec.fz.ui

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
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.isPayClickSwitchOn
import com.welsatec.fz.ad.isWechatClickReportOn
import com.welsatec.fz.ad.isWechatDetailReportOn
import com.welsatec.fz.ad.commonSwitch
import com.welsatec.fz.adui.SplashAllDialog
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.ReportPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.BaseConfigResult
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.DeviceRepo
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.http.repo_mao
import com.welsatec.fz.http.bean.ConfigBean
import com.welsatec.fz.http.bean.DeviceParamDto
import com.welsatec.fz.http.bean.HomePopBean
import com.welsatec.fz.push.UmengHelper
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.permission.PrivacyPolicyDialog
import com.welsatec.fz.utils.ActiveReporter
import com.welsatec.fz.utils.ChannelChecker
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils
import com.shyz.bigdata.clientanaytics.lib.AnalyticsHelper
import ui.binding.SplashBinding
import device.DeviceIdProvider
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity() {

    /**
     * Lazy, so inflation waits until binding is first read.
     */
    override val binding by lazy { SplashBinding.inflate(LayoutInflater.from(this)) }

    /**
     * Computed once, when the activity object is built, and compared with ReportPref's stored date
     * in onCreate to detect a new day.
     */
    private val launchDate = DateUtils.getYearMonthDay()
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private val permissionRequestCode = 666
    private var readPhoneStateGranted = false // 设备权限是否已获取
    private var desktopIconReported = false // 开屏页面 随机数或进入详情页触发上报是否已处理
    private var specialActiveReported = false // 开屏页面 特殊节点上报是否已处理
    private var reportPending = false

    /**
     * Everything network-related starts here, and only after the privacy decision: either at once,
     * or inside the dialog's positive callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records the first-launch date once; later launches leave it unchanged because it is no
        // longer empty.
        if(FzPref.getInstallDate().isEmpty()){
            FzPref.setInstallDate(DateUtils.getYearMonthDay())
        }
        // Shown only while the flag is true; the positive callback clears it, so later launches
        // take the else branch.
        if(AppEnterConfig.showUserPermissionNotice){
            val privacyDialog = PrivacyPolicyDialog()
            // Runs only once the user agrees. The SDKs are initialised before fetchSwitchConfig,
            // so the permission and ad steps that follow the switch fetch have them ready.
            privacyDialog.positiveCallback = { agree ->
                MobTracker.trackSplashActivity(this)

                requestJlspConfig()

                FzPref.setTtLoginFirstReportDate(DateUtils.getYearMonthDay())

                AppEnterConfig.showUserPermissionNotice = false // 只显示一次
                AppEnterConfig.isAgreePrivacy = true

                initUmengAndAnalytics(agree)
                fetchSwitchConfig()
            }
            // Declining closes the splash without starting any launch task.
            privacyDialog.exitCallback = {
                finish()
            }
            privacyDialog.show(supportFragmentManager, "permissionNotice")
        }else{
            // Privacy already accepted earlier, so SDK setup in initUmengAndAnalytics is skipped
            // here and only tracking and config fetches run.
            MobTracker.trackSplashActivity(this)

            Log.d(TAG, "enterSplashPage: ")

            requestJlspConfig()
            fetchSwitchConfig()
        }

        // 日期变化时重置当日上报标记
        if (launchDate != ReportPref.getReportDate()) {
            // Stores today's date first, so this reset runs at most once per day. All daily report
            // flags and the ad show count then restart from zero.
            ReportPref.setReportDate(launchDate)

            ReportPref.setReportApp(false)
            ReportPref.setReportMain(false)
            ReportPref.setReportDtDetail(false)
            ReportPref.setReportJtDetail(false)
            ReportPref.setReportUseAnyFunc(false)

            ReportPref.setReportDtLockFunc(false)
            ReportPref.setReportDtDesktopFunc(false)
            ReportPref.setReportJtLockFunc(false)
            ReportPref.setReportJtDesktopFunc(false)

            ReportPref.setReportDtUnlockFunc(false)
            ReportPref.setReportJtUnlockFunc(false)

            FzPref.setCpAdShowCount(0)
        }

        // These two fetches run on every launch, including while the privacy dialog is still open.
        requestPop199()
        requestDrainageConfig0()
    }

    /**
     * Continues the launch chain after the system permission dialog, whatever the user chose.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            for (i in grantResults.indices) {
                // Only the READ_PHONE_STATE entry updates the flag; if the result arrays are
                // empty, the flag keeps its previous value.
                if (permissions[i] == Manifest.permission.READ_PHONE_STATE) {
                    when (grantResults[i]) {
                        PackageManager.PERMISSION_GRANTED -> {
                            readPhoneStateGranted = true
                            Log.d("active_log", "设备权限获取成功")
                        }

                        else -> {
                            readPhoneStateGranted = false
                            Log.d("active_log", "设备权限获取失败")
                        }
                    }
                }
            }
            // Called even when the permission is denied, so the splash still moves on to the ad
            // and MainActivity.
            startLaunchTasks()
        }
    }

    /** 发起授权请求 */
    private fun requestSplashPermission() {
        // Every branch either calls startLaunchTasks directly or hands off to
        // onRequestPermissionsResult, which calls it, so the launch tasks start once per path.
        Log.i(TAG, "splashRequestPermission: ")
        // With the general switch off, no permission is asked for at all.
        if(!isGeneralSwitchOn){
            startLaunchTasks()
            return
        }

        // 开屏页权限只申请一次
        if (AppEnterConfig.alreadyRequestPermission) {
            startLaunchTasks()
            return
        }
        // Set before asking, so even a dismissed dialog counts as the single request.
        AppEnterConfig.alreadyRequestPermission = true

        val readPhoneGranted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_PHONE_STATE
        )
        // On Android 10 and above this permission is not requested, and readPhoneStateGranted
        // stays false.
        if (readPhoneGranted != PackageManager.PERMISSION_GRANTED) {
            // 仅在 Android 10 以下申请
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.READ_PHONE_STATE), permissionRequestCode
                )
            } else {
                startLaunchTasks()
            }
        } else {
            startLaunchTasks()
        }
    }

    /**
     * 根据随机数结果或特殊节点开关进行开屏活跃上报
     */
    private fun reportActiveOnLaunch() {
        // Does nothing unless the user entered a detail page earlier or the random draw in
        // requestBaseConfig chose an immediate report.
        if (AppEnterConfig.isEnterDetail || AppEnterConfig.rightNowReport) {
            Log.d(
                "active_log",
                "开屏页 特殊节点 wechatClickActiveReport: ${isWechatClickReportOn} " +
                        "wechatDetailActiveReport: ${isWechatDetailReportOn} " +
                        "payClickActiveReport: ${isPayClickSwitchOn}"
            )
            // Any of the three special-node switches replaces the random-number path entirely.
            if (isWechatClickReportOn || isWechatDetailReportOn || isPayClickSwitchOn) {
                Log.d("active_log", "特殊节点上报已开启，停止使用随机数判断的上报: ")
                reportSpecialNodes()
            } else {
                // On the random path, the desktop-icon event is sent from the analytics init
                // success callback, and failure is ignored.
                FzApp.instance.initClientAnalytics(object : FzApp.ActiveCallback {
                    override fun onSuccess() {
                        // Guards against a second callback or a second call during this activity's
                        // life sending the event twice.
                        if (!desktopIconReported) {
                            desktopIconReported = true
                            Log.d("active_log", "开屏页面 随机数或进入详情页触发上报 onDesktopIconStart: ")
                            AnalyticsHelper.onDesktopIconStart(this@SplashActivity)
                        }
                    }

                    override fun onFail() {
                    }
                })
            }
        }
    }

    /**
     * 以下三种节点,若有其一开启，则不使用随机数判断上报
     */
    private fun reportSpecialNodes() {
        // Each recorded action calls reportSpecialActive, but only the first call gets past the
        // FzApp main-shown flag, so at most one report is sent.
        if (isWechatClickReportOn || isWechatDetailReportOn || isPayClickSwitchOn) {
            if (AppEnterConfig.isClickWechatBtn) {
                Log.d("active_log", "点击过微信皮肤按钮: ")
                reportSpecialActive()
            }
            if (AppEnterConfig.isEnterWechatDetail) {
                Log.d("active_log", "进入过微信皮肤详情页: ")
                reportSpecialActive()
            }
            if (AppEnterConfig.isPayClick) {
                Log.d("active_log", "点击过特定支付按钮: ")
                reportSpecialActive()
            }
        }
    }

    /**
     * FzApp's main-shown flag is set before the async init, so repeated calls, including those
     * from reportSpecialNodes, start init only once per FzApp instance.
     */
    private fun reportSpecialActive() {
        if (!FzApp.instance.isMainShown()) {
            FzApp.instance.setMainShown(true)
            FzApp.instance.initClientAnalytics(object : FzApp.ActiveCallback {
                override fun onSuccess() {
                    Log.d("active_log", "specialActiveRequestSucc: ${specialActiveReported}")
                    if (!specialActiveReported) {
                        specialActiveReported = true
                        Log.d("active_log", "开屏页面 特殊节点上报: ")
                        AnalyticsHelper.onDesktopIconStart(this@SplashActivity)
                    }
                }

                override fun onFail() {
                }
            })
        }
    }

    /**
     * Runs only from the privacy-dialog callback: it starts Umeng, then the ad SDKs in a fixed
     * order, with the TT SDK getting a SplashAdCallback listener.
     */
    private fun initUmengAndAnalytics(agreePrivacy: Boolean) {
        val umengHelper = UmengHelper()
        umengHelper.startInit(this)

        FzApp.instance.initTtSdk(SplashAdCallback())

        FzApp.instance.initGdtSdk()
        FzApp.instance.initKsSdk()
        FzApp.instance.initBaiduSdk()
    }

    /**
     * Fetches drainage config "199" and stores its first entry as FzApp's splash pop.
     */
    private fun requestPop199(){
        val subscribe = CommonRepo.getDrainageConfigs("199").subscribe(
            { bean: HomePopBean -> applyPop199(bean) },
            { e:Throwable -> ignoreError199(e)})
        addRequest(subscribe)
    }

    /**
     * Only the first list element is used. A null bean or an empty list leaves FzApp's stored pop
     * unchanged. The other apply* methods below follow the same rule, each with its own FzApp
     * setter.
     */
    private fun applyPop199(bean: HomePopBean?) {
        val list = bean?.result
        if (!list.isNullOrEmpty()) {
            val homePop = list[0]

            FzApp.instance.setSplashPop(homePop)
        }
    }
    /**
     * Errors are swallowed, so a failed fetch only means no splash pop is stored.
     */
    private fun ignoreError199(e: Throwable){}

    /**
     * Same pattern as requestPop199, for code "0", and the result goes to FzApp's full-ad pop.
     */
    private fun requestDrainageConfig0() {
        val subscribe = CommonRepo.getDrainageConfigs("0").subscribe(
            { bean: HomePopBean -> applyPop0(bean) },
            { e:Throwable -> ignoreError0(e)})
        addRequest(subscribe)
    }

    private fun applyPop0(bean: HomePopBean?) {
        val list = bean?.result
        if (!list.isNullOrEmpty()) {
            val homePop = list[0]

            FzApp.instance.setFullAdPop(homePop)
        }
    }
    private fun ignoreError0(e: Throwable){}


    /**
     * Starts three independent fetches (codes 201, 204, 251) with no ordering between them; each
     * fills a different FzApp pop slot.
     */
    private fun requestFirstItems() {
        Log.i(TAG, "requestFirstItem: ")

        val subscribe1 = CommonRepo.getDrainageConfigs("201").subscribe(
            { bean: HomePopBean -> applyPop201(bean) },
            { e:Throwable -> ignoreError201(e)})
        addRequest(subscribe1)

        val subscribe2 = CommonRepo.getDrainageConfigs("204").subscribe(
            { bean: HomePopBean -> applyPop204(bean) },
            { e:Throwable -> ignoreError204(e)})
        addRequest(subscribe2)

        val subscribe3 = CommonRepo.getDrainageConfigs("251").subscribe(
            { bean: HomePopBean -> applyPop251(bean) },
            { e:Throwable -> ignoreError251(e)})
        addRequest(subscribe3)
    }

    private fun applyPop201(bean: HomePopBean?) {
        val list = bean?.result
        if (!list.isNullOrEmpty()) {
            val homePop = list[0]

            FzApp.instance.setMainPop(homePop)
        }
    }
    private fun ignoreError201(e: Throwable){}

    private fun applyPop204(bean: HomePopBean?) {
        val list = bean?.result
        if (!list.isNullOrEmpty()) {
            val homePop = list[0]

            FzApp.instance.setFloatPop(homePop)
        }
    }
    private fun ignoreError204(e: Throwable){}

    private fun applyPop251(bean: HomePopBean?) {
        val list = bean?.result
        if (!list.isNullOrEmpty()) {
            val homePop = list[0]

            FzApp.instance.setExitPop(homePop)
        }
    }
    private fun ignoreError251(e: Throwable){}

    /**
     * Requests the remote switches when a network is available, and then continues the launch
     * chain through requestSplashPermission.
     */
    private fun fetchSwitchConfig() {
        Log.i(TAG, "fetchSwitch: ")

        if(NetworkUtils.isNetworkAvailable(this)){
            // Switch names are joined with "|" into one string, which commonSwitch receives as its
            // receiver.
            val switchNames = "xk_general_switch|" +
                    "xk_ad_version_switch_code|" +
                    "xk_main_cp_switch|" +

                    "xk_exit_detail_switch_code|" +
                    "xk_no_action_switch_code|" +

                    "xk_xqy_detail_fun_switch|" +
                    "xk_xqy_detail_list_switch|" +

                    "xk_wechat_click_report_switch|" +
                    "xk_wechat_detail_report_switch|" +
                    "xk_pay_click_switch"
            // requestSplashPermission is called from this callback, so the is*SwitchOn values it
            // reads are read after the fetch.
            switchNames.commonSwitch(lifecycleScope) {
                Log.i(TAG, "fetchSwitch: switch: $it")
                requestSplashPermission()
            }
        }else{
            requestSplashPermission()
        }

        // Runs right after the switch request is started, not after it completes, and also when
        // offline.
        requestFirstItems()
    }

    /**
     * Reads the rewarded-video count config on the IO dispatcher; any exception turns into null,
     * and nothing is stored.
     */
    private fun requestJlspConfig(){
        lifecycleScope.launch {
            val result: BaseConfigResult? = withContext(Dispatchers.IO) {
                try {
                    repo_mao.getBaseConfigValue("激励视频次数-炫酷美化大全", "次数")
                } catch (e: Exception) {
                    Log.d(TAG, "requestJlspConfig: 接口异常")
                    null
                }
            }
            if (result != null) {
                val apkList = result.apkList
                if (!apkList.isNullOrEmpty()) {
                    val bean = apkList[0]
                    val adCount = (bean.configValue).toInt()
                    // Clamps the server value to 1..10. For example, 15 becomes 10, 0 becomes 1,
                    // and 4 stays 4.
                    val maxCount = maxOf(1, minOf(10, adCount))

                    FzPref.setJlspTotalCount(maxCount)
                    Log.d("adjust_log", "后台配置 激励视频次数: ${bean.configValue}")
                }
            }
        }
    }

    /**
     * Starts three independent tasks; only launchSplashAd leads to MainActivity.
     */
    private fun startLaunchTasks() {
        launchSplashAd()
        requestUid()
        requestBaseConfig()
    }

    private fun launchSplashAd(){
        // The block waits until the activity is resumed, then waits another 500 ms before deciding
        // on the ad.
        lifecycleScope.launchWhenResumed{
            delay(500)
            // Both the general and the ad-version switches must be on; otherwise the splash goes
            // straight to the main-screen timer.
            if(isGeneralSwitchOn && isAdVersionSwitchOn){
                val splashAllDialog = SplashAllDialog.newInstance("xk_kp_splash_code1","xk_kp_xxl_code1","xk_kp_splash_code2","xk_kp_xxl_code2",false,"开屏广告").apply {
                    setOnCompleted{
                        Log.d(TAG, "onSplashCompleted: ")
                        // The dialog's completion is the only way to MainActivity on the ad path.
                        goToMainAfterDelay()
                    }
                }
                splashAllDialog.show(supportFragmentManager,"splashall")
            }else{
                Log.d(TAG, "跳过 splashAd")
                goToMainAfterDelay()
            }
        }
    }

    /**
     * Waits 1500 ms, then opens MainActivity and finishes the splash; without an ad, the total
     * wait is therefore at least 2000 ms after resume.
     */
    private fun goToMainAfterDelay(){
        lifecycleScope.launch(Dispatchers.Main) {
            delay(1500)
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }
    }

    private fun requestBaseConfig() {
        // -1f marks that no random-number config has been stored yet. Once one is stored, the
        // server call is skipped and only the report check runs again.
        if (AppEnterConfig.activeRandomNumFloat != -1f) {
            Log.d("active_log", "requestBaseConfig已经请求过了: ")
            reportActiveOnLaunch()
        } else {
            lifecycleScope.launch {
                var requestFailed = false
                val result: BaseConfigResult? = withContext(Dispatchers.IO) {
                    try {
                        repo_mao.getBaseConfigValue("随机-炫酷美化大全", "随机数-炫酷美化大全")
                    } catch (e: Exception) {
                        Log.d("active_log", "requestBaseConfig: 接口异常")
                        requestFailed = true
                        null
                    }
                }
                // On an exception, the report check still runs with whatever flags already exist.
                if (requestFailed) {
                    reportActiveOnLaunch()
                }

                if (result != null) {
                    val apkList = result.apkList
                    if (!apkList.isNullOrEmpty()) {
                        val bean = apkList[0]
                        Log.d("active_log", "后台配置 configValue: ${bean.configValue}")
                        // nextInt(1000) gives 0..999. configValue is scaled by 100 to the same
                        // range; for example, a configValue of 2.5 gives 250.
                        val randomNum = Random().nextInt(1000)
                        val serverNum = bean.configValue * 100
                        AppEnterConfig.activeRandomNumFloat = serverNum
                        Log.d(
                            "active_log",
                            "随机数（0 ~ 1000）: $randomNum 后台配置数（* 100）: $serverNum"
                        )
                        // With serverNum 250, draws 0..250 report immediately (251 of 1000). Any
                        // higher draw waits until a detail page is entered.
                        val rightNowReport = if (randomNum <= serverNum) {
                            Log.d("active_log", "直接进行日活上报: ")
                            true
                        } else {
                            Log.d("active_log", "进入详情页再进行日活上报: ")
                            false
                        }
                        // Stored before reportActiveOnLaunch, which reads this flag.
                        AppEnterConfig.rightNowReport = rightNowReport

                        reportActiveOnLaunch()

                        // The permission report is sent only below Android 10, matching where
                        // requestSplashPermission actually asks.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (readPhoneStateGranted) {
                                Log.d("active_log", "设备权限获取成功")
                                // Target channels report through ActiveReporter. Other channels
                                // send the analytics event directly and clear
                                // needAfterReportPermission.
                                if (AppEnterConfig.isEnterDetail || AppEnterConfig.rightNowReport) {
                                    if (ChannelChecker.isTargetChannel()) {
                                        ActiveReporter().reportPermission(
                                            this@SplashActivity, true, "开屏页"
                                        )
                                    } else {
                                        Log.d("active_log", "设备权限获取成功 onAfferPermission")
                                        AnalyticsHelper.onAfferPermission(this@SplashActivity)
                                        AppEnterConfig.needAfterReportPermission = false
                                        AppEnterConfig.afterPermissionSucc = true
                                    }
                                } else {
                                    // No report is sent yet; the needAfter flag and the result
                                    // flag keep the outcome so it can be reported later.
                                    AppEnterConfig.needAfterReportPermission = true
                                    AppEnterConfig.afterPermissionSucc = true
                                }
                            } else {
                                Log.d("active_log", "设备权限获取失败")
                                if (AppEnterConfig.isEnterDetail || AppEnterConfig.rightNowReport) {
                                    if (ChannelChecker.isTargetChannel()) {
                                        ActiveReporter().reportPermission(
                                            this@SplashActivity, false, "开屏页"
                                        )
                                    } else {
                                        Log.d("active_log", "设备权限获取失败 onAfferPermissionNotGranted")
                                        AnalyticsHelper.onAfferPermissionNotGranted(this@SplashActivity)
                                        AppEnterConfig.needAfterReportPermission = false
                                        AppEnterConfig.afterPermissionFail = true
                                    }
                                } else {
                                    AppEnterConfig.needAfterReportPermission = true
                                    AppEnterConfig.afterPermissionFail = true
                                }
                            }
                        }
                    } else {
                        Log.d("active_log", "requestBaseConfig: 后台未配置数据")
                        reportActiveOnLaunch()
                    }
                }
            }
        }
    }

    /** 开屏页面请求uid */
    private fun requestUid() {
        // Builds the current device IDs, fills gaps from the saved set, and asks the server for a
        // new union id only when needRequestUid says so.
        val oldParamDto = FzPref.getDeviceParamDto()
        var oaid = DeviceIdProvider.getOaid()
        var imei = DeviceIdProvider.getImei()
        var androidId = DeviceIdProvider.getAndroidId()
        Log.d("active_log", "requestUid--- old oaid: $oaid old imei: $imei old androidId: $androidId")
        if (oldParamDto != null) {
            if (TextUtils.isEmpty(oaid)) oaid = oldParamDto.oaid
            // A non-empty imei is kept unless it starts with "FAKE" or "fake"; an empty one or a
            // fake one is replaced by the saved imei, for example "FAKE01" with saved "A1" gives
            // "A1".
            when {
                !TextUtils.isEmpty(imei) -> {
                    when {
                        imei!!.startsWith("FAKE") -> imei = oldParamDto.imei
                        imei!!.startsWith("fake") -> imei = oldParamDto.imei
                    }
                }

                else -> imei = oldParamDto.imei
            }
            if (TextUtils.isEmpty(androidId)) androidId = oldParamDto.androidId
        }
        Log.d("active_log", "requestUid--- new oaid: $oaid old imei: $imei old androidId: $androidId")

        val newParamDto = DeviceParamDto().apply {
            this.oaid = oaid
            this.imei = imei
            this.androidId = androidId
        }
        // When nothing relevant changed, login and common configs still run, but reportDeviceInfo
        // does not.
        if (!needRequestUid(oldParamDto, newParamDto)){
            guestLogin()
            requestCommonConfigs()
            return
        }

        Log.d("active_log", "requestUid--- needRequestUid: ")
        // Saved before the request, so the next launch compares against these IDs even if getUid
        // fails.
        FzPref.saveDeviceParam(newParamDto)

        val subscribe = DeviceRepo.getUid(newParamDto).subscribe({
            if (it != null) {
                // Reporting follows the same eligibility rule as the permission report; if the
                // report is not eligible, needAfterReportUnionId defers it.
                if (AppEnterConfig.isEnterDetail || AppEnterConfig.rightNowReport) {
                    Log.d("active_log", "unionId获取成功 onAfferGetUnionId: ")
                    if (ChannelChecker.isTargetChannel()) {
                        ActiveReporter().reportUnionId(this, true, "开屏页面")
                    } else {
                        AnalyticsHelper.onAfferGetUnionId(this)
                        AnalyticsHelper.onDesktopIconStartExtra(this)
                        AppEnterConfig.needAfterReportUnionId = false
                    }
                } else {
                    AppEnterConfig.needAfterReportUnionId = true
                }

                Log.d("active_log", "requestUid--- code: ${it.getCode()} message: ${it.message}")
                val unionId = it.data?.unionId
                // Login, configs and device-info reporting continue only when a non-empty union id
                // came back; a null or empty id stops the chain here.
                if (unionId != null) {
                    if (!TextUtils.isEmpty(unionId)) {
                        Log.d("active_log", "requestUid--- unionId: $unionId")
                        FzPref.setReportInfoUnionid(unionId)

                        guestLogin()
                        requestCommonConfigs()
                        reportDeviceInfo()
                    }
                }
            }
        }, {
            // A failed request is reported the same way as a successful one, but no login or
            // config fetch follows.
            if (AppEnterConfig.isEnterDetail || AppEnterConfig.rightNowReport) {
                if (ChannelChecker.isTargetChannel()) {
                    ActiveReporter().reportUnionId(this, false, "开屏页面")
                } else {
                    Log.d("active_log", "unionId获取失败 onAfferGetUnionId: ")
                    AnalyticsHelper.onAfferGetUnionId(this)
                    AnalyticsHelper.onDesktopIconStartExtra(this)
                    AppEnterConfig.needAfterReportUnionId = false
                }
            } else {
                AppEnterConfig.needAfterReportUnionId = true
            }
        })
        addRequest(subscribe)
    }

    /**
     * Returns true when there is no union id yet, no saved ID set, or when any of imei, androidId
     * or oaid changed to a non-empty value. For example, androidId "a" becoming "b" returns true,
     * and "a" becoming "" does not.
     */
    private fun needRequestUid(oldParamDto: DeviceParamDto?, newParamDto: DeviceParamDto): Boolean {
        if (TextUtils.isEmpty(DeviceIdProvider.getUnionId())) {
            return true
        }
        if (oldParamDto != null) {
            if (oldParamDto.imei != newParamDto.imei && !TextUtils.isEmpty(newParamDto.imei)) {
                return true
            }
            if (oldParamDto.androidId != newParamDto.androidId && !TextUtils.isEmpty(newParamDto.androidId)) {
                return true
            }
            if (oldParamDto.oaid != newParamDto.oaid && !TextUtils.isEmpty(newParamDto.oaid)) {
                return true
            }
            return false
        }
        return true
    }

    /**
     * Makes guestLogin run at most once per activity instance.
     */
    private var guestLoginRequested = false
    private fun guestLogin() {
        Log.d(TAG, "isRequestGuestLogin: $guestLoginRequested")
        if (guestLoginRequested) return
        guestLoginRequested = true

        val token = FzPref.getToken()
        // A guest login is attempted only when there is no token and a union id has already been
        // stored; in every other case, the existing user is just refreshed.
        if (token.isEmpty() && FzPref.getReportInfoUnionid().isNotEmpty()) {
            Log.d(TAG, "guestLogin++++: $token")
            // A successful login is one with errorCode 0 and a non-null result; the result is
            // saved as the token before the user info is refreshed.
            val subscribe = UserRepo.login("", "", "", 0).subscribe({
                it?.let { loginInfo ->
                    if (loginInfo.getErrorCode() == 0) {
                        val token = loginInfo.result
                        if (token != null) {
                            FzPref.setToken(token)
                            refreshUserInfo2()
                        }
                    } else {
                        Log.d(TAG, "游客登录失败 code: ${loginInfo.getErrorCode()} message: ${loginInfo.getErrorMsg()}")
                    }
                }
            }, {
                Log.d(TAG, "游客登录失败: ${it.message}")
            })
            addRequest(subscribe)
        } else {
            // 不在日志中输出 token 内容
            Log.d(TAG, "guestLogin------: ${if (token.isEmpty()) "" else "***"}")
            refreshUserInfo2()
        }
    }

    /** 刷新用户信息 */
    private fun refreshUserInfo2() {
        UserHolder.refreshUser()
    }

    /**
     * Fetches config codes "197" and "206"; failures are only logged.
     */
    private fun requestCommonConfigs() {
        val subscribe = CommonRepo.getCommonConfigs("197", "206").subscribe({
            saveConfigInfo(it)
        }, {
            Log.d(TAG, "获取公共配置失败: ${it.message}")
        })
        addRequest(subscribe)
    }

    /**
     * Stores only the first result's configInfo; a null bean, an empty result or a null configInfo
     * leaves the saved list unchanged.
     */
    private fun saveConfigInfo(it: ConfigBean?) {
        if (it != null) {
            val configInfo = it.result?.firstOrNull()?.configInfo
            if (configInfo != null) {
                FzPref.setGuideWpList(configInfo)
            }
        }
    }

    /**
     * Sends the device info at most once per activity, and never again after the server has once
     * returned code 0.
     */
    private fun reportDeviceInfo() {
        if (!isReportDeviceInfoSuccess && !FzPref.isReportDeviceInfoSucc()) {
            Log.d("adjust_log", "reportDeviceInfo---: ")
            // Set when the request starts, not when it succeeds, so a failed attempt is not
            // retried in this activity.
            isReportDeviceInfoSuccess = true

            val subscribe = DeviceRepo.reportDeviceInfo().subscribe({
                if (it.getCode() == 0) {
                    FzPref.setReportDeviceInfoSucc(true)
                }
            }, {})
            addRequest(subscribe)
        }
    }

    private var isReportDeviceInfoSuccess = false
}
