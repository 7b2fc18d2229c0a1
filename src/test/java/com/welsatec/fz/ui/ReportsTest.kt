/*
 * Checks which report events reach the StandIn server, on which trigger, and how many times. setUp
 * resets AppEnterConfig's report flags and records how many reports the server already holds.
 * events() drops that many, keeps entries starting with "report report/" and cuts each to its
 * event name: an entry "report report/active ..." becomes "active". Tests trigger reporting by
 * opening ChargePicDetailActivity, starting the splash or calling MainActivity.payClickActive.
 */
package com.welsatec.fz.ui

import android.content.Intent
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.ReportPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.http.sp_mao
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.f_charge.ChargePicDetailActivity
import com.welsatec.fz.utils.DateUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Activity reporting: what reaches the stand-in server's report paths, on which event, how often. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    /**
     * Number of server reports that existed before this test, so events() can skip them.
     */
    private var reportsBefore = 0

    @Before
    fun setUp() {
        Device.prepare()
        AppEnterConfig.showUserPermissionNotice = false
        AppEnterConfig.isAgreePrivacy = true
        AppEnterConfig.activeRandomNumFloat = -1f
        AppEnterConfig.rightNowReport = false
        AppEnterConfig.isEnterDetail = false
        AppEnterConfig.isPayClick = false
        AppEnterConfig.needAfterReportUnionId = false
        AppEnterConfig.needAfterReportPermission = false
        AppEnterConfig.showNewGuideBanner = false
        reportsBefore = StandIn.reports().size
    }

    /**
     * Clears the install channel that one test sets, so it does not carry into other tests.
     */
    @After
    fun tearDown() = FzPref.setInstallChannelFromWalle("")

    /** The special-node switches as the switch server would answer them. */
    private fun specialNodes(payClick: Int) = sp_mao.edit().putInt("xk_pay_click_switch", payClick)
        .putInt("xk_wechat_click_report_switch", 0).putInt("xk_wechat_detail_report_switch", 0).apply()

    /** The events the report server received in this test ("active", "desktop_icon_start", ...). */
    private fun events(): List<String> = StandIn.reports().drop(reportsBefore).filter { it.startsWith("report report/") }
        .map { it.removePrefix("report report/").substringBefore(' ') }

    private fun enterDetail() {
        // single() requires the server to return exactly one wallpaper for id 3001. That item is
        // passed as the "result" extra.
        val item = PicRepo.getWallpaperByIds("3001", 1, 10).answer().result!!.single()
        Robolectric.buildActivity(ChargePicDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChargePicDetailActivity::class.java).putExtra("result", item)).setup()
        // Pumps one second so requests made while the detail starts can reach the server.
        Device.pump(1000)
    }

    @Test
    fun theFirstDetailEntryReportsTheActivationOnce() {
        Device.signIn("reports-guest")
        specialNodes(payClick = 0)
        enterDetail()
        Device.pumpUntil { "desktop_icon_start_extra" in events() }
        // distinct() keeps the order in which events were first seen, so this also checks the
        // sending order.
        assertEquals(listOf("active", "desktop_icon_start", "desktop_icon_start_extra"), events().distinct())

        // A second detail entry must not add another "active".
        enterDetail()
        assertEquals(1, events().count { it == "active" })
        assertTrue(AppEnterConfig.isEnterDetail)
    }

    @Test
    fun withThePayClickNodeOnTheLaunchReportWaitsForThePayClick() {
        specialNodes(payClick = 1)
        // Channel, random number and immediate-report flag are set before the splash is built.
        FzPref.setInstallChannelFromWalle("YOUR_TARGET_CHANNEL")
        AppEnterConfig.activeRandomNumFloat = 30f
        AppEnterConfig.rightNowReport = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Device.waitForStarted(splash)
        assertTrue(AppEnterConfig.needAfterReportUnionId)
        // Reporting is deferred: the flag marks it as pending, and nothing has reached the server
        // yet.
        assertTrue(events().isEmpty())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.payClickActive()
        // The first pay click sends the deferred reports, ending with "affer_get_union_id".
        Device.pumpUntil { "affer_get_union_id" in events() }
        assertTrue(events().containsAll(listOf("active", "desktop_icon_start", "desktop_icon_start_extra")))

        // A second pay click after one second still leaves exactly one "active".
        main.payClickActive()
        Device.pump(1000)
        assertEquals(1, events().count { it == "active" })
    }

    @Test
    fun aNewDaysFirstStartClearsTheDaysReportFlags() {
        Device.signIn("reports-guest")
        // First splash of the day, then a detail entry sets the detail report flag. A second
        // splash on the same day keeps the flag.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        enterDetail()
        Device.pumpUntil { ReportPref.isReportJtDetail() }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(ReportPref.isReportJtDetail())

        // A past report date makes the next splash a new day's first start. It clears the detail
        // flag, resets the ad show count from 2 to 0 and stores today's date.
        ReportPref.setReportDate("2000-01-01")
        FzPref.setCpAdShowCount(2)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertFalse(ReportPref.isReportJtDetail())
        assertEquals(0, FzPref.getCpAdShowCount())
        assertEquals(DateUtils.getYearMonthDay(), ReportPref.getReportDate())
    }
}
