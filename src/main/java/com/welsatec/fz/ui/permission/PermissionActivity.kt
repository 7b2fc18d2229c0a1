/*
 * Shows a checklist of the permissions a chosen feature needs, with each row marked on or off, and
 * opens the matching system screen or wallpaper picker when a row is tapped. onCreate reads the
 * service type from the intent, shows only the sections that type uses, then wires each row
 * through its own setup method. Each system screen is launched with its own request code, and
 * onActivityResult rechecks that one permission and redraws its row, in two cases after a confirm
 * dialog. Floating, background and lock-screen states are also stored in PermissionPref, and
 * finish() returns RESULT_OK only when accessibility, the stored floating flag and the live
 * wallpaper are all on.
 */
package com.welsatec.fz.ui.permission

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welsatec.push.FzApp
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.PermissionPref
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.ConfirmDialog2
import com.welsatec.fz.ui.main.f_face.FaceAlphaActivity
import com.welsatec.fz.ui.main.f_face.QingService
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PermissionChecker
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.utils.wallpaper.LiveWallpaperView
import com.welsatec.fz.utils.wallpaper.WallpaperLauncher
import device.DeviceIdProvider
import binding.ActivityPermissionBinding
import java.util.Locale

class PermissionActivity : BaseActivity() {

    companion object {

        /**
         * Values expected in the "serviceType" extra. onCreate picks the visible sections by them,
         * while setupPreviewButton starts a preview only for the wechat, qq and global types.
         */
        const val SERVICE_TYPE_WECHAT = 3
        const val SERVICE_TYPE_QQ = 4
        const val SERVICE_TYPE_GLOBAL = 13
        const val SERVICE_TYPE_CHARGING = 2
        const val SERVICE_TYPE_CALL_SHOW = 7
        const val SERVICE_TYPE_CALL_SHOW_EXTRA = 10
        const val SERVICE_TYPE_WECHAT_SKIN = 14

        /**
         * Each code belongs to one permission row, and onActivityResult dispatches on it, so the
         * values must stay distinct from each other.
         */
        const val REQUEST_OVERLAY_PERMISSION_CODE = 101
        const val REQUEST_BATTERY_CODE = 102
        const val REQUEST_LOCK_SCREEN_CODE = 103
        const val REQUEST_BACKGROUND_CODE = 104
        const val REQUEST_WALLPAPER_CODE = 105
        const val REQUEST_ACCESSIBILITY_CODE = 106
    }

    /**
     * Inflated on first access. The base class sets it as the content view, so both work on the
     * same views.
     */
    override val binding by lazy {
        ActivityPermissionBinding.inflate(LayoutInflater.from(this))
    }

    // 当前服务类型
    private var serviceType = SERVICE_TYPE_WECHAT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to the wechat type, so the wechat skin layout is shown.
        serviceType = intent.getIntExtra("serviceType", SERVICE_TYPE_WECHAT)
        // 初始化状态
        binding.layoutWechatSkinHint.visibility = View.GONE
        // All optional sections start hidden, so the when below only has to turn on the ones each
        // type needs. An unknown type leaves them all hidden and keeps the title from the layout.
        binding.layoutNewPermissionIcon.visibility = View.GONE
        binding.layoutScreenOnHint.visibility = View.GONE
        binding.layoutScreenFlashHint.visibility = View.GONE
        binding.layoutBattery.visibility = View.GONE
        binding.layoutAutoStart.visibility = View.GONE
        binding.btnPreview.visibility = View.GONE

        // For example, charging (2) shows the battery, auto-start, screen-on and screen-flash
        // sections but no preview button, while call show (7 or 10) shows auto-start and
        // screen-flash.
        when (serviceType) {
            SERVICE_TYPE_WECHAT, SERVICE_TYPE_QQ -> {
                binding.layoutWechatSkinHint.visibility = View.VISIBLE
                binding.layoutNewPermissionIcon.visibility = View.VISIBLE
                binding.btnPreview.visibility = View.VISIBLE
                binding.tvTitle.text = "为了保证微信皮肤的正常使用\n请开启以下权限"
            }
            SERVICE_TYPE_CHARGING -> {
                binding.layoutNewPermissionIcon.visibility = View.VISIBLE
                binding.layoutScreenOnHint.visibility = View.VISIBLE
                binding.layoutScreenFlashHint.visibility = View.VISIBLE
                binding.layoutBattery.visibility = View.VISIBLE
                binding.layoutAutoStart.visibility = View.VISIBLE
                binding.tvTitle.text = "为了保证充电动画的正常使用\n请开启以下权限"
            }
            SERVICE_TYPE_GLOBAL -> {
                binding.layoutWechatSkinHint.visibility = View.VISIBLE
                binding.layoutNewPermissionIcon.visibility = View.VISIBLE
                binding.btnPreview.visibility = View.VISIBLE
                binding.tvTitle.text = "为了保证微信皮肤的正常使用\n请开启以下权限"
            }
            SERVICE_TYPE_CALL_SHOW, SERVICE_TYPE_CALL_SHOW_EXTRA -> {
                binding.layoutWechatSkinHint.visibility = View.VISIBLE
                binding.layoutNewPermissionIcon.visibility = View.VISIBLE
                binding.layoutAutoStart.visibility = View.VISIBLE
                binding.layoutScreenFlashHint.visibility = View.VISIBLE
                binding.tvTitle.text = "为了保证来电秀的正常使用\n请开启以下权限"
            }
            SERVICE_TYPE_WECHAT_SKIN -> {
                binding.layoutWechatSkinHint.visibility = View.VISIBLE
                binding.layoutNewPermissionIcon.visibility = View.VISIBLE
                binding.btnPreview.visibility = View.VISIBLE
                binding.tvTitle.text = "为了保证微信皮肤的正常使用\n请开启以下权限"
            }
        }

        // Leaving through finish() means the back icon also runs the permission check in the
        // finish override.
        binding.ivBack.setOnClickListener { finish() }
        // When the wallpaper is not running, the picker is launched and the activity stays open
        // until it returns. Otherwise the activity is closed at once and finish() checks the
        // wallpaper state.
        binding.btnConfirm.setOnClickListener {
            // The use is tracked before the branch, so it is counted whether or not the picker
            // opens.
            MobTracker.trackUseFunc(this)
            val isLiveWallpaperRunning = LiveWallpaperView.isKeepAlive(this)
            Log.d(TAG, "isLiveWallpaperRunning: $isLiveWallpaperRunning")
            if (!isLiveWallpaperRunning) {
                // The preference and app flags are set before the picker opens. They stay set even
                // if the user backs out of the picker without applying the wallpaper.
                FzPref.setLiveWallpaper(true)
                FzPref.setStaticWallpaper(false) // 关闭静态壁纸设置
                FzApp.instance.setEnterWallpaperSetup(true)
                WallpaperLauncher.launch(this, REQUEST_WALLPAPER_CODE)
            } else {
                onBackPressed()
            }
        }

        val videoUrl: String

        // The brand is upper-cased with Locale.ROOT so the match does not depend on the device
        // language, for example "Xiaomi" becomes "XIAOMI". Any brand not listed falls to else,
        // which uses the same guide as VIVO.
        val phoneBrand = DeviceIdProvider.getBrand().uppercase(Locale.ROOT)
        videoUrl = when (phoneBrand) {
            "HUAWEI", "HONOR" -> {
                "https://www.bilibili.com/video/BV1Fi4y1Q7vJ?spm_id_from=333.999.0.0"
            }

            "XIAOMI", "REDMI" -> {
                "https://www.bilibili.com/video/BV1FS4y1S7BS?spm_id_from=333.999.0.0"
            }

            "OPPO" -> {
                "https://www.bilibili.com/video/BV1VL4y177z7?spm_id_from=333.999.0.0"

            }

            "VIVO" -> {
                "https://www.bilibili.com/video/BV1yY411E7LE?spm_id_from=333.999.0.0"
            }

            else -> {
                "https://www.bilibili.com/video/BV1yY411E7LE?spm_id_from=333.999.0.0"
            }
        }

        // The debounced listener keeps a quick double tap from opening two web pages.
        binding.btnPermissionGuide.setDebouncedClickListener {
            startActivity(Intent(this, WebActivity::class.java).putExtra("url", videoUrl))
        }

        setupAccessibilityItem()

        setupFloatingItem()

        setupBatteryItem()

        setupLockScreenItem()

        setupBackgroundItem()

        setupKeepAliveItem()

        setupPreviewButton()
    }

    /**
     * The click handler checks the wallpaper again instead of reusing the value read here, because
     * it may have changed since the row was drawn. When it is already running, a tap does nothing,
     * and the result of the picker comes back as REQUEST_WALLPAPER_CODE.
     */
    private fun setupKeepAliveItem() {
        val isLiveWallpaperRunning = LiveWallpaperView.isKeepAlive(this)
        Log.d(TAG, "isLiveWallpaperRunning: $isLiveWallpaperRunning")
        setStatusText(binding.tvKeepAlive, isLiveWallpaperRunning)
        binding.tvKeepAlive.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                val runningService = LiveWallpaperView.isKeepAlive(this@PermissionActivity)
                Log.d(TAG, "isLiveWallpaperRunning: $runningService")
                if (!runningService) {
                    FzPref.setLiveWallpaper(true)
                    FzPref.setStaticWallpaper(false) // 关闭静态壁纸设置
                    FzApp.instance.setEnterWallpaperSetup(true)
                    WallpaperLauncher.launch(this@PermissionActivity, REQUEST_WALLPAPER_CODE)
                }
            }
        })
    }

    /**
     * The chosen QingService field is passed as the "source" extra together with a matching type
     * string. For any other service type a click does nothing.
     */
    private fun setupPreviewButton() {
        binding.btnPreview.setDebouncedClickListener {
            when (serviceType) {
                SERVICE_TYPE_WECHAT -> this@PermissionActivity.startActivity(
                    Intent(
                        this@PermissionActivity, FaceAlphaActivity::class.java
                    ).putExtra("source", QingService.currentFace).putExtra("type", "wechat")
                )

                SERVICE_TYPE_QQ -> this@PermissionActivity.startActivity(
                    Intent(
                        this@PermissionActivity, FaceAlphaActivity::class.java
                    ).putExtra("source", QingService.selectedFace).putExtra("type", "qq")
                )

                SERVICE_TYPE_GLOBAL -> this@PermissionActivity.startActivity(
                    Intent(
                        this@PermissionActivity, FaceAlphaActivity::class.java
                    ).putExtra("source", QingService.popupTitle).putExtra("type", "global")
                )
            }
        }
    }

    /**
     * Accessibility counts as on whenever a QingService instance exists. A tap shows a tip first,
     * and system settings open only once the tip is dismissed. onResume redraws this row every
     * time the activity comes back.
     */
    private fun setupAccessibilityItem() {
        val hasApply = QingService.instance != null
        setStatusText(binding.tvOpenAccessibility, hasApply)
        binding.tvOpenAccessibility.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                val tip = TipAccessibility()
                tip.dismissCallback = {
                    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    tip.startActivityForResult(intent, REQUEST_ACCESSIBILITY_CODE)
                    FzApp.instance.setEnterSystemSettings(true)
                }
                tip.show(supportFragmentManager, "tip_accessibility")
            }
        })
    }

    /**
     * 后台弹出权限
     */
    private fun setupBackgroundItem() {
        // The row's state and the choice to show a tip both come from hasOverlayPermission, so
        // this row and the check in the click handler always agree.
        updateBackgroundStatus()
        binding.tvOpenBackground.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // Without the permission, a tip with the manual steps is shown and app settings
                // open when it is dismissed. With the permission, app settings open straight away.
                if (!PermissionChecker.hasOverlayPermission(this@PermissionActivity)) {
                    val tip = TipFloat.create(
                        "后台弹出界面",
                        "1、设置 > 更多设置 > 权限管理 > 青云壁纸 > 权限设置\n2、开启【后台弹出界面】"
                    )
                    tip.dismissCallback = {
                        FzApp.instance.setEnterSystemSettings(true)
                        PermissionChecker.openAppSettings(this@PermissionActivity, REQUEST_BACKGROUND_CODE)
                    }
                    tip.show(supportFragmentManager, "tip_float")
                } else {
                    FzApp.instance.setEnterSystemSettings(true)
                    PermissionChecker.openAppSettings(this@PermissionActivity, REQUEST_BACKGROUND_CODE)
                }
            }
        })
    }


    private fun setupFloatingItem() {
        // canDrawOverlays exists only from API 23. Below that, the code treats the permission as
        // granted. The stored flag is what finish() reads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionPref.setFloatingStatus(Settings.canDrawOverlays(this))
            setStatusText(binding.tvOpenFloating, Settings.canDrawOverlays(this))
        } else {
            setStatusText(binding.tvOpenFloating, true)
            PermissionPref.setFloatingStatus(true)
        }
        binding.tvOpenFloating.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                val tip = TipFloat()
                tip.dismissCallback = {
                    FzApp.instance.setEnterSystemSettings(true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The settings screen is started from the tip's host activity, which is
                        // null once the tip is detached, and in that case nothing opens. The
                        // result is delivered with REQUEST_OVERLAY_PERMISSION_CODE.
                        val activity = tip.activity
                        if (activity != null) {
                            activity.startActivityForResult(
                                Intent(
                                    "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                    Uri.parse("package:${this@PermissionActivity.packageName}")
                                ), REQUEST_OVERLAY_PERMISSION_CODE
                            )
                        }
                    }
                }
                tip.show(this@PermissionActivity.supportFragmentManager, "tip_float")
            }
        })
    }

    /**
     * The row shows the live exemption state, and the request result redraws it in
     * onActivityResult under REQUEST_BATTERY_CODE.
     */
    private fun setupBatteryItem() {
        setStatusText(binding.tvIgnoreBattery, PermissionChecker.isBatteryOptimizationIgnored(this))
        binding.tvIgnoreBattery.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                PermissionChecker.requestIgnoreBatteryOptimization(this@PermissionActivity, REQUEST_BATTERY_CODE)
            }
        })
    }

    /**
     * No live check is used here. The row depends only on the stored flag, which is written by the
     * confirm dialog shown after app settings return.
     */
    private fun setupLockScreenItem() {
        setStatusText(binding.tvOpenLockScreen, PermissionPref.isLockStatus())
        binding.tvOpenLockScreen.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                if (!PermissionPref.isLockStatus()) {
                    val tip = TipFloat.create(
                        "锁屏显示",
                        "1、设置 > 更多设置 > 权限管理 > 青云壁纸 > 权限设置\n2、开启【锁屏显示】"
                    )
                    tip.dismissCallback = {
                        FzApp.instance.setEnterSystemSettings(true)
                        PermissionChecker.openAppSettings(this@PermissionActivity, REQUEST_LOCK_SCREEN_CODE)
                    }
                    tip.show(supportFragmentManager, "tip_float")
                } else {
                    FzApp.instance.setEnterSystemSettings(true)
                    PermissionChecker.openAppSettings(this@PermissionActivity, REQUEST_LOCK_SCREEN_CODE)
                }
            }
        })
    }


    /**
     * true gives the "on" label in green, and false gives the "go enable" label in red. Every row
     * uses this so all status text looks the same.
     */
    private fun setStatusText(view: TextView, status: Boolean) {
        if (status) {
            view.text = "已开启"
            view.setTextColor(Color.parseColor("#51E1D0"))
        } else {
            view.text = "去开启"
            view.setTextColor(Color.parseColor("#FF5D5D"))
        }
    }


    /**
     * Putting the check in finish() covers every exit path, including the back icon and the
     * confirm button. Floating is read from the stored flag rather than checked live. If any of
     * the three is off, no result is set here.
     */
    override fun finish() {
        // 无障碍、悬浮窗与动态壁纸都已开启时返回成功
        if (QingService.instance != null && PermissionPref.isFloatingStatus() && LiveWallpaperView.isKeepAlive(
                this
            )
        ) {
            setResult(RESULT_OK)
        }
        super.finish()
    }

    /**
     * Only the accessibility row is refreshed on resume. The other rows are updated through their
     * request results.
     */
    override fun onResume() {
        super.onResume()
        setStatusText(binding.tvOpenAccessibility, QingService.instance != null)

    }

    /**
     * The overlay check is stored as the background flag, and the row is redrawn from the same
     * value.
     */
    private fun updateBackgroundStatus() {
        val isBackgroundAllowed = PermissionChecker.hasOverlayPermission(this)
        Log.d(TAG, "isBackgroundAllowed: $isBackgroundAllowed")
        PermissionPref.setBackgroundStatus(isBackgroundAllowed)
        setStatusText(binding.tvOpenBackground, isBackgroundAllowed)
    }

    /**
     * Each branch rechecks only the permission tied to its request code. resultCode is not read,
     * because system settings screens do not report whether the user changed anything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_OVERLAY_PERMISSION_CODE -> {
                Log.d(TAG, "REQUEST_OVERLAY_PERMISSION_CODE: ")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionPref.setFloatingStatus(Settings.canDrawOverlays(this))
                    setStatusText(binding.tvOpenFloating, Settings.canDrawOverlays(this))
                } else {
                    PermissionPref.setFloatingStatus(true)
                    setStatusText(binding.tvOpenFloating, true)
                }
            }

            REQUEST_BATTERY_CODE -> {
                setStatusText(binding.tvIgnoreBattery, PermissionChecker.isBatteryOptimizationIgnored(this))
            }

            REQUEST_LOCK_SCREEN_CODE -> {
                // updateBackgroundStatus below runs as soon as the dialog is shown, without
                // waiting for the user's answer.
                val confirmDialog = ConfirmDialog2.newInstance(0)
                // Confirm records the lock-screen item as on and cancel records it as off. The
                // stored flag follows the user's answer.
                confirmDialog.confirmCallback = {
                    PermissionPref.setLockStatus(true)
                    setStatusText(binding.tvOpenLockScreen, true)
                }
                confirmDialog.cancelCallback = {
                    PermissionPref.setLockStatus(false)
                    setStatusText(binding.tvOpenLockScreen, false)
                }
                confirmDialog.show(supportFragmentManager, "PermissionConfirmDialog0")
                updateBackgroundStatus()
            }

            REQUEST_BACKGROUND_CODE -> {
                // Both buttons refresh from the live overlay check, so the user's answer does not
                // change the stored flag. The dialog uses the same tag as the lock-screen one.
                val confirmDialog = ConfirmDialog2.newInstance(1)
                confirmDialog.confirmCallback = {
                    updateBackgroundStatus()
                }
                confirmDialog.cancelCallback = {
                    updateBackgroundStatus()
                }
                confirmDialog.show(supportFragmentManager, "PermissionConfirmDialog0")
            }

            REQUEST_WALLPAPER_CODE -> {
                // The live wallpaper is checked again because the user may have left the picker
                // without applying it.
                val isLiveWallpaperRunning = LiveWallpaperView.isKeepAlive(this)
                Log.d(TAG, "isLiveWallpaperRunning: $isLiveWallpaperRunning")
                setStatusText(binding.tvKeepAlive, isLiveWallpaperRunning)
            }

            REQUEST_ACCESSIBILITY_CODE -> {
                // This uses the same non-null instance test as setupAccessibilityItem, so the row
                // matches what finish() checks.
                setStatusText(binding.tvOpenAccessibility, QingService.instance != null)
            }
        }
    }
}
