/*
 * Drives the picture detail screen under Robolectric: each test opens an item by id through
 * open(), clicks one of the screen's buttons and waits with Device.pumpUntil for a visible effect.
 * The effects it checks are bitmaps on the shadow WallpaperManager, the latest toast, the path
 * FzPref stores under the item's oriImage, fragments found by tag, intents the screen started, and
 * StandIn.server's reports. DetailHost.prepare runs before every test. A test that marks downloads
 * as failing clears that list in a finally block.
 */
package com.welsatec.fz.ui.main.f_paper

import android.app.WallpaperManager
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.dialog.VipOrUnlockDialog
import com.welsatec.fz.ui.main.f_face.QingService
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.ui.search.SearchActivity2
import java.io.File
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
import viewbinding.ActivityPicDetail2Binding

@RunWith(RobolectricTestRunner::class)
class PicDetailTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Declared as a getter, so the WallpaperManager is looked up on each read, after setUp has
     * run, rather than when the test class is constructed.
     */
    private val wallpapers get() = shadowOf(WallpaperManager.getInstance(app))

    @Before
    fun setUp() = DetailHost.prepare()

    /** Opens the item as its list does, signed in as a guest or, with [vip], a paying member. */
    private fun open(id: String, vip: Boolean = false, guest: Boolean = !vip): Pair<PicDetailActivity2, ActivityPicDetail2Binding> {
        // Since guest defaults to !vip, open(id) signs in a guest; open(id, guest = false) signs
        // in nobody and keeps the user already signed in, which the buyer case in
        // membersBuyersAndASwitchedOffPaywallGoThrough depends on.
        if (vip) Device.signIn("detail-member", vip = true) else if (guest) Device.guest("detail-guest")
        // setup() takes the activity through create, start and resume, so the binding and adapter
        // exist when this returns.
        val screen = Robolectric.buildActivity(PicDetailActivity2::class.java, DetailHost.tap(id)).setup().get()
        // Waits until a user is loaded and its effective privilege equals vip; for a non-member
        // this means the wait ends only once the privilege is known to be false.
        Device.pumpUntil { UserHolder.getUser() != null && UserHolder.hasEffectivePrivilege() == vip }
        return screen to screen.binding as ActivityPicDetail2Binding
    }

    /**
     * swipeActsOnTheNextItemAndTheEndLoadsTheNextPage keeps this list once and waits on its size,
     * so it relies on the adapter adding later pages to this same list.
     */
    private fun pageOf(binding: ActivityPicDetail2Binding) =
        (binding.recyclerView.adapter as PicDetailActivity2.PicDetailAdapter).data

    /** A finger drags the page up and lets go. */
    private fun swipeUp(rv: RecyclerView) {
        // All events share t as their down time, and each step is 10 ms later than the one before.
        val t = SystemClock.uptimeMillis()
        val x = rv.width / 2f
        // With a height of 1000, the drag starts at y = 800; the six moves reach 700, 600, …, 200.
        val y = rv.height * 0.8f
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..6) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, x, y - i * rv.height * 0.1f, 0))
        // The lift happens at y - 0.6 * height (200 for a height of 1000), the point of the last
        // move, so the finger lets go where it stopped after dragging 60% of the page.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 70L, MotionEvent.ACTION_UP, x, y - rv.height * 0.6f, 0))
        // Gives the fling and snap 1500 ms to settle before the next click acts on the visible
        // item.
        Device.pump(1500)
    }

    /**
     * The fixed file the tests expect an original to be saved as in Pictures; the skin and call
     * show tests also compare service paths against it.
     */
    private fun savedOriginal() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "placeholder.png")

    @Test
    fun swipeActsOnTheNextItemAndTheEndLoadsTheNextPage() {
        val (_, binding) = open("35001")
        val page = pageOf(binding)
        // Waits for more than the tapped item, then expects the first page to be the twelve ids
        // 35001 through 35012 in order.
        Device.pumpUntil { page.size > 1 }
        assertEquals((35001..35012).map { "$it" }, page.map { it.id })

        swipeUp(binding.recyclerView)
        binding.llLock.performClick()
        Device.pumpUntil { wallpapers.getBitmap(WallpaperManager.FLAG_LOCK) != null }
        // After the swipe, the lock button acts on 35002, while 35001 is reported only as viewed.
        assertTrue(StandIn.server.reports.contains("use 35002"))
        assertTrue(StandIn.server.reports.contains("view 35001"))

        binding.recyclerView.smoothScrollToPosition(page.size) // the load-more row after the last item
        // The load-more row brings in the next page, which begins at 35013.
        Device.pumpUntil { page.any { it.id == "35013" } }
    }

    @Test
    fun desktopAndLockScreenGetTheOriginalPicture() {
        val (_, binding) = open("35001")
        binding.llDesktop.performClick()
        Device.pumpUntil { wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        // The desktop button sets only the system wallpaper; the lock screen stays unset until its
        // own button is pressed.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))
        // FzPref keys the local path of the saved file by the item's oriImage.
        assertEquals(savedOriginal().absolutePath, FzPref.getStringPref(pageOf(binding)[0].oriImage))
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())

        binding.llLock.performClick()
        Device.pumpUntil { wallpapers.getBitmap(WallpaperManager.FLAG_LOCK) != null }
    }

    @Test
    fun viewOriginalSavesThePictureForAMember() {
        // Item 35004 shows a guest VipOrBuyDialog, but a member goes straight through.
        val (_, binding) = open("35004", vip = true)
        binding.llOriginal.performClick()
        // A member's original is saved under Downloads, not Pictures.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "placeholder.png")
        Device.pumpUntil { binding.tvOriginal.text == "已下载" }
        assertEquals("查看原图成功", ShadowToast.getTextOfLatestToast())
        assertEquals(saved.absolutePath, FzPref.getStringPref(pageOf(binding)[0].oriImage))
        assertTrue(saved.length() > 0)
        // Viewing the original saves it but sets no wallpaper.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun aFailedDownloadHidesTheProgressDialog() {
        fun hidesAfter(screen: PicDetailActivity2, button: android.view.View) {
            button.performClick()
            // Runs pending transactions so that the progress dialog can be found at once; the !!
            // fails the test if no dialog tagged "progress" was added.
            val progress = screen.supportFragmentManager.run { executePendingTransactions(); findFragmentByTag("progress") }!!
            Device.pumpUntil { !progress.isAdded }
        }
        // StandIn.server fails every request for this file until the finally block clears the
        // list, so later tests can download it again.
        StandIn.server.failing.add("files/placeholder.png")
        try {
            open("35001").let { (screen, binding) -> hidesAfter(screen, binding.llDesktop) } // a guest's copy, into Pictures
            open("35004", vip = true).let { (screen, binding) -> hidesAfter(screen, binding.llOriginal) } // a member's, into Downloads
            // Neither failed download set a wallpaper.
            assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))
        } finally {
            StandIn.server.failing.clear()
        }
    }

    /** Sets the item's skin or call show and returns the serviceType the permission screen is opened with. */
    private fun applyOwnLook(id: String): Int {
        val (screen, binding) = open(id)
        // An item shows either the call show button or the skin button, and the helper clicks
        // whichever one is visible.
        if (binding.llCallShow.visibility == android.view.View.VISIBLE) binding.llCallShow.performClick() else binding.llSkin.performClick()
        val started = Device.waitForStarted(screen)
        assertEquals(PermissionActivity::class.java.name, started.component!!.className)
        // A missing serviceType extra gives -1, which fails the caller's assertEquals.
        return started.getIntExtra("serviceType", -1)
    }

    @Test
    fun skinsAndCallShowsLeaveTheirPictureForTheAccessibilityService() {
        val path = savedOriginal().absolutePath
        // The three switches start off, so reading true afterwards shows the apply turned each one
        // on.
        FzPref.setWefaceSwitch(false)
        FzPref.setWefaceSwitchQq(false)
        FzPref.setGlobalFaceSwitch(false)
        // Each item sets a different QingService field: 35201 → 3 with currentFace, 35301 → 4 with
        // selectedFace, 35401 → 13 with popupTitle, 35501 → 7 with wechatKeyword, 35601 → 10 with
        // qqKeyword. Each field holds the same saved path.
        assertEquals(3, applyOwnLook("35201"))
        assertEquals(path to true, QingService.currentFace to FzPref.isWefaceSwitch())
        assertEquals(4, applyOwnLook("35301"))
        assertEquals(path to true, QingService.selectedFace to FzPref.isWefaceSwitchQq())
        assertEquals(13, applyOwnLook("35401"))
        assertEquals(path to true, QingService.popupTitle to FzPref.isGlobalFaceSwitch())
        assertEquals(7, applyOwnLook("35501"))
        assertEquals(path, QingService.wechatKeyword)
        assertEquals(10, applyOwnLook("35601"))
        assertEquals(path, QingService.qqKeyword)
    }

    @Test
    fun collectReachesTheServer() {
        val (_, binding) = open("35001")
        val row = binding.recyclerView.getChildAt(0)
        row.findViewById<android.view.View>(com.welsatec.push.R.id.rlLike).performClick()
        Device.pumpUntil { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        // The server's collection list must now hold only 35001.
        assertEquals(listOf("35001"), PicRepo.getCollectionPic(1, 1, 10).answer().result!!.map { it.id })
    }

    @Test
    fun tagOpensSearchWithItsKeyword() {
        val (screen, binding) = open("35001")
        val tags = binding.recyclerView.getChildAt(0).findViewById<RecyclerView>(com.welsatec.push.R.id.rvTag)
        // The tag list needs a pass of the main looper to lay out its rows before it is counted.
        Device.pump(100)
        assertEquals(4, tags.adapter!!.itemCount) // the first four of five keywords
        // A tag row can be a TextView itself, or hold one with id tv.
        val first = tags.getChildAt(0) as? TextView ?: tags.getChildAt(0).findViewById(com.welsatec.push.R.id.tv)
        assertEquals("湖泊", first.text)
        first.performClick()
        val started = Device.waitForStarted(screen)
        assertEquals(SearchActivity2::class.java.name, started.component!!.className)
        // The keyword extra is the tapped tag's text.
        assertEquals("湖泊", started.getStringExtra("keyword"))
    }

    // --- paywalls: the access rule of every button of the screen

    @Test
    fun guestMeetsTheGateOfTheItemsAccessKind() {
        // Opens the item as a guest, clicks the desktop button, pumps 300 ms and returns the
        // activity so the caller can look up dialogs.
        fun tapDesktop(id: String): PicDetailActivity2 = open(id).also { (screen, binding) ->
            binding.llDesktop.performClick()
            Device.pump(300)
        }.first
        // 35003 shows VipOrUnlockDialog under the tag "VideoUnlockDialog"; 35004 and 35005 show
        // VipOrBuyDialog under the tag "vipor".
        assertTrue(tapDesktop("35003").supportFragmentManager.findFragmentByTag("VideoUnlockDialog") is VipOrUnlockDialog)
        assertTrue(tapDesktop("35004").supportFragmentManager.findFragmentByTag("vipor") is VipOrBuyDialog)
        assertTrue(tapDesktop("35005").supportFragmentManager.findFragmentByTag("vipor") is VipOrBuyDialog)
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertTrue(StandIn.server.reports.contains("use 35004")) // the use is reported before the gate
        // The free item 35002 goes through with no dialog.
        val free = tapDesktop("35002")
        Device.pumpUntil { wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        assertNull(free.supportFragmentManager.findFragmentByTag("vipor"))
    }

    /** Sets the desktop wallpaper: no gate opens and the wallpaper is set. */
    private fun goesThrough(screen: PicDetailActivity2, binding: ActivityPicDetail2Binding) {
        // Clears earlier toasts, so an older copy of the same text can't end the wait below.
        ShadowToast.reset()
        binding.llDesktop.performClick()
        Device.pumpUntil { ShadowToast.getTextOfLatestToast() == "设置成功" }
        assertNull(screen.supportFragmentManager.findFragmentByTag("vipor"))
        assertNull(screen.supportFragmentManager.findFragmentByTag("VideoUnlockDialog"))
    }

    @Test
    fun membersBuyersAndASwitchedOffPaywallGoThrough() {
        val (vipScreen, vipBinding) = open("35004", vip = true)
        goesThrough(vipScreen, vipBinding)

        // A new guest pays for 35005 on the server before the screen opens; guest = false then
        // keeps this buyer signed in.
        Device.guest("detail-buyer")
        StandIn.server.markPaid(PayRepo.pay(35005, 1, FzPref.getReportInfoUnionid(), "WECHAT").answer().data!!.orderId!!)
        val (buyer, bought) = open("35005", guest = false)
        assertTrue(pageOf(bought)[0].haveBuyWall)
        goesThrough(buyer, bought)

        // With the switch at 0, item 35003, gated for a guest above, goes through for a guest.
        setGeneralSwitch(0)
        val (screen, binding) = open("35003")
        goesThrough(screen, binding)
    }

    @Test
    fun aPictureThatCannotBeDownloadedSetsNothing() {
        val (_, binding) = open("35701")
        binding.llDesktop.performClick()
        Device.pump(2000)
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertEquals("", FzPref.getStringPref(pageOf(binding)[0].oriImage))
        // Its use is reported even though the download fails.
        assertTrue(StandIn.server.reports.contains("use 35701"))
        // A failed download leaves no file behind in Pictures.
        assertFalse(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "missing-35701.png").exists())
    }
}
