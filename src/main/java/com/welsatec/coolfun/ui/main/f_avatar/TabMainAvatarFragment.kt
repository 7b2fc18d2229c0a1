/*
 * Hosts a two-page ViewPager whose two text buttons act as tabs, with extra buttons that open the
 * search and settings screens. Tapping a tab button only moves the pager. The pager's
 * onPageSelected callback then calls highlightTab, so the page actually shown drives the tab
 * styling whether it changed by tap or by swipe. The first page is highlighted directly during
 * onViewCreated, so the startup styling does not depend on the listener firing.
 */
package com.welsatec.coolfun.ui.main.f_avatar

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
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.search.SearchActivity2
import com.welsatec.coolfun.ui.setting.SettingActivity
import extensions.setOnClick
import databinding.FragmentTabMainAvatarBinding

class TabMainAvatarFragment : BaseFragment() {

    companion object {

        val TAG: String = TabMainAvatarFragment::class.java.name
    }

    private val tag = "TabMainAvatarFragment"

    /**
     * Holds the index last passed to highlightTab: 0 or 1. The -99 value means nothing has been
     * highlighted yet.
     */
    private var currentTab = -99

    /**
     * Assigned in onCreateView. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentTabMainAvatarBinding

    /**
     * Makes the selected button 24sp and bold and the other 16sp and normal. An index other than 0
     * or 1 matches no branch and leaves both the styling and currentTab unchanged.
     */
    private fun highlightTab(index: Int) {

        Log.d(tag, "checkTab: $index")

        when (index) {
            0 -> {
                currentTab = 0
                binding.btnA.setTextSize(24f) // 将字体大小设置为 24sp
                binding.btnA.setTypeface(Typeface.DEFAULT_BOLD) // 设置字体为粗体
                binding.btnB.setTextSize(16f) // 将字体大小设置为 16sp
                binding.btnB.setTypeface(Typeface.DEFAULT) // 设置字体为默认样式（非粗体）

            }

            1 -> {
                currentTab = 1
                binding.btnA.setTextSize(16f) // 将字体大小设置为 16sp
                binding.btnA.setTypeface(Typeface.DEFAULT) // 设置字体为默认样式（非粗体）
                binding.btnB.setTextSize(24f) // 将字体大小设置为 24sp
                binding.btnB.setTypeface(Typeface.DEFAULT_BOLD) // 设置字体为粗体
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentTabMainAvatarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses childFragmentManager, so the page fragments are owned by this fragment rather than
        // the activity.
        val pagerAdapter = TabPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = pagerAdapter

        // Passing true animates the change. The resulting onPageSelected call restyles the
        // buttons, so the click handler does not touch the styling itself.
        binding.btnA.setOnClick {
            binding.viewPager.setCurrentItem(0, true) // 手动切换到第一个Fragment

        }

        binding.btnB.setOnClick {
            binding.viewPager.setCurrentItem(1, true) // 手动切换到第二个Fragment
        }

        binding.tvSearch.setOnClick {
            val intent = Intent(context, SearchActivity2::class.java)
            startActivity(intent)
        }

        binding.ivSettings2.setOnClick {
            val intent = Intent(context, SettingActivity::class.java)
            startActivity(intent)
        }

        // Only onPageSelected reacts. The scroll callbacks are required by the interface but do
        // nothing here.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                highlightTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Styles tab 0 first, then selects page 0 to match.
        highlightTab(0)
        binding.viewPager.setCurrentItem(0, true) // 选择第一个Tab

    }

    /**
     * Position 0 yields AvatarDIYFragment and every other position yields AvatarBestFragment.
     * Since getCount returns 2, only positions 0 and 1 are ever requested.
     */
    class TabPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(
        fragmentManager
    ) {
        private val NUM_TABS = 2

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                // 返回第一个Fragment实例
                AvatarDIYFragment.newInstance()
            } else {
                // 返回第二个Fragment实例
                AvatarBestFragment.newInstance()
            }
        }

        override fun getCount(): Int {
            return NUM_TABS
        }
    }

}
