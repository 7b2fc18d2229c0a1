/*
 * Builds a home screen with a two-page pager, a row of entry buttons that log tracking events and
 * open feature activities, and a collapsing app bar. onViewCreated wires everything once the view
 * exists: the pager and its tab buttons, a one-time delayed guide dialog, an image button shown
 * only when FzApp supplies a pop object, and the app bar listeners. Page changes go through
 * checkTab, which restyles the two tab buttons and records a tracking click. State is shared
 * through the activity-scoped TabStateViewModel: activeFlow carries whether the app bar is fully
 * collapsed, and pageFlow carries scroll-to-top requests that re-expand the bar.
 */
package com.welsatec.fz.ui.main.f_paper

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.material.appbar.AppBarLayout
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.main.f_ar.ArPreviewActivity
import com.welsatec.fz.ui.main.f_call.CallingMainActivity
import com.welsatec.fz.ui.main.f_charge.ChargeAnimActivity
import com.welsatec.fz.ui.main.f_condom.CondomMainActivity
import com.welsatec.fz.ui.main.f_face.FaceMainActivity
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.utils.MobTracker
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.dialogs.GuideDialog
import com.kongzue.dialogx.interfaces.OnBackgroundMaskClickListener
import databinding.FragmentTabMainBzBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

class TabMainBzFragment : BaseFragment() {

    private val tag = "TabMainBzFragment"
    private lateinit var binding: FragmentTabMainBzBinding
    /**
     * activityViewModels scopes the view model to the host activity, so other fragments under the
     * same activity see the same activeFlow and pageFlow.
     */
    private val viewModelDelegate = activityViewModels<TabStateViewModel>()
    /**
     * Resolved lazily on first access, so it must not be read before the fragment is attached to
     * an activity.
     */
    private val viewModel get() = viewModelDelegate.value

    /**
     * -99 means no tab has been styled yet; checkTab sets it to 0 or 1, and any other position
     * leaves it unchanged.
     */
    private var currentTab = -99

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentTabMainBzBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager makes the page fragments belong to this fragment, so they are tied
        // to its lifecycle rather than the activity's.
        val adapter = TabPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = adapter


        binding.btnA.setDebouncedClickListener { binding.viewPager.setCurrentItem(0, true) }
        binding.btnB.setDebouncedClickListener { binding.viewPager.setCurrentItem(1, true) }

        binding.tvSearch.setDebouncedClickListener { //搜索
            MobTracker.trackIndexClickFunc(hostContext)
            startActivity(Intent(context, SearchActivity2::class.java))
        }

        binding.ivSettings2.setDebouncedClickListener { //设置
            MobTracker.trackIndexClickFunc(hostContext)
            startActivity(Intent(context, SettingActivity::class.java))
        }


        binding.btnBzMain1.setDebouncedClickListener { //微信换脸
            MobTracker.trackIndexClickFunc(hostContext)
            MobTracker.logEvent(hostContext, false, "index_wechat_face_entrance")
            startActivity(Intent(context, FaceMainActivity::class.java))
        }
        binding.btnBzMain2.setDebouncedClickListener { //全球换脸
            MobTracker.trackIndexClickFunc(hostContext)
            MobTracker.logEvent(hostContext, false, "index_global_face_entrance")
            startActivity(Intent(context, FaceMainActivity::class.java))
        }
        binding.btnBzMain3.setDebouncedClickListener { //微信来电
            MobTracker.trackIndexClickFunc(hostContext)
            MobTracker.logEvent(hostContext, false, "index_wechat_calling_entrance")
            startActivity(Intent(context, CallingMainActivity::class.java).putExtra("wallType", 7))
        }
        binding.btnBzMain4.setDebouncedClickListener { //AR
            MobTracker.trackIndexClickFunc(hostContext)
            MobTracker.logEvent(hostContext, false, "index_ar_entrance")
            (activity as BaseActivity).requestPermission1 {
                if (it) startActivity(Intent(hostContext, ArPreviewActivity::class.java))
            }
        }
        // The guide appears at most once: after a one-second wait, and only while FzPref still
        // reports it is needed.
        lifecycleScope.launch{
            if(FzPref.isNeedGuideAr()) {
                delay(1000)
                val guideDialog = GuideDialog.show(binding.guideAnchor, R.drawable.tip_ar_1)
                // Tapping the highlighted area forwards to the AR button's click, so tracking and
                // the permission request run as usual, then closes the guide.
                guideDialog.setOnStageLightPathClickListener { dialog, v ->
                    binding.btnBzMain4.performClick()
                    dialog.dismiss()
                    false
                }.setOnBackgroundMaskClickListener(OnBackgroundMaskClickListener<CustomDialog> { p0, p1 ->
                    false
                })

                // The flag is cleared right after the guide is shown, not when it is dismissed, so
                // a guide closed any other way is not shown again.
                FzPref.setNeedGuideAr(false)
            }
        }

        binding.btnBzMain5.setDebouncedClickListener { //冲电动画
            MobTracker.trackIndexClickFunc(hostContext)
            MobTracker.logEvent(hostContext, false, "index_charge_show_entrance")
            startActivity(Intent(hostContext, ChargeAnimActivity::class.java))
        }

        // onPageSelected fires both for swipes and for the setCurrentItem calls from the tab
        // buttons, so both paths end in checkTab.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                Log.d(tag, "onPageSelected: $position")
                checkTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Styles the first tab directly rather than relying on onPageSelected, which the next
        // line's move to a page already showing need not trigger.
        checkTab(0)
        binding.viewPager.setCurrentItem(0, true)

        // When getFullAdPop returns null the button is GONE and takes no layout space. Otherwise
        // it becomes visible, shows the pop's guideImage loaded through Glide, and opens
        // CondomMainActivity.
        val pop = FzApp.instance.getFullAdPop()
        if (pop != null) {
            binding.btnCondom.visibility = View.VISIBLE
            val requestBuilder: RequestBuilder<Drawable> = Glide.with(hostContext).load(pop.guideImage)
            requestBuilder.into(binding.btnCondom)
            binding.btnCondom.setDebouncedClickListener {
                MobTracker.trackIndexClickFunc(hostContext)
                MobTracker.logEvent(hostContext, false, "index_face_condom_entrance")
                startActivity(Intent(hostContext, CondomMainActivity::class.java))
            }
        } else {
            binding.btnCondom.visibility = View.GONE
        }

        // verticalOffset is 0 when the bar is fully expanded and becomes negative as it collapses.
        // activeFlow is true only at full collapse: with totalScrollRange 300, offset -300 gives
        // true and -299 gives false.
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val ab = abs(verticalOffset)
            viewModel.activeFlow.value = ab == appBarLayout.totalScrollRange
        })
        // Collected in viewLifecycleOwner's scope, so collection stops when the view is destroyed
        // and binding is not touched afterwards. INVISIBLE keeps the button's space in the layout.
        viewLifecycleOwner.lifecycleScope.launch{
            viewModel.activeFlow.collect {
                binding.btnScrollTop.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
        }
        // The button does not expand the bar directly; it emits to the shared pageFlow, so any
        // collector of the view model can react, including this fragment's collector below.
        binding.btnScrollTop.setOnClickListener {
            lifecycleScope.launch {
                viewModel.pageFlow.emit(1)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch{
            // Every emission expands the bar, whatever value it carries.
            viewModel.pageFlow.collect {
                binding.appBarLayout.setExpanded(true)
            }
        }
    }

    /**
     * Only positions 0 and 1 have any effect: the selected tab gets 24sp bold text and the other
     * gets 16sp regular. Each call records a tracking click, including the initial call from
     * onViewCreated.
     */
    private fun checkTab(i: Int) {
        if (i == 0) {
            Log.d(tag, "checkTab: $i")
            currentTab = 0
            binding.btnA.textSize = 24F
            binding.btnA.typeface = Typeface.DEFAULT_BOLD
            binding.btnB.textSize = 16F
            binding.btnB.typeface = Typeface.DEFAULT
            MobTracker.trackIndexClickFunc(hostContext)

        } else if (i == 1) {
            Log.d(tag, "checkTab: $i")
            currentTab = 1
            binding.btnA.textSize = 16F
            binding.btnA.typeface = Typeface.DEFAULT
            binding.btnB.textSize = 24F
            binding.btnB.typeface = Typeface.DEFAULT_BOLD
            MobTracker.trackIndexClickFunc(hostContext)

        }
    }


    /**
     * FragmentPagerAdapter keeps created pages in the fragment manager, so getItem runs for a
     * position only when no fragment exists there yet. Position 0 gives DynamicMainFragment and
     * every other position gives PicMainFragment.
     */
    class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                DynamicMainFragment()
            } else {
                PicMainFragment()
            }
        }

        override fun getCount(): Int {
            // This count must match the two tab buttons wired above and the two positions that
            // checkTab handles.
            return 2
        }
    }


}
