/*
 * Builds a two-tab pager whose pages are CallingListFragment instances for wallType 7 and 10. The
 * two buttons move the pager. Every page change, whether by button or by swipe, reaches selectTab
 * through onPageSelected, which enlarges and bolds the chosen tab's button, resets the other one,
 * and records an analytics event. selectTab is also called once directly after setup, so the first
 * tab is styled before any page change happens.
 */
package com.welsatec.coolfun.ui.main.call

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
import analytics.Analytics
import com.welsatec.coolfun.ui.base.BaseFragment
import databinding.FragmentCallingOuterBinding
import ext.clickWith

class CallingOuterFragment : BaseFragment() {
    private lateinit var binding: FragmentCallingOuterBinding

    private val tag = "CallingOuterFragment"

    /**
     * Stays -99 until the first selectTab call; after that it is 0 or 1, and only selectTab sets
     * it.
     */
    private var currentTab = -99

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCallingOuterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using childFragmentManager ties the tab fragments to this fragment's lifecycle.
        val tabPagerAdapter = TabPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = tabPagerAdapter
        binding.btnA.clickWith {
            binding.viewPager.setCurrentItem(0, true)
        }
        binding.btnB.clickWith {
            binding.viewPager.setCurrentItem(1, true)
        }
        // With two pages, this keeps both list fragments alive when switching, so each keeps its
        // loaded items and its page counter.
        binding.viewPager.offscreenPageLimit = 2

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The pager is already at page 0, so setCurrentItem(0) does not notify the listener;
        // selectTab(0) is called directly to style the initial tab.
        selectTab(0)
        binding.viewPager.setCurrentItem(0, true)
    }

    fun selectTab(position: Int) {
        Log.d(tag, "checkTab: $position")
        // Positions other than 0 and 1 change nothing, including currentTab.
        when (position) {
            0 -> {
                // In each branch, Analytics is initialised with the host context before the event
                // is sent.
                Analytics.ensureInit(getHostContext())
                Analytics.onEvent(getHostContext(), "calling_show_wechat_tab")
                currentTab = 0
                binding.btnA.textSize = 20f
                binding.btnA.typeface = Typeface.DEFAULT_BOLD
                binding.indicatorA.visibility = View.INVISIBLE
                binding.btnB.textSize = 14f
                binding.btnB.typeface = Typeface.DEFAULT
                binding.indicatorB.visibility = View.INVISIBLE
            }

            1 -> {
                Analytics.ensureInit(getHostContext())
                Analytics.onEvent(getHostContext(), "calling_show_qq_tab")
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

    class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Any position other than 0 gets wallType 10, and getCount limits positions to 0 and
            // 1.
            return when (position) {
                0 -> CallingListFragment.newInstance(7)
                else -> CallingListFragment.newInstance(10)
            }
        }

        override fun getCount(): Int = 2
    }
}
