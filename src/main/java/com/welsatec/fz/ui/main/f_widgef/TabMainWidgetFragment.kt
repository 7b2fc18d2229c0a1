/*
 * Hosts the widget tab. When its view is created, it requests the category list from PicRepo. Once
 * a non-empty list arrives, it builds a ViewPager with one WidgetListFragment page per category
 * and binds a title indicator to it. The hasPager flag ties these steps together: it is cleared
 * for each new view and set by the first initPager, so the pager is built at most once per view.
 * The same view setup wires the buttons that open the widget manager, a tutorial page, search and
 * settings.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.main.TabNavigatorHelper
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.fz.utils.MobTracker
import net.lucode.hackware.magicindicator.ViewPagerHelper
import ui.binding.TabMainWidgetBinding

class TabMainWidgetFragment : BaseFragment() {

    private lateinit var binding: TabMainWidgetBinding
    /**
     * Set by the first initPager call for the current view, so a later load never rebuilds the
     * adapter or adds listeners again on that view.
     */
    private var hasPager = false
    private var pagerAdapter: PageAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = TabMainWidgetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset for every new view, because a recreated view has a fresh ViewPager with no adapter
        // even when this fragment instance and its old flag survive.
        hasPager = false

        // The subscription is handed to addDisposable from BaseFragment. Results go to
        // onCategoriesLoaded and failures go to onCategoriesError.
        addDisposable(PicRepo.getNewCategories(16).subscribe({ categoryBean ->
            onCategoriesLoaded(categoryBean)
        }, { throwable ->
            onCategoriesError(throwable)
        }))

        // The button and the text label share one listener for each target, so tapping either
        // opens the same screen.
        val goWidgetManagerListener = { v: View ->
            startActivity(Intent(hostContext, WidgetMetaManageActivity::class.java))
        }
        val goTutorialsListener = { v: View ->
            startActivity(Intent(hostContext, WebActivity::class.java).putExtra("url", "https://www.bilibili.com/video/BV1oa411j791/"))
        }
        binding.btnWidgetManage.setOnClickListener(goWidgetManagerListener)
        binding.tvWidgetManage.setOnClickListener(goWidgetManagerListener)
        binding.btnTutorial.setOnClickListener(goTutorialsListener)
        binding.tvTutorial.setOnClickListener(goTutorialsListener)
        // Search and settings use the debounced listener, and each records a tracking event before
        // it starts its activity.
        binding.tvSearch.setDebouncedClickListener {
            MobTracker.trackIndexClickFunc(hostContext)
            startActivity(Intent(context, SearchActivity2::class.java))
        }

        binding.ivSettings2.setDebouncedClickListener {
            MobTracker.trackIndexClickFunc(hostContext)
            startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    private fun onCategoriesError(throwable: Throwable) {
    }

    private fun onCategoriesLoaded(categoryBean: CategoryBean?) {
        val categories = categoryBean?.result
        // A null bean, a null result or an empty list leaves the pager unbuilt, and hasPager stays
        // false.
        if (!categories.isNullOrEmpty()) {
            val result = ArrayList<CategoryData>()
            // The categories are copied into an ArrayList because initPager and PageAdapter take
            // that type.
            result.addAll(categories)
            initPager(result)
        }
    }

    private fun initPager(categories: ArrayList<CategoryData>) {
        if (hasPager) {
            return
        } else {
            hasPager = true
        }
        // childFragmentManager makes each page fragment a child of this fragment, so the pages
        // follow this fragment's lifecycle.
        pagerAdapter = PageAdapter(childFragmentManager, categories)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each page change is reported with the same tracking call used by the search and
            // settings clicks.
            override fun onPageSelected(position: Int) {
                MobTracker.trackIndexClickFunc(hostContext)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Keeps two pages on each side of the current one alive. The state adapter destroys pages
        // farther out and rebuilds them from saved state.
        binding.viewPager.offscreenPageLimit = 2
        val indicator = binding.magicIndicator
        // A null category name shows as an empty title, and tapping a title moves the pager to
        // that index.
        indicator.navigator = TabNavigatorHelper.createTitleNavigator(hostContext, categories.map { it.category ?: "" }, {
            binding.viewPager.currentItem = it
        })
        // Keeps the indicator's selection and scroll position in step with the pager.
        ViewPagerHelper.bind(indicator, binding.viewPager)
    }

    inner class PageAdapter(supportFragmentManager: FragmentManager, val categoryData: ArrayList<CategoryData>
    ) : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            super.setPrimaryItem(container, position, item)
        }

        override fun getCount(): Int = categoryData.size

        /**
         * The adapter calls this only when a position has no live or saved fragment, so each call
         * builds a fresh page from the category at that position.
         */
        override fun getItem(position: Int): Fragment
                = WidgetListFragment.newInstance(categoryData[position])
    }
}
