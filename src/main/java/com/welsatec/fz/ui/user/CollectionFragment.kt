/*
 * Shows the collect list as swipeable pages, one per wall type, with a tab indicator above them.
 * onViewCreated builds the titles and pages from the same type-name map. initMagicIndicator gives
 * the pages to a state-saving pager adapter and links tab clicks and page swipes in both
 * directions.
 */
package com.welsatec.fz.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.TabNavigatorHelper
import databinding.FragmentCollectionBinding
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * 收藏记录
 */
class CollectionFragment : BaseFragment() {

    private lateinit var binding: FragmentCollectionBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCollectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Titles and pages come from the same map's values and keys views, which iterate in the
        // same order, so title i labels the page built for key i. An empty map gives no tabs and
        // no pages.
        val titleList = TabNavigatorHelper.wallTypeNames.values.toList()
        val keys = TabNavigatorHelper.wallTypeNames.keys
        val fragmentList = keys.map { type ->
            SourceListFragment.newInstance("collectList", type)
        }
        initMagicIndicator(titleList, fragmentList)
    }

    private fun initMagicIndicator(titleList: List<String>, fragmentList: List<Fragment>) {
        binding.viewPager.adapter = CollectionPagerAdapter(childFragmentManager, fragmentList)
        // Keeps one page on each side of the current one in memory, so swiping to a neighbour does
        // not rebuild it.
        binding.viewPager.offscreenPageLimit = 1

        binding.magicIndicator.navigator = TabNavigatorHelper.createTitleNavigator(
            hostContext,
            titleList
        ) { index ->
            binding.viewPager.currentItem = index
        }
        // Sends pager scroll and selection events to the indicator, while the click callback above
        // moves the pager, so tab and page stay in step.
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }

    class CollectionPagerAdapter(supportFragmentManager: FragmentManager, val fragmentList: List<Fragment>) : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = fragmentList.size
        override fun getItem(position: Int): Fragment = fragmentList[position]
    }
}
