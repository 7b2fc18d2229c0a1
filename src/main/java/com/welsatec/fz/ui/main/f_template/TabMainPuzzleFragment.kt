/*
 * Wires a two-page ViewPager to the header buttons btnA and btnB, which can be switched by swiping
 * or by tapping a button. onViewCreated installs the adapter, the click listeners and a page
 * listener. Every page change, whether from a swipe or a button, reaches checkTab, which restyles
 * the two buttons. The search and settings buttons each open their own activity.
 */
package com.welsatec.fz.ui.main.f_template

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import ui.binding.PuzzleTabMainBinding

/**
 * Puzzle tab (also the whole of PuzzleMainActivity): page 0 the puzzles, page 1 the picture
 * templates. The detail screens they open get fromType or fromTypePic as their "fromType" extra.
 */
class TabMainPuzzleFragment : BaseFragment() {

    companion object {
        const val fromType = "TabMainPuzzleFragment"
        const val fromTypePic = "TabMainPuzzleFragmentPic"
    }

    private lateinit var binding: PuzzleTabMainBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself; passing container still lets the root take its layout parameters.
        binding = PuzzleTabMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager makes the two pages children of this fragment rather than of its
        // activity.
        binding.viewPager.adapter = PuzzlePagerAdapter(childFragmentManager)
        // A button click only scrolls the pager; the button styling then follows from
        // onPageSelected below.
        binding.btnA.setDebouncedClickListener { binding.viewPager.setCurrentItem(0, true) }
        binding.btnB.setDebouncedClickListener { binding.viewPager.setCurrentItem(1, true) }
        binding.tvSearch.setDebouncedClickListener {
            startActivity(Intent(context, SearchActivity2::class.java))
        }
        binding.ivSettings2.setDebouncedClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                checkTab(position)
            }
        })
        // The page already shown gets no onPageSelected, so the first button is styled here.
        checkTab(0)
    }

    /** The selected button is 24f and bold, the other 16f and regular. */
    private fun checkTab(item: Int) {
        // Any item other than 0 counts as the second page, so btnB gets the selected style.
        val selected = if (item == 0) binding.btnA else binding.btnB
        val other = if (item == 0) binding.btnB else binding.btnA
        selected.textSize = 24f
        selected.typeface = Typeface.DEFAULT_BOLD
        other.textSize = 16f
        other.typeface = Typeface.DEFAULT
    }

    class PuzzlePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> PuzzleFragment.newInstance()
            else -> TemplatePicFragment.newInstance()
        }

        /**
         * Two pages, matching the two header buttons; getItem maps every position other than 0 to
         * the template page.
         */
        override fun getCount(): Int = 2
    }
}
