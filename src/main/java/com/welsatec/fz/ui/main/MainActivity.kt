/*
 * Hosts the main screen, where a bottom bar switches among tab fragments that are kept in nullable
 * fields and recovered from the FragmentManager by tag. On creation it also starts background
 * requests for the device uid, guest login, common config and a cached wallpaper list, each
 * registered through addRequest. init() runs either at once or after the guide dialog closes; it
 * binds the tabs, shows the face tab, and chains a daily-capped home pop dialog into an
 * interaction ad. Launch and new intents pass through push, handleResultIntent and
 * handleLongClickIcon. A lifecycle coroutine refreshes stored home-screen widgets, and a
 * PushManager flow drives the discount button.
 */
package com.welsatec.fz.ui.main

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
import com.shyz.bigdata.clientanaytics.lib.AnalyticsHelper
import com.welsatec.ad.raw.InteractionExpressWrap
import com.welsatec.push.DiscountDialog
import com.welsatec.push.FzApp
import com.welsatec.push.PushManager
import com.welsatec.push.R
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.mainCpSwitch
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.adui.Force
import com.welsatec.fz.adui.SplashAllDialog
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.DeviceRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.DeviceParamDto
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.dialog.DontGoDialog
import com.welsatec.fz.ui.dialog.HomePopDialog
import com.welsatec.fz.ui.dialog.WallpaperGuideDialog
import com.welsatec.fz.ui.main.f_avatar.TabMainAvatarFragment
import com.welsatec.fz.ui.main.f_face.FaceListActivity
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_paper.TabMainBzFragment
import com.welsatec.fz.ui.main.f_paper.TabMainFaceFragment
import com.welsatec.fz.ui.main.f_template.TabMainPuzzleFragment
import com.welsatec.fz.ui.main.f_theme.TabMainThemeFragment
import com.welsatec.fz.ui.main.f_widgef.WidgetDatabaseHelper
import com.welsatec.fz.ui.main.f_widgef.TabMainWidgetFragment
import com.welsatec.fz.ui.main.f_widgef.WidgetUpdater
import com.welsatec.fz.utils.ActiveReporter
import com.welsatec.fz.utils.ChannelChecker
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NotificationUtil
import com.umeng.analytics.MobclickAgent
import device.DeviceIdProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.binding.MainActivityBinding

class MainActivity : BaseActivity() {
    /**
     * Captured once when the activity is constructed, so showInteractionAd compares the stored
     * date against the creation day even if the screen stays open past midnight.
     */
    private val yearMonthDay: String = DateUtils.getYearMonthDay()

    /**
     * The binding override returns this same lazy instance, so the layout is inflated only on
     * first access and every later access reuses it.
     */
    private val viewBinding: MainActivityBinding by lazy { MainActivityBinding.inflate(LayoutInflater.from(this)) }

    //widget数据库
    private val widgetDatabase by lazy { WidgetDatabaseHelper(this) }

    /**
     * True until the window first gains focus; onWindowFocusChanged then clears it so the launch
     * intent's shortcut type is examined exactly once.
     */
    private var pendingFocusCheck = true

    /**
     * Set by the first focus-time shortcut report; the onNewIntent path neither reads nor sets it.
     */
    private var longClickHandled = false

    /**
     * Used as both the shortcut id and the "type" extra value; handleLongClickIcon matches
     * incoming intents against these strings.
     */
    private val novelShortcutType = "shortcut_novel"

    private val wallpaperShortcutType = "shortcut_wallpaper"

    override val binding: MainActivityBinding get() = viewBinding

    /**
     * Each field stays null until its tab is first shown or until findOrKeep finds a fragment the
     * FragmentManager restored under the same tag. Without that lookup, a recreated activity would
     * add duplicate fragments.
     */
    private var themeFragment: TabMainThemeFragment? = null
    private var bzFragment: TabMainBzFragment? = null
    private var puzzleFragment: TabMainPuzzleFragment? = null
    private var faceFragment: TabMainFaceFragment? = null
    private var avatarFragment: TabMainAvatarFragment? = null
    private var memberFragment: TabMainMemberFragment? = null
    private var widgetFragment: TabMainWidgetFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first init, init() waits for the guide to close; every close path of the guide ends
        // in onDismiss, which clears the flag and sets the tabs up.
        if (AppEnterConfig.showNewGuideBanner) {
            val guideDialog = WallpaperGuideDialog()
            guideDialog.onDismiss = {
                AppEnterConfig.showNewGuideBanner = false
                init()
            }
            guideDialog.show(supportFragmentManager, "WPGuideDialog")
        } else {
            init()
        }

        // These calls run immediately, without waiting for the guide dialog, so a push intent can
        // open its dialog while the guide is still showing.
        push(intent)
        handleResultIntent(intent)
        // guestLogin needs a stored unionid, but requestUid stores it only in an asynchronous
        // callback. If no unionid exists yet, a fresh install skips guest login on this launch.
        guestLogin()
        requestCommonConfigs()
        requestUid()

        // 每隔10秒刷新一次桌面小组件
        lifecycleScope.launch {
            delay(10000)
            while (true) {

                val tempList = widgetDatabase.getAllWidgets()
                val widgetIdList = tempList.map { it.appWidgetId }

                widgetIdList.forEach {
                    // Widgets with no stored metadata are skipped; the others are redrawn through
                    // the application instance rather than this activity.
                    val meta = widgetDatabase.findMetaByWidgetId(it)
                    if (meta != null) {
                        WidgetUpdater.updateWidget(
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

        // Pairs with Force.start in init(). It also runs when init() never ran.
        Force.stop()
    }

    //上报设备信息
    private fun reportDeviceInfo() {
        //设备信息已上报过则跳过
        if (FzPref.isReportDeviceInfoSucc()) {
            return
        }

        Log.d("adjust_log", "进入主页 reportDeviceInfo---: ")

        addRequest(
            DeviceRepo.reportDeviceInfo()
                .subscribe({
                    // Any other code leaves the flag false, so the report is tried again the next
                    // time a unionId arrives.
                    if (it.getCode() == 0) {
                        FzPref.setReportDeviceInfoSucc(true)
                    }
                }, ::ignoreError)
        )
    }
    /**
     * Used as the error callback so that failures are dropped silently; the success flag then
     * stays false.
     */
    private fun ignoreError(it: Throwable) {}

    //请求uid
    private fun requestUid() {
        // Merges current ids with the stored dto: an empty current id falls back to the stored
        // value, and an imei starting with "FAKE" or "fake" is also replaced by the stored imei.
        // For example, a current imei of "fake1" with a stored imei of "X" gives "X", while
        // "Fake1" is kept because only those two prefixes are checked.
        val oldDto = FzPref.getDeviceParamDto()
        var oaid = DeviceIdProvider.getOaid()
        var imei = DeviceIdProvider.getImei()
        var androidId = DeviceIdProvider.getAndroidId()
        Log.d("active_log", "进入主页 requestUid--- old oaid: $oaid old imei: $imei old androidId: $androidId")
        oldDto?.let {
            if (TextUtils.isEmpty(oaid)) {
                oaid = it.oaid
            }
            if (!TextUtils.isEmpty(imei)) {
                // imei is non-null here because isEmpty returned false.
                if (imei!!.startsWith("FAKE")) {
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


        // Holds the merged ids; this dto is both compared with the old one and sent to getUid.
        val newDto = DeviceParamDto()
        newDto.oaid = oaid
        newDto.imei = imei
        newDto.androidId = androidId

        //需要请求uid才继续请求
        if (needsUidRequest(oldDto, newDto)) {

            Log.d("active_log", "进入主页 requestUid--- needRequestUid: ")
            // The dto is saved before the request. If the request fails, the next launch compares
            // against these ids, and needsUidRequest still returns true because the unionId is
            // empty.
            FzPref.saveDeviceParam(newDto)
            addRequest(
                DeviceRepo.getUid(newDto)
                    .subscribe({
                        // Reporting runs for any non-null response whatever its code, while the
                        // unionId is stored only when data.unionId is non-empty.
                        if (it != null) {

                            // Reports now only when one of these two flags is set; otherwise it
                            // marks needAfterReportUnionId so the report can be made later. The
                            // target-channel branch does not clear that flag.
                            if (AppEnterConfig.isEnterDetail || AppEnterConfig.rightNowReport) {
                                Log.d("active_log", "unionId获取成功 onAfferGetUnionId: ")

                                if (ChannelChecker.isTargetChannel()) {
                                    ActiveReporter().reportUnionId(this, true, "主页面")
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
                            if (unionId != null) {
                                if (!TextUtils.isEmpty(unionId)) {
                                    Log.d("active_log", "requestUid--- unionId: $unionId")
                                    FzPref.setReportInfoUnionid(unionId)
                                    reportDeviceInfo()
                                }
                            }
                        }
                    }, {
                        // Mirrors the success path, but it reports false to ActiveReporter and
                        // skips onDesktopIconStartExtra.
                        if (AppEnterConfig.isEnterDetail || AppEnterConfig.rightNowReport) {

                            Log.d("active_log", "unionId获取失败 onAfferGetUnionId: ")

                            if (ChannelChecker.isTargetChannel()) {
                                ActiveReporter().reportUnionId(this, false, "主页面")
                            } else {
                                AnalyticsHelper.onAfferGetUnionId(this)
                                AppEnterConfig.needAfterReportUnionId = false
                            }

                        } else {
                            AppEnterConfig.needAfterReportUnionId = true
                        }
                    })
            )


        }
    }

    //本地对比旧dto实例和新dto实例，看oaid、imei和androidId是否有一个发生变化
    private fun needsUidRequest(oldDto: DeviceParamDto?, newDto: DeviceParamDto): Boolean {
        // Returns true when no unionId is held, when nothing was stored before, or when any
        // non-empty new id differs from the stored one. For example, if the stored oaid is "a" and
        // the new one is "b", the result is true. An empty new field never counts as a change.
        if (TextUtils.isEmpty(DeviceIdProvider.getUnionId())) {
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
        // Logs in as a guest only while no token is stored and a unionid exists, so once a token
        // is saved, later launches skip this.
        if (preferences.getToken().isEmpty() && preferences.getReportInfoUnionid().isNotEmpty()) {

            Log.d(TAG, "guestLogin: ${preferences.getToken()}")
            addRequest(
                UserRepo.login("", "", "", 0)
                    .subscribe({
                        if (it != null) {
                            // Only errorCode 0 with a non-null result saves the token, and user
                            // info is fetched only after the token is stored.
                            if (it.errorCode == 0) {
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

                        // The user info is stored as Gson JSON; a null result leaves the previous
                        // stored value untouched.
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
        // Only configInfo of the first returned entry is used, passed on as the id string for the
        // wallpaper request.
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
        // The cache is overwritten only when errorCode is 0 and a result exists; errors and other
        // codes keep the earlier cached JSON.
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
     * Public entry used by HomePopDialog's tabListener; it updates the icon highlight as well as
     * the fragment.
     */
    fun openTab(tab: String) {
        selectTab(tab)
    }

    /**
     * Keeps a field that is already set, otherwise looks up the fragment by its tag; the nullable
     * cast leaves the field null when nothing is found. Unknown tags do nothing.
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
        // Resolves all seven tags first, so fragments restored by the FragmentManager are hidden
        // as well as those created here.
        listOf("tab_theme_main", "tab_bz_main", "tab_face_main", "tab_puzzle_main", "tab_avatar_main", "tab_member_main", "tab_widget_main").forEach { findOrKeep(it) }
        // This hide transaction is committed separately from the show transaction in
        // showTabFragment; both commits are queued and executed in order.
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
        // Every tab fragment, including one restored by the FragmentManager, is looked up through
        // findOrKeep and hidden first.
        hideAllTabs()
        // An unmatched tag leaves every tab hidden. Each branch creates its fragment on first use
        // and adds it under the tag so that findOrKeep finds it later. The puzzle and avatar tabs
        // have no bottom button and are reached only through openTab.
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
                // The event name differs from the tab tag here.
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
     * The puzzle and avatar tags match no icon, so every icon ends up cleared while their fragment
     * still shows.
     */
    private fun selectTab(tag: String) {
        clearTabSelection()
        when (tag) {
            "tab_theme_main"  -> binding.icTab0.isSelected = true
            "tab_bz_main"     -> binding.icTab1.isSelected = true
            "tab_face_main"   -> binding.icTab2.isSelected = true
            "tab_widget_main" -> binding.icTab3.isSelected = true
            "tab_member_main" -> binding.icTab4.isSelected = true
        }
        showTabFragment(tag)
    }

    private fun clearTabSelection() {
        binding.icTab0.isSelected  = false
        binding.icTab1.isSelected  = false
        binding.icTab2.isSelected  = false
        binding.icTab3.isSelected = false
        binding.icTab4.isSelected = false
    }

    /**
     * Starts at 1, so DontGoDialog is offered at most once per activity instance; later first
     * presses finish directly.
     */
    private var dontGoCount = 1

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Because lastBackPressTime starts at 0, the first press always takes this branch. A
            // press at time t stores t and returns false without calling super; a second press
            // before t+2000 ms finishes and then also reaches super.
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
        // With the switch off, or once the dialog has been used, even the first back press
        // finishes the activity.
        if (isGeneralSwitchOn) {
            if (dontGoCount >= 1) {
                dontGoCount--

                DontGoDialog.newInstance().apply {
                    quitAction = {
                        finish()
                    }
                    // Instead of quitting, the confirm button opens FaceListActivity with
                    // face_type "wechat".
                    confirmAction = {
                        startActivity(
                            Intent(this@MainActivity, FaceListActivity::class.java)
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

    /**
     * The new intent is not passed to setIntent, so getIntent still returns the launch intent that
     * onWindowFocusChanged reads. Here the shortcut check runs with isOnNewIntent true, which
     * bypasses longClickHandled.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)


        if (intent?.extras != null) {
            push(intent)
        }
        handleResultIntent(intent)
        handleLongClickIcon(intent, true)

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Runs only on the first focus gain, after the window is visible, using the original
            // launch intent.
            if (pendingFocusCheck) {
                pendingFocusCheck = false
                handleLongClickIcon(intent, false)
            }

        }
    }

    override val isDarkStatus: Boolean = true

    /**
     * Runs once per creation, either directly or from the guide's onDismiss. requestDrainageConfig
     * ends in showInteractionAd on every path except when the general switch is off.
     */
    private fun init() {
        bindTabClicks()
        // 默认显示形象tab
        selectTab("tab_face_main")
        requestDrainageConfig()
        // 设置动态快捷方式
        setupDynamicShortcuts()
        Force.start(35L, "xk_stop_qpsp_code")

        initDiscountButton()

    }

    private fun bindTabClicks() {
        binding.btnTab4.apply {
            // The member button is hidden when the general switch is off; icon index N pairs with
            // button index N.
            visibility = if (isGeneralSwitchOn) View.VISIBLE else View.GONE
        }
        // 绑定底部导航点击事件
        binding.btnTab0.setOnClickListener { selectTab("tab_theme_main") }
        binding.btnTab1.setOnClickListener { selectTab("tab_bz_main") }
        binding.btnTab2.setOnClickListener { selectTab("tab_face_main") }
        binding.btnTab3.setOnClickListener { selectTab("tab_widget_main") }
        binding.btnTab4.setOnClickListener { selectTab("tab_member_main") }
    }

    private fun setupDynamicShortcuts() {
        // The check matches @RequiresApi(25) on createShortcuts. When the switch is off, any
        // existing dynamic shortcuts are left as they are rather than cleared.
        if (!isGeneralSwitchOn || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        // Assigning the list replaces the whole dynamic set with the single wallpaper shortcut.
        getSystemService(ShortcutManager::class.java).dynamicShortcuts = createShortcuts()
    }

    @RequiresApi(25)
    private fun createShortcuts(): List<ShortcutInfo> {
        val shortcutList = mutableListOf<ShortcutInfo>()
        // The shortcut reopens this activity with the "type" extra, which handleLongClickIcon
        // reads on first focus or in onNewIntent.
        val wallpaperIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            putExtra("type", wallpaperShortcutType)
            setClass(this@MainActivity, MainActivity::class.java)
        }
        val wallpaperShortcut = ShortcutInfo.Builder(this,wallpaperShortcutType)
            .setShortLabel("切换壁纸")
            .setLongLabel("切换壁纸")
            .setIcon(Icon.createWithResource(this, R.drawable.ic_desktop_wallpaper))
            .setIntent(wallpaperIntent)
            .build()
        shortcutList.add(wallpaperShortcut)
        return shortcutList
    }

    private fun handleLongClickIcon(intent: Intent?, isOnNewIntent: Boolean = false) {
        intent?.let {
            // Any non-empty "type" extra passes this check, including the values push reads from
            // the same key, so those intents also reach the launch report below.
            it.getStringExtra("type")?.takeIf { type -> type.isNotEmpty() }?.let { type ->
                if (AppEnterConfig.isEnterDetail || AppEnterConfig.rightNowReport) {
                    Log.d("adjust_log", "onLongClickIconStart")
                    if (isOnNewIntent) {
                        Log.d("adjust_log", "isOnNewIntent onLongClickIconStart")
                        AnalyticsHelper.onDesktopIconStart(this@MainActivity)
                    } else {
                        // longClickHandled makes the report run a single time for this instance.
                        if (!longClickHandled) {
                            longClickHandled = true
                            Log.d("adjust_log", "onWindowFocusChanged onLongClickIconStart: ")
                            AnalyticsHelper.onDesktopIconStart(this@MainActivity)
                        }
                    }
                }
                // Only the wallpaper type is tracked; the novel type and any other value do
                // nothing beyond the report above.
                when (type) {
                    wallpaperShortcutType -> {
                        MobTracker.trackEvent(this,wallpaperShortcutType)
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
        // Acts only on the custom notification action, and returns early when either serializable
        // extra is missing.
        if (intent?.action == null) return
        if (intent.action == NotificationUtil.getCustomAction()){
            Log.d(TAG, "onNewIntent: ${intent.action}")

            intent.getSerializableExtra("result") ?: return
            intent.getSerializableExtra("category") ?: return

            MobTracker.trackEvent(this, "custom_notification_click")

            // Cancels the notification by its fixed id before opening the detail page.
            NotificationUtil.create(this).getNotificationManager().cancel(NotificationUtil.getNotificationId())

            val result = intent.getSerializableExtra("result") as SourceListResult
            val category = intent.getSerializableExtra("category") as CategoryData
            // wallType 1 opens the static detail page and 2 the dynamic one, each with both
            // extras; other values open nothing, although the notification has already been
            // cancelled.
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
        binding.btnCupon.setOnClickListener {
            DiscountDialog.newInstance().show(supportFragmentManager, "discount")
        }

        // Collection lasts for the lifetime of lifecycleScope; each emitted string is the
        // countdown text passed to showDiscount.
        lifecycleScope.launch {
            PushManager.messageFlow.collect { showDiscount(it) }
        }

    }

    private fun showDiscount(countdown: String) {
        // Multiplies the discount by ten and prints it with no decimals: 0.8 gives "8折". A null
        // discount falls back to 0.5, giving "5折".
        binding.tvDiscount.text = "${(String.format("%.0f", ((PushManager.discount?.discount ?: 0.5f) * 10)))}折"
        binding.tvExpireTime.text = countdown
        binding.btnCupon.apply {
            // An empty countdown hides the button with INVISIBLE, so it keeps its layout space.
            visibility = if (countdown.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun push(intent: Intent?) {
        if (intent == null || intent.extras == null) return
        // A missing or empty "type" extra stops here; only "2" leads to an action.
        val type = intent.extras?.getString("type") ?: ""
        if (TextUtils.isEmpty(type)) return
        when (type) {
            "2" -> {
                // Both switches must be on before the splash dialog is shown.
                if (!isGeneralSwitchOn || !isAdVersionSwitchOn) return

                SplashAllDialog.newInstance(
                    "xk_kp_splash_code1",
                    "xk_kp_xxl_code1",
                    "xk_kp_splash_code2",
                    "xk_kp_xxl_code2",
                    false,
                    "开屏广告",
                ).apply {
                    // The fallback dismisses with state loss allowed, so it does not throw if it
                    // runs after the activity state is saved.
                    fallbackAction = { dismissAllowingStateLoss() }
                    show(supportFragmentManager, "splashAll")
                }
            }

            else -> {

            }
        }
    }

    private fun requestDrainageConfig() {
        if (!isGeneralSwitchOn) {
            return
        }
        // Days since the epoch in UTC, so the day changes at UTC midnight; for example 172,800,000
        // ms gives day 2. A new day resets the shown count to 0.
        val currentDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24)
        if (currentDay > AppEnterConfig.homePopDate) {
            AppEnterConfig.homePopDate = currentDay
            AppEnterConfig.homePopTimes = 0
        }

        // Shown at most 3 times per day. The count increases on dismiss, not on show, so a popup
        // that is never dismissed does not count.
        if (AppEnterConfig.homePopTimes < 3) {
            addRequest(
                CommonRepo.getDrainageConfigs("200")
                    .subscribe({ bean ->
                        if (!bean.result.isNullOrEmpty()) {
                            val homePop = bean.result[0]
                            MobTracker.trackEvent(this, "auto_show_yl_dialog")
                            HomePopDialog.create(1, homePop).apply {
                                tabListener = { openTab(it) }
                                dismissCallback = {
                                    AppEnterConfig.homePopTimes += 1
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
        Log.d(TAG, "adEnabled: ${isGeneralSwitchOn} mainCpAdEnabled: ${mainCpSwitch == 1}")
        // Requires all three switches; an ad already showing full screen or an active privilege
        // also stops it.
        if (isGeneralSwitchOn && isAdVersionSwitchOn && mainCpSwitch == 1) {

            if (FzApp.instance.isFullAdShowing()) {
                return
            }

            if (UserHolder.hasEffectivePrivilege()) {
                return
            }

            // The per-day counter is keyed by the date string captured at construction; a
            // differing stored date resets it to 0.
            if (FzPref.getShowMainCpDate() != yearMonthDay) {
                FzPref.setShowMainCpDate(yearMonthDay)
                FzPref.setMainCpCount(0)
            }

            Log.d(TAG, "loadInteractionAd mainCpCount: ${FzPref.getMainCpCount()}")

            // Allows 2 shows per day. The count rises only in the show callback, so a config that
            // fails to load or an ad that never shows uses none of the allowance.
            if (FzPref.getMainCpCount() < 2) {

                "xk_enter_page_cp_code".toAdConfig { config ->
                    if (config != null) {
                        config.toAdInfo().let { adData ->
                            val dialog = InteractionExpressWrap(adData, this@MainActivity, true)
                            dialog.setOnShowCallback {
                                FzPref.setMainCpCount(FzPref.getMainCpCount() + 1)
                            }
                            dialog.showAd(300f, 0f, true)
                        }
                    }
                }
            }
        }
    }

}
