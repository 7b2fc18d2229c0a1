/*
 * Drives MainActivity under Robolectric to check the wallpaper tab's dynamic and static pages.
 * Each test adds a page fragment to the activity's container, waits for the pager to build its
 * category lists, then inspects a list's SourceItemAdapter rows and the screens a tap starts. The
 * helpers build on each other in order: open creates the activity and page and sets main, and list
 * waits until the wanted category fragment is resumed. The row helpers, pullUp and tap then read
 * that list's RecyclerView. tearDown empties the failing-path set that one test fills, so a
 * failure set up there never reaches another test.
 */
package com.welsatec.fz.ui

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.dialog.HomePopDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.f_charge.ChargeAnimActivity
import com.welsatec.fz.ui.main.f_charge.ChargePicDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargeVideoDetailActivity
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.DynamicListFragment
import com.welsatec.fz.ui.main.f_paper.DynamicMainFragment
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_paper.PicListFragment
import com.welsatec.fz.ui.main.f_paper.PicMainFragment
import com.welsatec.fz.ui.main.f_paper.TabMainBzFragment
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.push.FzApp
import com.welsatec.push.R
import databinding.FragmentTabMainBzBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.binding.MainActivityBinding
import ui.binding.SourceItemPicBinding

/**
 * The wallpaper tab's two pages (dynamic and static) in MainActivity, their category lists against
 * the stand-in server's data (dynamic category 301, static 302 and the empty 303, 20 items each).
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperTabTest {

    /**
     * Set by open, or directly by tests that skip it. tap reads this activity's started-activity
     * record, so each tap must follow the build of the activity that hosts its list.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        Device.prepare()
        // the device's unionId, as the splash's uid request leaves it: the lists log a guest in
        StandIn.prefs(unionId = "wallpaper-tab-device")
    }

    @After
    fun tearDown() = StandIn.server.failing.clear()

    /** Opens a page of the tab in MainActivity's tab container. */
    private fun <T : Fragment> open(page: T): T {
        // Builds a fresh MainActivity on every call and stores it in main. A test that opens two
        // pages therefore taps through the second activity's record.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // commitNow attaches the page synchronously under tag "page", so its view exists once this
        // returns.
        main.supportFragmentManager.beginTransaction().add(R.id.container, page, "page").commitNow()
        Device.pump(100)
        return page
    }

    /** The page's category list for category [id], made the pager's current page ([position]). */
    private fun list(page: Fragment, position: Int, id: String): Fragment {
        val pager = page.requireView().findViewById<ViewPager>(R.id.viewPager)
        // The adapter fills only after the categories arrive, so this waits for more than position
        // pages. Before that, a ViewPager ignores currentItem with no adapter and clamps it with
        // too few pages.
        Device.pumpUntil { (pager.adapter?.count ?: 0) > position }
        pager.currentItem = position
        var list: Fragment? = null
        Device.pumpUntil {
            // Finds the child fragment by its "category" argument rather than by index, because
            // the manager's fragment list need not follow pager positions. Waiting for isResumed
            // means the list is the current page and has its view.
            list = page.childFragmentManager.fragments.firstOrNull { (it.arguments?.getSerializable("category") as? CategoryData)?.id == id }
            list?.isResumed == true
        }
        // The wait above ends only on a resumed match, so list is set here.
        return list!!
    }

    private fun recycler(list: Fragment) = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun rows(list: Fragment) = (recycler(list).adapter as SourceItemAdapter).items

    /**
     * Drops banner, special and ad rows, so assertions compare only real wallpaper ids, in adapter
     * order.
     */
    private fun wallpapers(list: Fragment) = rows(list).filter { !it.isBanner && !it.isSpecial && !it.isAd }.map { it.id }

    /** Scrolls to the end of the list and pulls up, as a user asks for the next page. */
    private fun pullUp(list: Fragment) {
        val rv = recycler(list)
        // Scrolls in large steps until the RecyclerView can go no further down, pumping between
        // steps so layout and any load triggered by the scroll can settle.
        while (rv.canScrollVertically(1)) {
            rv.scrollBy(0, 10_000)
            Device.pump(50)
        }
        val layout = list.requireView().findViewById<View>(R.id.refreshLayout)
        val t = SystemClock.uptimeMillis()
        // The pull-up is a raw touch pair on refreshLayout: DOWN at y 400, then UP at y 50 after
        // 100 ms, a 350-pixel upward drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 400f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50f, 50f, 0))
    }

    private fun rowView(list: Fragment, item: SourceListResult): View {
        val rv = recycler(list)
        // indexOf relies on SourceListResult equality. Scrolling first makes the RecyclerView bind
        // a holder for that position; otherwise findViewHolderForAdapterPosition returns null.
        val position = rows(list).indexOf(item)
        rv.scrollToPosition(position)
        Device.pump(100)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the row of item [id] and answers the screen that the tap starts. */
    private fun tap(list: Fragment, id: String): Intent {
        // The item may come with a later page or an asynchronous load, so the tap waits until the
        // row exists.
        Device.pumpUntil { rows(list).any { it.id == id } }
        rowView(list, rows(list).first { it.id == id }).performClick()
        // nextStartedActivity consumes the record, so each call answers the next started screen,
        // or null when there is none.
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Counts downward: ids(30005, 30020) yields "30020" down to "30005", 16 strings, in the list's
     * order.
     */
    private fun ids(from: Int, to: Int) = (to downTo from).map { it.toString() }

    @Test
    fun dynamicPageLoadsItsCategoriesAndPagesToTheEnd() {
        val page = open(DynamicMainFragment())
        val list = list(page, 0, "301")
        assertTrue(list is DynamicListFragment)
        // The first page holds 16 of the category's 20 items. The remaining 30001 to 30004 arrive
        // with the next page.
        Device.pumpUntil { wallpapers(list).size == 16 }
        assertEquals(ids(30005, 30020), wallpapers(list))
        // the first page of the pager shows the first category's items as a banner on top
        Device.pumpUntil { rows(list)[0].isBanner }
        // mapNotNull drops banner entries without an id, and sorting makes the check independent
        // of banner order.
        assertEquals(listOf("2001", "2002"), rows(list)[0].bannerData.mapNotNull { it.id }.sorted())

        pullUp(list)
        Device.pumpUntil { wallpapers(list).size == 20 }
        assertEquals(ids(30001, 30020), wallpapers(list))
        // Once all 20 items have arrived, a further pull-up must add nothing. A fixed pump is used
        // because the expected state is no change, which no wait condition can detect.
        pullUp(list)
        Device.pump(500)
        assertEquals(20, wallpapers(list).size)
    }

    @Test
    fun staticPageLoadsItsCategoriesAndPagesToTheEnd() {
        val page = open(PicMainFragment())
        // the pager holds every static category but the first (11), whose items make the banner
        val pager = page.requireView().findViewById<ViewPager>(R.id.viewPager)
        // The pager holds three pages: 302 at position 1 and the empty 303 at position 2, which
        // the empty-category test uses.
        Device.pumpUntil { pager.adapter?.count == 3 }
        val list = list(page, 1, "302")
        assertTrue(list is PicListFragment)
        Device.pumpUntil { wallpapers(list).size == 16 }
        assertEquals(ids(30105, 30120), wallpapers(list))

        pullUp(list)
        Device.pumpUntil { wallpapers(list).size == 20 }
        assertEquals(ids(30101, 30120), wallpapers(list))
    }

    @Test
    fun tappingItemsOpensTheirDetailScreens() {
        val pic = tap(list(open(PicMainFragment()), 1, "302"), "30120")
        assertEquals(PicDetailActivity2::class.java.name, pic.component?.className)
        // The detail screen receives the item as "result" and its category as "category", both
        // Serializable extras.
        assertEquals("30120", (pic.getSerializableExtra("result") as SourceListResult).id)
        assertEquals("302", (pic.getSerializableExtra("category") as CategoryData).id)

        val video = tap(list(open(DynamicMainFragment()), 0, "301"), "30020")
        assertEquals(DynamicDetailActivity::class.java.name, video.component?.className)
        assertEquals("30020", (video.getSerializableExtra("result") as SourceListResult).id)
        // The dynamic category is checked through its wallType of 2 rather than its id.
        assertEquals(2, (video.getSerializableExtra("category") as CategoryData).wallType)
    }

    @Test
    fun collectingAnItemFromAListPutsItInTheUsersCollectionsAndASecondTapTakesItOut() {
        val list = list(open(PicMainFragment()), 1, "302")
        Device.pumpUntil { wallpapers(list).isNotEmpty() }
        val item = rows(list).first { it.id == "30119" }
        val collect = SourceItemPicBinding.bind(rowView(list, item)).btnCollect
        // Reads the user's collections through PicRepo rather than from the button's look, so each
        // check sees what the server holds.
        fun collected() = PicRepo.getCollectionPic(1, 1, 10).answer().result.orEmpty().map { it.id }

        collect.performClick()
        // Collecting is asynchronous, so the second tap waits until the server lists 30119.
        Device.pumpUntil { "30119" in collected() }
        Thread.sleep(600) // the button ignores a tap within 500 ms (wall clock) of the last
        collect.performClick()
        Device.pumpUntil { "30119" !in collected() }
    }

    @Test
    fun anEmptyCategoryShowsNoWallpapersAndAFailedFirstPageShowsTheEmptyView() {
        val page = open(PicMainFragment())
        // Position 2 is the empty category 303.
        val empty = list(page, 2, "303")
        // Nothing can be awaited for an absence, so this pumps a fixed 500 ms. An empty but
        // successful answer leaves emptyView GONE, unlike the failed load below.
        Device.pump(500)
        assertTrue(wallpapers(empty).isEmpty())
        assertEquals(View.GONE, empty.requireView().findViewById<View>(R.id.emptyView).visibility)

        // Fails the dynamic list request by its path, so the first page of 301 errors.
        StandIn.server.failing.add("newWallper/v2/getNewWallPapersByPage")
        val failed = list(open(DynamicMainFragment()), 0, "301")
        val emptyView = failed.requireView().findViewById<View>(R.id.emptyView)
        Device.pumpUntil { emptyView.visibility == View.VISIBLE }
        assertTrue(wallpapers(failed).isEmpty())
    }

    @Test
    fun pagePopShowsWhileAdsAreOnAndTheListPopOnceAtTheTop() {
        // Switch 1 turns ads on. pagePopStaysHiddenWhileAdsAreOff sets 0 to check the opposite
        // case.
        setGeneralSwitch(1)
        // The main pop is the first drainage config for "201", read through CommonRepo so it
        // matches what the server serves.
        FzApp.instance.setMainPop(CommonRepo.getDrainageConfigs("201").answer().result!![0])
        val page = open(PicMainFragment())
        val pop = page.requireView().findViewById<View>(R.id.layoutHomePop)
        val popButton = page.requireView().findViewById<View>(R.id.btnHomePop)
        // Waits for both a visible layout and a click listener on the button, so the tap below
        // reaches its handler.
        Device.pumpUntil { pop.visibility == View.VISIBLE && popButton.hasOnClickListeners() }
        popButton.performClick()
        // The tap shows HomePopDialog in the page's child fragment manager under tag "pop_home".
        Device.pumpUntil { page.childFragmentManager.findFragmentByTag("pop_home") is HomePopDialog }

        val list = list(page, 1, "302")
        Device.pumpUntil { wallpapers(list).size == 16 }
        pullUp(list)
        Device.pumpUntil { wallpapers(list).size == 20 }
        // After two pages there is exactly one special row, and it sits at index 0.
        assertEquals(1, rows(list).count { it.isSpecial })
        assertTrue(rows(list)[0].isSpecial)

        // its jump ("MainActivity?=tab_widget_main") opens that tab
        rowView(list, rows(list)[0]).performClick()
        Device.pump(100)
        // The selected icTab3 shows that the tab named in the jump was opened.
        assertTrue((main.binding as MainActivityBinding).icTab3.isSelected)
    }

    @Test
    fun aPopJumpToMainWithoutATabOpensNoTab() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This jumpUrl names MainActivity but carries no "?=" part naming a tab.
        val pop = CommonRepo.getDrainageConfigs("201").answer().result!![0].apply { jumpUrl = "MainActivity" }
        val opened = mutableListOf<String>()
        // Type 2, with a tabListener that records every tab name the dialog asks for.
        val dialog = HomePopDialog.create(2, pop).apply { tabListener = { opened += it } }
        dialog.show(main.supportFragmentManager, "pop_home")
        Device.pump(100)
        dialog.requireView().findViewById<View>(R.id.ivPop).performClick()
        Device.pump(100)
        assertEquals(listOf<String>(), opened)
    }

    @Test
    fun headerOpensSearchAndSettings() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opens the wallpaper tab by the same tag used to find its fragment below.
        main.openTab("tab_bz_main")
        Device.pump(100)
        val tab = main.supportFragmentManager.findFragmentByTag("tab_bz_main") as TabMainBzFragment
        val header = FragmentTabMainBzBinding.bind(tab.requireView())

        header.tvSearch.performClick()
        // waitForStarted answers the next started screen, so the two buttons are checked one after
        // the other.
        assertEquals(SearchActivity2::class.java.name, Device.waitForStarted(main).component?.className)
        header.ivSettings2.performClick()
        assertEquals(SettingActivity::class.java.name, Device.waitForStarted(main).component?.className)
    }

    @Test
    fun chargeEntryScreenListsChargeAnimationsAndOpensTheirPictureAndVideo() {
        val charge = Robolectric.buildActivity(ChargeAnimActivity::class.java).setup().get()
        val rv = charge.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until charge item 3001 is in the adapter before tapping row 0.
        Device.pumpUntil { (rv.adapter as SourceItemAdapter).items.any { it.id == "3001" } }
        Device.pump(100)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Tapping row 0 starts two screens. Reading two records into a set makes the check ignore
        // their order.
        val started = List(2) { shadowOf(charge).nextStartedActivity.component?.className }.toSet()
        assertEquals(setOf(ChargePicDetailActivity::class.java.name, ChargeVideoDetailActivity::class.java.name), started)
    }

    @Test
    fun pagePopStaysHiddenWhileAdsAreOff() {
        setGeneralSwitch(0)
        val page = open(DynamicMainFragment())
        list(page, 0, "301")
        // A fixed wait follows, because the check is that nothing appeared: the layout stays GONE
        // and no HomePopDialog is among the child fragments.
        Device.pump(500)
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.layoutHomePop).visibility)
        assertFalse(page.childFragmentManager.fragments.any { it is HomePopDialog })
    }
}
