/*
 * Shows a swipeable set of category list pages with a tab indicator, plus an optional floating
 * promo button. Categories arrive through categoryFlow on the activity-shared HomeViewModel. The
 * first entry is dropped, and the rest build the pager once, with each page a DynamicListFragment.
 * MainPagerAdapter records the page the pager marks primary in listFragment, and the refresh
 * button reloads that page. When ads are enabled, a config request fills the promo button, whose
 * tap opens HomePopDialog wired to MainActivity tab switching, while SourceAdapter is an endless
 * banner adapter that wraps positions over its data list.
 */
package com.welsatec.coolfun.ui.main.f_paper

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
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.http.CommonRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.HomePopBean
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.dialog.HomePopDialog
import com.welsatec.coolfun.ui.main.EmptyViewHelper
import com.welsatec.coolfun.ui.main.MainActivity
import com.welsatec.coolfun.widget.ScaleLayoutManager
import e7.Analytics
import f6.onClickDebounced
import h2.CenterCropTransform
import i6.HomeViewModel
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.ViewPagerHelper
import x5.GlideRequestManager
import y5.DynamicMainBinding

class DynamicMainFragment : BaseFragment() {

    /**
     * activityViewModels shares one HomeViewModel with the host activity, so category data loaded
     * there reaches this pager.
     */
    val viewModel by activityViewModels<HomeViewModel>()
    lateinit var scaleLayoutManager: ScaleLayoutManager
    val bannerAdapter = SourceAdapter()
    var sourceList: ArrayList<SourceListResult> = ArrayList()
    private lateinit var binding: DynamicMainBinding
    private val tag = "DynamicMainFragment"
    private var category: CategoryData? = null

    private var pagerAdapter: MainPagerAdapter? = null
    /**
     * Guards setupPager so later emissions of categoryFlow do not replace the adapter or add
     * another page-change listener.
     */
    private var adapterInitialized = false
    /**
     * Set by MainPagerAdapter.setPrimaryItem; it stays null until the pager has made a page
     * primary.
     */
    private var listFragment: DynamicListFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DynamicMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnRefresh.setOnClickListener { onRefreshClick(it) }

        // The collector lives in the fragment's lifecycleScope, so it is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch {
            viewModel.categoryFlow.collect { list ->
                if (list.isNotEmpty()) {
                    val categories = ArrayList(list)
                    // The first category is dropped, so a list of [A, B, C] gives tabs B and C;
                    // empty lists are skipped because removeAt(0) would throw on them.
                    categories.removeAt(0)
                    setupPager(categories)
                }
            }
        }

        checkAd()
    }

    private fun setupPager(categories: ArrayList<CategoryData>) {
        // Only the first non-empty category list builds the pager; later lists are ignored.
        if (adapterInitialized) return
        adapterInitialized = true

        pagerAdapter = MainPagerAdapter(childFragmentManager, categories)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Only page selection is tracked; the scroll callbacks are left empty.
                Analytics.trackPageSelected(mContext)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Keeps two pages on each side of the current one alive, so neighbouring tabs are not
        // rebuilt on every swipe.
        binding.viewPager.offscreenPageLimit = 2
        val items = ArrayList<String>(categories.size)
        categories.forEach {
            items.add(it.category)
        }
        // Titles are built in the same order as categories, so tapping title i moves the pager to
        // page i.
        binding.magicIndicator.navigator =
            EmptyViewHelper.createNavigator(mContext, items) {
                binding.viewPager.currentItem = it
            }
        // Binding feeds pager scrolling and selection back into the indicator, the reverse
        // direction of the tap callback above.
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }

    private fun checkAd() {
        if (!isAdEnabled()) return
        // The subscription goes through addDisposable so BaseFragment holds it; results go to
        // showHomePop and errors to onHomePopError.
        addDisposable(CommonRepo.getDrainageConfigs("202").subscribe(::showHomePop, ::onHomePopError))
    }

    private fun onHomePopError(e: Throwable) {
    }

    private fun showHomePop(bean: HomePopBean) {
        val homePops = bean.result
        // The container is hidden when the result is null or empty, and only its first entry is
        // ever shown.
        binding.layoutHomePop.visibility = if (homePops.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (homePops.isNullOrEmpty()) return
        val pop = homePops[0]
        Glide.with(mContext).load(pop.guideImage).into(binding.btnHomePop)
        binding.btnHomePopClose.setOnClickListener(::hideHomePop)
        binding.btnHomePop.onClickDebounced {
            Analytics.trackEvent(mContext, "Index_click_yl_dialog")
            // The tab callback casts the dialog's activity to MainActivity, so the dialog must be
            // hosted by that activity.
            val dialog = HomePopDialog.newInstance(2, pop)
            dialog.setOnTabSelected {
                (dialog.activity as MainActivity).switchTab(it)
            }
            dialog.show(childFragmentManager, "pop_home")
        }
    }

    private fun hideHomePop(v: View) {
        binding.layoutHomePop.visibility = View.GONE
    }


    private fun onRefreshClick(v: View) {
        clearState()
        // Does nothing if the pager is not built yet or no page has become primary.
        pagerAdapter?.currentFragment?.reload()
    }

    private fun clearState() {

    }

    inner class MainPagerAdapter(
        supportFragmentManager: FragmentManager,
        val categories: ArrayList<CategoryData>
    ) : FragmentStatePagerAdapter(
        supportFragmentManager,
        FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {

        /**
         * Reads the outer fragment's listFragment, which is the page last passed to
         * setPrimaryItem.
         */
        val currentFragment get() = listFragment

        override fun getCount(): Int = categories.size

        /**
         * Only the page at position 0 gets true as the second argument.
         */
        override fun getItem(position: Int): Fragment {
            return DynamicListFragment.newInstance(
                categories[position],
                position == 0
            )
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // The pager calls this when a page becomes primary, so listFragment follows the
            // visible page; the cast expects every page to come from getItem.
            listFragment = `object` as DynamicListFragment
            super.setPrimaryItem(container, position, `object`)
        }
    }

    class SourceAdapter : RecyclerView.Adapter<SourceAdapter.BannerViewHolder>() {

        class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image: ImageView = itemView.findViewById(R.id.pic)
        }

        var data: ArrayList<SourceListResult> = arrayListOf()

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            // With no data nothing is bound; otherwise the position wraps, so with 3 items
            // position 7 shows data[1].
            if (data.size > 0) {
                val result = data[position % data.size]
                // detailUrl is preferred, and coverUrl is used when detailUrl is null or empty.
                val url = if (result.detailUrl.isNullOrEmpty()) {
                    result.coverUrl
                } else {
                    result.detailUrl
                }
                GlideRequestManager.with(holder.itemView.context)
                    .load(url)
                    .transform(MultiTransformation(CenterCropTransform()))
                    .into(holder.image)

                // The listener receives the raw adapter position, not the wrapped index, so
                // element is what identifies the tapped item.
                holder.itemView.setOnClickListener { onItemClick(position, result, it) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            return BannerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_bz_banner, parent, false)
            )
        }

        // Endless banner: positions wrap around the data in onBindViewHolder
        override fun getItemCount(): Int {
            return Int.MAX_VALUE
        }

        /**
         * Invoked through onItemClick for each tapped banner; while null, taps have no effect.
         */
        var itemClickListener: ((position: Int, element: SourceListResult) -> Unit)? = null

        private fun onItemClick(position: Int, element: SourceListResult, view: View) {
            itemClickListener?.invoke(position, element)
        }
    }
}
