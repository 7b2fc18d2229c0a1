/*
 * Shows two call-screen tabs in a ViewPager, each a CallingListFragment for a different wallType.
 * Taps on btnA or btnB move the pager, and the pager's page-selected callback calls selectTab, so
 * taps and swipes reach the same styling and tracking code. onViewCreated also calls selectTab(0)
 * directly so the starting tab is styled without relying on the callback. The pages are child
 * fragments supplied by TabPagerAdapter, and offscreenPageLimit 2 keeps both created while the
 * other is shown.
 */
package com.welsatec.fz.ui.main.f_call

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
import com.welsatec.fz.utils.MobTracker
import ui.binding.CallingOuterFragmentBinding

/**
 * 来电秀 外部tab fragment，有微信qq tab切换
 *
 */
class CallingOuterFragment : BaseFragment() {

    private lateinit var binding: CallingOuterFragmentBinding

    private val TAG = "CallingOuterFragment"
    /**
     * Index of the styled tab; stays -99 until selectTab first runs.
     */
    private var currentTab = -99

    // ViewPager适配器，管理TabA和TabB
    class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Position 0 gets wallType 7 and any other position gets wallType 10; getCount limits
         * positions to 0 and 1.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                // 第一个Tab显示微信列表
                // wallType = 7 微信 wallType = 10 qq
                CallingListFragment.newInstance(7)
            } else {
                // 其余Tab显示QQ列表
                CallingListFragment.newInstance(10)
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CallingOuterFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // childFragmentManager ties the page fragments to this fragment's lifecycle rather than to
        // the activity's.
        val adapter = TabPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = adapter

        binding.btnA.setDebouncedClickListener{
            // 点击TabA，切换到第一个Tab
            binding.viewPager.setCurrentItem(0, true)
        }

        binding.btnB.setDebouncedClickListener{
            // 点击TabB，切换到第二个Tab
            binding.viewPager.setCurrentItem(1, true)
        }

        // 设置ViewPager的预加载页数
        binding.viewPager.offscreenPageLimit = 2

        // 设置ViewPager的页面切换监听器
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Runs for both swipes and button taps, since both change the current item.
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // 默认显示第一个Tab
        selectTab(0)
        // 默认显示第一个Tab
        binding.viewPager.setCurrentItem(0, true)
    }

    /**
     * The selected tab's button gets 20sp bold text and the other 14sp regular text; each call for
     * position 0 or 1 sends two tracking events, and any other position changes nothing.
     */
    fun selectTab(position: Int) {
        Log.d(TAG, "checkTab: $position")
        when (position) {
            0 -> {
                MobTracker.trackIndexClickFunc(hostContext)
                MobTracker.trackEvent(hostContext, "calling_show_wechat_tab")

                currentTab = 0
                binding.btnA.textSize = 20f
                binding.btnA.typeface = Typeface.DEFAULT_BOLD
                binding.indicatorA.visibility = View.INVISIBLE
                binding.btnB.textSize = 14f
                binding.btnB.typeface = Typeface.DEFAULT
                binding.indicatorB.visibility = View.INVISIBLE
            }

            1 -> {
                MobTracker.trackIndexClickFunc(hostContext)
                MobTracker.trackEvent(hostContext, "calling_show_qq_tab")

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
}
