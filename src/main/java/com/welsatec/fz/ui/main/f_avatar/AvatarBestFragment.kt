/*
 * Shows a list of avatar categories, each row holding a horizontal strip of that category's
 * images, and opens AvatarListActivity for a category when a row or image is tapped. Loading runs
 * in two stages: loadCategories fetches the category list, then loadSources issues one source
 * request per category. Each request adds exactly one AvatarResult to the shared results list,
 * whether it succeeds, comes back empty or fails. Only when results holds as many entries as the
 * category list are they sorted into category order and handed to the outer adapter in one batch.
 * A pull-to-refresh cancels pending source requests and clears results and adapter items before
 * loading again.
 */
package com.welsatec.fz.ui.main.f_avatar

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsatec.push.R
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.utils.NetworkUtils
import ui.binding.FragmentAvatarBestBinding
import databinding.SourceItemImageAvatarBinding
import databinding.SourceItemLinearAvatarBinding
import io.reactivex.disposables.Disposable
import java.util.Collections

/**
 * Fragment state is shared across asynchronous callbacks: results and sourceDisposables are
 * mutated from each subscription and reset by a refresh.
 */
class AvatarBestFragment : BaseFragment() {
    private lateinit var binding: FragmentAvatarBestBinding
    private val tag = "AvatarBestFragment"
    private var linearAdapter: LinearAdapter? = null
    /**
     * Nothing in this class changes page, pageSize or sort, so every source request asks for page
     * 1 with 5 items and sort 1.
     */
    private var page: Int = 1
    private val pageSize = 5
    private var sort: Int = 1

    companion object {
        fun newInstance(): AvatarBestFragment =
            AvatarBestFragment().apply { arguments = Bundle().apply { } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAvatarBestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The refresh gesture reloads categories with refresh set to true, which triggers the
        // clearing step in loadCategories.
        binding.refreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout -> onRefresh(refreshLayout) }
        setupRecyclerView()
        loadCategories(false)
    }

    private fun setupRecyclerView() {
        // 设置头像布局管理器
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(hostContext)
            linearAdapter = LinearAdapter()
            adapter = linearAdapter
            // Tapping a row's arrow or "more" label passes that row's CategoryData as the
            // "category" extra.
            linearAdapter!!.onItemClickListener = listener@{
                startActivity(
                    Intent(hostContext, AvatarListActivity::class.java)
                        .putExtra("category", it)
                )
            }
        }
    }

    /**
     * Requests one category's sources and records an AvatarResult for it; the last result to
     * arrive triggers sorting and display.
     */
    private fun loadSources(categoryList: ArrayList<CategoryData>, data: CategoryData) {
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("网络异常，请检查设置后重试")
            return
        }
        // A category without an id sends no request and adds no result.
        val id = data.id ?: return
        val disposable = PicRepo.getSourceList(
            id,
            data.wallType,
            page,
            pageSize,
            sort
        ).subscribe({ bean: SourceListBean ->
            bean.result?.let {
                // A category whose list comes back empty is recorded with its empty list.
                if (it.size > 0) {
                    Log.d(tag, "load: " + data.category + " " + it.size)
                    results.add(AvatarResult(data, it))
                    // Same completion check as fillWhenComplete: the adapter is filled only once
                    // every category has reported.
                    if (categoryList.size == results.size) {
                        sortResults(categoryList, results)
                        linearAdapter?.items?.addAll(results)
                        linearAdapter?.notifyDataSetChanged()
                    }
                } else {
                    results.add(AvatarResult(data, it))
                    fillWhenComplete(categoryList)
                }
            } ?: run {
                // A null result list is stored as an empty list, so the category still counts
                // towards completion.
                results.add(AvatarResult(data, arrayListOf()))
                fillWhenComplete(categoryList)
            }
        }, { t: Throwable ->
            Log.d(tag, "load: " + t.message)
            // A failed request also adds an empty result; without it the count would never reach
            // the category total.
            results.add(AvatarResult(data, arrayListOf()))
            fillWhenComplete(categoryList)
        })
        addDisposable(disposable)
        // Kept in a separate list as well, so a refresh can dispose of just the pending source
        // requests.
        sourceDisposables.add(disposable)
    }

    /**
     * Fills the adapter once results and categoryList have the same size. For example, with 4
     * categories, the fourth callback to arrive, in any order, does the sort and fill.
     */
    private fun fillWhenComplete(categoryList: ArrayList<CategoryData>) {
        if (categoryList.size == results.size) {
            sortResults(categoryList, results)
            linearAdapter?.items?.addAll(results)
            linearAdapter?.notifyDataSetChanged()
        }
    }

    private val sourceDisposables = ArrayList<Disposable>()

    /**
     * One entry per category that has reported. Cleared only on refresh, so a second non-refresh
     * load would keep adding to it.
     */
    private val results = ArrayList<AvatarResult>()
    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadCategories(true)
    }

    /**
     * The refresh flag only controls whether earlier data and pending requests are discarded
     * before new source requests start.
     */
    private fun loadCategories(refresh: Boolean) {
        val disposable = PicRepo
            .getNewCategories(6)
            .subscribe({ bean: CategoryBean ->
                // The refresh spinner stops once the category response arrives.
                binding.refreshLayout.finishRefresh()
                // Only errorCode 0 moves on to loading sources; any other code just ends the
                // refresh spinner.
                if (bean.errorCode == 0) {
                    bean.result?.let {
                        if (refresh) {
                            // Pending source requests are disposed of before results is cleared,
                            // so a stale callback cannot add to the new round's count.
                            sourceDisposables.forEach { d -> d.dispose() }
                            sourceDisposables.clear()
                            results.clear()
                            linearAdapter?.items?.clear()
                            linearAdapter?.notifyDataSetChanged()
                        }
                        it.forEach { data ->
                            loadSources(it, data)
                        }
                    }
                }
            }, { t: Throwable ->
                Log.d(tag, "error message: " + t.message)
                binding.refreshLayout.finishRefresh()
            })
        addDisposable(disposable)
    }

    /**
     * Sorts avatarResults in place so rows follow the order of categoryList rather than the order
     * the responses arrived in.
     */
    private fun sortResults(categoryList: ArrayList<CategoryData>, avatarResults: ArrayList<AvatarResult>) {
        val categoryOrderComparator = CategoryOrderComparator(categoryList, avatarResults)
        Collections.sort(avatarResults, categoryOrderComparator)
    }

    /**
     * Pairs a category with its loaded images; result is an empty list when loading failed or
     * returned nothing.
     */
    data class AvatarResult(var categoryData: CategoryData? = null, var result: ArrayList<SourceListResult>? = null)

    class CategoryOrderComparator(
        private val categoryList: ArrayList<CategoryData>,
        private val avatarResults: ArrayList<AvatarResult>
    ) : Comparator<AvatarResult> {
        /**
         * Positions come from indexOf, so matching relies on CategoryData equality.
         */
        override fun compare(o1: AvatarResult, o2: AvatarResult): Int {
            val index1: Int = categoryList.indexOf(o1.categoryData)
            val index2: Int = categoryList.indexOf(o2.categoryData)
            // If both are found, this reduces to index1 − index2, giving ascending list order. If
            // one is missing it sorts last: with size 3, o1 at index 0 and o2 missing gives −1 − 3
            // = −4, so o1 comes first.
            return (if (index2 != -1) avatarResults.size - index2 else index2) - (if (index1 != -1) avatarResults.size - index1 else index1)
        }
    }

    /**
     * Outer vertical adapter with one row per category. Its items are filled only by the
     * fragment's batch fill and cleared only on refresh.
     */
    inner class LinearAdapter : RecyclerView.Adapter<LinearAdapter.LinearBindingHolder>() {
        val items: MutableList<AvatarResult> = ArrayList()
        var onItemClickListener: ((categoryData: CategoryData) -> Unit)? = null

        override fun onBindViewHolder(holder: LinearBindingHolder, position: Int) {
            val binding = holder.binding as SourceItemLinearAvatarBinding
            // A row whose categoryData is null returns early and leaves its recycled views as they
            // were last bound.
            val data = items[position].categoryData ?: return
            binding.tvTitle.text = data.category
            binding.ivArrow.setDebouncedClickListener {
                onItemClickListener?.invoke(data)
            }
            binding.tvMore.setDebouncedClickListener {
                onItemClickListener?.invoke(data)
            }
            // 创建横向 GridLayoutManager，设置为 2 行
            val layoutManager = GridLayoutManager(holder.itemView.context, 2, RecyclerView.HORIZONTAL, false).apply {
                spanSizeLookup = LinearSpanSizeLookup()
            }
            binding.recyclerView.apply {
                setLayoutManager(layoutManager)
                // Each bind builds a fresh layout manager and HorizontalAdapter for the row's
                // inner list, filled from that row's stored results.
                val adapter = HorizontalAdapter(data).apply {
                    onItemClickListener = {
                        startActivity(
                            Intent(holder.itemView.context, AvatarListActivity::class.java)
                                .putExtra("category", it)
                        )
                    }
                }
                setAdapter(adapter)
                // A null result leaves the inner list empty.
                items[position].result?.let {
                    adapter.items.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinearBindingHolder {
            val binding = SourceItemLinearAvatarBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return LinearBindingHolder(binding)
        }

        inner class LinearBindingHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
    }

    /**
     * Inner adapter for one category's images. Tile sizes scale with the screen width reported by
     * system resources.
     */
    class HorizontalAdapter(val categoryData: CategoryData) :
        RecyclerView.Adapter<HorizontalAdapter.HorizontalBindingHolder>() {
        val items = ArrayList<SourceListResult>()
        /**
         * For a screen width of 1080 px, the first tile is 1080 × 180/432 = 450 px square and the
         * others are 1080 × 84/432 = 210 px.
         */
        private val firstItemWH: Float by lazy {
            Resources.getSystem().displayMetrics.widthPixels.toFloat() * (180 / 432f)
        }
        private val otherItemWH: Float by lazy {
            Resources.getSystem().displayMetrics.widthPixels.toFloat() * (84 / 432f)
        }
        /**
         * A 2.5% gap, for example 27 px on a 1080 px screen.
         */
        private val marginLeftVal: Float by lazy {
            Resources.getSystem().displayMetrics.widthPixels.toFloat() * 0.025f
        }
        /**
         * Space left beside the big tile after two small tiles: 450 − 2 × 210 = 30 px at 1080 px
         * width.
         */
        private val marginBottomVal: Float by lazy {
            firstItemWH - (otherItemWH * 2)
        }
        var onItemClickListener: ((categoryData: CategoryData) -> Unit)? = null

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: HorizontalBindingHolder, position: Int) {
            val binding = holder.binding as SourceItemImageAvatarBinding
            val params = binding.ivAvatar.layoutParams as ConstraintLayout.LayoutParams
            // Layout params are reset on every bind because holders are recycled between positions
            // 0 and others.
            if (position == 0) {
                params.width = firstItemWH.toInt()
                params.height = firstItemWH.toInt()
                params.leftMargin = 0
                params.bottomMargin = 0
            } else {
                params.width = otherItemWH.toInt()
                params.height = otherItemWH.toInt()
                params.leftMargin = marginLeftVal.toInt()
                params.bottomMargin = 0
                // Odd positions add the bottom margin, and even positions keep it at 0.
                if (position % 2 == 1) {
                    Log.d(
                        "onBindViewHolder: ",
                        "firstItemWH: " + firstItemWH.toInt() + " otherItemWH: " + otherItemWH.toInt() + " marginBottomVal：" + marginBottomVal.toInt()
                    )
                    params.bottomMargin = marginBottomVal.toInt()
                }
            }
            binding.ivAvatar.layoutParams = params
            // If oriImage is null, no load is started and the recycled view keeps whatever image
            // it already had.
            items[position].oriImage?.let {
                GlideHelper.with(holder.itemView.context)
                    .load(it)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 486)
                    .transform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())
                        )
                    )
                    .into(binding.ivAvatar)
            }
            // Tapping an image opens the whole category, not the single image.
            binding.root.setDebouncedClickListener {
                onItemClickListener?.invoke(categoryData)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalBindingHolder {
            val binding = SourceItemImageAvatarBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return HorizontalBindingHolder(binding)
        }

        class HorizontalBindingHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
