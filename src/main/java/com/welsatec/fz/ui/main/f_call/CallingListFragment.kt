/*
 * Shows a paged, two-column list of call-screen items for the wallType in its arguments. Once the
 * view exists it fetches the categories for that wallType, keeps the first one, and loads that
 * category's items page by page into SourceItemAdapter. Pull-to-refresh and load-more on
 * refreshLayout call loadData again. page and sortType carry over between requests, so each
 * response advances page and decides when no more data remains. Tapping an item opens
 * PicDetailActivity2, and an OK result reloads from page one; an item's collect button sends a
 * collect or uncollect request.
 */
package com.welsatec.fz.ui.main.f_call

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.widget.view.EmptyView
import com.welsatec.fz.widget.view.LoadingView
import decoration.SpaceItemDecoration
import binding.CallingListFragmentBinding

/**
 * 来电秀 分页面
 */
class CallingListFragment : BaseFragment() {

    private lateinit var binding: CallingListFragmentBinding

    /**
     * Null until onCategoriesLoaded picks the first category; loadData returns before any request
     * while it is null.
     */
    private var category: CategoryData? = null
    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null

    /**
     * Next page number to request; reset to 1 on refresh and incremented after each response that
     * carries a list.
     */
    private var page = 1
    private val pageSize = 10
    /**
     * Sort mode sent with each list request and recomputed in every loadData call: 1 on the first
     * load ever for a category, 2 afterwards, 3 for a user pull-to-refresh.
     */
    private var sortType = 1
    private var adapter: SourceItemAdapter = SourceItemAdapter()

    /**
     * Sends a collect request when isCollect is true and an uncollect request otherwise; only a
     * response with errorCode 0 shows a toast, and failures are only logged.
     */
    private fun collect(type: Int, id: String, url: String, isCollect: Boolean) {
        val collectPic = PicRepo.collectPic(type, id, url, isCollect).subscribe(
            { result ->
                onCollectResult(isCollect, result)
            },
            { error ->
                onCollectError(error)
            }
        )
        addDisposable(collectPic)
    }
    private fun onCollectError(error: Throwable) {
        Log.d(TAG, "收藏 取消收藏失败: ${error.message}")
    }
    private fun onCollectResult(isCollect: Boolean, result: BaseBean?) {
        if (result != null && result.errorCode == 0) {
            if (isCollect) {
                showToast("收藏成功")
            } else {
                showToast("取消收藏")
            }
        }
    }

    private fun initRv() {
        loadingView = LoadingView(hostContext)
        emptyView = EmptyView(hostContext)

        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))

        binding.recyclerView.adapter = adapter
        // An item with an image URL or, failing that, a video URL opens the detail page with the
        // category and the item; an item with neither does nothing. REQUEST_CODE lets
        // onActivityResult recognise the return.
        adapter.itemClickListener = { result: SourceListResult ->
            if (!result.oriImage.isNullOrEmpty()) {
                //前往详情页面
                val intent = Intent(hostContext, PicDetailActivity2::class.java)
                intent.putExtra("category", category)
                intent.putExtra("result", result)
                startActivityForResult(intent, REQUEST_CODE)
            } else if (!result.videoUrl.isNullOrEmpty()) {
                val intent = Intent(hostContext, PicDetailActivity2::class.java)
                intent.putExtra("category", category)
                intent.putExtra("result", result)
                startActivityForResult(intent, REQUEST_CODE)
            }
        }
        adapter.expressListener = { type, id, url, isCollect ->
            // 收藏
            collect(type, id, url, isCollect)
        }
    }

    /**
     * clearData is only read together with isRefresh: (true, true) is a full reload from
     * loadCategories or the detail page, (false, true) a pull-to-refresh, and (false, false) a
     * load-more.
     */
    private fun loadData(clearData : Boolean, isRefresh: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("网络异常，请检查设置后重试")
            // The refresh layout must be told the operation has ended, or its header or footer
            // keeps spinning.
            if (isRefresh) binding.refreshLayout.finishRefresh() else binding.refreshLayout.finishLoadMore()
            return
        }
        val categoryId = category?.id?: return
        val pref = FzPref
        // Per-category flag in FzPref: 0 means this category was never loaded, so that load gets
        // sortType 1 and the flag is set to 1 before the request is sent.
        val key = "charge_" + categoryId + "_first"
        val first = pref.getIntPref(key, 0)
        if (first == 0) {
            sortType = 1
            pref.putIntPref(key, 1)
        } else {
            sortType = 2
        }

        if (isRefresh) {
            page = 1
        }

        // Example: the first load from loadCategories passes (true, true) and gets sortType 1 on a
        // fresh install; a later pull-to-refresh computes 2 and is then switched to 3, while
        // load-more keeps 2.
        if (!clearData && isRefresh) {
            sortType = 3
        }
        Log.d(TAG, "loadData sortType: $sortType")
        val disposable = PicRepo.getSourceList(categoryId, category!!.wallType, page, pageSize, sortType).subscribe(
            { result ->
                onSourceListLoaded(isRefresh, result)
            },
            { error ->
                if (isRefresh) binding.refreshLayout.finishRefresh() else binding.refreshLayout.finishLoadMore()
                onSourceListError(error)
            }
        )
        addDisposable(disposable)
    }

    private fun onSourceListError(error: Throwable) {
        Log.d(TAG, "loadData error: ${error.message}")
    }

    private fun onSourceListLoaded(
        isRefresh: Boolean,
        result: SourceListBean?
    ) {
        if (result != null) {
            Log.d(TAG, "totalPages: ${result.totalPages} totalSize: ${result.totalSize}")
            // A response without a list ends the current operation; only on the first page is it
            // taken to mean there is no data at all.
            if (result.result == null) {
                // 为空时，第一页标记没有更多数据
                if (page == 1) {
                    binding.refreshLayout.setNoMoreData(true)
                }
                if (isRefresh) binding.refreshLayout.finishRefresh() else binding.refreshLayout.finishLoadMore()
                return
            }

            val list = result.result
            if (list != null) {
                val size = list.size
                // A refresh replaces all items even if the new list is empty; a load-more appends
                // only non-empty lists.
                if (isRefresh) {
                    adapter.items.clear()
                    adapter.items.addAll(list)
                    adapter.notifyDataSetChanged()
                    binding.refreshLayout.finishRefresh()
                } else if (size > 0) {
                    adapter.items.addAll(list)
                    adapter.notifyDataSetChanged()
                    binding.refreshLayout.finishLoadMore()
                } else {
                    binding.refreshLayout.finishLoadMore()
                }
                // page is advanced before the check, so it compares the next page to request.
                // Example: with totalPages 3, page 3 returning 10 items makes page 4 > 3 and stops
                // loading; a page of 7 items with pageSize 10 also stops it.
                if (++page > result.totalPages || size < pageSize) {
                    binding.refreshLayout.setNoMoreData(true)
                }
            }
        }
    }

    private fun loadCategories() {
        // The default of 7 applies only when there is no arguments bundle at all; a bundle without
        // the key yields 0.
        val wallType = arguments?.getInt("wallType") ?: 7
        val subscribe = PicRepo.getNewCategories(wallType).subscribe(
            { result ->
                onCategoriesLoaded(result)
            },
            { error ->
                onCategoryError(error)
            }
        )
        addDisposable(subscribe)
    }

    private fun onCategoriesLoaded(result: CategoryBean) {
        if (result.errorCode == 0) {
            val cateList = result.result
            if (cateList != null) {
                // Only the first category is used, and its items are then loaded as a full reload.
                category = cateList[0]
                loadData(true,true)
            }
        }
    }

    private fun onCategoryError(error: Throwable) {
        Log.d(TAG, "error message: ${error.message}")
    }

    /**
     * A RESULT_OK return from the detail page started with REQUEST_CODE reloads page one with the
     * stored sort, not the pull-to-refresh sort 3.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: $requestCode resultCode: $resultCode")
        // 判断是否从 PicDetailActivity2 返回
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // 从 PicDetailActivity2 返回，刷新数据
            loadData(true,true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CallingListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.refreshLayout.setOnRefreshListener {
            loadData(false,true)
        }
        binding.refreshLayout.setOnLoadMoreListener {
            loadData(false,false)
        }
        // The adapter and layout manager must be in place before loadCategories, because its
        // response leads to items being added to the adapter.
        initRv()
        loadCategories()
    }

    companion object {
        const val TAG = "CallingMainFragment"
        const val REQUEST_CODE = 12345

        /**
         * Puts wallType into the arguments that loadCategories reads.
         */
        fun newInstance(wallType: Int): CallingListFragment {
            val args = Bundle()
            args.putInt("wallType", wallType)
            val fragmentOuter = CallingListFragment()
            fragmentOuter.arguments = args
            return fragmentOuter
        }
    }
}
