/*
 * Builds the main tab, whose two-page ViewPager is driven both by swipes and by two tab buttons
 * whose text style tracks the selected page. Separate buttons log analytics and open feature
 * activities, and an optional promo button is shown only when the app supplies one. The app bar's
 * collapsed state and refresh requests pass through flows on the activity-scoped PicViewModel.
 * Collapsing shows the refresh button, and a refresh request expands the bar again. The binding
 * must be inflated in onCreateView before onViewCreated wires any of this.
 */
package com.welsatec.coolfun.ui.main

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
import com.welsatec.coolfun.ui.condom.CondomMainActivity
import com.welsatec.coolfun.ui.main.bz.DynamicMainFragment
import com.welsatec.coolfun.ui.main.bz.PicMainFragment
import com.welsatec.coolfun.ui.main.call.CallingMainActivity
import com.welsatec.coolfun.ui.main.charge.ChargeAnimActivity
import com.welsatec.coolfun.ui.main.face.FaceMainActivity
import com.welsatec.coolfun.ui.main.face.PuzzleMainActivity
import com.welsatec.coolfun.ui.search.SearchActivity2
import com.welsatec.coolfun.ui.setting.SettingActivity
import databinding.TabMainBzBinding
import extensions.click
import kotlinx.coroutines.launch
import viewmodel.PicViewModel
import kotlin.math.abs

class TabMainBzFragment : BaseFragment() {

    private lateinit var binding: TabMainBzBinding

    private val tag = "TabMainBzFragment"

    /**
     * Scoped to the host activity, so other fragments in the same activity share the collapse and
     * refresh flows used here.
     */
    private val viewModel by activityViewModels<PicViewModel>()

    /**
     * Holds -99 until selectTab first runs; after that only 0 or 1 is ever written.
     */
    private var currentTab = -99

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigning the lateinit binding here is what lets onViewCreated use it; touching it
        // earlier throws UninitializedPropertyAccessException.
        binding = TabMainBzBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses childFragmentManager so the page fragments belong to this fragment and follow its
        // lifecycle.
        val adapter = MainPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = adapter

        binding.btnA.click {
            binding.viewPager.setCurrentItem(0, true)
        }

        binding.btnB.click {
            binding.viewPager.setCurrentItem(1, true)
        }

        binding.tvSearch.click {
            Analytics.analyticsNoCi(hostContext())
            val intent = Intent(context, SearchActivity2::class.java)
            startActivity(intent)
        }

        binding.ivSettings2.click {
            Analytics.analyticsNoCi(hostContext())
            val ci = Intent(context, SettingActivity::class.java)
            startActivity(ci)
        }

        binding.btnBzMain1.click {
            Analytics.analyticsNoCi(hostContext())
            Analytics.analytics(hostContext(), false, "index_wechat_face_entrance")
            startActivity(Intent(context, FaceMainActivity::class.java))
        }

        binding.btnBzMain2.click {
            Analytics.analyticsNoCi(hostContext())
            Analytics.analytics(hostContext(), false, "index_global_face_entrance")
            startActivity(Intent(context, FaceMainActivity::class.java))
        }

        binding.btnBzMain3.click {
            Analytics.analyticsNoCi(hostContext())
            Analytics.analytics(hostContext(), false, "index_wechat_calling_entrance")

            val intent = Intent(context, CallingMainActivity::class.java)
            intent.putExtra("wallType", 7)
            startActivity(intent)
        }

        binding.btnBzMain4.click {
            Analytics.analyticsNoCi(hostContext())
            Analytics.analytics(hostContext(), false, "index_puzzle_entrance")
            startActivity(Intent(hostContext(), PuzzleMainActivity::class.java))
        }

        binding.btnBzMain5.click {
            Analytics.analyticsNoCi(hostContext())
            Analytics.analytics(hostContext(), false, "index_charge_show_entrance")
            startActivity(Intent(hostContext(), ChargeAnimActivity::class.java))
        }

        // Button taps go through setCurrentItem, which reports the change here, so tab styling is
        // updated in one place for both taps and swipes.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                    Log.d(tag, "onPageSelected: $position")
                    selectTab(position)
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(arg0: Int) {
            }
        })

        // Called directly because the pager already starts on page 0, and setting page 0 again
        // does not report a page change, so the first styling would otherwise never be applied.
        selectTab(0)
        binding.viewPager.setCurrentItem(0, true)

        // A null result hides the promo button entirely and leaves it without a click handler;
        // otherwise its image is loaded from guideImage and tapping it opens the condom screen.
        val pop = FzApp.instance().homePop()

        if (pop == null) {
            binding.btnCondom.visibility = View.GONE
        } else {
            binding.btnCondom.visibility = View.VISIBLE
            Glide.with(hostContext())
                .load(pop.guideImage)
                .into(binding.btnCondom)

            binding.btnCondom.click {
                Analytics.analyticsNoCi(hostContext())
                Analytics.analytics(hostContext(), false, "index_face_condom_entrance")
                startActivity(Intent(hostContext(), CondomMainActivity::class.java))
            }
        }

        // Flag whether the app bar is fully collapsed
        binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            viewModel.collapsedFlow().value = abs(offset) == appBarLayout.totalScrollRange
        })

        // The offset listener above sets collapsedFlow true only at full collapse. For example,
        // with a totalScrollRange of 300, an offset of -300 gives 300 == 300. INVISIBLE rather
        // than GONE keeps the button's layout space. The view-lifecycle scope stops collecting
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.collapsedFlow().collect {
                binding.btnRefresh.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
        }

        // The emitted 1 is ignored by the collector below, which reacts only to the emission
        // itself; any other collector of the shared flow also receives it.
        binding.btnRefresh.setOnClickListener {
            lifecycleScope.launch {
                viewModel.refreshFlow().emit(1)
            }
        }

        // Expanding brings the offset back to 0, so the listener sets collapsedFlow to false and
        // the refresh button hides again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.refreshFlow().collect {
                binding.appBar.setExpanded(true)
            }
        }
    }

    /**
     * Page 0 makes btnA 24 and bold and btnB 16 and regular, and page 1 swaps them; any other
     * value changes nothing.
     */
    private fun selectTab(tab: Int) {
        when(tab) {
            0 -> {
                Log.d(tag, "checkTab: $tab")
                currentTab = 0
                binding.btnA.textSize = 24f
                binding.btnA.typeface = Typeface.DEFAULT_BOLD
                binding.btnB.textSize = 16f
                binding.btnB.typeface = Typeface.DEFAULT

                Analytics.analyticsNoCi(hostContext())
            }

            1 -> {
                Log.d(tag, "checkTab: $tab")
                currentTab = 1
                binding.btnA.textSize = 16f
                binding.btnA.typeface = Typeface.DEFAULT
                binding.btnB.textSize = 24f
                binding.btnB.typeface = Typeface.DEFAULT_BOLD

                Analytics.analyticsNoCi(hostContext())
            }
        }
    }

    /**
     * Position 1 yields DynamicMainFragment and every other position PicMainFragment; with a count
     * of 2, only positions 0 and 1 are requested.
     */
    class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return if (position == 1) {
                return DynamicMainFragment()
            } else PicMainFragment()
        }

        override fun getCount(): Int = 2
    }
}
