/*
 * Shows video categories as swipeable pages under a tab indicator, plus an optional promotional
 * button, inside the host activity's screen. Categories arrive from the activity-scoped
 * SourceListViewModel. The first non-empty emission builds CategoryPagerAdapter once, and later
 * emissions are ignored. The adapter records the current page in listFragment, and the refresh
 * button uses it to scroll that page to the top. SourceAdapter is a separate banner adapter that
 * repeats its data endlessly.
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
import ui.binding.DynamicMainBinding
import com.bumptech.glide.Glide
import com.welsatec.push.R
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.HomePopBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.HomePopDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.SourceListViewModel
import com.welsatec.fz.ui.main.TabNavigatorHelper
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.widget.ScaleLayoutManager
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.ViewPagerHelper

class DynamicMainFragment : BaseFragment() {
    val adapter = SourceAdapter()
    var sourceList = ArrayList<SourceListResult>()
    val viewModel: SourceListViewModel by activityViewModels()
    /**
     * Keeps setupPager from building the pager more than once per view; onViewCreated clears it
     * because a recreated view has a fresh binding with no adapter.
     */
    private var adapterInitialized = false

    lateinit var scaleLayoutManager: ScaleLayoutManager

    private lateinit var binding: DynamicMainBinding

    private var selectedCategory: CategoryData? = null

    private var pagerAdapter: CategoryPagerAdapter? = null
    /**
     * The page the pager last made primary, written by CategoryPagerAdapter.setPrimaryItem; stays
     * null until the pager has shown a page.
     */
    private var listFragment: DynamicListFragment? = null
    private val TAG = "DynamicMainFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DynamicMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnRefresh.setOnClickListener(::onRefreshClick)
        adapterInitialized = false
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed; every
        // non-empty emission reaches setupPager, but only the first one builds anything.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.videoCategories.collect { data ->
                if (data.isNotEmpty()) {
                    // Copies the data so removing the first item leaves the emitted collection
                    // untouched; for example, categories [A, B, C] give pages [B, C], and a single
                    // category gives an empty pager.
                    val arrayList = ArrayList<CategoryData>().apply { addAll(data) }
                    // The first category is left out of the pager
                    arrayList.removeAt(0)
                    setupPager(arrayList)
                }
            }
        }
        loadHomePop()
    }

    private fun setupPager(categoryData: ArrayList<CategoryData>) {
        if (adapterInitialized) return
        adapterInitialized = true
        pagerAdapter = CategoryPagerAdapter(childFragmentManager, categoryData)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            override fun onPageSelected(position: Int) {
                // Fires for every page change, whether from a swipe or a tab tap.
                MobTracker.trackIndexClickFunc(hostContext)
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
        // Keeps up to two pages on each side alive, while BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        // resumes only the visible one.
        binding.viewPager.offscreenPageLimit = 2
        // Tab titles come from the same trimmed list as the pages, so tab index and page index
        // match; a null category name shows as an empty title.
        binding.magicIndicator.navigator = TabNavigatorHelper.createTitleNavigator(
            context = hostContext,
            titles = categoryData.map { it.category.orEmpty() }
        ) { index ->
            binding.viewPager.currentItem = index
        }
        // Makes the indicator follow swipes, while the tab click callback above handles the
        // opposite direction.
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }

    private fun onRefreshClick(view: View) {
        reset()
        // Does nothing if the pager is not built yet or no page has become primary.
        pagerAdapter?.getListFragment()?.scrollToTop()
    }

    private fun loadHomePop() {
        // The request is made only when the general switch is on; otherwise the pop layout keeps
        // its layout-defined visibility.
        if (isGeneralSwitchOn) {
            val d = CommonRepo.getDrainageConfigs("202")
                .subscribe({ bean ->
                    showHomePop(bean)
                }, { error ->
                    onDrainageError(error)
                })
            // Registers the subscription with BaseFragment's disposables, which take over its
            // disposal.
            addDisposable(d)
        }
    }

    private fun showHomePop(bean: HomePopBean) {
        // The layout is visible only when the config has at least one entry, and only the first
        // entry is used.
        binding.layoutHomePop.visibility =
            if (bean.result.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!bean.result.isNullOrEmpty()) {
            val pop = bean.result.first()
            Glide.with(hostContext).load(pop.guideImage).into(binding.btnHomePop)
            binding.btnHomePopClose.setOnClickListener {
                hideHomePop(it)
            }

            binding.btnHomePop.setDebouncedClickListener {
                MobTracker.trackEvent(hostContext, "Index_click_yl_dialog")
                val dialog = HomePopDialog.create(2, pop)
                dialog.tabListener = {
                    (dialog.activity as MainActivity).openTab(it)
                }
                dialog.show(childFragmentManager, "pop_home")
            }
        }
    }

    /**
     * Errors are swallowed, so the pop layout keeps whatever visibility it had.
     */
    private fun onDrainageError(e: Throwable) {

    }

    private fun hideHomePop(view: View) {
        binding.layoutHomePop.visibility = View.GONE
    }


    private fun reset() { /* nothing */
    }

    /**
     * Because this is a FragmentStatePagerAdapter, pages far from the current one are destroyed
     * with their state saved, and getItem rebuilds them later.
     */
    inner class CategoryPagerAdapter(
        supportFragmentManager: FragmentManager,
        val categoryData: ArrayList<CategoryData>
    ) :
        FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        override fun getCount(): Int {
            return categoryData.size
        }

        /**
         * The true flag marks pager position 0, which is the second category in the view model's
         * list.
         */
        override fun getItem(position: Int): Fragment =
            DynamicListFragment.newInstance(categoryData[position], position == 0)

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            // ViewPager calls this repeatedly, and the field is updated before super each time;
            // the cast holds because getItem only creates DynamicListFragment pages.
            listFragment = obj as DynamicListFragment
            super.setPrimaryItem(container, position, obj)
        }

        fun getListFragment(): DynamicListFragment? {
            return listFragment
        }
    }

    /**
     * Banner adapter whose item count never reaches an end; the data index is the adapter position
     * wrapped by the data size.
     */
    class SourceAdapter : RecyclerView.Adapter<SourceAdapter.ItemViewHolder>() {
        var data = ArrayList<SourceListResult>()
        var onItemClickListener: ((Int, SourceListResult) -> Unit)? = null

        class ItemViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val imageView = itemView.findViewById<ImageView>(R.id.pic)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_bz_banner,
                parent, false
            )
            return ItemViewHolder(view)
        }

        // Endless banner: positions wrap around the data
        override fun getItemCount(): Int = Int.MAX_VALUE

        /**
         * With an empty data list, the holder is left as it was and gets no new image or click
         * listener; for example, with 3 items, position 7 shows data[1].
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            if (data.isNotEmpty()) {
                val result = data[position % data.size]
                // Prefers detailUrl and falls back to coverUrl when detailUrl is null or empty.
                val detailUrl = if (result.detailUrl.isNullOrEmpty()) {
                    result.coverUrl
                } else {
                    result.detailUrl
                }
                GlideHelper.with(holder.itemView.context).load(detailUrl)
                    .transform(
                        com.bumptech.glide.load.MultiTransformation(
                            com.bumptech.glide.load.resource.bitmap.CenterCrop()
                        )
                    ).into(holder.imageView)
                holder.itemView.setOnClickListener {
                    // The listener receives the raw adapter position (7 in the example above), not
                    // the data index.
                    onItemClick(position, result, it)
                }
            }
        }

        private fun onItemClick(position: Int, item: SourceListResult, view: View) {
            onItemClickListener?.invoke(position, item)
        }
    }

}
