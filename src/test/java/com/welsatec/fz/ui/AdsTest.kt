/*
 * Drives the app's activities and ad dialogs under Robolectric and checks the ad reports the test
 * server receives, in the form "ad <code> show" or "ad <code> click". Before each test
 * Device.prepare and Device.signIn set up a signed-in guest, with the general and ad-version
 * switches on and the new-guide banner off. Each test waits with Device.pumpUntil on a condition,
 * such as a report arriving, and reads only the reports that came after its setUp. The idle-ad
 * tests swap the Rx computation scheduler for a TestScheduler, which tearDown resets.
 */
package com.welsatec.fz.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welsatec.fz.ad.setAdVersionSwitchCode
import com.welsatec.fz.ad.setExitDetailSwitchCode
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.ad.setNoActionSwitchCode
import com.welsatec.fz.adui.Force
import com.welsatec.fz.adui.SplashAllDialog
import com.welsatec.fz.adui.TTInteractionDialog
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.dialog.DontGoDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.f_charge.ChargePicDetailActivity
import databinding.DialogDontGoBinding
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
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
import ui.binding.SplashBinding2
import java.util.concurrent.TimeUnit

/** The ads of the program as it places them, with the stand-in ad SDKs and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private var reportsBefore = 0

    @Before
    fun setUp() {
        Device.prepare()
        Device.signIn("ads-guest")
        setGeneralSwitch(1)
        setAdVersionSwitchCode(1)
        AppEnterConfig.showNewGuideBanner = false
        // The count of reports so far marks where this test's own reports begin, since the server
        // keeps the reports of every earlier test.
        reportsBefore = StandIn.reports().size
    }

    /**
     * Removes the computation-scheduler handler that idleAdAfter installs, so later tests get real
     * Rx timing.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** The ad reports ("ad <code> show|click") the stand-in server received in this test. */
    private fun adReports(): List<String> = StandIn.reports().drop(reportsBefore).filter { it.startsWith("ad ") }

    private fun waitForReport(report: String) = Device.pumpUntil { report in adReports() }

    /** The first view under root that takes a tap (the plain ad box of a stand-in ad), or the mark that says text. */
    private fun tappable(root: View, text: String? = null): View? {
        // With no text, the first view that has a click listener matches; with text, only a
        // TextView showing exactly that text matches. The search goes depth-first in child order.
        if (if (text == null) root.hasOnClickListeners() else (root as? TextView)?.text == text) return root
        return (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { tappable(g.getChildAt(it), text) } }
    }

    @Test
    fun coldStartShowsTheSplashAdReportsItsShowAndClickThenOpensMain() {
        // With the permission notice skipped and the privacy terms agreed, the splash goes
        // straight to its ad.
        AppEnterConfig.showUserPermissionNotice = false
        AppEnterConfig.isAgreePrivacy = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitForReport("ad xk_kp_splash_code1 show")
        val dialog = splash.supportFragmentManager.findFragmentByTag("splashall") as SplashAllDialog
        tappable(SplashBinding2.bind(dialog.requireView()).adContainer)!!.performClick()
        waitForReport("ad xk_kp_splash_code1 click")

        // After the click, the splash is expected to start MainActivity.
        assertEquals(MainActivity::class.java.name, Device.waitForStarted(splash).component?.className)
    }

    @Test
    fun splashFallsBackToItsNativeAdWhenAPositionHasNoAd() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first splash code, xk_kp_splash_code9, has no ad, so the dialog falls back to its
        // first native code and shows no splash code at all.
        SplashAllDialog.newInstance("xk_kp_splash_code9", "xk_kp_xxl_code1", "xk_kp_splash_code2", "xk_kp_xxl_code2", false)
            .show(main.supportFragmentManager, "splashall")
        waitForReport("ad xk_kp_xxl_code1 show")
        assertFalse(adReports().any { it.startsWith("ad xk_kp_splash_code") })
    }

    @Test
    fun comingBackToTheForegroundShowsTheSplashOnlyWhileAdsAreOn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // With the general switch off, a return to the foreground shows no splash.
        setGeneralSwitch(0)
        main.pause().stop().restart().resume()
        Device.pump(500)
        assertNull(main.get().supportFragmentManager.findFragmentByTag("splashall"))

        setGeneralSwitch(1)
        main.pause().stop().restart().resume()
        waitForReport("ad xk_kp_splash_code1 show")
        assertTrue(main.get().supportFragmentManager.findFragmentByTag("splashall") is SplashAllDialog)
    }

    @Test
    fun enterDetailInterstitialShowsOnOddEntriesAndNeverForAVip() {
        // Turns on the detail-page switch and blanks the stored enter-popup date before the
        // counting starts.
        setExitDetailSwitchCode(1)
        FzPref.setShowEnterCpDate("")
        val item = PicRepo.getWallpaperByIds("3001", 1, 10).answer().result!!.single()
        fun enterDetail() {
            Robolectric.buildActivity(ChargePicDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ChargePicDetailActivity::class.java).putExtra("result", item)).setup()
            Device.pump(1000)
        }
        repeat(3) { enterDetail() }
        // Three entries give two shows, on the first and the third, and the stored show count
        // matches.
        Device.pumpUntil { adReports().count { it == "ad xk_enter_popup_cp_code show" } == 2 }
        assertEquals(2, FzPref.getShowEnterCpCount())

        // Two more entries as a VIP add no show, and the enter-detail count stands at 3 after all
        // five entries.
        Device.signIn("ads-vip", vip = true)
        repeat(2) { enterDetail() }
        assertEquals(2, adReports().count { it == "ad xk_enter_popup_cp_code show" })
        assertEquals(3, FzPref.getEnterDetailPageCount())
    }

    /**
     * Opens MainActivity with the idle ad armed and not yet shown, then moves the test clock
     * forward in two steps: 35 seconds, a wait for Force.readyAd unless the user has a privilege,
     * then the rest. For example, 40 gives 35 and then 5 more seconds.
     */
    private fun idleAdAfter(seconds: Long): MainActivity {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        setNoActionSwitchCode(1)
        FzPref.setNoActionAdShow(false)
        FzPref.setAlreadyInitiatePayment(false)
        // Clearing readyAd makes the wait below look for a freshly loaded ad.
        Force.readyAd = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Five seconds before the show, the ad is loaded; the clock waits for it as a user's phone would.
        clock.advanceTimeBy(35, TimeUnit.SECONDS)
        // Only a user without a privilege is waited for, since a privileged one is not expected to
        // load the ad.
        if (!UserHolder.hasEffectivePrivilege()) Device.pumpUntil { Force.readyAd != null }
        Device.pump(500)
        clock.advanceTimeBy(seconds - 35, TimeUnit.SECONDS)
        Device.pump(500)
        return main
    }

    @Test
    fun idleAdShowsOnceAfterThirtyFiveQuietSecondsAndIsReported() {
        idleAdAfter(40)
        waitForReport("ad xk_stop_qpsp_code show")
        // The stored flag records that the idle ad was shown.
        assertTrue(FzPref.isNoActionAdShow())
    }

    @Test
    fun idleAdSkipsAVip() {
        Device.signIn("ads-vip", vip = true)
        val main = idleAdAfter(60)
        assertFalse(adReports().any { it.startsWith("ad xk_stop_qpsp_code") })
        assertFalse(FzPref.isNoActionAdShow())
        // The content view holds only the activity's own layout, so no ad view was added.
        assertEquals(1, (main.findViewById<ViewGroup>(android.R.id.content)).childCount)
    }

    @Test
    fun exitDialogShowsItsAdAndReportsItsClick() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Pressing back on the main screen opens DontGoDialog with the quit ad.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        waitForReport("ad xk_quit_app_xxl_code show")
        val dialog = main.supportFragmentManager.findFragmentByTag("DontGoDialog") as DontGoDialog
        tappable(DialogDontGoBinding.bind(dialog.requireView()).adContainer)!!.performClick()
        waitForReport("ad xk_quit_app_xxl_code click")
    }

    @Test
    fun interactionDialogPlaysItsFullScreenVideoAndEndsWhenItCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var skipped = false
        TTInteractionDialog.newInstance("xk_stop_qpsp_code", "xk_kp_xxl_code1", "xk_stop_qpsp_code", "xk_kp_xxl_code2", false)
            .apply { onSkip = { skipped = true } }.show(main.supportFragmentManager, "interaction")
        waitForReport("ad xk_stop_qpsp_code show")
        // Tapping the × mark closes the full-screen video, and onSkip then runs.
        tappable(main.findViewById(android.R.id.content), "×")!!.performClick()
        Device.pumpUntil { skipped }
    }
}
