/*
 * Drives MainActivity through Robolectric. A first start shows the wallpaper guide dialog, and the
 * tab fragments appear only after the guide's skip button is tapped. Each of the seven tab tags
 * then shows its own fragment, with the matching icon selected and every other added tab hidden.
 * Two tests set the general ad switch before building the activity and press back through
 * onKeyDown. They check whether a DontGoDialog is added and whether the activity finishes.
 */
package com.welsatec.fz.ui

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.ui.dialog.WallpaperGuideDialog
import com.welsatec.push.R
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.ui.dialog.DontGoDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.TabMainMemberFragment
import com.welsatec.fz.ui.main.f_avatar.TabMainAvatarFragment
import com.welsatec.fz.ui.main.f_paper.TabMainBzFragment
import com.welsatec.fz.ui.main.f_paper.TabMainFaceFragment
import com.welsatec.fz.ui.main.f_template.TabMainPuzzleFragment
import com.welsatec.fz.ui.main.f_theme.TabMainThemeFragment
import com.welsatec.fz.ui.main.f_widgef.TabMainWidgetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ui.binding.MainActivityBinding

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        Device.prepare()
    }

    /**
     * Builds and sets up MainActivity, then runs the main looper for 500 ms so work posted while
     * the activity starts has run before a test inspects its fragments.
     */
    private fun openMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Device.pump(500)
        return main
    }

    @Test
    fun firstStartShowsTheGuideThenTheFaceTabAndEachTabShowsItsFragment() {
        val main = openMain()
        // The cast lets the test reach the tab buttons and icons. It throws ClassCastException if
        // the activity holds a binding of another type.
        val binding = main.binding as MainActivityBinding
        val fragments = main.supportFragmentManager
        // The guide pages through the configured wallpapers (197/206); the tabs wait for it.
        val guide = fragments.findFragmentByTag("WPGuideDialog") as WallpaperGuideDialog
        val pages = guide.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The guide's RecyclerView lays out its first page only after the looper runs, so the test
        // waits for the holder at position 0 instead of reading it at once.
        Device.pumpUntil { pages.findViewHolderForAdapterPosition(0) != null }
        assertEquals(3, pages.adapter!!.itemCount)
        // No face tab fragment exists yet, which shows that the tabs are held back while the guide
        // is showing.
        assertNull(fragments.findFragmentByTag("tab_face_main"))
        pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_jump).performClick()
        // After the skip and a 100 ms pump, the guide banner flag is off, the face tab is added,
        // and icon index 2, the face tab's place in the row, is selected.
        Device.pump(100)
        assertFalse(AppEnterConfig.showNewGuideBanner)
        assertTrue(fragments.findFragmentByTag("tab_face_main") is TabMainFaceFragment)
        assertTrue(binding.icTab2.isSelected)

        // The five buttons in their order, then the two tabs reached only through openTab.
        val buttons = listOf(binding.btnTab0, binding.btnTab1, binding.btnTab2, binding.btnTab3, binding.btnTab4)
        val icons = listOf(binding.icTab0, binding.icTab1, binding.icTab2, binding.icTab3, binding.icTab4)
        val tabs = listOf(
            "tab_theme_main" to TabMainThemeFragment::class.java,
            "tab_bz_main" to TabMainBzFragment::class.java,
            "tab_face_main" to TabMainFaceFragment::class.java,
            "tab_widget_main" to TabMainWidgetFragment::class.java,
            "tab_member_main" to TabMainMemberFragment::class.java,
            "tab_puzzle_main" to TabMainPuzzleFragment::class.java,
            "tab_avatar_main" to TabMainAvatarFragment::class.java,
        )
        // Indices 0 to 4 are reached through buttons[index]. Indices 5 and 6, the puzzle and
        // avatar tags, have no button, so openTab(tag) is called instead. The icon check then
        // requires that only the icon at the same index is selected. For index 5 or 6 no icon
        // index matches, so all five icons must be unselected.
        tabs.forEachIndexed { index, (tag, type) ->
            if (index < buttons.size) buttons[index].performClick() else main.openTab(tag)
            Device.pump(100)
            val shown = fragments.findFragmentByTag(tag)!!
            assertTrue(type.isInstance(shown))
            assertTrue(shown.isVisible)
            icons.forEachIndexed { i, icon -> assertEquals(i == index, icon.isSelected) }
            // Tabs not yet opened have no fragment and are skipped by the ?.let. Every tab already
            // added but not current must be hidden, not removed.
            tabs.filter { it.first != tag }.forEach { fragments.findFragmentByTag(it.first)?.let { other -> assertTrue(other.isHidden) } }
        }
    }

    @Test
    fun backPressAsksOnceWhileAdsAreOnThenLeaves() {
        // The switch is set before the activity is built, so the activity already holds switch
        // value 1 when back is pressed.
        setGeneralSwitch(1)
        val main = openMain()

        // First back press with ads on: the DontGoDialog is added and the activity keeps running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        Device.pump(100)
        assertTrue(main.supportFragmentManager.findFragmentByTag("DontGoDialog") is DontGoDialog)
        assertFalse(main.isFinishing)

        // The second back press needs no pump, because isFinishing is read right after onKeyDown
        // returns.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun backPressLeavesAtOnceWhileAdsAreOff() {
        // With the switch at 0, the first back press finishes the activity and no DontGoDialog is
        // ever added.
        setGeneralSwitch(0)
        val main = openMain()

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertNull(main.supportFragmentManager.findFragmentByTag("DontGoDialog"))
        assertTrue(main.isFinishing)
    }
}
