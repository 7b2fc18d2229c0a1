/*
 * Shows a swipeable pager of category pages with a matching tab strip, plus an optional floating
 * promo button. onViewCreated collects the activity-scoped BannerViewModel's category flow and
 * uses the first non-empty list, minus its first entry, to build both CategoryPagerAdapter and
 * IndicatorAdapter from the same list. ViewPagerHelper links the tab strip and the pager so that
 * swipes and tab taps stay in sync. The pager adapter writes the visible page into
 * currentFragment, which the refresh button reads. When isAdEnabled() is true, a remote config
 * supplies the image for the promo button, and tapping it opens HomePopDialog.
 */
package com.welsatec.coolfun.ui.main.bz

import analytics.Analytics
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
import com.welsatec.coolfun.ui.main.MainActivity
import com.welsatec.coolfun.utils.density
import com.welsatec.coolfun.widget.ScaleLayoutManager
import databinding.FragmentDynamicMainBinding
import extensions.onClick
import glide.GlideApp
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import transform.BannerTransformation
import viewmodel.BannerViewModel

class DynamicMainFragment : BaseFragment() {
    lateinit var scaleLayoutManager: ScaleLayoutManager
    val bannerAdapter = SourceAdapter()
    var sourceList = ArrayList<SourceListResult>()
    
    private lateinit var binding: FragmentDynamicMainBinding
    val viewModel: BannerViewModel by activityViewModels()
    
    // Category pager adapter
    private var pagerAdapter: CategoryPagerAdapter? = null
    /**
     * Makes sure the pager is built only once per view. It is cleared in onViewCreated, so a
     * recreated view builds its pager again from the next emission.
     */
    private var categoriesLoaded = false

    // Fragment currently shown by the pager
    private var currentFragment: DynamicListFragment? = null
    private var category: CategoryData? = null

    private val tag = "DynamicMainFragment"

    /**
     * Endless banner adapter. It reports Int.MAX_VALUE items and maps each position onto data by
     * modulo, so with 3 items position 7 shows data[1].
     */
    class SourceAdapter : RecyclerView.Adapter<SourceAdapter.ViewHolder>() {

        var itemClickListener: ((Int, SourceListResult) -> Unit)? = null
        var data = arrayListOf<SourceListResult>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_bz_banner,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // With empty data nothing is bound, which also avoids taking a modulo by zero.
            if (data.size > 0) {
                val item: SourceListResult = data[position % data.size]
                val bind = item
                // Uses detailUrl when it is set, and falls back to coverUrl when detailUrl is null
                // or empty.
                val pic = if (bind.detailUrl.isNullOrEmpty()) bind.coverUrl else bind.detailUrl
                GlideApp.with(holder.itemView.context)
                    .load(pic)
                    .transform(MultiTransformation(BannerTransformation()))
                    .into(holder.getPicView())

                holder.itemView.setOnClickListener {
                    // Passes the raw adapter position, not the data index. A listener that needs
                    // the index must compute position % data.size.
                    itemClickListener?.invoke(position, item)
                }
            }
        }

        override fun getItemCount(): Int {
            //此处是为了循环滑动，把下标值设置的非常大
            return Int.MAX_VALUE
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private var pic: ImageView = itemView.findViewById(R.id.pic)

            fun getPicView(): ImageView {
                return pic
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit, so every later use depends on this running first.
        binding = FragmentDynamicMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls make this a no-op until the categories have arrived and the pager's
        // primary page has been set.
        binding.btnRefresh.setOnClickListener {
            resetState()
            pagerAdapter?.getCurrentFragment()?.refresh()
        }
        
        // 订阅分类数据
        categoriesLoaded = false
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
        // never touches a stale binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.data.collect { item ->
                if (item.isNotEmpty()) {
                    // Copies the list so that removeAt does not change the view model's list. For
                    // example, [A, B, C] produces tabs B and C. A one-entry list produces an empty
                    // pager and still sets categoriesLoaded.
                    val categories = ArrayList(item)
                    categories.removeAt(0)
                    updateCategories(categories)
                }
            }
        }
        
        // 加载home pop
        loadHomePop()
    }
    
    private fun updateCategories(categories: ArrayList<CategoryData>) {
        // Every emission after the first non-empty one is ignored, so later category changes do
        // not rebuild the tabs.
        if (categoriesLoaded) return
        categoriesLoaded = true
        
        // 设置ViewPager
        setupPager(categories)
    }
    
    private fun setupPager(categories: ArrayList<CategoryData>) {
        // 创建 pager adapter
        pagerAdapter = CategoryPagerAdapter(childFragmentManager, categories)
        binding.viewPager.adapter = pagerAdapter
        
        // 设置 ViewPager 监听器
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Reports each page selection to Analytics, including selections caused by tapping a
            // tab.
            override fun onPageSelected(position: Int) {
                Analytics.onPageSwitch(hostContext())
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        
        // 缓存相邻页面（保持 2 页）
        binding.viewPager.offscreenPageLimit = 2
        
        // 设置 MagicIndicator
        val navigator = CommonNavigator(hostContext())
        navigator.adapter = IndicatorAdapter(categories)
        binding.magicIndicator.navigator = navigator
        // Registers a page listener that forwards the pager's scroll and selection events to the
        // tab strip. This keeps the highlighted tab in step with swipes.
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }
    
    // ViewPager adapter for categories
    inner class CategoryPagerAdapter(
        fragmentManager: FragmentManager,
        val categories: ArrayList<CategoryData>
    ) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        
        fun getCurrentFragment(): DynamicListFragment? = currentFragment
        
        override fun getCount(): Int = categories.size
        
        override fun getItem(position: Int): Fragment {
            val category = categories[position]
            // Only the page at position 0 is created with isFirst set to true.
            val isFirst = position == 0
            return DynamicListFragment.newInstance(category, isFirst)
        }
        
        /**
         * The ViewPager calls this when the primary page changes. The cast holds because getItem
         * creates nothing but DynamicListFragment.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            currentFragment = `object` as DynamicListFragment
            super.setPrimaryItem(container, position, `object`)
        }
    }

    // MagicIndicator adapter for category tabs
    inner class IndicatorAdapter(private val list: ArrayList<CategoryData>) : CommonNavigatorAdapter() {

        override fun getCount(): Int = list.size

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val pagerTitleView = CommonPagerTitleView(context)

            val container = FrameLayout(context)
            container.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Converts dp to pixels through density. For example, at density 3 the 7dp horizontal
            // padding becomes 21px.
            container.setPadding(
                (density * 7).toInt(), 0, (7 * density).toInt(), 0
            )

            val tvTitle = TextView(context)
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (30 * density).toInt()
            )
            lp.gravity = Gravity.CENTER

            tvTitle.layoutParams = lp
            tvTitle.gravity = Gravity.CENTER
            tvTitle.setPadding((density * 16).toInt(), 0, (16 * density).toInt(), 0)
            tvTitle.textSize = 14f
            tvTitle.setTextColor(Color.parseColor("#ff000000"))
            tvTitle.text = list[index].category
            container.addView(tvTitle)

            // Tapping a tab switches the pager to that tab. The page change listener then logs it.
            pagerTitleView.setOnClickListener {
                binding.viewPager.currentItem = index
            }

            pagerTitleView.setOnPagerTitleChangeListener(ColorListener(tvTitle))

            pagerTitleView.setContentView(container)
            return pagerTitleView
        }

        /**
         * No indicator line is drawn. The selected tab is shown only by the background and bold
         * text that ColorListener applies.
         */
        override fun getIndicator(context: Context?): IPagerIndicator? {
            return null
        }

        /**
         * Switches the background drawable and the bold weight on selection. The text color is the
         * same in both states, and onLeave and onEnter do nothing, so the change happens at once
         * with no partial fade during a swipe.
         */
        inner class ColorListener(val titleView: TextView) :
            CommonPagerTitleView.OnPagerTitleChangeListener {
            override fun onSelected(index: Int, totalCount: Int) {
                titleView.setBackgroundResource(R.drawable.bg_magic_indi_selected)
                titleView.setTextColor(Color.parseColor("#ff000000"))
                titleView.setTypeface(Typeface.DEFAULT_BOLD)
            }

            override fun onDeselected(index: Int, totalCount: Int) {
                titleView.setBackgroundResource(R.drawable.bg_magic_indi_unselected)
                titleView.setTextColor(Color.parseColor("#ff000000"))
                titleView.setTypeface(Typeface.DEFAULT)
            }

            override fun onLeave(
                index: Int,
                totalCount: Int,
                leavePercent: Float,
                leftToRight: Boolean
            ) {

            }

            override fun onEnter(
                index: Int,
                totalCount: Int,
                enterPercent: Float,
                leftToRight: Boolean
            ) {

            }
        }
    }

    private fun resetState() {
    }

    private fun loadHomePop() {
        // When isAdEnabled() is false, the promo layout keeps whatever visibility the layout file
        // gives it.
        if (!isAdEnabled()) return
        
        // The subscription is passed to BaseFragment.dispose. Success goes to showHomePop and
        // failure goes to onHomePopError.
        dispose(
            CommonRepo.getDrainageConfigs("185")
            .subscribe({
                showHomePop(it)
            }, {
                onHomePopError(it)
            })
        )
    }
    
    private fun showHomePop(bean: HomePopBean) {
        // Visibility is set before the early return, so an empty or null result hides the layout.
        binding.layoutHomePop.visibility = if(bean.result.isNullOrEmpty()) View.GONE else View.VISIBLE
        if(bean.result.isNullOrEmpty()) return
        // Only the first config entry is used, both for the image and for the dialog.
        val data = bean.result!![0]
        Glide.with(hostContext()).load(data.guideImage).into(binding.btnHomePop)
        binding.btnClose.setOnClickListener {
            hideHomePop()
        }
        binding.btnHomePop.onClick {
            // 首页 弹窗点击
            Analytics.onEvent(hostContext(), "Index_click_yl_dialog")
            val dialog = HomePopDialog.newInstance(2, data)
            // Casts the dialog's host activity to MainActivity, so this fragment must run inside
            // MainActivity for actions to be handled.
            dialog.setOnActionListener {
                (dialog.activity as MainActivity).handleAction(it)
            }
            dialog.show(childFragmentManager, "pop_home")
        }
    }

    /**
     * Only the view is hidden. The click listeners stay attached, and the next successful load can
     * show it again.
     */
    private fun hideHomePop() {
        binding.layoutHomePop.visibility = View.GONE
    }

    private fun onHomePopError(error: Throwable) {

    }
}
