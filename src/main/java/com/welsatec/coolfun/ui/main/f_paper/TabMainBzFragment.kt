/*
 * Builds a home tab with four parts: a two-page ViewPager switched by two text buttons, a row of
 * entry buttons that log analytics and open feature activities, an optional promo image and a
 * back-to-top button. Page changes go through checkTab, which restyles the two buttons and records
 * currentTab. The app bar offset listener writes a collapsed flag into a view model scoped to the
 * host activity; a collector shows the back-to-top button from that flag, and tapping it emits an
 * event that another collector answers by expanding the app bar. All wiring happens in
 * onViewCreated and relies on binding having been set in onCreateView.
 */
package com.welsatec.coolfun.ui.main.f_paper

import analytics.Analytics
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.main.f_call.CallingMainActivity
import com.welsatec.coolfun.ui.main.f_charge.ChargeAnimActivity
import com.welsatec.coolfun.ui.main.f_condom.CondomMainActivity
import com.welsatec.coolfun.ui.main.f_face.FaceMainActivity
import com.welsatec.coolfun.ui.main.f_template.PuzzleMainActivity
import com.welsatec.coolfun.ui.search.SearchActivity2
import com.welsatec.coolfun.ui.setting.SettingActivity
import databinding.TabMainBzBinding
import ext.onClick
import kotlinx.coroutines.launch
import viewmodel.MainBzViewModel
import kotlin.math.abs

class TabMainBzFragment : BaseFragment() {
    private val TAG = "TabMainBzFragment"
    private lateinit var binding: TabMainBzBinding
    /**
     * activityViewModels scopes this to the host activity, so any other fragment of that activity
     * using activityViewModels gets the same instance and the same collapsed state and back-to-top
     * event.
     */
    private val viewModel: MainBzViewModel by activityViewModels()

    /**
     * Holds the last index, 0 or 1, passed to checkTab; -99 matches no page and only remains until
     * the first checkTab call in onViewCreated.
     */
    private var currentTab = -99

    /**
     * Always two pages: position 1 gives DynamicMainFragment and every other position falls to
     * PicMainFragment.
     */
    class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                1 -> return DynamicMainFragment()
                else -> return PicMainFragment()
            }
        }
    }

    /**
     * Index 0 makes btnA 24 and bold and btnB 16 and regular, and 1 does the reverse; any other
     * index changes nothing. Each matched call logs an analytics action, including the initial
     * call from onViewCreated.
     */
    private fun checkTab(index: Int) {
        when (index) {
            0 -> {
                Log.d(TAG, "checkTab: $index")
                currentTab = 0
                binding.btnA.textSize = 24f
                binding.btnA.setTypeface(Typeface.DEFAULT_BOLD);
                binding.btnB.textSize = 16f
                binding.btnB.setTypeface(Typeface.DEFAULT);
                Analytics.trackAction(baseContext())
            }

            1 -> {
                Log.d(TAG, "checkTab: $index")
                currentTab = 1
                binding.btnA.textSize = 16f
                binding.btnA.setTypeface(Typeface.DEFAULT);
                binding.btnB.textSize = 24f
                binding.btnB.setTypeface(Typeface.DEFAULT_BOLD);
                Analytics.trackAction(baseContext())
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root to
        // container itself.
        binding = TabMainBzBinding.inflate(inflater, container, false)

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // childFragmentManager nests the page fragments under this fragment's lifecycle.
        val adapter = TabPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = adapter


        // The buttons only move the pager; the restyling then comes from onPageSelected.
        binding.btnA.onClick { binding.viewPager.setCurrentItem(0, true) }
        binding.btnB.onClick { binding.viewPager.setCurrentItem(1, true) }

        binding.tvSearch.onClick {
            Analytics.trackAction(baseContext())
            startActivity(Intent(context, SearchActivity2::class.java))
        }

        binding.ivSettings2.onClick {
            Analytics.trackAction(baseContext())
            startActivity(Intent(context, SettingActivity::class.java))
        }

        // btnBzMain1 and btnBzMain2 open the same FaceMainActivity and differ only in the event
        // name logged.
        binding.btnBzMain1.onClick {
            Analytics.trackAction(baseContext())
            Analytics.trackEvent(baseContext(), false, "index_wechat_face_entrance")
            startActivity(Intent(context, FaceMainActivity::class.java))
        }
        binding.btnBzMain2.onClick {
            Analytics.trackAction(baseContext())
            Analytics.trackEvent(baseContext(), false, "index_global_face_entrance")
            startActivity(Intent(context, FaceMainActivity::class.java))
        }
        binding.btnBzMain3.onClick {
            Analytics.trackAction(baseContext())
            Analytics.trackEvent(baseContext(), false, "index_wechat_calling_entrance")
            startActivity(
                Intent(
                    context,
                    CallingMainActivity::class.java
                ).putExtra("wallType", 7)
            )
        }
        binding.btnBzMain4.onClick {
            Analytics.trackAction(baseContext())
            Analytics.trackEvent(baseContext(), false, "index_puzzle_entrance")
            startActivity(
                Intent(
                    baseContext(),
                    PuzzleMainActivity::class.java
                )
            )
        }
        binding.btnBzMain5.onClick {
            Analytics.trackAction(baseContext())
            Analytics.trackEvent(baseContext(), false, "index_charge_show_entrance")
            startActivity(
                Intent(
                    baseContext(),
                    ChargeAnimActivity::class.java
                )
            )
        }


        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Fires for swipes and for setCurrentItem calls that actually change the page.
            override fun onPageSelected(position: Int) {
                Log.d(TAG, "onPageSelected: $position")
                checkTab(position)
            }
        })
        // Called directly because setCurrentItem(0) on a pager already at page 0 does not fire
        // onPageSelected, so the buttons would otherwise keep their layout styling.
        checkTab(0)
        binding.viewPager.setCurrentItem(0, true)


        // A null result hides the promo with GONE so it takes no space; otherwise its guideImage
        // is loaded by Glide and the click opens CondomMainActivity.
        val s = FzApp.instance().homePop()
        if (s != null) {
            binding.btnCondom.visibility = View.VISIBLE
            Glide.with(
                baseContext(),
            ).load(s.guideImage)
                .into(binding.btnCondom)

            binding.btnCondom.onClick {
                Analytics.trackAction(baseContext())
                Analytics.trackEvent(baseContext(), false, "index_face_condom_entrance")
                startActivity(
                    Intent(
                        baseContext(),
                        CondomMainActivity::class.java,
                    )
                )
            }
        } else {
            binding.btnCondom.visibility = View.GONE
        }

        // the app bar counts as collapsed once it is scrolled by its full range
        binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val absVerticalOffset = abs(verticalOffset)
            // verticalOffset is 0 when fully expanded and grows negative while collapsing; with
            // totalScrollRange 300, an offset of -300 gives true and -299 gives false.
            viewModel.collapsedState().value = (absVerticalOffset == appBarLayout.totalScrollRange)
        })


        // Collecting on the view lifecycle scope stops when the view is destroyed, so binding is
        // not touched afterwards; INVISIBLE keeps the button's space in the layout.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.collapsedState().collect {
                binding.btnBackToTop.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
        }
        binding.btnBackToTop.setOnClickListener {
            // emit is a suspending call, so it needs a coroutine; the value itself is ignored by
            // the collector below.
            lifecycleScope.launch {
                viewModel.backToTopEvent().emit(1)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.backToTopEvent().collect {
                // Expanding moves the offset back toward 0, so the offset listener then sets the
                // collapsed flag false and the button hides.
                binding.appBar.setExpanded(true)
            }
        }
    }


}
