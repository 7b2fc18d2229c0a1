/*
 * Opens each content tab of MainActivity, or PuzzleMainActivity for the puzzle screen, against the
 * StandIn server. It waits for the child pages and their SourceItemAdapter lists to fill, then
 * checks the item ids shown and the intent a tapped item starts. The helpers chain together:
 * openTab gives a host fragment, pages waits for its child fragments' views, list finds the
 * RecyclerView inside a page, ids and item wait for adapter contents and layout, and assertOpens
 * takes the next started intent. Tests that make requests fail add paths to StandIn.server.failing
 * and clear them in finally.
 */
package com.welsatec.fz.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.f_avatar.AvatarBestFragment
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYDetailActivity
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYFragment
import com.welsatec.fz.ui.main.f_avatar.AvatarListActivity
import com.welsatec.fz.ui.main.f_avatar.TabMainAvatarFragment
import com.welsatec.fz.ui.main.f_face.FaceListFragment
import com.welsatec.fz.ui.main.f_face.FaceMainFragment
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_template.PuzzleDetailActivity
import com.welsatec.fz.ui.main.f_template.PuzzleFragment
import com.welsatec.fz.ui.main.f_template.PuzzleMainActivity
import com.welsatec.fz.ui.main.f_template.TabMainPuzzleFragment
import com.welsatec.fz.ui.main.f_template.TemplateDetailActivity
import com.welsatec.fz.ui.main.f_template.TemplatePicFragment
import com.welsatec.fz.ui.main.f_theme.ThemeContentActivity
import com.welsatec.fz.ui.main.f_theme.ThemeListFragment
import com.welsatec.fz.ui.main.f_widgef.WidgetListFragment
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaEditActivity
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaManageActivity
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.push.R
import databinding.FragmentTabMainAvatarBinding
import databinding.SourceItemLinearAvatarBinding
import org.junit.Assert.assertEquals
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
import ui.binding.FaceMainBinding
import ui.binding.TabMainWidgetBinding

/** The theme, widget, avatar, face and puzzle tabs: their lists from the stand-in server and the screens their items open. */
@RunWith(RobolectricTestRunner::class)
class TabListsTest {

    @Before
    fun setUp() {
        Device.prepare()
    }

    /**
     * Builds MainActivity, lets it settle for 500 ms, switches to tag, and returns the tab
     * fragment. The !! fails the test if no fragment was added under that tag.
     */
    private fun openTab(tag: String): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Device.pump(500)
        main.openTab(tag)
        Device.pump(100)
        return main to main.supportFragmentManager.findFragmentByTag(tag)!!
    }

    /** The child pages of [host] of kind [T], once [count] of them have their views. */
    private inline fun <reified T : Fragment> pages(host: Fragment, count: Int = 1): List<T> {
        // Waits only until count pages have views, but returns every page of kind T, including
        // pages whose views are not created yet.
        Device.pumpUntil { host.childFragmentManager.fragments.filterIsInstance<T>().count { it.view != null } >= count }
        return host.childFragmentManager.fragments.filterIsInstance<T>()
    }

    /**
     * Depth-first search for the first RecyclerView. A RecyclerView root is returned at once.
     * Children that are not ViewGroups are skipped. runCatching turns the NoSuchElementException
     * from a branch without a list into null, so the search moves on to the next child. A root
     * that is neither a RecyclerView nor a ViewGroup throws ClassCastException.
     */
    private fun list(view: View): RecyclerView =
        view as? RecyclerView ?: (0 until (view as ViewGroup).childCount).firstNotNullOf { i ->
            (view.getChildAt(i) as? ViewGroup)?.let { runCatching { list(it) }.getOrNull() }
        }

    /** The ids a page's list shows, once it shows [count] items. */
    private fun ids(page: Fragment, count: Int = 1): List<String?> {
        // With count 0 the wait ends at once, which is how tests read a list that should stay
        // empty.
        val adapter = list(page.requireView()).adapter as SourceItemAdapter
        Device.pumpUntil { adapter.items.size >= count }
        return adapter.items.map { it.id }
    }

    /** The view of item [position] of [list], once it is laid out. */
    private fun item(list: RecyclerView, position: Int = 0): View {
        // findViewHolderForAdapterPosition stays null until the position is laid out, so the test
        // pumps until it appears.
        Device.pumpUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tapFirstItem(page: Fragment) {
        item(list(page.requireView())).performClick()
    }

    /** Pulls [page]'s list down, as a user asks for a refresh; answers the refresh header, shown until the refresh finishes. */
    private fun pullDown(page: Fragment): View {
        val layout = page.requireView().findViewById<ViewGroup>(R.id.refreshLayout)
        // A down at y 50 and an up at y 400, 100 ms later, with no move events in between. Returns
        // the single RefreshHeader child, and fails if there is none or more than one.
        val t = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50f, 400f, 0))
        return layout.children.single { it is RefreshHeader }
    }

    /**
     * Both casts throw if the extra is missing or of another type.
     */
    private fun Intent.result(key: String = "result") = getSerializableExtra(key) as SourceListResult
    private fun Intent.category() = getSerializableExtra("category") as CategoryData

    private fun assertOpens(activity: FragmentActivity, screen: Class<*>): Intent {
        // waitForStarted takes the intent, so two calls in a row check two separate starts.
        val intent = Device.waitForStarted(activity)
        assertEquals(screen.name, intent.component?.className)
        return intent
    }

    @Test
    fun themeTabHasAPagePerCategoryAndAThemeOpensItsContent() {
        val (main, tab) = openTab("tab_theme_main")
        // The theme tab must have two category pages: the first lists 17001, the second stays
        // empty.
        val pages = pages<ThemeListFragment>(tab, 2)
        assertEquals(listOf("17001"), ids(pages[0]))
        assertEquals(emptyList<String>(), ids(pages[1], 0)) // the empty category "极简"

        tapFirstItem(pages[0])
        val intent = assertOpens(main, ThemeContentActivity::class.java)
        assertEquals("17001", intent.result().id)
        assertEquals(CategoryData("171", 17, "主题"), intent.category())
    }

    @Test
    fun widgetTabOpensTheEditorTheManagerAndTheTutorial() {
        val (main, tab) = openTab("tab_widget_main")
        val page = pages<WidgetListFragment>(tab)[0]
        assertEquals(listOf("16001"), ids(page))

        tapFirstItem(page)
        // The widget editor receives its item under "paper", not "result".
        assertEquals("16001", assertOpens(main, WidgetMetaEditActivity::class.java).result("paper").id)
        val binding = TabMainWidgetBinding.bind(tab.requireView())
        binding.tvWidgetManage.performClick()
        assertOpens(main, WidgetMetaManageActivity::class.java)
        binding.btnTutorial.performClick()
        // Each button's start is taken in turn: the manager first, then the tutorial, whose url
        // must be https.
        assertTrue(assertOpens(main, WebActivity::class.java).getStringExtra("url")!!.startsWith("https://"))
    }

    @Test
    fun avatarDiyItemOpensItsDetailFromTheAvatarTab() {
        val (main, tab) = openTab("tab_avatar_main")
        val diy = pages<AvatarDIYFragment>(tab)[0]
        assertEquals(listOf("31003"), ids(diy))

        tapFirstItem(diy)
        val intent = assertOpens(main, AvatarDIYDetailActivity::class.java)
        assertEquals("31003", intent.result().id)
        assertEquals("402", intent.category().id)
        // The DIY detail is told it came from the avatar tab by
        // TabMainAvatarFragment.getTagName().
        assertEquals(TabMainAvatarFragment.getTagName(), intent.getStringExtra("fromType"))
    }

    @Test
    fun bestAvatarRowsFollowTheCategoryOrderAndOpenTheirList() {
        val (main, tab) = openTab("tab_avatar_main")
        // btnB switches the avatar tab to its best page before the test looks for it.
        FragmentTabMainAvatarBinding.bind(tab.requireView()).btnB.performClick()
        val best = pages<AvatarBestFragment>(tab)[0]
        val rows = list(best.requireView())
        Device.pumpUntil { rows.adapter!!.itemCount == 2 }
        val titles = (0..1).map { SourceItemLinearAvatarBinding.bind(item(rows, it)) }
        assertEquals(listOf("头像", "情侣头像"), titles.map { it.tvTitle.text.toString() })

        // "More" on the second row opens AvatarListActivity for category 403. That intent is then
        // replayed into a real activity, and its grid is found from the decor view.
        titles[1].tvMore.performClick()
        val listIntent = assertOpens(main, AvatarListActivity::class.java)
        assertEquals("403", listIntent.category().id)
        val avatarList = Robolectric.buildActivity(AvatarListActivity::class.java, listIntent).setup().get()
        val grid = list(avatarList.window.decorView)
        item(grid).performClick()
        assertEquals("31004", assertOpens(avatarList, PicDetailActivity2::class.java).result().id)
    }

    @Test
    fun faceTabPagesListWechatGlobalAndQqSkins() {
        val (main, tab) = openTab("tab_face_main")
        // Sorts the pages by their wall_type's position in [4, 13, 5], so 4 goes to index 0, 13 to
        // 1 and 5 to 2. A type missing from the list would get -1 and sort first.
        val kinds = pages<FaceMainFragment>(tab, 3).sortedBy { listOf(4, 13, 5).indexOf(it.requireArguments().getInt("wall_type")) }
        val lists = kinds.map { pages<FaceListFragment>(it)[0] }
        // single() requires each face list to hold exactly one item.
        assertEquals(listOf("4001", "31001", "31002"), lists.map { ids(it).single() })

        tapFirstItem(lists[0])
        val intent = assertOpens(main, PicDetailActivity2::class.java)
        assertEquals("4001", intent.result().id)
        assertEquals(CategoryData("41", 4, "微信皮肤"), intent.category())
    }

    @Test
    fun ownPhotoSkinStaysBehindThePaywallWithoutAPrivilege() {
        // The general switch is turned on before the tab opens.
        setGeneralSwitch(1)
        val (main, tab) = openTab("tab_face_main")
        val wechat = pages<FaceMainFragment>(tab, 3).first { it.requireArguments().getInt("wall_type") == 4 }
        // Tapping btnUseLocal without a privilege adds the open_vip VipOrBuyDialog to the page's
        // child manager and starts no activity.
        FaceMainBinding.bind(wechat.requireView()).btnUseLocal.performClick()
        Device.pump(100)

        assertTrue(wechat.childFragmentManager.findFragmentByTag("open_vip") is VipOrBuyDialog)
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    @Test
    fun puzzleScreenShowsTheFirstCategoryOfEachKindAndOpensTheirDetails() {
        val activity = Robolectric.buildActivity(PuzzleMainActivity::class.java).setup().get()
        // In PuzzleMainActivity the puzzle tab fragment sits under the tag "face".
        val tab = activity.supportFragmentManager.findFragmentByTag("face") as TabMainPuzzleFragment
        val puzzles = pages<PuzzleFragment>(tab)[0]
        val templates = pages<TemplatePicFragment>(tab)[0]
        assertEquals(listOf("31005"), ids(puzzles)) // "四宫格"; "九宫格" is not shown
        assertEquals(listOf("31006"), ids(templates))

        tapFirstItem(puzzles)
        val puzzle = assertOpens(activity, PuzzleDetailActivity::class.java)
        assertEquals("31005", puzzle.result().id)
        // The two lists pass different fromType values: fromType for puzzles, fromTypePic for
        // templates.
        assertEquals(TabMainPuzzleFragment.fromType, puzzle.getStringExtra("fromType"))
        tapFirstItem(templates)
        val template = assertOpens(activity, TemplateDetailActivity::class.java)
        assertEquals("31006", template.result().id)
        assertEquals(TabMainPuzzleFragment.fromTypePic, template.getStringExtra("fromType"))
    }

    @Test
    fun offlineThePuzzleListsSayNoNetworkWhileTheThemeListStillAsks() {
        val app = RuntimeEnvironment.getApplication()
        // With no active network info, the app sees no connection, even though the server is still
        // reachable.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val (main, puzzleTab) = openTab("tab_puzzle_main")
        val puzzles = pages<PuzzleFragment>(puzzleTab)[0]
        // Waits for the no-network toast, then pumps 500 ms more to check that the puzzle list
        // still stays empty.
        Device.pumpUntil { ShadowToast.getTextOfLatestToast() == "网络异常，请检查设置后重试" }
        Device.pump(500)
        assertEquals(emptyList<String>(), ids(puzzles, 0))

        // The theme tab in the same activity still requests its list and shows 17001.
        main.openTab("tab_theme_main")
        Device.pump(100)
        val theme = main.supportFragmentManager.findFragmentByTag("tab_theme_main")!!
        assertEquals(listOf("17001"), ids(pages<ThemeListFragment>(theme)[0]))
    }

    /**
     * The avatar tab's DIY list and the puzzle and template lists, whose category request failed at open, stay
     * empty; a pull down while it still fails finishes, and once the server answers again, a pull
     * down loads the list and its refresh finishes.
     */
    @Test
    fun aListWhoseCategoriesFailedLoadsOnAPullDownOnceTheServerAnswers() {
        try {
            // Each page is opened through a lambda, so the tab opens only after the category path
            // has been made to fail. Each call builds a new MainActivity.
            listOf<Pair<() -> Fragment, String>>(
                { pages<AvatarDIYFragment>(openTab("tab_avatar_main").second)[0] } to "31003",
                { pages<PuzzleFragment>(openTab("tab_puzzle_main").second)[0] } to "31005",
                { pages<TemplatePicFragment>(openTab("tab_puzzle_main").second)[0] } to "31006",
            ).forEach { (open, id) ->
                StandIn.server.failing.add("newWallper/getNewCatesBysource")
                // The page opens while its category request fails, so its list stays empty.
                val page = open()
                Device.pump(500)
                assertEquals(emptyList<String>(), ids(page, 0))
                // A pull down while the request still fails; its header going GONE shows that this
                // refresh also ends.
                val stillFailing = pullDown(page)
                Device.pumpUntil { stillFailing.visibility == View.GONE }

                StandIn.server.failing.clear()
                val header = pullDown(page)
                // The header is read right after the pull and is still visible. ids() then waits
                // for the reloaded list, and only afterwards is the header expected to go GONE.
                assertEquals(View.VISIBLE, header.visibility)
                assertEquals(listOf(id), ids(page))
                Device.pumpUntil { header.visibility == View.GONE }
            }
        } finally {
            // Clears the failing set even when an assertion fails mid-loop, so later tests meet a
            // server that answers.
            StandIn.server.failing.clear()
        }
    }
}
