/*
 * Drives the search screen through SearchActivity2 and checks hot words, recommended items, paged
 * results, history and back handling. The screen is opened either directly or from the theme tab
 * of MainActivity, and its two halves are read through the fragments tagged "search_input" and
 * "search_output". The helpers all use the fields screen and box, so open must run before any of
 * them. input() and output() bind the fragment views again on every call instead of keeping them.
 * Device.pump and pumpUntil advance the looper between actions, so asynchronous loads and layout
 * finish before each assertion.
 */
package com.welsatec.fz.ui.search

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYDetailActivity
import android.view.inputmethod.EditorInfo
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
import org.robolectric.shadows.ShadowToast
import com.welsatec.fz.http.bean.SourceListResult
import ui.binding.ActivitySearchBinding
import ui.binding.SearchInputBinding
import ui.binding.SearchOutputBinding
import ui.binding.TabMainThemeBinding

/** Search: hot words and recommended items from the common configs, history, results page by page. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Set by open; a second open replaces it, so later helper calls read the newer visit.
     */
    private lateinit var screen: SearchActivity2
    private lateinit var box: ActivitySearchBinding

    @Before
    fun setUp() {
        Device.prepare()
    }

    /**
     * Builds, sets up and shows the activity, then waits until the hot-word adapter holds at least
     * one item, so every test starts after the hot words have loaded. The default intent opens the
     * screen plainly; the theme-tab test passes the intent MainActivity actually started.
     */
    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity2::class.java)) {
        screen = Robolectric.buildActivity(SearchActivity2::class.java, intent).setup().visible().get()
        box = screen.binding as ActivitySearchBinding
        Device.pumpUntil { input().hotSearchList.adapter!!.itemCount > 0 }
    }

    /**
     * findFragmentByTag(...)!! throws if the fragment is not added, so this only works after open.
     */
    private fun input() = SearchInputBinding.bind(screen.supportFragmentManager.findFragmentByTag("search_input")!!.requireView())
    private fun outputFragment() = screen.supportFragmentManager.findFragmentByTag("search_output")!!
    private fun output() = SearchOutputBinding.bind(outputFragment().requireView())
    /**
     * Pumps first, then maps each attached child to its adapter item, so it returns only items
     * that are laid out, unlike ids, which reads everything the adapter holds.
     */
    private fun shown(list: RecyclerView): List<SourceListResult> {
        Device.pump(100)
        return (0 until list.childCount).map { (list.adapter as SourceItemAdapter).items[list.getChildAdapterPosition(list.getChildAt(it))] }
    }
    private fun ids(list: RecyclerView) = (list.adapter as SourceItemAdapter).items.map { it.id }
    /**
     * Reads the tv_content text of each attached row, in on-screen order.
     */
    private fun texts(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it).findViewById<android.widget.TextView>(com.welsatec.push.R.id.tv_content)).text.toString() }

    /** Types [keyword] and searches, by the search button or else by the keyboard's search key. */
    private fun search(keyword: String, byButton: Boolean = false) {
        // The keyword is set before the action, so the screen reads it at the moment of the
        // search.
        box.searchEdit.setText(keyword)
        // onEditorAction with IME_ACTION_SEARCH stands for pressing the keyboard's search key.
        if (byButton) box.searchButton.performClick() else box.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Device.pump(100)
    }

    @Test
    fun searchFromTheThemeTabShowsHotWordsRecommendationsAndPagedResults() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives the main screen time to settle before the tab is opened.
        Device.pump(500)
        main.openTab("tab_theme_main")
        Device.pump(100)
        TabMainThemeBinding.bind(main.supportFragmentManager.findFragmentByTag("tab_theme_main")!!.requireView()).tvSearch.performClick()
        // The intent MainActivity started is checked for its target and then reused by open, so
        // this test enters search the way the user does.
        val intent = Device.waitForStarted(main)
        assertEquals(SearchActivity2::class.java.name, intent.component!!.className)
        open(intent)

        // hot words (config 197/205), the first one in the box; recommended items (config 197/207)
        Device.pumpUntil { input().hotSearchList.childCount == 3 }
        assertEquals(listOf("风景", "夜景", "动态"), texts(input().hotSearchList))
        assertEquals("风景", box.searchEdit.text.toString())
        Device.pumpUntil { shown(input().wallpaperList).isNotEmpty() } // shown, not only held
        assertEquals(listOf("1003", "1004", "2002", "35001", "35101"), ids(input().wallpaperList))
        assertEquals(View.VISIBLE, input().hotWallpaperHeader.visibility)

        // a keyword: the stand-in's 21 stickers, 20 on the first page, the last one when scrolled to the end
        search("贴纸", byButton = true)
        Device.pumpUntil { ids(output().resultList).size == 20 }
        assertTrue(outputFragment().isVisible)
        // The first page is expected to be ids 37101 to 37120, built as 37100 plus 1 to 20.
        assertEquals((1..20).map { "${37100 + it}" }, ids(output().resultList))
        // Jumps to the last row, then scrolls far past it, so the list reaches its end and the
        // next page is requested; the 21st id then arrives alone.
        output().resultList.scrollToPosition(19)
        output().resultList.scrollBy(0, 10_000)
        Device.pumpUntil { ids(output().resultList).size == 21 }
        assertEquals("37121", ids(output().resultList).last())

        // a result opens its detail screen
        output().resultList.scrollToPosition(0)
        Device.pump(100)
        output().resultList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity removes the intent from the queue, so it can be read only once.
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(AvatarDIYDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("37101", (detail.getSerializableExtra("result") as SourceListResult).id)

        // back shows the input view again, with the keyword in the history
        box.backButton.performClick()
        Device.pump(100)
        assertFalse(outputFragment().isVisible)
        assertFalse(screen.isFinishing)
        assertEquals(listOf("贴纸"), SearchHistoryDb(screen).getHistory())
        assertEquals(View.VISIBLE, input().historyHeader.visibility)
    }

    @Test
    fun anEmptyKeywordAsksForOneAndSearchesNothing() {
        open()
        // Clearing empties the box and hides the clear button itself.
        box.clearButton.performClick()
        assertEquals("", box.searchEdit.text.toString())
        assertEquals(View.GONE, box.clearButton.visibility)
        // A keyword of spaces only is expected to count as empty: a toast, no results view, no
        // history entry and no results.
        search("   ", byButton = true)

        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast())
        assertFalse(outputFragment().isVisible)
        assertTrue(SearchHistoryDb(screen).getHistory().isEmpty())
        assertEquals(0, ids(output().resultList).size)
    }

    @Test
    fun aKeywordWithoutMatchesSaysSo() {
        open()
        search("没有这个词")
        Device.pumpUntil { output().emptyView.visibility == View.VISIBLE }
        assertEquals("没有找到相关内容", output().emptyView.text.toString())
        assertEquals(0, ids(output().resultList).size)
    }

    @Test
    fun historyKeepsTheNewestFirstOnceEachAcrossVisitsUntilCleared() {
        open()
        // Three searches with one repeat, each followed by back to return to the input view. The
        // expected history of two entries shows that a repeat moves to the front instead of being
        // added twice.
        listOf("夜景", "森林", "夜景").forEach { search(it); box.backButton.performClick() }
        Device.pump(100)
        // A fresh activity, so the history shown here comes from SearchHistoryDb and not from the
        // earlier screen.
        open() // a later visit
        assertEquals(View.VISIBLE, input().historyHeader.visibility)
        Device.pumpUntil { input().historyList.childCount == 2 }
        assertEquals(listOf("夜景", "森林"), texts(input().historyList))

        // a history entry searches it again
        input().historyList.getChildAt(1).performClick()
        Device.pumpUntil { "1003" in ids(output().resultList) } // 森林小路
        assertEquals("森林", box.searchEdit.text.toString())
        assertEquals(listOf("森林", "夜景"), SearchHistoryDb(screen).getHistory())

        // Back first, so the input view with the clear-history button is the one showing.
        box.backButton.performClick()
        input().btnClearHistory.performClick()
        assertEquals(View.GONE, input().historyHeader.visibility)
        assertEquals(View.GONE, input().historyList.visibility)
        assertTrue(SearchHistoryDb(screen).getHistory().isEmpty())
    }

    @Test
    fun aHotWordSearchesItAndBackFinishesFromTheInputView() {
        open()
        Device.pumpUntil { input().hotSearchList.childCount == 3 }
        input().hotSearchList.getChildAt(1).performClick() // 夜景
        Device.pumpUntil { ids(output().resultList).isNotEmpty() }
        assertTrue(ids(output().resultList).containsAll(listOf("1004", "1005", "2002"))) // the stand-in's 夜景 items
        assertEquals("夜景", box.searchEdit.text.toString())

        // The first back leaves the results, and only the second, from the input view, finishes
        // the screen.
        box.backButton.performClick()
        assertFalse(screen.isFinishing)
        box.backButton.performClick()
        assertTrue(screen.isFinishing)
    }
}
