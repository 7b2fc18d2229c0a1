/*
 * Checks SettingActivity against the values it stores and the screens it starts. The areas covered
 * are the switches and their FzPref readers, the VIP expiry line read from VipDb, the protocol
 * pages in WebActivity, feedback, the hidden page and the AR live wallpaper. open() builds a new
 * activity on each call, so calling it a second time shows what the first visit stored. Started
 * screens are built from the recorded intents, because Robolectric only records an intent and
 * launches nothing.
 */
package com.welsatec.fz.ui.setting

import com.welsatec.fz.config.FzPref
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.storage.db.VipDb
import databinding.ActivitySettingBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ui.binding.ActivityFeedbackBinding
import ui.binding.ActivityMysteriousBinding
import android.Manifest
import android.app.WallpaperManager
import android.content.ComponentName
import android.view.View
import com.welsatec.fz.ui.main.f_ar.ARWallpaperService

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    @Before
    fun setUp() = Device.prepare()

    private fun open(): Pair<SettingActivity, ActivitySettingBinding> {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        return screen to screen.binding as ActivitySettingBinding
    }

    @Test
    fun eachSwitchIsStoredWhereItsReadersLook() {
        // Set before the screen opens, so shown[5] (the charge animation) starts unchecked and a
        // false state is covered as well.
        FzPref.setChargeAnimSwitch(false)
        val switches = { b: ActivitySettingBinding -> listOf(b.switchAutoWp, b.switchWeface, b.switchWefaceQq, b.switchWechatCalling,
            b.switchQqCalling, b.switchChargeAnim, b.switchGlobalFace, b.switchRecommend) }
        val stored = listOf(FzPref::isOpenAutoSwitchWp, FzPref::isWefaceSwitch, FzPref::isWefaceSwitchQq, FzPref::isWechatCallingSwitch,
            FzPref::isQqCallingSwitch, FzPref::isChargeAnimSwitch, FzPref::isGlobalFaceSwitch, FzPref::isRecommendSwitch)
        val shown = switches(open().second)
        assertFalse(shown[5].isChecked)
        shown.zip(stored).forEach { (switch, read) ->
            assertEquals(read(), switch.isChecked)
            switch.performClick()
            assertEquals(switch.isChecked, read())
        }
        // the next visit shows what was stored
        assertEquals(shown.map { it.isChecked }, switches(open().second).map { it.isChecked })
    }

    @Test
    fun vipExpiryIsThirtyDaysAfterTheStoredDate() {
        // With no VIP row stored, the expiry line is hidden.
        assertEquals(View.GONE, open().second.tvVipExpire.visibility)
        VipDb(RuntimeEnvironment.getApplication()).insertVip("20240115")
        // The expected day is thirty days after the inserted one: day 15 plus 30 is 45, and less
        // the 31 days of the first month that gives day 14 of the next month.
        assertEquals("会员截止到: 2024年2月14日", open().second.tvVipExpire.text.toString())
    }

    @Test
    fun protocolLinksOpenTheirPages() {
        val (screen, b) = open()
        // Each button is paired with its page name; the WebActivity built from the started intent
        // must load a URL ending in "coolfun_<name>.html".
        for ((button, page) in listOf(b.btnProtocol to "member_protocol", b.btnPrivacy to "privacy_policy",
            b.btnThirdSdk to "third_party_sdk", b.btnCollectInfo to "collect_person_info")) {
            button.performClick()
            val started = shadowOf(screen).nextStartedActivity
            assertEquals(WebActivity::class.java.name, started.component!!.className)
            val web = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()
            assertTrue(shadowOf(web.webView).lastLoadedUrl.endsWith("coolfun_$page.html"))
        }
    }

    @Test
    fun feedbackNeedsContentThenCloses() {
        val (screen, b) = open()
        b.btnFeedback.performClick()
        val started = shadowOf(screen).nextStartedActivity
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, started).setup().get()
        val f = feedback.binding as ActivityFeedbackBinding
        // Submitting with no content shows a toast and keeps the screen open; once text is
        // entered, the same button finishes it.
        f.btnSubmit.performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
        f.etContent.setText("壁纸很好看")
        f.btnSubmit.performClick()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun sixthTapOnTheAvatarOpensTheHiddenPage() {
        val (screen, b) = open()
        // The first five taps must start nothing, and nextStartedActivity returns null when no
        // intent is queued. The sixth tap starts MysteriousActivity.
        repeat(5) { b.ivAvatar.performClick() }
        assertNull(shadowOf(screen).nextStartedActivity)
        b.ivAvatar.performClick()
        val started = shadowOf(screen).nextStartedActivity
        val hidden = Robolectric.buildActivity(MysteriousActivity::class.java, started).setup().get()
        val info = (hidden.binding as ActivityMysteriousBinding).tvInfo.text.toString()
        // The text is passed as the failure message, so a mismatch shows the whole info text.
        assertTrue(info, info.contains("androidId: robolectric-device"))
    }

    @Test
    fun arSwitchOffersTheArLiveWallpaper() {
        // The camera permission is granted before the screen opens; with it granted, the tap is
        // expected to start the live-wallpaper chooser directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val (screen, b) = open()
        b.ivArSwitch.performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.action)
        // The chooser's extra names the component to offer, which must be ARWallpaperService.
        val wallpaper = started.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        assertEquals(ARWallpaperService::class.java.name, wallpaper!!.className)
    }
}
