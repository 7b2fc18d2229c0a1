package com.welsatec.fz.ui.main

import active.ActiveSdk
import adview.InteractionAdView
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.welsatec.coolfun.DiscountDialog
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.adEnabled
import com.welsatec.coolfun.ad.adOpen
import com.welsatec.coolfun.ad.createAdData
import com.welsatec.coolfun.ad.isRestricted
import com.welsatec.coolfun.ad.isTestServer
import com.welsatec.coolfun.ad.isWordDatalog
import com.welsatec.coolfun.ad.loadAdConfig
import com.welsatec.coolfun.ad.mainCpAdState
import com.welsatec.coolfun.adui.Force
import com.welsatec.coolfun.adui.SplashAllDialog
import com.welsatec.coolfun.config.AppEnterConfig
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.CommonRepo
import com.welsatec.coolfun.http.DeviceRepo
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.DeviceParamDto
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.DontGoDialog
import com.welsatec.coolfun.ui.dialog.HomePopDialog
import com.welsatec.coolfun.ui.main.f_avatar.TabMainAvatarFragment
import com.welsatec.coolfun.ui.main.f_face.FaceListActivity
import com.welsatec.coolfun.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.coolfun.ui.main.f_paper.PicDetailActivity2
import com.welsatec.coolfun.ui.main.f_paper.TabMainBzFragment
import com.welsatec.coolfun.ui.main.f_paper.TabMainFaceFragment
import com.welsatec.coolfun.ui.main.f_template.TabMainPuzzleFragment
import com.welsatec.coolfun.ui.main.f_theme.TabMainThemeFragment
import com.welsatec.coolfun.ui.main.f_widgef.MetaHelper
import com.welsatec.coolfun.ui.main.f_widgef.TabMainWidgetFragment
import com.welsatec.coolfun.utils.skipInteractionAd
import com.umeng.analytics.MobclickAgent
import databinding.MainBinding
import device.DeviceIds
import discount.DiscountRepository
import guide.WPGuideDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import support.AppContext
import support.DateHelper
import support.EventReporter
import support.MsgKey
import support.ReportConfig
import support.UnionIdReporter
import widget.WidgetUpdater

class MainActivity : BaseActivity() {
    /**
     * Captured once per activity instance and used for the daily ad count reset.
     */
    private val yearMonthDay: String = DateHelper.getYearMonthDay()

    private val viewBinding: MainBinding by lazy { MainBinding.inflate(LayoutInflater.from(this)) }

    //widget数据库
    private val widgetDatabase by lazy { MetaHelper(this) }

    private var pendingFocusCheck = true

    private var longClickHandled = false

    private val novelShortcutType = "shortcut_novel"

    private val wallpaperShortcutType = "shortcut_wallpaper"

    override fun getBinding(): MainBinding = viewBinding

    private var themeFragment: TabMainThemeFragment? = null
    private var bzFragment: TabMainBzFragment? = null
    private var puzzleFragment: TabMainPuzzleFragment? = null
    private var faceFragment: TabMainFaceFragment? = null
    private var avatarFragment: TabMainAvatarFragment? = null
    private var memberFragment: TabMainMemberFragment? = null
    private var widgetFragment: TabMainWidgetFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventReporter.attach(this)

        // On first init, init() waits for the guide's "next" callback. Closing the guide only
        // clears the flag, so tabs are not set up until "next".
        if (AppEnterConfig.isFirstInit()) {
            val guideDialog = WPGuideDialog()
            guideDialog.onClose {
                AppEnterConfig.setFirstInit(false)
            }
            guideDialog.onNext {
                init()
            }
            guideDialog.show(supportFragmentManager, "WPGuideDialog")
        } else {
            init()
        }

        // These calls run at once, without waiting for the guide dialog.
        push(intent)
        handleResultIntent(intent)
        guestLogin()
        requestCommonConfigs()
        requestUid()

        // 每隔10秒刷新一次桌面小组件
        GlobalScope.launch {
            delay(10000)
            while (true) {

                // Ids are read first and each meta is re-queried. A widget whose meta is gone in
                // between is skipped.
                val tempList = widgetDatabase.queryAll()
                val widgetIdList = tempList.map { it.widgetId }

                widgetIdList.forEach {
                    val meta = widgetDatabase.queryMeta(it)
                    if (meta != null) {
                        WidgetUpdater.update(
                            FzApp.instance,
                            AppWidgetManager.getInstance(FzApp.instance),
                            it,
                            meta
                        )
                    }
                }

                delay(10000)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with Force.schedule in init(). It also runs when init() never ran.
        Force.cancel()
    }

    //上报设备信息
    private fun reportDeviceInfo() {
        //设备信息已上报过则跳过
        if (FzPref.isDeviceReported()) {
            return
        }

        Log.d("adjust_log", "进入主页 reportDeviceInfo---: ")

        addRequest(
            DeviceRepo.reportDeviceInfo()
                .subscribe({
                    // The reported flag is set only on code 0, so any other outcome retries on the
                    // next entry.
                    if (it.code == 0) {
                        FzPref.setDeviceReported(true)
                    }
                }, ::ignoreError)
        )
    }
    /**
     * Errors are dropped on purpose. The reported flag stays unset, so the report is tried again
     * next time.
     */
    private fun ignoreError(it: Throwable) {}

    //请求uid
    private fun requestUid() {
        val oldDto = FzPref.getDeviceParam()
        var oaid = DeviceIds.getOaid()
        var imei = DeviceIds.getImei()
        var androidId = DeviceIds.getAndroidId()
        Log.d("active_log", "进入主页 requestUid--- old oaid: $oaid old imei: $imei old androidId: $androidId")
        oldDto?.let {
            // Blank current ids are filled from the stored DTO, so a value that is only
            // temporarily unavailable does not look like a change.
            if (TextUtils.isEmpty(oaid)) {
                oaid = it.oaid
            }
            if (!TextUtils.isEmpty(imei)) {
                // Only the exact prefixes "FAKE" and "fake" fall back to the stored imei. Mixed
                // case such as "Fake" is kept as is.
                if (imei.startsWith("FAKE")) {
                    imei = it.imei
                } else if (imei.startsWith("fake")) {
                    imei = it.imei
                }
            } else {
                imei = it.imei
            }
            if (TextUtils.isEmpty(androidId)) {
                androidId = it.androidId
            }
        }

        Log.d("active_log", "进入主页 requestUid--- new oaid: $oaid old imei: $imei old androidId: $androidId")


        val newDto = DeviceParamDto()
        newDto.oaid = oaid
        newDto.imei = imei
        newDto.androidId = androidId

        //需要请求uid才继续请求
        if (needsUidRequest(oldDto, newDto)) {

            Log.d("active_log", "进入主页 requestUid--- needRequestUid: ")
            // The new ids are stored before the request finishes. If it fails, the next run
            // compares against these values, so only the empty-uid check would trigger another
            // request.
            FzPref.setDeviceParam(newDto)
            addRequest(
                DeviceRepo.getUid(newDto)
                    .subscribe({
                        if (it != null) {

                            // Activation reporting runs only when a union id exists or this is the
                            // first run. Otherwise the pending flag is set and the report waits.
                            if (AppEnterConfig.hasUnionId() || AppEnterConfig.isFirstRun()) {
                                Log.d("active_log", "unionId获取成功 onAfferGetUnionId: ")

                                if (ReportConfig.useNewReporter()) {
                                    UnionIdReporter().report(this, true, "主页面")
                                } else {
                                    ActiveSdk.activate(this)
                                    ActiveSdk.register(this)
                                    AppEnterConfig.setPendingUnionId(false)
                                }

                            } else {
                                AppEnterConfig.setPendingUnionId(true)
                            }


                            Log.d("active_log", "requestUid--- code: ${it.code} message: ${it.message}")
                            if (it.data != null) {
                                if (!TextUtils.isEmpty(it.data.unionId)) {
                                    Log.d("active_log", "requestUid--- unionId: ${it.data.unionId}")
                                    FzPref.setUnionId(it.data.unionId)
                                    // Device info is reported only after a non-empty union id has
                                    // been saved.
                                    reportDeviceInfo()
                                }
                            }
                        }
                    }, {
                        // On failure the legacy path calls activate but not register, unlike the
                        // success path.
                        if (AppEnterConfig.hasUnionId() || AppEnterConfig.isFirstRun()) {

                            Log.d("active_log", "unionId获取失败 onAfferGetUnionId: ")

                            if (ReportConfig.useNewReporter()) {
                                UnionIdReporter().report(this, false, "主页面")
                            } else {
                                ActiveSdk.activate(this)
                                AppEnterConfig.setPendingUnionId(false)
                            }

                        } else {
                            AppEnterConfig.setPendingUnionId(true)
                        }
                    })
            )


        }
    }

    //本地对比旧dto实例和新dto实例，看oaid、imei和androidId是否有一个发生变化
    private fun needsUidRequest(oldDto: DeviceParamDto?, newDto: DeviceParamDto): Boolean {
        // With no stored uid, a request is made whatever the ids are.
        if (TextUtils.isEmpty(DeviceIds.getUid())) {
            return true
        }
        if (oldDto == null) {
            return true
        }
        // 检查每个字段，并考虑null或空字符串的情况
        val imeiChanged = !TextUtils.isEmpty(newDto.imei) && oldDto.imei != newDto.imei
        val androidIdChanged = !TextUtils.isEmpty(newDto.androidId) && oldDto.androidId != newDto.androidId
        val oaidChanged = !TextUtils.isEmpty(newDto.oaid) && oldDto.oaid != newDto.oaid
        // 仅当非空字段有变化时返回true
        return !(!imeiChanged && !androidIdChanged && !oaidChanged)

    }

    //游客登陆
    private fun guestLogin() {
        val preferences = FzPref
        // Guest login runs only when no token is stored and a guest key exists.
        if (preferences.getToken().isEmpty() && preferences.getGuestKey().isNotEmpty()) {

            Log.d(TAG, "guestLogin: ${preferences.getToken()}")
            addRequest(
                UserRepo.login(uId = "", sharePlatform = "", shareUserId = "", vipType = 0)
                    .subscribe({
                        if (it != null) {
                            if (it.errorCode == 0) {
                                // A null result leaves the token unset. User info is requested
                                // only after a token has been saved.
                                it.result?.let { token ->
                                    FzPref.setToken(token)
                                    requestUserInfo()
                                }
                            } else {
                                Log.d(TAG, "游客登录失败 code: ${it.errorCode} message: ${it.errorMsg}")
                            }
                        }
                    }, { e ->
                        Log.d(TAG, "游客登录失败: ${e.message}")
                    })
            )
        }
    }

    //获取用户信息
    private fun requestUserInfo() {
        addRequest(
            UserRepo.getUserInfo()
                .subscribe({ bean ->
                    bean?.result?.let {

                        val jsonResult = Gson().toJson(it)
                        FzPref.setUserInfo(jsonResult)
                        Log.d(TAG, "jsonResult: $jsonResult")

                    }
                }, { e ->
                    Log.d(TAG, "获取用户信息失败: ${e.message}")
                })
        )
    }

    // 获取通用配置
    private fun requestCommonConfigs() {
        addRequest(
            CommonRepo.getCommonConfigs(
                "197",
                "207"
            ).subscribe({ bean ->
                bean?.result?.let { it[0].configInfo }?.let { requestWallpapersByIds(it) }
            }, { e ->
                Log.d(TAG, "getSearchWPList: ${e.message}")
            })
        )
    }

    // 通过configInfo获取壁纸列表
    private fun requestWallpapersByIds(ids: String) {
        addRequest(
            PicRepo.getWallpaperByIds(ids, 1, 5)
                .subscribe({ bean ->
                    if (bean?.errorCode == 0) {
                        bean.result?.let {
                            val json = Gson().toJson(it)
                            FzPref.setCachedSearchList(json)
                        }
                    }
                }, { e ->
                    Log.d(TAG, "getWallpaperList: ${e.message}")
                })
        )
    }

    /**
     * Public entry used by the home pop's jump callback. It takes any tag string.
     */
    fun switchTab(tab: String) {
        selectTab(tab)
    }

    /**
     * After recreation the FragmentManager may already hold fragments under these tags. Looking
     * them up first avoids adding a duplicate.
     */
    private fun findOrKeep(tag: String) {
        when (tag) {
            "tab_theme_main" -> themeFragment = themeFragment ?: supportFragmentManager.findFragmentByTag(tag) as TabMainThemeFragment?
            "tab_bz_main" -> bzFragment = bzFragment ?: supportFragmentManager.findFragmentByTag(tag) as TabMainBzFragment?
            "tab_face_main" -> faceFragment = faceFragment ?: supportFragmentManager.findFragmentByTag(tag) as TabMainFaceFragment?
            "tab_puzzle_main" -> puzzleFragment = puzzleFragment ?: supportFragmentManager.findFragmentByTag(tag) as TabMainPuzzleFragment?
            "tab_avatar_main" -> avatarFragment = avatarFragment ?: supportFragmentManager.findFragmentByTag(tag) as TabMainAvatarFragment?
            "tab_member_main" -> memberFragment = memberFragment ?: supportFragmentManager.findFragmentByTag(tag) as TabMainMemberFragment?
            "tab_widget_main" -> widgetFragment = widgetFragment ?: supportFragmentManager.findFragmentByTag(tag) as TabMainWidgetFragment?
            else -> {}
        }
    }

    private fun hideAllTabs() {
        supportFragmentManager.beginTransaction().apply {
            themeFragment ?. let { hide(it) }
            bzFragment    ?. let { hide(it) }
            faceFragment  ?. let { hide(it) }
            puzzleFragment?. let { hide(it) }
            avatarFragment?. let { hide(it) }
            memberFragment?. let { hide(it) }
            widgetFragment?. let { hide(it) }
        }.commit()
    }

    private fun showTabFragment(tag: String) {
        // Only fields that are already non-null get hidden. A restored fragment not yet looked up
        // through findOrKeep stays as restored.
        hideAllTabs()
        when (tag) {
            "tab_theme_main" -> {
                MobclickAgent.onEvent(this, "theme_tab")
                findOrKeep(tag)
                val ft = supportFragmentManager.beginTransaction()
                if (themeFragment == null) {
                    themeFragment = TabMainThemeFragment()
                    ft.add(R.id.container, themeFragment!!, tag)
                }
                ft.show(themeFragment!!).commit()
            }
            "tab_bz_main" -> {
                MobclickAgent.onEvent(this, "bz_tab")
                findOrKeep(tag)
                val ft = supportFragmentManager.beginTransaction()
                if (bzFragment == null) {
                    bzFragment = TabMainBzFragment()
                    ft.add(R.id.container, bzFragment!!, tag)
                }
                ft.show(bzFragment!!).commit()
            }
            "tab_face_main" -> {
                MobclickAgent.onEvent(this, "face_tab")
                findOrKeep(tag)
                val ft = supportFragmentManager.beginTransaction()
                if (faceFragment == null) {
                    faceFragment = TabMainFaceFragment()
                    ft.add(R.id.container, faceFragment!!, tag)
                }
                ft.show(faceFragment!!).commit()
            }
            "tab_puzzle_main" -> {
                MobclickAgent.onEvent(this, "charge_tab")
                findOrKeep(tag)
                val ft = supportFragmentManager.beginTransaction()
                if (puzzleFragment == null) {
                    puzzleFragment = TabMainPuzzleFragment()
                    ft.add(R.id.container, puzzleFragment!!, tag)
                }
                ft.show(puzzleFragment!!).commit()
            }
            "tab_avatar_main" -> {
                MobclickAgent.onEvent(this, "avatar_tab")
                findOrKeep(tag)
                val ft = supportFragmentManager.beginTransaction()
                if (avatarFragment == null) {
                    avatarFragment = TabMainAvatarFragment()
                    ft.add(R.id.container, avatarFragment!!, tag)
                }
                ft.show(avatarFragment!!).commit()
            }
            "tab_member_main" -> {
                MobclickAgent.onEvent(this, "member_tab")
                findOrKeep(tag)
                val ft = supportFragmentManager.beginTransaction()
                if (memberFragment == null) {
                    memberFragment = TabMainMemberFragment()
                    ft.add(R.id.container, memberFragment!!, tag)
                }
                ft.show(memberFragment!!).commit()
            }
            "tab_widget_main" -> {
                MobclickAgent.onEvent(this, "widget_tab")
                findOrKeep(tag)
                val ft = supportFragmentManager.beginTransaction()
                if (widgetFragment == null) {
                    widgetFragment = TabMainWidgetFragment()
                    ft.add(R.id.container, widgetFragment!!, tag)
                }
                ft.show(widgetFragment!!).commit()
            }
        }
    }

    /**
     * The puzzle and avatar tags have no icon, so selecting them leaves every icon unselected. An
     * unknown tag clears the icons and hides all tabs without showing any.
     */
    private fun selectTab(tag: String) {
        clearTabSelection()
        when (tag) {
            "tab_theme_main"  -> getBinding().ivTab0.isSelected = true
            "tab_bz_main"     -> getBinding().ivTab1.isSelected = true
            "tab_face_main"   -> getBinding().ivTab2.isSelected = true
            "tab_widget_main" -> getBinding().ivTab3.isSelected = true
            "tab_member_main" -> getBinding().ivTab4.isSelected = true
        }
        showTabFragment(tag)
    }

    private fun clearTabSelection() {
        getBinding().ivTab0.isSelected  = false
        getBinding().ivTab1.isSelected  = false
        getBinding().ivTab2.isSelected  = false
        getBinding().ivTab3.isSelected = false
        getBinding().ivTab4.isSelected = false
    }

    /**
     * Starts at 1, so DontGoDialog appears at most once per activity instance. After that a first
     * back press finishes directly.
     */
    private var dontGoCount = 1

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms finishes. On the first press super is skipped, so the
            // default back handling in it does not run for that press.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis()
                handleBackPress()
                return false
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleBackPress() {
        // With ads disabled there is no confirmation, and the first press finishes.
        if (adEnabled()) {
            if (dontGoCount >= 1) {
                dontGoCount--

                DontGoDialog.newInstance().apply {
                    onExit {
                        finish()
                    }
                    onRecommend {
                        startActivity(
                            Intent(context, FaceListActivity::class.java)
                                .putExtra("face_type", "wechat")
                        )
                    }
                }.show(supportFragmentManager, "DontGoDialog")
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    private var lastBackPressTime = 0L

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)


        // push() repeats this check itself. Here it also skips intents without extras.
        if (intent?.extras != null) {
            push(intent)
        }
        handleResultIntent(intent)
        handleLongClickIcon(intent, true)

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // This is one-shot, for the launch intent only. Later intents go through onNewIntent.
            if (pendingFocusCheck) {
                pendingFocusCheck = false
                handleLongClickIcon(intent, false)
            }

        }
    }

    override fun isDarkStatus(): Boolean = true

    private fun init() {
        bindTabClicks()
        // 默认显示形象tab
        selectTab("tab_face_main")
        requestDrainageConfig()
        // 设置动态快捷方式
        setupDynamicShortcuts()
        Force.schedule(35L, "xk_stop_qpsp_code")

        initDiscountButton()

    }

    private fun bindTabClicks() {
        getBinding().btnTab4.apply {
            // The member tab button is shown only when ads are enabled.
            visibility = if (adEnabled()) View.VISIBLE else View.GONE
        }
        // 绑定底部导航点击事件
        getBinding().btnTab0.setOnClickListener { selectTab("tab_theme_main") }
        getBinding().btnTab1.setOnClickListener { selectTab("tab_bz_main") }
        getBinding().btnTab2.setOnClickListener { selectTab("tab_face_main") }
        getBinding().btnTab3.setOnClickListener { selectTab("tab_widget_main") }
        getBinding().btnTab4.setOnClickListener { selectTab("tab_member_main") }
    }

    private fun setupDynamicShortcuts() {
        // Shortcuts need API 25. When ads are disabled the method returns without touching the
        // current dynamic shortcuts, so none are removed.
        if (!adEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        getSystemService(ShortcutManager::class.java).dynamicShortcuts = createShortcuts()
    }

    @RequiresApi(25)
    private fun createShortcuts(): List<ShortcutInfo> {
        val shortcutList = mutableListOf<ShortcutInfo>()
        val intent1 = Intent().apply {
            action = Intent.ACTION_VIEW
            putExtra("type", wallpaperShortcutType)
            setClass(this@MainActivity, MainActivity::class.java)
        }
        val wallpaperShortcut = ShortcutInfo.Builder(this,wallpaperShortcutType)
            .setShortLabel("切换壁纸")
            .setLongLabel("切换壁纸")
            .setIcon(Icon.createWithResource(this, R.drawable.ic_desktop_wallpaper))
            .setIntent(intent1)
            .build()
        shortcutList.add(wallpaperShortcut)
        return shortcutList
    }

    private fun handleLongClickIcon(intent: Intent?, isOnNewIntent: Boolean = false) {
        intent?.let {
            // A missing or empty "type" extra does nothing.
            it.getStringExtra("type")?.takeIf { type -> type.isNotEmpty() }?.let { type ->
                if (AppEnterConfig.hasUnionId() || AppEnterConfig.isFirstRun()) {
                    Log.d("adjust_log", "onLongClickIconStart")
                    // return@let leaves the innermost let, so the shortcut event below is skipped
                    // as well.
                    if (isTestServer() || isWordDatalog() || isRestricted()) return@let

                    if (isOnNewIntent) {
                        Log.d("adjust_log", "isOnNewIntent onLongClickIconStart")
                        ActiveSdk.onLongClickIconStart(this@MainActivity)
                    } else {
                        // onActive may fire more than once. longClickHandled makes
                        // ActiveSdk.onLongClickIconStart run a single time for this instance.
                        FzApp.instance.addStateListener(object : FzApp.StateListener {
                            override fun onActive() {
                                if (!longClickHandled) {
                                    longClickHandled = true
                                    Log.d("adjust_log", "onWindowFocusChanged onLongClickIconStart: ")
                                    ActiveSdk.onLongClickIconStart(this@MainActivity)

                                }
                            }

                            override fun onInactive() {}

                        })

                    }
                }
                // Only the wallpaper shortcut logs an event. push() reads the same "type" extra,
                // where "2" means the splash dialog instead.
                when (type) {
                    wallpaperShortcutType -> {
                        EventReporter.logEvent(this,wallpaperShortcutType)
                    }

                    novelShortcutType -> {

                    }
                }
            }
        }
    }


    /**
     * 处理结果 intent
     */
    private fun handleResultIntent(intent: Intent?) {
        if (intent?.action == null) return
        val key = MsgKey
        if (intent.action == key.clickAction()){
            Log.d(TAG, "onNewIntent: ${intent.action}")

            // Both extras must be present. Otherwise the method returns before the notification is
            // cancelled.
            intent.getSerializableExtra("result") ?: return
            intent.getSerializableExtra("category") ?: return

            EventReporter.logEventOnce(AppContext.get(), isOnly = false, id = "custom_notification_click")

            key.from(this).notificationManager().cancel(key.notificationId())

            val result = intent.getSerializableExtra("result") as SourceListResult
            val category = intent.getSerializableExtra("category") as CategoryData
            // wallType 1 opens the picture detail and 2 the dynamic detail. Any other value only
            // logs and cancels the notification.
            when(result.wallType) {
                1 -> {
                    val intent = Intent(this,PicDetailActivity2::class.java)
                    intent.putExtra("category",category)
                    intent.putExtra("result",result)
                    startActivity(intent)
                }
                2 -> {
                    val intent = Intent(this,DynamicDetailActivity::class.java)
                    intent.putExtra("category",category)
                    intent.putExtra("result",result)
                    startActivity(intent)
                }
                else -> {}
            }
        }

    }

    private fun initDiscountButton() {
        // 点击触发弹窗
        getBinding().btnDiscount.setOnClickListener {
            DiscountDialog.newInstance().show(supportFragmentManager, "discount")
        }

        lifecycleScope.launch {
            DiscountRepository.instance.countdownFlow().collect { showDiscount(it) }
        }

    }

    private fun showDiscount(countdown: String) {
        // Discount times ten, formatted with no decimals. The default 0.5 gives "5". A discount of
        // 0.75 gives 7.5, which "%.0f" rounds half-up to "8".
        getBinding().tvDiscount.text = "${(String.format("%.0f", ((DiscountRepository.instance.discountBean()?.discount ?: 0.5f) * 10)))}折"
        getBinding().tvCountdown.text = countdown
        getBinding().btnDiscount.apply {
            // INVISIBLE rather than GONE keeps the button's layout space while there is no
            // countdown.
            visibility = if (countdown.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun push(intent: Intent?) {
        if (intent == null || intent.extras == null) return
        val type = intent.extras?.getString("type") ?: ""
        if (TextUtils.isEmpty(type)) return
        when (type) {
            "2" -> {
                if (!adEnabled() || !adOpen()) return

                SplashAllDialog.newInstance(
                    adId1 = "xk_kp_splash_code1",
                    adId2 = "xk_kp_xxl_code1",
                    adId3 = "xk_kp_splash_code2",
                    adId4 = "xk_kp_xxl_code2",
                    isJpOperaStyle = false,
                    title = "开屏广告",
                ).apply {
                    // dismissAllowingStateLoss lets the close callback dismiss the dialog even
                    // after state has been saved.
                    onClose { dismissAllowingStateLoss() }
                    show(supportFragmentManager, "splashAll")
                }
            }

            else -> {

            }
        }
    }

    private fun requestDrainageConfig() {
        if (!adEnabled()) {
            return
        }
        // Whole days since the epoch. Example: 1000*60*60*24 = 86,400,000 ms per day. The reset
        // therefore happens at the UTC day boundary, not at local midnight.
        val currentDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24)
        if (currentDay > AppEnterConfig.lastDay) {
            AppEnterConfig.lastDay = currentDay
            AppEnterConfig.showCount = 0
        }

        // The home pop is allowed until it has been closed 3 times in a day. The count rises on
        // close, not on show. Every other branch falls through to the interaction ad.
        if (AppEnterConfig.showCount < 3) {
            addRequest(
                CommonRepo.getDrainageConfigs("200")
                    .subscribe({ bean ->
                        if (!bean.result.isNullOrEmpty()) {
                            val homePop = bean.result[0]
                            EventReporter.logEvent(this, "auto_show_yl_dialog")
                            HomePopDialog.newInstance(1, homePop).apply {
                                onJump { switchTab(it) }
                                onClose {
                                    AppEnterConfig.showCount += 1
                                    showInteractionAd()
                                }
                            }.show(supportFragmentManager, "pop_home")
                        } else {
                            showInteractionAd()
                        }
                    }, {
                        showInteractionAd()
                    })
            )
        } else {
            showInteractionAd()
        }
    }

    private fun showInteractionAd() {
        Log.d(TAG, "adEnabled: ${adEnabled()} mainCpAdEnabled: ${mainCpAdState() == 1}")
        if (adEnabled() && adOpen() && mainCpAdState() == 1) {

            if (FzApp.instance.isAdPaused()) {
                return
            }

            if (skipInteractionAd()) {
                return
            }

            // yearMonthDay is captured when the activity is created. An instance that stays alive
            // past midnight keeps comparing against the earlier day.
            if (FzPref.getMainCpDate() != yearMonthDay) {
                FzPref.setMainCpDate(yearMonthDay)
                FzPref.setMainCpCount(0)
            }

            Log.d(TAG, "loadInteractionAd mainCpCount: ${FzPref.getMainCpCount()}")

            // At most 2 shows per day. The count rises only in onShown, so loads that never
            // display do not use up the quota.
            if (FzPref.getMainCpCount() < 2) {

                "xk_enter_page_cp_code".loadAdConfig { config ->
                    if (config != null) {
                        createAdData(config)?.let { adData ->
                            val dialog = InteractionAdView(adData, this@MainActivity, true)
                            dialog.onShown {
                                FzPref.setMainCpCount(FzPref.getMainCpCount() + 1)
                            }
                            dialog.load(300f, 0f, true)
                        }
                    }
                }
            }
        }
    }

}
