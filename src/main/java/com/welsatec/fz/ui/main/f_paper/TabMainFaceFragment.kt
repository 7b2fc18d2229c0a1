/*
 * Hosts a three-page ViewPager of FaceMainFragment pages and keeps three header buttons styled to
 * match the selected page. Header buttons only move the pager; its page-change listener calls
 * selectTab, which enlarges and bolds the matching button and sends tracking events, so swipes and
 * clicks share one styling path. The search and settings buttons make a tracking call, then open
 * their activities. selectTab and setCurrentPage use the binding, so they work only after
 * onCreateView has run.
 */
package com.welsatec.fz.ui.main.f_paper

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.main.f_face.FaceMainFragment
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.utils.MobTracker
import ui.binding.TabMainFaceBinding

class TabMainFaceFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; any access before that throws because the property is lateinit.
     */
    private lateinit var binding: TabMainFaceBinding
    private val tag = "TabMainFaceFragment"
    /**
     * Starts at -99, outside 0..2, marking that no tab has been chosen yet; selectTab replaces it
     * with 0, 1 or 2.
     */
    private var currentTab: Int = -99

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TabMainFaceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager ties the page fragments to this fragment's lifecycle rather than
        // the activity's.
        val adapter = TabPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = adapter

        // Styling is not changed here; it follows from onPageSelected once the pager moves.
        binding.btnA.setDebouncedClickListener {
            binding.viewPager.setCurrentItem(0, true)
        }
        binding.btnB.setDebouncedClickListener {
            binding.viewPager.setCurrentItem(1, true)
        }
        binding.btnC.setDebouncedClickListener {
            binding.viewPager.setCurrentItem(2, true)
        }
        binding.btnSearch.setDebouncedClickListener {
            MobTracker.trackIndexClickFunc(hostContext)
            val i = Intent(context, SearchActivity2::class.java)
            startActivity(i)
        }

        binding.btnSettings.setDebouncedClickListener {
            MobTracker.trackIndexClickFunc(hostContext)
            val i = Intent(context, SettingActivity::class.java)
            startActivity(i)
        }
        // With three pages and a limit of 2, every page stays created from either end, so
        // switching tabs does not rebuild them.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Runs for swipes and for setCurrentItem calls that change the page.
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Called directly because setCurrentItem(0) on a pager already at page 0 reports no page
        // change, so the first styling and tracking would otherwise never run.
        selectTab(0)
        binding.viewPager.setCurrentItem(0, true)
    }

    /**
     * Positions outside 0..2 match no branch and change nothing. For example, selectTab(1) sets
     * btnB to 24sp bold and btnA and btnC to 14sp regular, then sends the tab event.
     */
    fun selectTab(position: Int) {
        Log.d(tag, "checkTab: $position")
        when (position) {
            0 -> {
                currentTab = 0
                binding.btnA.textSize = 24f
                binding.btnA.typeface = Typeface.DEFAULT_BOLD
                binding.indicatorA.visibility = View.INVISIBLE
                binding.btnB.textSize = 14f
                binding.btnB.typeface = Typeface.DEFAULT
                binding.indicatorB.visibility = View.INVISIBLE
                binding.btnC.textSize = 14f
                binding.btnC.typeface = Typeface.DEFAULT
                binding.indicatorC.visibility = View.INVISIBLE
                MobTracker.trackIndexClickFunc(hostContext)
                MobTracker.trackEvent(hostContext, "tab_main_face_tab_wechat")
            }
            1 -> {
                currentTab = 1
                binding.btnA.textSize = 14f
                binding.btnA.typeface = Typeface.DEFAULT
                binding.indicatorA.visibility = View.INVISIBLE
                binding.btnB.textSize = 24f
                binding.btnB.typeface = Typeface.DEFAULT_BOLD
                binding.indicatorB.visibility = View.INVISIBLE
                binding.btnC.textSize = 14f
                binding.btnC.typeface = Typeface.DEFAULT
                binding.indicatorC.visibility = View.INVISIBLE
                MobTracker.trackIndexClickFunc(hostContext)
                MobTracker.trackEvent(hostContext, "tab_main_face_tab_global")

            }
            2 -> {
                currentTab = 2
                binding.btnA.textSize = 14f
                binding.btnA.typeface = Typeface.DEFAULT
                binding.indicatorA.visibility = View.INVISIBLE
                binding.btnB.textSize = 14f
                binding.btnB.typeface = Typeface.DEFAULT
                binding.indicatorB.visibility = View.INVISIBLE
                binding.btnC.textSize = 24f
                binding.btnC.typeface = Typeface.DEFAULT_BOLD
                binding.indicatorC.visibility = View.INVISIBLE
                MobTracker.trackIndexClickFunc(hostContext)
                MobTracker.trackEvent(hostContext, "tab_main_face_tab_qq")

            }
        }
    }

    /**
     * FragmentPagerAdapter keeps created pages in the manager, so getItem runs only when a
     * position has no fragment yet.
     */
    class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Any position other than 0 or 1 takes the else branch; getCount of 3 keeps
                // positions to 0..2.
                0 -> FaceMainFragment.newInstance(4)
                1 -> FaceMainFragment.newInstance(13)
                else -> FaceMainFragment.newInstance(5)
            }
        }

        override fun getCount(): Int = 3
    }


    /**
     * ViewPager clamps the page into 0..2; a real change then restyles the header through
     * onPageSelected.
     */
    fun setCurrentPage(page: Int) {
        binding.viewPager.setCurrentItem(page, true)
    }
}
