/*
 * Tests PermissionActivity, the guide that lists the permissions a feature needs, chosen by the
 * serviceType extra. The first test builds the screen for each type and compares its title and a
 * row of visibility flags with a table. The second walks every step in turn, using helpers that
 * answer tip dialogs, return from the settings screens a step opens and answer the confirmation
 * shown afterwards. It checks that PermissionPref stores each step, and that the guide returns
 * RESULT_OK only once all steps are on. chargerPluggedIn shows that the charging screen opens on a
 * plugged-in charger only after the lock-screen step is confirmed.
 */
package com.welsatec.fz.ui.permission

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import binding.ActivityPermissionBinding
import com.welsatec.fz.config.PermissionPref
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.f_charge.DesktopChargeActivity
import com.welsatec.fz.ui.main.f_face.QingService
import com.welsatec.fz.ui.main.f_paper.DetailHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import ui.binding.ConfirmDialogBinding
import ui.binding.TipAccessibilityDialogBinding
import ui.binding.TipFloatBinding

/** The permission guide that skins, call shows, charge animations and suits open, one serviceType each. */
@RunWith(RobolectricTestRunner::class)
class PermissionGuideTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Device.prepare()

    /**
     * A null serviceType leaves the extra out; the table expects that case to look like the skin
     * types.
     */
    private fun open(serviceType: Int?): ActivityController<PermissionActivity> {
        val intent = Intent(app, PermissionActivity::class.java)
        serviceType?.let { intent.putExtra("serviceType", it) }
        return Robolectric.buildActivity(PermissionActivity::class.java, intent).setup()
    }

    private fun ActivityController<PermissionActivity>.binding() = get().binding as ActivityPermissionBinding

    @Test
    fun eachServiceTypeShowsItsOwnSteps() {
        val skin = "为了保证微信皮肤的正常使用\n请开启以下权限"
        // skin hint, permission icons, screen-on hint, screen-flash hint, battery, auto start, preview
        val expected = mapOf(
            3 to (skin to "TT....T"), 4 to (skin to "TT....T"), 13 to (skin to "TT....T"), 14 to (skin to "TT....T"),
            null to (skin to "TT....T"),
            2 to ("为了保证充电动画的正常使用\n请开启以下权限" to ".TTTTT."),
            7 to ("为了保证来电秀的正常使用\n请开启以下权限" to "TT.T.T."), 10 to ("为了保证来电秀的正常使用\n请开启以下权限" to "TT.T.T."),
            99 to ("" to "......."),
        )
        // Each letter is one row, in the order of the comment above: T when visible, a dot
        // otherwise. Type 99 is not in the guide's cases and gives an empty title with no rows.
        for ((type, shown) in expected) {
            val b = open(type).binding()
            val rows = listOf(b.layoutWechatSkinHint, b.layoutNewPermissionIcon, b.layoutScreenOnHint, b.layoutScreenFlashHint,
                b.layoutBattery, b.layoutAutoStart, b.btnPreview).joinToString("") { if (it.visibility == View.VISIBLE) "T" else "." }
            // The message names the serviceType, so a failure points at its row of the table.
            assertEquals("serviceType $type", shown, b.tvTitle.text.toString() to rows)
        }
    }

    /** The tip [tag] that the screen shows, answered with its OK button. */
    private fun okTip(screen: PermissionActivity, tag: String) {
        // Pending transactions run first so the tip added by the click can be found, and again
        // after OK so its effect lands before the next step.
        screen.supportFragmentManager.executePendingTransactions()
        val tip = screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        (if (tip is TipAccessibility) TipAccessibilityDialogBinding.bind(tip.requireView()).btnOk
        else TipFloatBinding.bind(tip.requireView()).btnOk).performClick()
        screen.supportFragmentManager.executePendingTransactions()
    }

    /** The phone's settings screen that the step opened, closed again; answers its action. */
    private fun backFromSettings(screen: PermissionActivity): String {
        // Takes the settings intent the step started for a result and feeds back RESULT_CANCELED,
        // as pressing back would; the step then re-checks its permission.
        val settings = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        return settings.intent.action!!
    }

    /** The confirmation the screen asks once back from the app's settings, answered with [confirm] or cancel. */
    private fun answer(screen: PermissionActivity, confirm: Boolean) {
        screen.supportFragmentManager.executePendingTransactions()
        // PermissionConfirmDialog0 is the confirmation shown after returning from the app-details
        // settings screen.
        val dialog = screen.supportFragmentManager.findFragmentByTag("PermissionConfirmDialog0") as DialogFragment
        ConfirmDialogBinding.bind(dialog.requireView()).let { if (confirm) it.btnConfirm else it.btnCancel }.performClick()
    }

    /** The screen FzApp's power receiver starts when a charger is plugged in, or null. */
    private fun chargerPluggedIn(): String? {
        // Drains activities started earlier, so the one read after the broadcast can only come
        // from the charger.
        while (shadowOf(app).nextStartedActivity != null) Unit
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        Device.pump(100)
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun eachStepIsStoredAsTheUserGoesThroughAndTheGuideSucceedsOnceAllAreOn() {
        // leaving before the steps are done tells the caller nothing
        val early = open(2)
        early.binding().ivBack.performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early.get()).resultCode)

        val guide = open(2)
        val screen = guide.get()
        val b = guide.binding()
        // All three steps read 去开启 before anything is done.
        assertEquals(listOf("去开启", "去开启", "去开启"), listOf(b.tvOpenFloating, b.tvOpenAccessibility, b.tvKeepAlive).map { it.text.toString() })

        b.tvOpenFloating.performClick()
        okTip(screen, "tip_float")
        // The overlay permission is granted before returning, so the step finds it on and stores
        // it.
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, backFromSettings(screen))
        assertTrue(PermissionPref.isFloatingStatus())

        // 取消 leaves the lock-screen step off
        b.tvOpenLockScreen.performClick()
        okTip(screen, "tip_float")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, backFromSettings(screen))
        answer(screen, confirm = false)
        assertFalse(PermissionPref.isLockStatus())

        // The background step opens settings directly, with no tip first.
        b.tvOpenBackground.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, backFromSettings(screen))
        answer(screen, confirm = true)
        assertTrue(PermissionPref.isBackgroundStatus())

        b.tvOpenAccessibility.performClick()
        okTip(screen, "tip_accessibility")
        // Accessibility settings are started without a result, so the plain next started activity
        // is read.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        val service = Robolectric.buildService(QingService::class.java).create().get()
        // onServiceConnected is protected on an accessibility service, hence the reflection. pause
        // and resume then make the screen re-check the step.
        QingService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        guide.pause().resume()

        b.tvKeepAlive.performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        // The keep-alive step opens a picker for a result; after livePickerSets and RESULT_OK the
        // step counts as on, as the final list shows.
        DetailHost.livePickerSets(picker)
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null)
        // The lock-screen step is still off after the earlier cancel, and a charger opens nothing
        // yet.
        assertEquals("去开启", b.tvOpenLockScreen.text.toString())
        assertEquals(null, chargerPluggedIn())

        // 确定 stores it on, and a charger plugged in afterwards opens the charging screen
        Thread.sleep(1100) // the item takes one tap a second
        b.tvOpenLockScreen.performClick()
        okTip(screen, "tip_float")
        backFromSettings(screen)
        answer(screen, confirm = true)
        assertTrue(PermissionPref.isLockStatus())
        assertEquals(DesktopChargeActivity::class.java.name, chargerPluggedIn())
        assertEquals(listOf("已开启", "已开启", "已开启", "已开启", "已开启"),
            listOf(b.tvOpenFloating, b.tvOpenLockScreen, b.tvOpenBackground, b.tvOpenAccessibility, b.tvKeepAlive).map { it.text.toString() })

        b.ivBack.performClick()
        // Leaving with every step on returns RESULT_OK, unlike the early exit's RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        service.onInterrupt()
    }
}
