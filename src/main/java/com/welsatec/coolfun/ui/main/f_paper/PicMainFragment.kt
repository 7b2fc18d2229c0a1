/*
 * Shows a tabbed pager of picture lists, one page per category, plus a promotional pop-up entry
 * and a looping banner adapter. Categories come from a view model shared with the host activity.
 * The first non-empty emission drops the first category and builds the pager, the page-change
 * analytics listener and the tab indicator once per view. The pager adapter records the visible
 * page in listFragment, so the refresh button always reaches the page on screen. The pop-up entry
 * is fetched only when ads are enabled and opens a dialog whose tab-switch callback goes to
 * MainActivity.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.dialog.HomePopDialog
import com.welsatec.coolfun.ui.main.EmptyViewHelper
import com.welsatec.coolfun.ui.main.MainActivity
import com.welsatec.coolfun.widget.ScaleLayoutManager
import analytics.Analytics
import ext.onSingleClick
import transform.CenterCropTransform
import viewmodel.PicMainViewModel
import kotlinx.coroutines.launch
import indicator.IndicatorHelper
import imageloader.GlideRequestManager
import databinding.PicMainBinding

class PicMainFragment : BaseFragment() {

    private lateinit var binding: PicMainBinding
    /**
     * Scoped to the activity, so the category list outlives this fragment's view and is shared
     * with other fragments using the same activity scope.
     */
    val viewModel: PicMainViewModel by activityViewModels()

    /**
     * Written by the pager adapter's setPrimaryItem and stays null until the pager has shown a
     * page.
     */
    private var listFragment: PicListFragment? = null
    private var pagerAdapter: CategoryPagerAdapter? = null
    private var selectedCategory: CategoryData? = null
    private val TAG = "PicMainFragment"

    val bannerAdapter = BannerAdapter()
    var sourceResults = arrayListOf<SourceListResult>()


    lateinit var scaleLayoutManager: ScaleLayoutManager

    fun onRefresh() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = PicMainBinding.inflate(inflater,container,false)
        return binding.root
    }

    /**
     * Guard read by setupCategories and reset in onViewCreated, so a recreated view builds its
     * pager again while repeat emissions for the same view are ignored.
     */
    private var initialized = false
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialized = false
        binding.btnRefresh.setOnClickListener {
            resetSelection()
            // The safe calls make a tap before the pager exists do nothing.
            pagerAdapter?.currentFragment?.refresh()
        }
        // Collecting in the view lifecycle scope cancels collection when the view is destroyed, so
        // binding is never touched after onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.categories
                .collect { categories ->
                    if (categories.isNotEmpty()) {
                        // Copies the list so the view model's list is not mutated. For example,
                        // [A, B, C] becomes a pager of [B, C]. The isNotEmpty check keeps
                        // removeAt(0) from throwing, and a one-item list gives an empty pager.
                        val updatedList = ArrayList<CategoryData>().apply {
                            addAll(categories)
                            removeAt(0)
                        }
                        setupCategories(updatedList)
                    }
                }
        }
        refreshHomePop2()
    }


    private fun setupCategories(list: ArrayList<CategoryData>) {
        // Only the first non-empty emission builds the pager; later category updates are ignored
        // for the life of this fragment view.
        if (initialized) return
        initialized = true
        // childFragmentManager nests the page fragments in this fragment's lifecycle.
        pagerAdapter = CategoryPagerAdapter(childFragmentManager, list)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Fires on swipes and also when an indicator tap sets currentItem.
                Analytics.reportPageChange(fragmentContext())
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Keeps two pages alive on each side of the current one. The adapter behavior still
        // resumes only the current page.
        binding.viewPager.offscreenPageLimit = 2

        // Titles follow the same order as the pager list, so a tapped title index maps directly to
        // a pager position.
        binding.magicIndicator.navigator =
            EmptyViewHelper.createNavigator(fragmentContext(), list.map { it.category }) { index ->
                binding.viewPager.currentItem = index
            }
        // 绑定ViewPager和指示器
        IndicatorHelper.bind(binding.magicIndicator, binding.viewPager)
    }

    /**
     * Inner class so it can write the outer fragment's listFragment field.
     */
    inner class CategoryPagerAdapter(fm: FragmentManager, private val categories: ArrayList<CategoryData>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = categories.size

        /**
         * The state adapter calls this only when it has no fragment for a position. The flag is
         * true only for position 0.
         */
        override fun getItem(position: Int) =
            PicListFragment.newInstance(categories[position],position ==0)

        val categories_ : ArrayList<CategoryData> get() = categories

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            // Every page comes from getItem, so the cast holds. The adapter calls this repeatedly
            // while paging, which keeps listFragment on the visible page.
            listFragment = obj as PicListFragment
            super.setPrimaryItem(container, position, obj)
        }

        val currentFragment get() = listFragment
    }


    private fun showSourceList(list: ArrayList<SourceListResult>) {
    }


    private fun refreshHomePop2() {
        // With ads disabled no request is made and the pop-up layout keeps its layout-file
        // visibility.
        if (isAdEnabled()) {
            addDisposable(
                CommonRepo.getDrainageConfigs("202")
                    .subscribe({ response ->
                        if (response.result.isNullOrEmpty()) {
                            binding.layoutHomePop.visibility = View.GONE
                        } else {
                            binding.layoutHomePop.visibility =
                                if (response.result?.isNotEmpty() == true) View.VISIBLE else View.GONE
                            Glide.with(fragmentContext()).load(response.result[0].guideImage)
                                .into(binding.btnHomePop)
                            binding.btnCloseHomePop.setOnClickListener {
                                binding.layoutHomePop.visibility = View.GONE
                            }
                            binding.btnHomePop.onSingleClick {
                                Analytics.logEvent(fragmentContext(),"Index_click_yl_dialog")
                                // Opens the dialog with the first config entry. The tab-switch
                                // callback casts the activity, so the host must be a MainActivity.
                                HomePopDialog.newInstance(
                                    2,
                                    response.result[0]
                                ).apply {
                                    setOnTabSwitch {
                                        (activity as MainActivity).switchTab(it)
                                    }
                                }.show(
                                    childFragmentManager, "pop_home"
                                )
                            }

                        }
                    }, {

                    })
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun loadSourceList(data:CategoryData) {
        // Makes no request when the category id is null.
        data.id?.let {
            addDisposable(
                PicRepo.getSourceList(it, data.wallType, 1, 10,1)
                    .subscribe({ bean ->
                        bean?.result?.let { result ->
                            sourceResults = result
                            showSourceList(result)
                        }
                    }, {

                    })
            )
        }

    }


    private fun clearSubscriptions() {

    }

    private fun releaseResources() {

    }

    private fun resetSelection(){

    }


    /**
     * Presents data as an endless banner by reporting a huge item count and wrapping positions
     * onto the list.
     */
    class BannerAdapter : RecyclerView.Adapter<BannerAdapter.ImageViewHolder>(){

        class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView = itemView.findViewById<ImageView>(R.id.pic)
        }

        var data = arrayListOf<SourceListResult>()

        /**
         * Receives the raw adapter position, not the index into data.
         */
        var onItemClick: ((Int, SourceListResult) -> Unit)? = null

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ImageViewHolder {
            return ImageViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_bz_banner, viewGroup, false)
            )
        }

        override fun getItemCount(): Int {
            // Lets the banner scroll in either direction for practically ever. Positions are
            // mapped back with modulo in onBindViewHolder.
            return Int.MAX_VALUE
        }

        override fun onBindViewHolder(viewHolder: ImageViewHolder, i: Int) {
            // Skips binding when data is empty, which also avoids a modulo by zero. Holders bound
            // in that state stay blank.
            if (data.size > 0) {
                // For example, with 3 items, position 7 shows data[1].
                val item = data[i % data.size]
                // Prefers detailUrl and falls back to coverUrl when detailUrl is null or empty.
                val imgUrl = if (item.detailUrl.isNullOrEmpty()) item.coverUrl else item.detailUrl
                GlideRequestManager.with(viewHolder.itemView.context).load(imgUrl).K0(
                    MultiTransformation(CenterCropTransform())
                ).into(viewHolder.imageView)
                viewHolder.itemView.setOnClickListener {
                    // Passes the raw position, for example 7 rather than 1, so callers needing the
                    // data index must apply the modulo themselves or use item.
                    onItemClick?.invoke(i,item)
                }
            }

        }
    }
}
