/*
 * Shows category tabs over a swipeable pager of picture lists, plus a floating promotion button
 * that is shown only when there is promotion data. Once the view exists, it collects the
 * activity-shared categories flow, drops the first category and builds the pager and tab indicator
 * once per view. The pager adapter records the page currently in front, so the refresh button can
 * scroll that list to the top. Separately, when the general switch is on, a config request decides
 * whether the promotion button appears and wires it to a dialog that can switch the activity's
 * tab.
 */
package com.welsatec.fz.ui.main.f_paper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.welsatec.push.R
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.HomePopBean
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.HomePopDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.SourceListViewModel
import com.welsatec.fz.ui.main.TabNavigatorHelper
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.widget.ScaleLayoutManager
import databinding.FragmentPicMainBinding
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.ViewPagerHelper

class PicMainFragment : BaseFragment() {

    private val logTag = "PicMainFragment"
    private var selectedCategory: CategoryData? = null
    lateinit var scaleLayoutManager: ScaleLayoutManager
    val bannerAdapter = BannerAdapter()
    /**
     * Holds the last non-null result list from onSourceLoaded.
     */
    var banners = ArrayList<SourceListResult>()

    /**
     * Written by CategoryPagerAdapter.setPrimaryItem and null until the pager has shown a page, so
     * a refresh before that scrolls nothing.
     */
    private var currentListFragment: PicListFragment? = null

    /**
     * Scoped to the hosting activity, so other fragments of that activity see the same categories
     * flow.
     */
    val sourceViewModel: SourceListViewModel by activityViewModels()

    private var pagerAdapter: CategoryPagerAdapter? = null
    /**
     * Keeps later category emissions from building a second adapter and adding duplicate page
     * listeners.
     */
    private var pagerInitialized = false

    private lateinit var binding: FragmentPicMainBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPicMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnRefresh.setOnClickListener { onRefreshClick(it) }
        // Reset here because the fragment can outlive its view, and a new view needs its own
        // pager.
        pagerInitialized = false
        // Collection runs in the view's lifecycle scope, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            sourceViewModel.categories.collect { categories ->
                if (categories.isNotEmpty()) {
                    // The pager gets every category except the first
                    val pagerData = ArrayList(categories).also { it.removeAt(0) }
                    setupPager(pagerData)
                }
            }
        }
        loadHomePop()
    }

    private fun setupPager(categories: ArrayList<CategoryData>) {
        // Only the first non-empty emission builds the pager. Category changes after that are
        // ignored until the view is created again.
        if (pagerInitialized) return
        pagerInitialized = true
        pagerAdapter = CategoryPagerAdapter(childFragmentManager, categories)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                MobTracker.trackIndexClickFunc(hostContext)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Keeps two pages on each side of the current one alive.
        binding.viewPager.offscreenPageLimit = 2
        // Null category names become empty titles. Tapping tab n moves the pager to page n.
        binding.magicIndicator.navigator = TabNavigatorHelper
            .createTitleNavigator(hostContext, categories.map { it.category.orEmpty() }) { position ->
                binding.viewPager.currentItem = position
            }
        // Links the indicator's scroll and selection state to the pager's page changes.
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }

    private fun onRefreshClick(view: View) {
        resetState()
        // Does nothing when no adapter exists yet or no page has become primary.
        pagerAdapter?.listFragment()?.scrollToTop()
    }

    private fun resetState() {
    }

    private fun setupShortcuts() {
    }

    private fun setupRecyclerView() {
    }

    fun refresh() {
    }

    private fun loadHomePop() {
        if (isGeneralSwitchOn) {
            // The subscription is handed to addDisposable. A failure goes to onHomePopError, which
            // ignores it.
            addDisposable(CommonRepo.getDrainageConfigs("202")
                .subscribe({ onHomePopLoaded(it) }, { onHomePopError(it) }))
        }
    }

    private fun onHomePopLoaded(it: HomePopBean) {
        val popData = it.result
        // A null or empty result hides the whole promotion layout.
        binding.layoutHomePop.visibility = if (popData.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!popData.isNullOrEmpty()) {
            // Only the first entry of the result is used.
            val popBean = popData[0]
            Glide.with(hostContext)
                .load(popBean.guideImage)
                .into(binding.btnHomePop)
            binding.btnHomePopClose.setOnClickListener { onHomePopClose(it) }
            binding.btnHomePop.setDebouncedClickListener {
                MobTracker.trackEvent(hostContext, "Index_click_yl_dialog")
                with(HomePopDialog.create(2, popBean)) {
                    // The listener casts the host activity to MainActivity, so this dialog needs
                    // that activity as host.
                    tabListener = { (activity as MainActivity).openTab(it) }
                    show(this@PicMainFragment.childFragmentManager, "pop_home")
                }
            }
        }
    }

    private fun onHomePopError(it: Throwable) {}

    private fun onHomePopClose(view: View) {
        binding.layoutHomePop.visibility = View.GONE
    }

    private fun loadSourceList(cate: CategoryData) {

        // No request is made when the category has no id.
        cate.id?.let {
            addDisposable(
                PicRepo.getSourceList(
                    it, cate.wallType, 1, 10, 1
                )
                    .subscribe({ onSourceLoaded(it) }, { onSourceError(it) })
            )
        }
    }

    private fun onSourceLoaded(it: SourceListBean?) {
        // A null bean or null result leaves banners unchanged.
        it?.result?.apply {
            banners = this
            applyBanners(this)
        }
    }

    private fun applyBanners(result: ArrayList<SourceListResult>) {
    }

    private fun onSourceError(it: Throwable) {
    }

    /**
     * Declared inner so it can write the fragment's currentListFragment field. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page in front is resumed.
     */
    inner class CategoryPagerAdapter(fm: FragmentManager, val categoryData: ArrayList<CategoryData>)
        : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            // The cast holds because getItem only creates PicListFragment pages.
            currentListFragment = item as PicListFragment
            super.setPrimaryItem(container, position, item)
        }
        fun listFragment(): PicListFragment? {
            return currentListFragment
        }
        override fun getCount() = categoryData.size
        override fun getItem(position: Int): Fragment {
            val data = categoryData[position]
            // Only the first page gets true for the second argument.
            return PicListFragment.newInstance(data, position == 0)
        }
    }

    class BannerAdapter : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {
        var onItemClick: ((Int, SourceListResult) -> Unit)? = null
        var data = ArrayList<SourceListResult>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            return BannerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_bz_banner, parent, false)
            )
        }

        override fun getItemCount(): Int {
            // Reports an effectively endless list. onBindViewHolder maps each position back into
            // data by modulo.
            return Int.MAX_VALUE
        }

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            // With empty data a row binds nothing, so a recycled row keeps whatever image it
            // showed before.
            if (data.size > 0) {
                // With 3 items, position 7 shows data[1].
                val pics = data[position % data.size]
                // Prefers the detail URL and falls back to the cover URL when the detail URL is
                // null or empty.
                val url = if (pics.detailUrl.isNullOrEmpty()) {
                    pics.coverUrl
                } else {
                    pics.detailUrl
                }
                GlideHelper
                    .with(holder.itemView.context)
                    .load(url)
                    .transform(MultiTransformation(CenterCrop()))
                    .into(holder.imageView)
                holder.itemView.setOnClickListener {
                    // Passes the raw adapter position, not the data index. With 3 items, a click
                    // on position 7 reports 7 together with data[1].
                    onItemClick?.invoke(position, pics)
                }
            }
        }

        class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Looks up the image view with id pic inside item_bz_banner.
             */
            val imageView: ImageView = itemView.findViewById(R.id.pic)
        }
    }
}
