/*
 * Top-level avatar tab: a ViewPager holds two child fragments, and two header buttons select
 * between them, alongside buttons that open search and settings. A button click only moves the
 * pager; the pager's onPageSelected then calls checkTab, so the header styling follows the pager
 * whether a click or a swipe changed the page. binding is lateinit and assigned in onCreateView,
 * so it may be used only from onViewCreated onward.
 */
package com.welsatec.fz.ui.main.f_avatar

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
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import databinding.FragmentTabMainAvatarBinding

class TabMainAvatarFragment: BaseFragment() {
    companion object {
        /**
         * The class's full name, returned by getTagName; logging uses the shorter logTag instead.
         */
        private val TAG: String = TabMainAvatarFragment::class.java.name
        fun getTagName(): String {
            return TAG
        }
    }
    private val logTag = "TabMainAvatarFragment"

    lateinit var binding: FragmentTabMainAvatarBinding



    // 当前选中的模块
    private var currentTab = -99

    /**
     * 模块选中
     * @param item 当前选中的模块
     */
    private fun checkTab(item: Int) {
        Log.d(logTag, "checkTab: $item")
        // The selected button becomes 24f and bold and the other becomes 16f and regular;
        // positions other than 0 or 1 change nothing.
        when(item) {
            0 -> {
                currentTab = item
                binding.btnA.textSize = 24f
                binding.btnA.typeface = Typeface.DEFAULT_BOLD
                binding.btnB.textSize = 16f
                binding.btnB.typeface = Typeface.DEFAULT
            }
            1 -> {
                currentTab = item
                binding.btnA.textSize = 16f
                binding.btnA.typeface = Typeface.DEFAULT
                binding.btnB.textSize = 24f
                binding.btnB.typeface = Typeface.DEFAULT_BOLD
            }
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTabMainAvatarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built on childFragmentManager, so the two pages are children of this fragment.
        val adapter = AvatarPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = adapter

        // The buttons only change the pager page; the styling is applied when onPageSelected
        // fires.
        binding.btnA.setDebouncedClickListener {
            binding.viewPager.setCurrentItem(0, true)
        }
        binding.btnB.setDebouncedClickListener {
            binding.viewPager.setCurrentItem(1, true)
        }
        binding.tvSearch.setDebouncedClickListener {
            startActivity(Intent(context, SearchActivity2::class.java))
        }
        binding.ivSettings2.setDebouncedClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // The first button is styled directly rather than through the listener, because the pager
        // already starts on page 0 and selecting it again need not report a change.
        checkTab(0)
        binding.viewPager.setCurrentItem(0, true)
    }


    class AvatarPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * getCount returns 2, so only positions 0 and 1 are requested; 0 gives AvatarDIYFragment
         * and any other position gives AvatarBestFragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> AvatarDIYFragment.newInstance()
                else -> AvatarBestFragment.newInstance()
            }
        }

        override fun getCount(): Int {
            return 2 // Number of fragments
        }
    }

}
