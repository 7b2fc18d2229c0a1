/*
 * Shows a tabbed picture browser: categories from an activity-scoped BannerViewModel flow become
 * pager pages and matching indicator tabs, with the first category left out. Each page is a
 * PicListFragment made by CategoryPagerAdapter, which records the page the pager last made primary
 * so the back-to-top button can scroll that page. Tab views are plain framed TextViews whose
 * background and weight are switched by listener hooks. When ads are enabled, a home pop-up config
 * is fetched, and its first entry's image appears as a floating button that opens HomePopDialog.
 * BannerAdapter is a separate RecyclerView adapter that repeats a list of pictures over an
 * effectively endless item count.
 */
package com.welsatec.coolfun.ui.main.bz

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import analytics.Analytics

import cc.e

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.http.CommonRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.HomePop
import com.welsatec.coolfun.http.bean.HomePopBean
import com.welsatec.coolfun.http.bean.SourceListBean
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.dialog.HomePopDialog
import com.welsatec.coolfun.ui.main.MainActivity
import com.welsatec.coolfun.utils.density
import com.welsatec.coolfun.widget.ScaleLayoutManager

import databinding.FragmentPicMainBinding

import ext.onClick

import fc.a
import fc.c_2
import fc.d

import glide.GlideApp

import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

import transformation.BannerTransformation

import viewmodel.BannerViewModel

class PicMainFragment : BaseFragment() {

    /**
     * Guards setupPager so the pager and tab strip are built once per view; onViewCreated resets
     * it because a recreated view needs a fresh pager.
     */
    private var initialized = false
    private lateinit var binding: FragmentPicMainBinding
    private var pagerAdapter: CategoryPagerAdapter? = null
    /**
     * Page most recently made primary by CategoryPagerAdapter.setPrimaryItem; null until the pager
     * has shown a page.
     */
    private var picListFragment: PicListFragment? = null
    private var category: CategoryData? = null
    /**
     * Scoped to the activity, so every fragment of the same activity that uses activityViewModels
     * gets this same BannerViewModel instance.
     */
    val bannerViewModel by activityViewModels<BannerViewModel>()
    lateinit var scaleLayoutManager: ScaleLayoutManager
    val bannerAdapter = BannerAdapter()
    private val logTag = "PicMainFragment"
    var sourceList = arrayListOf<SourceListResult>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentPicMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnBackTop.setOnClickListener { onBackToTopClick(it) }
        initialized = false

        // Launched in the view lifecycle scope, so collection stops when the view is destroyed and
        // a new collection starts with the next onViewCreated.
        viewLifecycleOwner.lifecycleScope.launch {
            bannerViewModel.categoryFlow().collect {
                if (it.isNotEmpty()) {
                    // the first category gets no tab here
                    val arrayData = ArrayList(it)
                    // Removes index 0 from a copy, leaving the emitted list untouched; e.g. [A, B,
                    // C] yields tabs B and C. A one-item list yields an empty pager, and since
                    // setupPager then marks itself initialized, later emissions for this view are
                    // ignored.
                    arrayData.removeAt(0)
                    setupPager(arrayData)
                }
            }
        }

        // Runs independently of the category flow; it returns at once when ads are disabled.
        loadHomePop()
    }

    private fun setupPager(list: ArrayList<CategoryData>) {
        if (initialized) return
        initialized = true
        // Uses childFragmentManager so the page fragments belong to this fragment rather than the
        // activity.
        pagerAdapter = CategoryPagerAdapter(childFragmentManager, list)
        binding.viewPager.apply {
            adapter = pagerAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Fires on every selection, whether the user swiped or tapped a tab.
                    Analytics.onPageSwitch(fragmentContext())
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
            // Keeps two pages on each side of the current one, so at most five PicListFragments
            // exist at once.
            offscreenPageLimit = 2
        }

        // Tab count and titles come from the same list as the pager, so tab i always corresponds
        // to page i.
        val navigator = CommonNavigator(fragmentContext())
        navigator.adapter = object : a() {
            override fun a(): Int {
                return list.size
            }

            // Builds one tab: a TextView 30dp tall with 16dp horizontal padding inside a
            // FrameLayout padded 7dp on each side; at density 2.0 that is 60px, 32px and 14px. The
            // context!! throws if a null context is passed in.
            override fun c(context: Context?, index: Int): d {
                val commonPagerTitleView = CommonPagerTitleView(context)
                val magicBgLayout = FrameLayout(context!!)
                magicBgLayout.layoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val sp7ToDp = (density() * 7).toInt()
                val sp0ToDp = (density() * 0).toInt()
                magicBgLayout.setPadding(sp7ToDp, sp0ToDp, sp7ToDp, sp0ToDp)
                val magicTv = TextView(context)
                val tvLayoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (30 * density()).toInt()
                )
                tvLayoutParams.gravity = Gravity.CENTER
                magicTv.layoutParams = tvLayoutParams
                magicTv.gravity = Gravity.CENTER
                magicTv.setPadding((density() * 16).toInt(), sp0ToDp, (16 * density()).toInt(), sp0ToDp)
                magicTv.textSize = 14f
                magicTv.setTextColor(Color.parseColor("#ff000000"))
                magicTv.text = list[index].category
                magicBgLayout.addView(magicTv)
                commonPagerTitleView.apply {
                    setOnClickListener {
                        onTitleClick(
                            index, it
                        )
                    }
                    // Only background and typeface differ between the two styles; the text stays
                    // black in both. Hooks b and d are empty, so nothing changes during the
                    // in-between progress.
                    setOnPagerTitleChangeListener(object : CommonPagerTitleView.b_2 {
                        override fun a(index: Int, totalCount: Int) {
                            magicTv.setBackgroundResource(R.drawable.bg_magic_indi_unselected)
                            magicTv.setTextColor(Color.parseColor("#ff000000"))
                            magicTv.typeface = Typeface.DEFAULT
                        }

                        override fun c(index: Int, totalCount: Int) {
                            magicTv.setBackgroundResource(R.drawable.bg_magic_indi_selected)
                            magicTv.setTextColor(Color.parseColor("#ff000000"))
                            magicTv.typeface = Typeface.DEFAULT_BOLD
                        }

                        override fun b(
                            index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean,
                        ) {
                        }

                        override fun d(
                            index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean,
                        ) {
                        }
                    })
                    setContentView(magicBgLayout)
                }
                return commonPagerTitleView
            }

            override fun b(context: Context?): c_2? = null
        }
        binding.magicIndicator.navigator = navigator
        e.a(binding.magicIndicator, binding.viewPager)
    }

    /**
     * Scrolls whichever page was last made primary; when none has been yet, the safe call makes
     * this do nothing.
     */
    private fun onBackToTopClick(view: View) {
        prepareScroll()
        pagerAdapter?.getCurrentFragment()?.scrollToTop()
    }

    /**
     * Tab index equals page index because tabs and pages are built from the same list.
     */
    private fun onTitleClick(index: Int, view: View) {
        binding.viewPager.currentItem = index
    }

    private fun loadSourceList(data: CategoryData) {
        data.id?.let {
            val subscribe =
                PicRepo.getSourceList(it, data.wallType, 1, 10, 1).subscribe(
                    { sourceListBean ->
                        onSourceListLoaded(sourceListBean)
                    }, ::onSourceListError
                )
            addDisposable(subscribe)
        }
    }

    private fun onSourceListLoaded(sourceListBean: SourceListBean?) {
        sourceListBean?.let { bean ->
            bean.result?.let {
                sourceList = it
                notifySourceList(sourceList)
            }
        }
    }

    private fun notifySourceList(list: ArrayList<SourceListResult>) {
    }

    private fun onSourceListError(e: Throwable?) {
    }

    fun refresh() {}

    private fun clearCache() {}

    private fun release() {}

    private fun prepareScroll() {}

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed; off-screen pages
     * go no further than started.
     */
    inner class CategoryPagerAdapter(manager: FragmentManager, val categoryData:
    ArrayList<CategoryData>) :
        FragmentStatePagerAdapter(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = categoryData.size

        override fun getItem(position: Int): Fragment {
            // The position == 0 flag marks the first page; because the first category was already
            // dropped, page 0 holds the second category of the flow.
            return PicListFragment.Factory.newInstance(categoryData[position], position == 0)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, page: Any) {
            // Stores the page in the outer fragment's field before delegating, so
            // getCurrentFragment follows both swipes and tab taps. The cast holds because getItem
            // only ever creates PicListFragment instances.
            picListFragment = page as PicListFragment
            super.setPrimaryItem(container, position, page)
        }

        fun getCurrentFragment(): PicListFragment? = picListFragment
    }

    /**
     * Holds its own data list and optional click callback; nothing in this fragment fills or
     * attaches it.
     */
    class BannerAdapter : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

        var data = arrayListOf<SourceListResult>()
        var itemClickListener: ((position: Int, item: SourceListResult) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            return BannerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_bz_banner, parent,
                    false)
            )
        }

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            // With empty data nothing is loaded or bound, and no click listener is set.
            if (data.size > 0) {
                // Wraps the adapter position into the data list; e.g. with 3 items, position 7
                // shows item 7 % 3 = 1.
                val index = position % data.size
                val item = data[index]
                // Prefers detailUrl and falls back to coverUrl only when detailUrl is null or
                // empty.
                val url = if (item.detailUrl.isNullOrEmpty()) {
                    item.coverUrl
                } else {
                    item.detailUrl
                }

                GlideApp.with(holder.itemView.context)
                    .load(url)
                    .transform(MultiTransformation(BannerTransformation()))
                    .into(holder.image)
                holder.itemView.setOnClickListener {
                    // The callback receives the unwrapped adapter position together with the
                    // wrapped item.
                    itemClickListener?.invoke(position, item)
                }
            }
        }

        /**
         * Int.MAX_VALUE makes the list effectively endless, and the modulo in onBindViewHolder
         * lets it cycle through the same items over and over.
         */
        override fun getItemCount(): Int = Int.MAX_VALUE

        class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image = itemView.findViewById<ImageView>(R.id.pic)
        }
    }

    private fun loadHomePop() {
        if (isAdEnabled().not()) return
        // Requests the config with the fixed key "185"; the subscription goes to addDisposable and
        // failures to onHomePopError.
        val subscribe = CommonRepo.getDrainageConfigs("185").subscribe(
            {
                onHomePopLoaded(it)
            }, {
                onHomePopError(it)
            })
        addDisposable(subscribe)
    }

    private fun onHomePopLoaded(it: HomePopBean) {
        // Shows the area for a non-empty result and hides it otherwise, so a later successful load
        // can reveal it again after onHomePopClose hid it.
        binding.layoutHomePop.isGone = it.result.isNullOrEmpty()
        it.result?.takeIf { it.isNotEmpty() }?.let {
            // Only the first entry is used, and both click listeners are set again on every load,
            // replacing the earlier ones.
            val n = it.first()
            Glide.with(fragmentContext())
                .load(n.guideImage)
                .into(binding.btnHomePop)
            binding.btnClosePop.setOnClickListener {
                onHomePopClose()
            }
            binding.btnHomePop.onClick {
                showHomePopDialog(n)
            }
        }
    }

    private fun showHomePopDialog(n: HomePop) {
        // Logs the tap before the dialog is built and shown.
        Analytics.onEvent(fragmentContext(), "Index_click_yl_dialog")
        val dialog = HomePopDialog.newInstance(2, n)
        // Actions are forwarded to the dialog's host activity, which must be a MainActivity; any
        // other host makes the cast throw when an action fires.
        dialog.setOnActionListener {
            (dialog.activity as MainActivity).handleAction(it)
        }
        // Shown through childFragmentManager, so the dialog is managed as a child of this
        // fragment.
        dialog.show(childFragmentManager, "pop_home")
    }

    private fun onHomePopError(it: Throwable) {}

    private fun onHomePopClose() {
        // Hides only the floating area; no state is kept, so the next non-empty load shows it
        // again.
        binding.layoutHomePop.isGone = true
    }
}
