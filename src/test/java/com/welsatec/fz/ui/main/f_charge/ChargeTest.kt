/*
 * Tests the charge animation as a signed-in VIP: the tab button and tab list, the picture and
 * video detail screens that set an animation, and the power receiver that shows it. Each set goes
 * through the permission guide, left by its back button, and ends in the success toast and the
 * chosen item stored as JSON in FzPref. Power events are real broadcasts to the application;
 * chargingScreen drains started activities until DesktopChargeActivity appears. guideDone stores
 * every permission condition the receiver needs, and the conditions test turns them off one at a
 * time. A failing download must remove the download dialog.
 */
package com.welsatec.fz.ui.main.f_charge

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.PermissionPref
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.EntryButtons
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.f_paper.DetailHost
import com.welsatec.fz.ui.pay.Accounts
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.utils.wallpaper.VideoWallpaperService
import com.welsatec.push.R
import databinding.ActivitySettingBinding
import databinding.ChargeVideoDetailBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import ui.binding.ActivityChargePicDetailBinding
import ui.binding.FragmentTabMainChargeBinding

/**
 * Charge animation: the wallpaper tab's 充电动画 button, the picture and video detail screens that
 * set it, and FzApp's power receiver that shows it on the charging screen.
 */
@RunWith(RobolectricTestRunner::class)
class ChargeTest {

    /**
     * Robolectric's application; broadcasts go to it and its shadow collects the activities it
     * starts.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DetailHost.prepare()
        Device.signIn("charge", vip = true)
    }

    @After
    fun tearDown() = Accounts.closeAll()

    /** The detail screens a tap on the list's first row starts, by class. */
    private fun tapFirstRow(rv: RecyclerView, host: Activity): Map<String?, Intent> {
        // Waits for rows, then pumps 100 ms so row 0 is laid out; findViewHolderForAdapterPosition
        // returns null for a row not yet laid out.
        Device.pumpUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        Device.pump(100)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A tap starts two activities; both are drained and keyed by class name, so a caller picks
        // its screen and an absent class maps to null.
        return List(2) { shadowOf(host).nextStartedActivity }.associateBy { it.component?.className }
    }

    /** What the permission guide stores once the user went through it: overlay, lock screen, keep-alive. */
    private fun guideDone() {
        // Overlay permission on the shadow, the two stored guide flags, and the app's
        // VideoWallpaperService as live wallpaper; the conditions test toggles each of these.
        ShadowSettings.setCanDrawOverlays(true)
        PermissionPref.setFloatingStatus(true)
        PermissionPref.setLockStatus(true)
        DetailHost.livePickerSets(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(app, VideoWallpaperService::class.java)))
    }

    /** The permission guide [detail] opened for charging, left with its back button. */
    private fun throughGuide(detail: Activity) {
        val intent = EntryButtons.startedForResult(detail) { it.component?.className == PermissionActivity::class.java.name }
        // The detail asks the guide for type 2 when setting the charge animation.
        assertEquals(2, intent.getIntExtra("serviceType", -1))
        val guide = Accounts.open(PermissionActivity::class.java, intent)
        (guide.binding as binding.ActivityPermissionBinding).ivBack.performClick()
        shadowOf(detail).receiveResult(intent, shadowOf(guide).resultCode, null)
    }

    /**
     * Sends the power event to the app and pumps 100 ms so the receiver has run before the next
     * check.
     */
    private fun power(action: String) = app.sendBroadcast(Intent(action)).also { Device.pump(100) }

    /** The charging screen FzApp started, shown. */
    private fun chargingScreen(): DesktopChargeActivity {
        var next: Intent? = null
        // Polls started activities until the charging screen appears, skipping any other intent;
        // next keeps the match for Accounts.open.
        Device.pumpUntil { shadowOf(app).nextStartedActivity?.also { next = it }?.component?.className == DesktopChargeActivity::class.java.name }
        return Accounts.open(DesktopChargeActivity::class.java, next)
    }

    /** The animation of item 3001 was set: the charging screen shows it as a [view] from plug-in [until] the next event. */
    private fun showsWhileCharging(view: Class<out View>, until: String) {
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        // The set stores the item as JSON; Gson decodes it to check the id 3001 of the first row.
        assertEquals("3001", Gson().fromJson(FzPref.getChargeAnimData(), SourceListResult::class.java).id)
        power(Intent.ACTION_POWER_CONNECTED)
        val charging = chargingScreen()
        // The animation sits in the first child of the content view; any child of the given class
        // passes, ImageView for a picture and VideoView for a video.
        val shown = charging.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertTrue(shown.children.any { view.isInstance(it) })
        power(until)
        // The given event, unplugging or screen off, must finish the charging screen.
        assertTrue(charging.isFinishing)
    }

    @Test
    fun pictureAnimationIsSetThroughSettingsAndTheGuideAndShowsWhileCharging() {
        // The switch starts off so the first tap goes to settings rather than to the guide.
        FzPref.setChargeAnimSwitch(false)
        val list = Accounts.open(ChargeAnimActivity::class.java, EntryButtons.press { it.btnBzMain5 })
        val detail = Accounts.open(ChargePicDetailActivity::class.java,
            tapFirstRow(list.findViewById(R.id.recyclerView), list)[ChargePicDetailActivity::class.java.name])
        val b = detail.binding as ActivityChargePicDetailBinding

        // the switch is off: the screen sends the user to settings to turn it on
        b.btnSetCharge.performClick()
        // Settings is started for a result; the switch is turned on there and the detail is then
        // answered RESULT_CANCELED.
        val settingsIntent = EntryButtons.startedForResult(detail) { it.component?.className == SettingActivity::class.java.name }
        val settings = Accounts.open(SettingActivity::class.java, settingsIntent)
        (settings.binding as ActivitySettingBinding).switchChargeAnim.performClick()
        shadowOf(detail).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null)
        // The toast that the switch was opened shows even though the result code was cancel.
        assertEquals("充电动画开关打开成功", ShadowToast.getTextOfLatestToast())

        guideDone()
        Thread.sleep(1100) // the button takes one tap a second
        // With the switch on and the guide done the same button now opens the permission guide.
        b.btnSetCharge.performClick()
        throughGuide(detail)
        showsWhileCharging(ImageView::class.java, until = Intent.ACTION_POWER_DISCONNECTED)
    }

    @Test
    fun videoAnimationIsSetAndPlaysWhileChargingUntilTheScreenGoesOff() {
        // Conditions are stored before the list opens, so the video path needs no settings step.
        guideDone()
        val list = Accounts.open(ChargeAnimActivity::class.java)
        val detail = Accounts.open(ChargeVideoDetailActivity::class.java,
            tapFirstRow(list.findViewById(R.id.recyclerView), list)[ChargeVideoDetailActivity::class.java.name])
        (detail.binding as ChargeVideoDetailBinding).tvAnim.performClick()
        throughGuide(detail)
        showsWhileCharging(VideoView::class.java, until = Intent.ACTION_SCREEN_OFF)
    }

    @Test
    fun chargingScreenShowsOnlyWhenEveryConditionHolds() {
        guideDone()
        // Each lambda turns one condition on or off; after guideDone all four start on.
        val conditions = listOf<(Boolean) -> Unit>(
            { FzPref.setChargeAnimSwitch(it) },
            { PermissionPref.setFloatingStatus(it) },
            { PermissionPref.setLockStatus(it) },
            // a plain picture set as the wallpaper ends the app's live wallpaper
            { if (it) guideDone() else WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) },
        )
        // One condition off at a time: a plug-in must then start nothing, and the condition is
        // restored before the next, so each one alone blocks the screen.
        for (condition in conditions) {
            condition(false)
            power(Intent.ACTION_POWER_CONNECTED)
            assertNull(shadowOf(app).nextStartedActivity)
            condition(true)
        }
        // With all four on, a plug-in starts the charging screen.
        power(Intent.ACTION_POWER_CONNECTED)
        chargingScreen()
        // plugged in again while it shows: no second one
        power(Intent.ACTION_POWER_CONNECTED)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun chargeTabListsTheAnimationsAndOpensBothDetails() {
        val main = Accounts.open(MainActivity::class.java)
        // The tab fragment is added straight into MainActivity's container; commitNow makes its
        // view exist for bind.
        val tab = TabMainChargeFragment()
        main.supportFragmentManager.beginTransaction().add(R.id.container, tab, "charge").commitNow()
        val b = FragmentTabMainChargeBinding.bind(tab.requireView())
        val details = tapFirstRow(b.recyclerView, main)
        // One tap starts both detail screens.
        assertEquals(setOf(ChargePicDetailActivity::class.java.name, ChargeVideoDetailActivity::class.java.name), details.keys)
        // The first started detail carries row 0's item, 3001.
        assertEquals("3001", (details.values.first().getSerializableExtra("result") as SourceListResult).id)
        b.tvSearch.performClick()
        assertEquals(SearchActivity2::class.java.name, Device.waitForStarted(main).component!!.className)
    }

    @Test
    fun aFailedVideoDownloadClosesTheDownloadDialog() {
        val list = Accounts.open(ChargeAnimActivity::class.java)
        val detail = Accounts.open(ChargeVideoDetailActivity::class.java,
            tapFirstRow(list.findViewById(R.id.recyclerView), list)[ChargeVideoDetailActivity::class.java.name])
        val fm = detail.supportFragmentManager
        // Makes downloads of the video file fail; finally clears the list so later tests download
        // normally.
        StandIn.server.failing.add("files/placeholder.mp4")
        try {
            (detail.binding as ChargeVideoDetailBinding).tvAnim.performClick()
            // Commits the dialog so it can be seen before the failure removes it.
            fm.executePendingTransactions()
            assertTrue(fm.findFragmentByTag("download") != null)
            // The download dialog must go once the failed download is reported.
            Device.pumpUntil { fm.findFragmentByTag("download") == null }
        } finally {
            StandIn.server.failing.clear()
        }
    }
}
