/*
 * Tests the suit screens: the wallpaper tab's suit button, the suit list, the first suit's screen
 * and one picture's detail screen. openSuit sets the full-ad pop on FzApp, which makes the tab
 * show the button, then follows the list to suit 38101. A member's wallpaper set goes through the
 * live-wallpaper picker and stores the suit's pictures for the static engine; its skin set hands
 * them to QingService with a permission guide. Guests get the vip_or_buy paywall, and failing
 * downloads must remove the progress dialog. tearDown resets the shared flow and the FzPref values
 * these tests write.
 */
package com.welsatec.fz.ui.main.f_condom

import android.app.Activity
import android.app.WallpaperManager
import android.os.Environment
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.EntryButtons
import com.welsatec.fz.ui.main.f_face.QingService
import com.welsatec.fz.ui.main.f_paper.DetailHost
import com.welsatec.fz.ui.pay.Accounts
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.utils.wallpaper.VideoWallpaperService
import com.welsatec.push.FzApp
import com.welsatec.push.R
import databinding.ActivityCondomBinding
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.binding.CondomDetailBinding

/** Suits: the wallpaper tab's 套装 button (shown with the full-ad pop), the suit list, its wallpapers and skins. */
@RunWith(RobolectricTestRunner::class)
class SuitTest {

    /**
     * The suit's three picture URLs in order; the suit's wallpapers and skins must be stored as
     * this exact list.
     */
    private val pictures = (1..3).map { StandIn.server.url + "/files/placeholder.png?suit=$it" }
    /**
     * Downloads land as placeholder.png in the public Downloads directory; this path is what the
     * wallpaper prefs store.
     */
    private val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "placeholder.png")

    @Before
    fun setUp() = DetailHost.prepare()

    @After
    fun tearDown() {
        Accounts.closeAll()
        // resultFlow is a shared static; clearing it keeps one test's suit list from reaching the
        // next.
        CondomListFragment.resultFlow.value = null
        // FzPref outlives the test: the wallpaper settings of a fresh install for the tests that follow
        FzPref.updateCachedList(null)
        FzPref.setOpenAutoSwitchWp(false)
        FzPref.setStaticWallpaper(false)
    }

    /** The tab's suit button, the suit list and the first suit's screen. */
    private fun openSuit(): CondomContentActivity {
        // The first drainage config is set as FzApp's full-ad pop before the tab is built, which
        // the button's visibility depends on.
        FzApp.instance.setFullAdPop(CommonRepo.getDrainageConfigs("0").answer().result!![0])
        val (main, tab) = EntryButtons.tab()
        assertEquals(View.VISIBLE, tab.btnCondom.visibility)
        tab.btnCondom.performClick()
        val suits = Accounts.open(CondomMainActivity::class.java, Device.waitForStarted(main))
        // The list is the fragment tagged list; after rows appear, a 100 ms pump lets row 0 be
        // laid out before it is looked up.
        val rv = suits.supportFragmentManager.findFragmentByTag("list")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        Device.pumpUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        Device.pump(100)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = Device.waitForStarted(suits)
        // The first suit travels to its screen by its id extra.
        assertEquals("38101", started.getStringExtra("id"))
        return Accounts.open(CondomContentActivity::class.java, started)
    }

    /** The phone's live-wallpaper picker the screen opened (after the screens opened before it) sets the app's service and answers OK. */
    private fun pickerSets(screen: Activity) {
        val picker = EntryButtons.startedForResult(screen) { it.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER }
        DetailHost.livePickerSets(picker)
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null)
    }

    @Test
    fun suitWallpapersGoToTheStaticEngineAndItsSkinsToTheAccessibilityService() {
        Device.signIn("suits", vip = true)
        val suit = openSuit()
        val b = suit.binding as ActivityCondomBinding
        // The count line names the three pictures.
        assertEquals("该套装包含以下3张壁纸", b.tvComboCount.text.toString())

        b.btnSetPaper.performClick()
        pickerSets(suit)
        // Setting the suit stores the first download's path, the whole URL list, both auto-switch
        // flags and index 0.
        assertEquals(saved.absolutePath, FzPref.getStaticWpUrl())
        assertEquals(pictures, FzPref.getCachedList())
        assertTrue(FzPref.isStaticWallpaperSet() && FzPref.isOpenAutoSwitchWp())
        assertEquals(0, FzPref.getCondomCurrUseIndex())
        val service = Robolectric.buildService(VideoWallpaperService::class.java).create().get()
        // A service created now must pick the static engine for the stored picture.
        assertTrue(service.onCreateEngine() is VideoWallpaperService.StaticWallpaperEngine)

        b.btnSetFace.performClick()
        val guide = Device.waitForStarted(suit)
        // The skin button opens the guide with type 14 and hands QingService all three pictures,
        // the first as current.
        assertEquals(PermissionActivity::class.java.name to 14, guide.component!!.className to guide.getIntExtra("serviceType", -1))
        assertEquals(pictures, QingService.faceList)
        assertEquals(pictures[0], QingService.currentFace)

        // one picture of the suit, from its thumbnail
        FzPref.setWefaceSwitch(false)
        // Position 1 opens the second picture's detail.
        b.rvWallpapers.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Accounts.open(CondomDetailActivity::class.java, Device.waitForStarted(suit))
        val d = detail.binding as CondomDetailBinding
        d.btnSetPaper.performClick()
        pickerSets(detail)
        // The single picture stores index 1 and its download path under its own URL.
        assertEquals(1, FzPref.getCondomCurrUseIndex())
        assertEquals(saved.absolutePath, FzPref.getStringPref(pictures[1]))
        d.btnSetFace.performClick()
        // This skin set uses type 3, makes the second picture current and turns the weface switch
        // on.
        assertEquals(3, Device.waitForStarted(detail).getIntExtra("serviceType", -1))
        assertEquals(pictures[1], QingService.currentFace)
        assertTrue(FzPref.isWefaceSwitch())
    }

    @Test
    fun suitsHideWithoutTheFullAdPopAndGuestsMeetTheirPaywall() {
        Device.guest("suit-guest")
        // Before openSuit sets the full-ad pop the tab hides the suit button.
        assertEquals(View.GONE, EntryButtons.tab().second.btnCondom.visibility)
        val suit = openSuit()
        (suit.binding as ActivityCondomBinding).btnSetPaper.performClick()
        Device.pump(300)
        // The guest's tap shows the vip_or_buy paywall and stores no wallpaper, yet the server
        // still received the suit's use report.
        assertTrue(suit.supportFragmentManager.findFragmentByTag("vip_or_buy") != null)
        assertEquals("", FzPref.getStaticWpUrl())
        assertTrue(StandIn.server.reports.contains("use 38101"))
    }

    @Test
    fun aFailedPictureDownloadHidesTheProgressDialogOnBothScreens() {
        Device.signIn("suits-offline", vip = true)
        val suit = openSuit()
        val b = suit.binding as ActivityCondomBinding
        /** Taps the set button: its progress dialog, once added, goes when the picture's download failed. */
        fun failsAndHides(screen: FragmentActivity, setPaper: View) {
            setPaper.performClick()
            screen.supportFragmentManager.executePendingTransactions()
            Device.pumpUntil { screen.supportFragmentManager.findFragmentByTag("progress") == null }
        }
        // Makes every picture download fail for both screens; finally clears it so later tests
        // download normally.
        StandIn.server.failing.add("files/placeholder.png")
        try {
            failsAndHides(suit, b.btnSetPaper)
            b.rvWallpapers.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val detail = Accounts.open(CondomDetailActivity::class.java, Device.waitForStarted(suit))
            failsAndHides(detail, (detail.binding as CondomDetailBinding).btnSetPaper)
            // Neither failed download stored a wallpaper path.
            assertEquals("", FzPref.getStaticWpUrl())
        } finally {
            StandIn.server.failing.clear()
        }
    }
}
