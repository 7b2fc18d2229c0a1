/*
 * Shows a two-column staggered grid of charge-animation items for one category and pages through
 * them with pull-to-refresh and load-more. After the view is created, the categories are fetched
 * and the first one is stored in `category`, which starts the first refresh. Each refresh or
 * load-more goes through `loadData`, which picks a sort type, requests one page and hands the
 * result to `onDataLoaded` to fill the adapter and settle the refresh layout. Tapping an item
 * opens a picture or video detail screen for a result, and an OK result reloads from page 1.
 * Collect taps in the adapter send a collect or uncollect request.
 */
package com.welsatec.fz.ui.main.f_charge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.scwang.smartrefresh.layout.api.RefreshLayout

import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils

import decoration.SpaceItemDecoration

import ui.binding.FragmentTabMainChargeBinding

/**
 * 首页 > 充电动画
 * */
class TabMainChargeFragment : BaseFragment() {

    private lateinit var binding: FragmentTabMainChargeBinding
    private val tag = "ChargeAnimFragment"

    /**
     * Stays null until categories arrive, and while it is null `loadData` fetches categories
     * instead of a page.
     */
    private var category: CategoryData? = null
    /**
     * Shared by both detail screens, so `onActivityResult` reloads only for results carrying this
     * code.
     */
    private val requestCode = 12345
    /**
     * Next page to request: reset to 1 on refresh and incremented once per page that returns a
     * non-null list.
     */
    private var page = 1
    private val pageSize = 10
    /**
     * Recomputed on every `loadData` call, so its value only matters for the request being built.
     */
    private var sortType = 1
    private val adapter = SourceItemAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTabMainChargeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvSearch.setDebouncedClickListener {
            MobTracker.trackIndexClickFunc(hostContext)
            startActivity(Intent(context, SearchActivity2::class.java))
        }
        binding.ivSettings2.setDebouncedClickListener {
            MobTracker.trackIndexClickFunc(hostContext)
            startActivity(Intent(context, SettingActivity::class.java))
        }

        binding.refreshLayout.setOnRefreshListener {
            onRefresh(it)
        }
        binding.refreshLayout.setOnLoadMoreListener {
            onLoadMore(it)
        }

        initRv()
        loadCategories()
    }

    /**
     * A success toast appears only when the response has errorCode 0, and failures are only
     * logged.
     */
    private fun collect(wallType: Int, picId: String, picUrl: String, isCollect: Boolean) {
        val disposable = PicRepo.collectPic(wallType, picId, picUrl, isCollect)
            .subscribe(
                { onCollectSuccess(isCollect, it) },
                { onCollectError(it) }
            )
        addDisposable(disposable)
    }

    private fun onCollectError(it: Throwable?) {
        Log.d(tag, "收藏 取消收藏失败: ${it?.message}")
    }

    private fun onCollectSuccess(isCollect: Boolean, it: BaseBean?) {
        it?.let {
            if (it.errorCode == 0) {
                if (isCollect) {
                    showToast("收藏成功")
                } else {
                    showToast("取消收藏")
                }
            }
        }
    }

    private fun initRv() {
        binding.recyclerView.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter
        // The two checks are independent, so an item with both an original image and a video URL
        // opens both detail screens with the same request code.
        adapter.itemClickListener = {
            if (!it.oriImage.isNullOrEmpty()) {
                val intent = Intent(hostContext, ChargePicDetailActivity::class.java)
                intent.putExtra("category", category)
                intent.putExtra("result", it)
                startActivityForResult(intent,requestCode)
            }
            if (!it.videoUrl.isNullOrEmpty()) {
                val intent = Intent(hostContext, ChargeVideoDetailActivity::class.java)
                intent.putExtra("category", category)
                intent.putExtra("result", it)
                startActivityForResult(intent,requestCode)
            }
        }

        adapter.expressListener = { wallType, picId, picUrl, isCollect ->
            collect(wallType, picId, picUrl, isCollect)
        }
    }

    /**
     * With no network this shows a toast, ends the pending refresh or load-more and returns, so no
     * request is made.
     */
    private fun loadData(isFirst: Boolean, isRefresh: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("网络异常，请检查设置后重试")
            finishLoading(isRefresh)
            return
        }
        // The category load calls `loadData(true, true)` itself, so the requested page is replaced
        // by a first refresh.
        if (category == null) {
            loadCategories()
            return
        }
        category?.let {
            val categoryId = it.id ?: return
            // The flag is stored per category id. For example, the first load ever sends 1, the
            // first load on a later launch sends 2, a pull-to-refresh sends 3 and a load-more
            // sends 2.
            val isFirstOpen = FzPref.getIntPref(
                "charge_${categoryId}_first", 0
            )
            if (isFirstOpen == 0) {
                sortType = 1 // 第一次
                FzPref.putIntPref(
                    "charge_${categoryId}_first", 1
                )
            } else {
                sortType = 2
            }

            // A refresh always restarts at page 1; a load-more keeps the page left by the last
            // response.
            if (isRefresh) {
                page = 1
            }
            // The category-triggered initial load passes isFirst true, so only user refreshes and
            // reloads after a detail screen use sort type 3.
            if (!isFirst && isRefresh) {
                sortType = 3
            }

            Log.d(tag, "loadData sortType: $sortType")
            val disposable = PicRepo.getSourceList(
                categoryId,
                it.wallType,
                page,
                pageSize,
                sortType
            ).subscribe(
                { onDataLoaded(isRefresh, it) },
                { onLoadError(it) }
            )
            addDisposable(disposable)
        }
    }

    /**
     * A refresh replaces all items even when the list is empty. A load-more appends only a
     * non-empty list and ends the load-more only in that case.
     */
    private fun onDataLoaded(isRefresh: Boolean, data: SourceListBean?) {
        data?.let {
            Log.d(tag, "totalPages: ${it.totalPages} totalSize: ${it.totalSize}")
            val list = it.result
            list?.let {
                val listSize = it.size
                if (isRefresh) {
                    adapter.items.clear()
                    adapter.items.addAll(it)
                    adapter.notifyDataSetChanged()
                    binding.refreshLayout.finishRefresh()
                } else {
                    if (listSize > 0) {
                        adapter.items.addAll(it)
                        adapter.notifyDataSetChanged()
                        binding.refreshLayout.finishLoadMore()
                    }
                }

                // 是否需要加载更多
                if (++page > data.totalPages || listSize < pageSize) {
                    // With totalPages 3, loading page 3 moves page to 4, which is greater than 3.
                    // A page of 7 items when 10 were asked for also ends paging.
                    binding.refreshLayout.setNoMoreData(true)
                }
            } ?: run {
                // 第一个页面
                if (page == 1) {
                    // A null list on the first page disables load-more, since there is nothing to
                    // page through.
                    binding.refreshLayout.setNoMoreData(true)
                }
                finishLoading(isRefresh)
            }
        } ?: finishLoading(isRefresh)
    }

    /**
     * Ends whichever indicator matches the request, used on no network, null data and null lists.
     */
    private fun finishLoading(isRefresh: Boolean) {
        if (isRefresh) {
            binding.refreshLayout.finishRefresh()
        } else {
            binding.refreshLayout.finishLoadMore()
        }
    }

    /**
     * The failing request could be a refresh or a load-more, so both are ended and marked
     * unsuccessful.
     */
    private fun onLoadError(it: Throwable?) {
        Log.d(tag, "load error: ${it?.message}")
        binding.refreshLayout.finishRefresh(false)
        binding.refreshLayout.finishLoadMore(false)
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadData(false, true)
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        loadData(false, false)
    }

    // 接口 返回 就加载 拉下来的壁纸
    private fun loadCategories() {
        // Each fetch re-reads the categories; only the first entry of the result is used.
        val disposable = PicRepo.getNewCategories(3).subscribe(
            { onCategoriesLoaded(it) },
            { onCategoriesError(it) }
        )
        addDisposable(disposable)
    }

    /**
     * Responses with a nonzero errorCode or a null result leave `category` unset and start no page
     * load.
     */
    private fun onCategoriesLoaded(bean: CategoryBean) {
        if (bean.errorCode == 0) {
            bean.result?.let {
                category = it[0]
                loadData(true, true)
            }
        }
    }

    private fun onCategoriesError(it: Throwable?) {
        Log.d(tag, "error message: ${it?.message}")
        binding.refreshLayout.finishRefresh(false)
        binding.refreshLayout.finishLoadMore(false)
    }

    // 返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(tag, "onActivityResult: $requestCode resultCode: $resultCode")
        // Reloads from page 1 only for an OK result from a detail screen started here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                loadData(false, true)
            }
        }
    }
}
