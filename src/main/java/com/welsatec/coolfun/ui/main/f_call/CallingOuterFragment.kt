/*
 * Shows a two-page swiping pager of call lists under two tab buttons, and keeps the buttons' look
 * in step with the page on screen. Button taps and swipes both end in the pager's selected page.
 * The pager's page-change callback then calls updateTab, which restyles the buttons and logs an
 * analytics event. The nested adapter supplies the pages and builds one CallingListFragment per
 * position.
 */
package com.welsatec.coolfun.ui.main.f_call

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
import com.welsatec.coolfun.ui.base.BaseFragment
import databinding.CallingOuterBinding
import ext.onClick
import util.Analytics

class CallingOuterFragment : BaseFragment() {

    private lateinit var binding: CallingOuterBinding

    private val tag = "CallingOuterFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CallingOuterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child fragment manager is used because the pages are fragments nested inside this
        // one, so their lifetime follows this fragment.
        val pagerAdapter = CallingPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = pagerAdapter

        binding.btnA.onClick {
            binding.viewPager.setCurrentItem(0, true)
        }
        binding.btnB.onClick {
            binding.viewPager.setCurrentItem(1, true)
        }

        // With only two pages, a limit of 2 keeps both list pages alive instead of letting the
        // pager destroy the off-screen one.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                updateTab(position)
            }
        })
        // onPageSelected does not fire for the page the pager starts on, so the first tab is
        // styled and logged here directly.
        updateTab(0)
        binding.viewPager.setCurrentItem(0, true)
    }

    /**
     * Holds the last tab index passed to updateTab; -99 means no tab has been applied yet.
     */
    private var currentTab = -99

    /**
     * Positions other than 0 and 1 fall through the when and change nothing. Each handled call
     * runs Analytics.init again before logging, so every selection records an event.
     */
    fun updateTab(position: Int) {
        Log.d(tag, "checkTab: $position")
        // The selected tab's button grows to 20sp bold and the other one drops to 14sp regular.
        when (position) {
            0 -> {
                Analytics.init(hostContext())
                Analytics.onEvent(hostContext(), "calling_show_wechat_tab")
                currentTab = 0
                binding.btnA.textSize = 20f
                binding.btnA.typeface = Typeface.DEFAULT_BOLD
                binding.indicatorA.visibility = View.INVISIBLE
                binding.btnB.textSize = 14f
                binding.btnB.typeface = Typeface.DEFAULT
                binding.indicatorB.visibility = View.INVISIBLE
            }

            1 -> {
                Analytics.init(hostContext())
                Analytics.onEvent(hostContext(), "calling_show_qq_tab")
                currentTab = 1
                binding.btnA.textSize = 14f
                binding.btnA.typeface = Typeface.DEFAULT
                binding.indicatorA.visibility = View.INVISIBLE
                binding.btnB.textSize = 20f
                binding.btnB.typeface = Typeface.DEFAULT_BOLD
                binding.indicatorB.visibility = View.INVISIBLE
            }
        }


    }

    /**
     * Builds pages on demand: position 0 gets a list created with 7, and any other position gets
     * one created with 10. getCount limits the pager to two pages, so only positions 0 and 1 are
     * ever requested.
     */
    class CallingPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                CallingListFragment.newInstance(7)
            } else {
                CallingListFragment.newInstance(10)
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

}
