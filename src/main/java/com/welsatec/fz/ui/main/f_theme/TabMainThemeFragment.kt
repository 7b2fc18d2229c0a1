/*
 * Builds the picture home tab, a horizontally paged set of categories with a title strip, plus
 * search and settings buttons. After the view is created, the category list is fetched once, and
 * its result builds one ThemeListFragment page per category and a title navigator kept in sync
 * with the pager. The loaded flag is cleared in onCreateView and set by setupViewPager, so each
 * newly created view builds its pager and indicator at most once. Both buttons record a click
 * event before opening their screen.
 */
package com.welsatec.fz.ui.main.f_theme

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.main.TabNavigatorHelper
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.utils.MobTracker
import ui.binding.TabMainThemeBinding
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * 首页-图片
 */
class TabMainThemeFragment : BaseFragment() {

    private val tag = "PicMainFragment"

    private lateinit var binding: TabMainThemeBinding
    private var pagerAdapter: ThemePagerAdapter? = null
    /**
     * Cleared for every new view, so a view recreated from the back stack builds its pager again.
     */
    private var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TabMainThemeBinding.inflate(inflater, container, false)
        loaded = false
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 获取分类列表
        val disposable = PicRepo.getNewCategories(17).subscribe(
            { response ->
                if (response != null && response.result?.isNotEmpty() == true) {
                    val categoryList = ArrayList<CategoryData>()
                    // The result is copied into a new ArrayList because the pager adapter keeps
                    // and indexes this list by position.
                    categoryList.addAll(response.result!!)
                    setupViewPager(categoryList)
                }
            },
            { error ->
                // 忽略错误
            }
        )
        addDisposable(disposable)

        // 设置搜索框点击事件
        binding.tvSearch.setDebouncedClickListener {
            MobTracker.trackIndexClickFunc(hostContext)
            startActivity(Intent(context, SearchActivity2::class.java))
        }

        // 设置设置图标点击事件
        binding.ivSettings2.setDebouncedClickListener {
            MobTracker.trackIndexClickFunc(hostContext)
            startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    private fun setupViewPager(categoryList: ArrayList<CategoryData>) {
        // The flag makes the adapter and indicator get built only once per view.
        if (loaded) return
        loaded = true

        pagerAdapter = ThemePagerAdapter(childFragmentManager, categoryList)
        binding.viewPager.adapter = pagerAdapter
        // Keeps up to two pages on each side of the current one attached, so nearby categories are
        // not rebuilt on every swipe.
        binding.viewPager.offscreenPageLimit = 2

        // 设置MagicIndicator
        val magicIndicator = binding.magicIndicator
        magicIndicator.setNavigator(
            TabNavigatorHelper.createTitleNavigator(
                hostContext,
                categoryList.map { it.category ?: "" }
            ) { index ->
                binding.viewPager.currentItem = index
            }
        )
        
        // 关联ViewPager和MagicIndicator
        ViewPagerHelper.bind(magicIndicator, binding.viewPager)

    }

    inner class ThemePagerAdapter(supportFragmentManager: FragmentManager, val categoryData: ArrayList<CategoryData>) :
        FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = categoryData.size

        /**
         * Called when the pager needs a fresh page for a position, so each page gets a new
         * fragment built from that category.
         */
        override fun getItem(position: Int): Fragment {
            val category = categoryData[position]
            
            return ThemeListFragment.newInstance(category)
        }
        
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
        }
        
    }
}
