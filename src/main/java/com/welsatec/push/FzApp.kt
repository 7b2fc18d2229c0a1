/*
 * Serves as the process-wide Application. At startup it loads a native library, sets up dialogs,
 * list-refresh defaults, push and several ad SDKs (most only once the privacy agreement is
 * recorded), and registers a receiver for power and screen broadcasts. Lifecycle callbacks keep
 * two pieces of shared state. activityStack lists live activities in creation order, and its last
 * entry is treated as the top. activityCount counts started activities and is zero while the app
 * is in the background. When that count rises from zero, onActivityStarted may set
 * needShowSplashAd, and the next resumed FragmentActivity uses up that flag to show a splash ad
 * dialog; the power receiver uses the same stack to start or finish the charging page.
 */
package com.welsatec.push

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.MobadsPermissionSettings
import com.bytedance.pangle.activity.GenerateProxyActivity
import com.danikula.videocache.HttpProxyCacheServer
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.gromore.GroAdHelper
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.adui.SplashAllDialog
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.config.PermissionPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.bean.DiscountBean
import com.welsatec.fz.http.bean.HomePop
import com.welsatec.fz.push.UmengHelper
import com.welsatec.fz.ui.SplashActivity
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.f_charge.DesktopChargeActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.PermissionChecker
import com.welsatec.fz.utils.wallpaper.LiveWallpaperView
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.kongzue.dialogx.DialogX
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.SdkConfig
import com.kwad.sdk.api.proxy.BaseProxyActivity
import com.qq.e.ads.ADActivity
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.shyz.bigdata.clientanaytics.lib.ClientAnalytics
import com.shyz.bigdata.clientanaytics.lib.OnErrorListener
import com.shyz.bigdata.clientanaytics.lib.OnHandleListener
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ut.device.UTDevice
import device.DeviceIdProvider
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Must be the application class of the process, because getProxyCache casts applicationContext to
 * FzApp and would throw ClassCastException otherwise.
 */
open class FzApp : Application() {

    /**
     * Counts activities between onActivityStarted and onActivityStopped. A value of 0 means
     * nothing is visible; isAppInBackground reports this, and onActivityStarted uses it to detect
     * a return to the foreground.
     */
    private var activityCount: Int = 0
    /**
     * Built on first access, not in onCreate. It reads FzApp.instance, so touching it before
     * onCreate assigns instance makes the lateinit access throw.
     */
    val wxApi: IWXAPI by lazy {
        val wxApi = WXAPIFactory.createWXAPI(
            FzApp.instance,
            "YOUR_WECHAT_APP_ID",
            true
        ).also {
            it.registerApp("YOUR_WECHAT_APP_ID")
        }
        wxApi
    }

    /**
     * One core thread, at most two threads, and extra idle threads end after one minute. Because
     * the LinkedBlockingQueue has no bound, tasks beyond the running one wait in the queue instead
     * of starting a second thread.
     */
    val executor = ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, LinkedBlockingQueue())

    var launchCount = 0

    /**
     * These popup slots live only in memory for this process. They are filled and read through the
     * paired get/set methods below and start as null after each process start.
     */
    private var splashPop: HomePop? = null
    private var fullAdPop: HomePop? = null
    private var floatPop: HomePop? = null
    private var exitPop: HomePop? = null

    /**
     * This is a one-shot flag between two callbacks. onActivityStarted sets it on a return from
     * the background, and onActivityResumed clears it just before showing the splash ad dialog.
     */
    private var needShowSplashAd = false
    /**
     * Replaced on each resume of a FragmentActivity. It hosts the splash ad dialog and the
     * discount dialog.
     */
    private var lastResumeActivity: FragmentActivity? = null

    /**
     * initClientAnalytics forwards the analytics request success and failure listener events to
     * this callback.
     */
    interface ActiveCallback {
        fun onSuccess()
        fun onFail()
    }


    private val logTag = "FzApp"

    /**
     * Stays true until activityCount first rises from zero. This ensures the very first foreground
     * entry never sets needShowSplashAd.
     */
    private var firstEnterForeground = true

    private var mainPop: HomePop? = null

    fun getMainPop(): HomePop? {
        return mainPop
    }

    fun setMainPop(pop: HomePop?){
        mainPop = pop
    }


    /**
     * instance is assigned in onCreate. Reading it earlier, for example from attachBaseContext,
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: FzApp
    }

    override fun onCreate() {
        super.onCreate()
        // Loaded before anything else. If the library is missing, loadLibrary throws
        // UnsatisfiedLinkError and the application fails to start.
        System.loadLibrary("msaoaidsec")
        DialogX.init(this)
        // Must be set before initUmeng and the SDK inits below, because they all pass instance
        // rather than this.
        instance = this
        AppContextHolder.init(this)
        // Registered before any activity can be created, so activityStack and activityCount see
        // every activity of the process.
        registerLifecycleCallbacks()
        initUmeng()
        initSmartRefresh()
        // Both listener bodies are empty, so success or failure of this SDK's init is ignored
        // here.
        initTtSdk(object : TtAdInitializer.InitListener {
            override fun onSuccess() {
            }

            override fun onFail(code: Int, message: String?) {
            }
        })
        initGdtSdk()
        initKsSdk()
        initBaiduSdk()
        initBackgroundListeners()
        registerScreenReceiver()
    }


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate because WebView.setDataDirectorySuffix only works if it is called
        // before any WebView is used in the process.
        initWebViewProcess()
    }

    private fun initBackgroundListeners() {
    }

    /**
     * mainShown and splashShowing are only stored and read through their accessors.
     * enterWallpaperSetup and enterSystemSettings are raised through their setters before leaving
     * the app, and the next onActivityStarted clears them, so that one return does not trigger a
     * splash ad.
     */
    private var mainShown = false
    private var splashShowing = false
    private var enterWallpaperSetup = false
    private var enterSystemSettings = false


    // 广播接收电量和屏幕事件
    private val screenPowerReceiver: BroadcastReceiver =  object: BroadcastReceiver() {

        // Runs on the main thread for each matching broadcast. A null intent, or an action with no
        // branch such as ACTION_SCREEN_ON, does nothing.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.run {
                when(action) {
                    Intent.ACTION_POWER_CONNECTED -> {
                        Log.d(logTag, "ACTION_POWER_CONNECTED: ")
                        // Read once per event and reused in both the log line and the condition
                        // below.
                        var isBackgroundAllow = PermissionChecker.hasOverlayPermission(
                            FzApp.instance)
                        Log.d(logTag, "chargeAnimSwitch: ${FzPref.isChargeAnimSwitch()} " +
                            "isBackgroundAllow: $isBackgroundAllow " +
                            "floatingStatus: ${PermissionPref.isFloatingStatus()} " +
                            "lockStatus: ${PermissionPref.isLockStatus()} " +
                            "isKeepAlive: ${LiveWallpaperView.isKeepAlive(FzApp.instance)}")
                        // Skips everything when the charging page is already the top of
                        // activityStack, so repeated connect events do not open more copies.
                        if (getTopActivity() !is DesktopChargeActivity) {
                            // All five checks must hold. For example, with the animation switch on
                            // but overlay permission missing, nothing starts and only a log line
                            // is written.
                            if (FzPref.isChargeAnimSwitch() &&
                                PermissionPref.isFloatingStatus() &&
                                isBackgroundAllow &&
                                PermissionPref.isLockStatus() &&
                                LiveWallpaperView.isKeepAlive(FzApp.instance)) {
                                try {
                                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes
                                    // from the application context, not from an activity.
                                    startActivity(
                                        Intent(applicationContext, DesktopChargeActivity::class.java).setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK))
                                } catch (ex: Exception) {
                                    Log.d(logTag, "启动充电动画页面异常: " + ex.message)
                                }
                            } else {
                                Log.d(logTag, "启动充电动画页面异常: ")
                            }
                        }
                    }
                    // Either unplugging or turning the screen off ends the animation, but only
                    // when the charging page is the top of the stack.
                    Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_SCREEN_OFF -> {
                        // 结束充电动画
                        Log.d(logTag, "ACTION_POWER_DISCONNECTED: ")
                        Log.d(logTag, "ACTION_SCREEN_OFF: ")
                        if (getTopActivity() is DesktopChargeActivity) {
                            // Finishes every tracked instance of exactly this class and drops each
                            // one from activityStack.
                            finishActivitiesOf(DesktopChargeActivity::class.java)
                        }
                    }
                }
            }

        }
    }

    private fun registerScreenReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        // Registered at runtime because screen on/off broadcasts are delivered only to receivers
        // registered in code, not to manifest receivers.
        registerReceiver(screenPowerReceiver, intentFilter)
    }


    private fun initWebViewProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String = Application.getProcessName()
            Log.d(logTag, "processName: $processName packageName: ${packageName}")
            // Only secondary processes get a suffix. For a process named "<package>:remote", the
            // suffix is that full name, while the main process, whose name equals packageName,
            // keeps the default WebView directory.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName) //设置WebView的独立存储目录
            }
        }
    }

    /**
     * Finds the name of this process by matching its pid in the ActivityManager list of running
     * processes. It returns null for a null context or when no entry matches.
     */
    private fun getCurrentProcessName(context: Context?): String? {
        if (context == null) {
            return null
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (manager.runningAppProcesses != null && manager.runningAppProcesses.size > 0) {
            for (info in manager.runningAppProcesses) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName
                }
            }
        }
        return null
    }


    /**
     * Installs global creators, so every SmartRefreshLayout built afterwards gets this header and
     * footer unless it sets its own.
     */
    private fun initSmartRefresh() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            createRefreshHeader(
                context, layout)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout ->
            createRefreshFooter(
                context, layout)
        }
    }

    private fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
        // Sets the layout's background and accent colors as a side effect each time a header is
        // created for a layout.
        layout.setPrimaryColors(Color.parseColor("#FFFFFFFF"), Color.parseColor("#376FFF"))
        layout.setReboundInterpolator(DecelerateInterpolator())
        val classicHeader = ClassicsHeader(context)
        return classicHeader
    }

    private fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        // The footer title text size is 20.
        return ClassicsFooter(context).setTextSizeTitle(20f)
    }

    /**
     * preInit runs on every launch. startInit runs only if the privacy agreement is already
     * recorded when the process starts.
     */
    private fun initUmeng() {
        Log.d("adjust_log", "友盟SDK 预初始化: ")

        UmengHelper().preInit(instance)

        if (AppEnterConfig.isAgreePrivacy) {
            UmengHelper().startInit(instance)
        }
    }

    private fun registerLifecycleCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The anonymous callback object is kept by the platform for the whole process and
            // drives activityStack, activityCount and the splash ad flag.
            registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    Log.d(logTag, "onActivityCreated: ${activity.componentName.className}")
                    this@FzApp.addActivity(activity)
                }


                override fun onActivityStarted(activity: Activity) {
                    Log.d(logTag, "onActivityStarted count: $activityCount " +
                        "isEnterWallpaperSetup: ${isEnterWallpaperSetup()} " +
                        "isEnterSystemSettings: ${isEnterSystemSettings()} " +
                        "isFullAdShowing: ${isFullAdShowing()} " +
                        " isFirstEnterForeground: $firstEnterForeground ${activity.componentName.className}")
                    Log.d(logTag, "onActivityStarted: " + (LiveWallpaperView.isKeepAlive(FzApp.instance) && activity is MainActivity))
                    // Only the step from no started activity to one decides the splash ad. Any
                    // later start just increments the count.
                    if (activityCount == 0) {
                        // Coming up on the charging page, the splash screen, the main page while
                        // wallpaper keep-alive is on, or with a full-screen ad on top never
                        // triggers the splash ad. It still uses up firstEnterForeground.
                        if (activity is DesktopChargeActivity || activity is SplashActivity ||
                            (LiveWallpaperView.isKeepAlive(FzApp.instance) && activity is MainActivity) ||
                            isFullAdShowing()) {
                            if (firstEnterForeground) {
                                firstEnterForeground = false
                            }
                            needShowSplashAd = false
                        } else if (firstEnterForeground) {
                            // 如果是首次进入则不展示开屏广告
                            needShowSplashAd = false
                            firstEnterForeground = false
                        } else {
                            // Example: the user presses Home, later returns to a detail page,
                            // keep-alive is off and this is not the first entry. Both flags are
                            // false, so the flag becomes true. If they had left for system
                            // settings instead, the flag stays false once.
                            needShowSplashAd = !isEnterWallpaperSetup() && !isEnterSystemSettings()
                        }
                    }

                    // Both flags are one-shot. They are cleared on any activity start, after the
                    // check above has read them.
                    if (this@FzApp.isEnterWallpaperSetup()) {
                        this@FzApp.setEnterWallpaperSetup(false)
                    }
                    if (this@FzApp.isEnterSystemSettings()) {
                        this@FzApp.setEnterSystemSettings(false)
                    }

                    // Incremented after the check, so the check sees 0 for the first start after a
                    // background period.
                    activityCount++
                }

                override fun onActivityResumed(activity: Activity) {
                    Log.d(logTag, "onActivityResumed needShowSplashAd: $needShowSplashAd")
                    var user = UserHolder.getUser()
                    // Runs on every resume while a user with userType above 0 is stored, each time
                    // calling PushManager.connect with the user's id.
                    if (user != null && user.userType > 0) {
                        // 开启PushManager
                        PushManager.connect(user.id.toString())
                    }
                    // Only a FragmentActivity can host the DialogFragment. A plain Activity
                    // neither updates lastResumeActivity nor uses up the flag, so the splash ad
                    // waits for the next FragmentActivity resume.
                    if (activity is FragmentActivity) {
                        lastResumeActivity = activity
                        if (needShowSplashAd) {
                            // Cleared before showing, so a second resume does not show the dialog
                            // again.
                            needShowSplashAd = false
                            showSplashAdDialog(activity)
                        }
                    }

                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                    // This is the counterpart of the increment in onActivityStarted. Reaching 0
                    // marks the app as backgrounded.
                    activityCount--
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                    Log.d(logTag, "onActivityDestroyed: ${activity.componentName.className}")
                    if (activityStack == null || activityStack.isEmpty()) {
                        return
                    }
                    // Removes only this exact instance. Activities closed through
                    // finishActivitiesOf were already removed there, so this check fails for them
                    // and nothing happens.
                    if (activityStack.contains(activity)) {
                        this@FzApp.removeActivity(activity)
                    }
                }
            })
        }
    }

    fun getProxyCache(context: Context): HttpProxyCacheServer? {
        val app = context.applicationContext as FzApp
        // Creates one HttpProxyCacheServer on first use and keeps it on the application object
        // reached through the context. Later calls return that same server.
        return app._proxyCache ?: app._createProxyCache().also { app._proxyCache = it }
    }

    private var _proxyCache: HttpProxyCacheServer? = null

    private fun _createProxyCache(): HttpProxyCacheServer {
        // The cache cap is 1024*1024*1024 = 1,073,741,824 bytes (1 GiB) as a Long.
        return HttpProxyCacheServer.Builder(this)
            .maxCacheSize(1024*1024*1024.toLong())
            .build()
    }

    fun initTtSdk(initTTSDKCallback: TtAdInitializer.InitListener) {
        // Before the privacy agreement, nothing is initialised and the listener is never passed to
        // the SDK.
        if (AppEnterConfig.isAgreePrivacy) {
            Log.d("adjust_log", "initTTSDK 初始化头条SDK: ")

            TtAdInitializer.initWithCallback(instance, "YOUR_TT_APP_ID", initTTSDKCallback)
        }

    }

    /**
     * onCreate does not call this, so this SDK starts only when this method is called.
     */
    fun initGroSdk() {
        GroAdHelper.init(this)
    }

    fun initGdtSdk() {
        if (AppEnterConfig.isAgreePrivacy) {
            Log.d("adjust_log", "initGDTSDK 初始化广点通SDK: ")
            // Collection of installed-app status is switched off before the SDK init call.
            GlobalSetting.setEnableCollectAppInstallStatus(false)
            GDTAdSdk.init(instance, "YOUR_GDT_APP_ID")
        }
    }

    fun initBaiduSdk() {
        // Runs only when the agreement is recorded and the current process name equals the fixed
        // name here. Any other process, or a failed lookup returning null, skips this SDK.
        if (AppEnterConfig.isAgreePrivacy && "com.welsatec.leapwpfun" == getCurrentProcessName(this)) {
            Log.d("adjust_log", "initBaiduSDK 初始化百度SDK: ")
            val config =
                BDAdConfig.Builder()
                    .setAppName(getString(R.string.app_name))
                    .setAppsid("YOUR_BAIDU_APP_ID")
                    .build(this)
            config.init()

            MobadsPermissionSettings.setPermissionReadDeviceID(true)
            MobadsPermissionSettings.setPermissionAppList(true)
            MobadsPermissionSettings.setPermissionLocation(true)
            MobadsPermissionSettings.setPermissionStorage(true)
        }
    }

    fun initKsSdk() {
        if (AppEnterConfig.isAgreePrivacy) {
            Log.d("adjust_log", "initKsSDK 初始化头条SDK: ")


            // Built with notification display and debug mode both on.
            val config = SdkConfig.Builder()
                .appId("YOUR_KS_APP_ID")
                .appName("test-fz-paper")
                .showNotification(true)
                .debug(true)
                .build()

            KsAdSDK.init(
                this,
                config
            )
        }

    }

    /**
     * Points the reporter at a server, gives it device and package values through a ParamsProvider
     * it calls when it needs them, and wires listeners. requestCallback hears only request success
     * or failure, not errors sent to OnErrorListener.
     */
    fun initClientAnalytics(requestCallback: ActiveCallback) {
        Log.d("adjust_log", "initClientAnalytics 日活上报初始化: ")
        var serverUrl = com.welsatec.fz.http.serverUrl("http://report.example/")

        ClientAnalytics.setServerUrl(serverUrl)
        ClientAnalytics.init(instance, object : ClientAnalytics.ParamsProvider {
            override fun getVersionName(): String {
                return DeviceIdProvider.getVersionName().toString()
            }

            override fun getVersionCode(): String {
                return DeviceIdProvider.getVersionCode().toString()
            }

            override fun getCoid(): String {
                return DeviceIdProvider.getCoid()
            }

            override fun getAndroidId(): String {
                return DeviceIdProvider.getAndroidId().toString()
            }

            override fun getFirstLinkTime(): String {
                return PackageUtils.getFirstLinkTime()
            }

            override fun getModel(): String {
                return DeviceIdProvider.getModel().toString()
            }

            // Reports the same Android ID value that getAndroidId returns.
            override fun getDeviceId(): String {
                return DeviceIdProvider.getAndroidId().toString()
            }

            override fun getMacAddress(): String {
                return DeviceIdProvider.getMacAddress().toString()
            }

            override fun getInstallTime(): String {
                return PackageUtils.getInstallTime().toString()
            }

            override fun getNetworkType(): Int {
                return DeviceIdProvider.getNetworkType()
            }

            override fun getResolution(): String {
                // Joined as width*height, for example "1080*2340".
                return DeviceIdProvider.getScreenWidth().toString() + "*" + DeviceIdProvider.getScreenHeight().toString()
            }

            override fun getDensity(): String {
                // Uses the system display density, for example "2.75", rather than this app's
                // Resources.
                return Resources.getSystem().displayMetrics.density.toString()
            }

            override fun getSdkVersion(): String {
                return DeviceIdProvider.getSdkVersion().toString()
            }

            override fun getSourceChannel(): String {
                return DeviceIdProvider.getChannel().toString()
            }

            override fun getAppPackageName(): String {
                return PackageUtils.getAppPackageName().toString()
            }

            override fun getUpdateTime(): String {
                return PackageUtils.getUpdateTime().toString()
            }

            override fun getSystemVersion(): String {
                return DeviceIdProvider.getSystemVersion().toString()
            }

            override fun getImei(): String {
                return DeviceIdProvider.getImei().toString()
            }

            override fun getNcoid(): String {
                return DeviceIdProvider.getNcoid()
            }

            override fun getChannel(): String {
                return DeviceIdProvider.getChannel().toString()
            }

            override fun getBrand(): String {
                return DeviceIdProvider.getBrand().toString()
            }

            override fun getWifi(): String {
                return PackageUtils.getWifi()
            }

            // getOaid, getIccid, getImsi, getInstallChannel and getUmid return constant empty
            // strings instead of reading any source.
            override fun getOaid(): String {
                return ""
            }

            override fun getIccid(): String {
                return ""
            }

            override fun getImsi(): String {
                return ""
            }

            override fun getUtdid(): String {
                return UTDevice.getUtdid(instance)
            }

            override fun getInstallChannel(): String {
                return ""
            }

            override fun getUmid(): String {
                return ""
            }

            override fun getUnionId(): String {
                return FzPref.getReportInfoUnionid()
            }
        }) {
            // This trailing lambda returns the current activityCount whenever the library invokes
            // it.
            activityCount
        }
        ClientAnalytics.setOnErrorListener(object : OnErrorListener {
            override fun onError(t: Throwable?) {
                Log.d("ActiveLog", "onErrorCode: " + t?.message )
            }

            override fun onErrorCode(code: Int) {
                Log.d("ActiveLog", "onErrorCode: " + code )
            }
        })
        ClientAnalytics.setOnHandleListener(object : OnHandleListener {
            override fun onRequestSuccess() {
                // The caller is notified first, and the local log line and tracking event come
                // after.
                requestCallback.onSuccess()
                Log.d("ActiveLog", "onRequestSuccess: " )
                MobTracker.trackEvent(
                    instance,
                    "active_success",
                )
            }

            override fun onRequestSend() {
                Log.d("ActiveLog", "onRequestSend: " )
                MobTracker.trackEvent(
                    instance,
                    "active_send"
                )

            }

            override fun onRequestFail() {
                requestCallback.onFail()
                Log.d("ActiveLog", "onRequestFail: " )
                MobTracker.trackEvent(
                    instance,
                    "active_fail"
                )
            }

        })
        ClientAnalytics.setDebugMode(false)
    }



    /**
     * Holds live activities in creation order, with the last element treated as the top. Bringing
     * an older activity to the front does not move its entry.
     */
    private val activityStack: MutableList<Activity> = Collections.synchronizedList(LinkedList())

    private fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    private fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun finishActivitiesOf(clazz: Class<*>) {
        if (activityStack.isEmpty()) {
            return
        }

        // Uses the iterator so entries can be removed while looping, which avoids
        // ConcurrentModificationException.
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            val activityClazz: Class<*> = activity.javaClass
            // Compares exact runtime classes, so subclasses of clazz are left alone.
            if (activityClazz == clazz) {
                // Removed before finish(), so onActivityDestroyed later finds nothing to remove.
                iterator.remove()
                activity.finish()
            }
        }
    }

    /**
     * Returns null when the stack is empty. Otherwise it returns the most recently created
     * activity not yet destroyed; for example, with the main page created and then the charging
     * page, it returns the charging page.
     */
    fun getTopActivity(): Activity? {
        if (activityStack.isEmpty()) {
            return null
        }
        return activityStack[activityStack.size - 1];
    }

    fun isMainShown(): Boolean {
        return mainShown;
    }

    fun setMainShown(mainShown: Boolean) {
        this.mainShown = mainShown;
    }

    fun isSplashShowing(): Boolean {
        return splashShowing
    }

    fun setSplashShowing(splashShowing: Boolean) {
        this.splashShowing = splashShowing
    }

    fun isEnterWallpaperSetup(): Boolean {
        return enterWallpaperSetup
    }


    fun isEnterSystemSettings(): Boolean {
        return enterSystemSettings
    }

    fun setEnterSystemSettings(enterSystemSettings: Boolean) {
        this.enterSystemSettings = enterSystemSettings
    }

    fun setEnterWallpaperSetup(enterWallpaperSetup: Boolean) {
        this.enterWallpaperSetup = enterWallpaperSetup
    }

    override fun onTerminate() {
        super.onTerminate()
        // Marks the push connection as closed when the platform calls onTerminate.
        PushManager.isConnected = false
    }

    // 虚拟机内存不足回调  系统内存不足回调使用onTrimMemory
    override fun onLowMemory() {
        super.onLowMemory()
        // Drops the image library's whole in-memory cache.
        GlideHelper.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // TRIM_MEMORY_UI_HIDDEN means the UI went to the background, so the whole memory cache is
        // dropped. For every level, trimMemory then applies the trimming for that level.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            GlideHelper.get(this).clearMemory()
        }
        GlideHelper.get(this).trimMemory(level)
    }

    fun isAppInBackground(): Boolean {
        Log.d(logTag, "count: $activityCount")
        // Also true before any activity has started, since the count begins at 0.
        return activityCount == 0
    }

    fun broadcastTokenInvalid() {
        val intent = Intent("com.welsatec.coolfun.token.invalid")
        // Reaches only receivers in this process that registered with LocalBroadcastManager for
        // this exact action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun broadcastTokenForbidden() {
        val intent = Intent("com.welsatec.coolfun.token.forbidden")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun getSplashPop(): HomePop? {
        return splashPop
    }

    fun setSplashPop(pop: HomePop?) {
        splashPop = pop
    }

    fun getFullAdPop(): HomePop? {
        return fullAdPop
    }

    fun setFullAdPop(pop: HomePop?) {
        fullAdPop = pop
    }

    fun getFloatPop(): HomePop? {
        return floatPop
    }

    fun setFloatPop(pop: HomePop?) {
        floatPop = pop
    }

    fun getExitPop(): HomePop? {
        return exitPop
    }

    fun setExitPop(pop: HomePop?) {
        exitPop = pop
    }

    var vipFlag: Boolean = false

    // 发起微信支付的页面（1 壁纸详情）; a page acts on a WeChat pay result only when it set this
    var payFrom = 0


    var tempCount = 0

    fun popDiscountDialog(bean: DiscountBean) {
        Log.i("WsHelper", "1-> start pop")
        // If no FragmentActivity has resumed yet, nothing is shown.
        lastResumeActivity?.let { activity ->
            Log.i("WsHelper", "2-> lastResumeActivity not null")
            // The wait runs in the activity's lifecycleScope, so polling stops if that activity is
            // destroyed, and it only proceeds while the activity is resumed. It checks every 600 ms
            // until no full-screen ad is on top.
            activity.lifecycleScope.launchWhenResumed {
                // 等待全屏广告页面关闭后再弹出
                while (isFullAdShowing()) {
                    Log.i("WsHelper", "3-> wait 600")
                    delay(600)
                }
                Log.i("WsHelper", "4-> show")
                // Shown with the tag "discount" on the activity captured when popDiscountDialog
                // was called.
                DiscountDialog.newInstance().show(activity.supportFragmentManager, "discount")
            }
        }
    }

    private fun showSplashAdDialog(activity: FragmentActivity) {
        Log.d(logTag, "isFullAdShowing: ${isFullAdShowing()}")
        // Needs both ad switches on and no full-screen ad on top. Otherwise the one-shot flag is
        // spent without showing anything.
        if (isGeneralSwitchOn && isAdVersionSwitchOn && !isFullAdShowing()) {
            var dialog = SplashAllDialog.newInstance("xk_kp_splash_code1", "xk_kp_xxl_code1", "xk_kp_splash_code2","xk_kp_xxl_code2", false,"开屏广告");
            dialog.show(activity.supportFragmentManager, "splashall")
        }
    }

    /**
     * Checks only the top of activityStack against four activity types, subclasses included. A
     * full-screen ad lower in the stack counts as not showing.
     */
    fun isFullAdShowing(): Boolean {
        return getTopActivity() is ADActivity ||
                getTopActivity() is BaseProxyActivity ||
                getTopActivity() is GenerateProxyActivity ||
                getTopActivity() is EasyPhotosActivity
    }
}
