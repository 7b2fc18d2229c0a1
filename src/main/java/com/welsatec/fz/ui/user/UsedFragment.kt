/*
 * Hosts a tabbed pager with one SourceListFragment per entry of TabNavigatorHelper.wallTypeNames,
 * each page created with "usedList" and that entry's key. onViewCreated takes the tab titles from
 * the map's values and the pages from its keys. setupPagerAndIndicator then wires both lists to
 * the ViewPager and the magic indicator.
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
import ui.binding.FragmentUsedBinding
import net.lucode.hackware.magicindicator.ViewPagerHelper

class UsedFragment : BaseFragment() {
    private lateinit var binding: FragmentUsedBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentUsedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 从 TabNavigatorHelper 获取 wallTypeMap
        val wallTypeMap = TabNavigatorHelper.wallTypeNames

        // Titles and fragments come from the same map in its iteration order, so the title at
        // index i belongs to the fragment at index i.
        val wallList = wallTypeMap.values.toList() // 提取值转换为 List
        val fragmentList = wallTypeMap.keys // 每个键对应一个 Fragment
            .map { key ->
                SourceListFragment.newInstance("usedList", key)
            }

        // 配置 ViewPager 和 Indicator
        setupPagerAndIndicator(wallList, fragmentList)
    }

    /**
     * Tapping a title sets the pager to that index, and ViewPagerHelper.bind makes the indicator
     * follow pager scrolling, so the two stay in step.
     */
    private fun setupPagerAndIndicator(wallList: List<String>, fragmentList: List<Fragment>) {
        // 设置 ViewPager
        binding.viewPager.adapter = UsedPagerAdapter(childFragmentManager, fragmentList)
        binding.viewPager.offscreenPageLimit = 1

        // 配置指示器
        binding.magicIndicator.navigator = TabNavigatorHelper.createTitleNavigator(mContext,wallList) { index ->
            binding.viewPager.currentItem = index
        }

        // 绑定 ViewPager 和 Indicator
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }

    // ViewPager 的 Fragment 适配器
    class UsedPagerAdapter(supportFragmentManager: FragmentManager, val fragmentList: List<Fragment>) :
        FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {

        /**
         * The page count is fixed by the list passed in, and getItem returns the prebuilt
         * instances by position instead of creating new ones.
         * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
         * state.
         */
        override fun getCount() = fragmentList.size

        override fun getItem(position: Int) = fragmentList[position]
    }
}
