/*
 * Shows a two-column staggered grid of picture items for one category, loaded page by page from
 * PicRepo and driven by pull-to-refresh and load-more. At startup it fetches categories and keeps
 * the first one, then loads page 1. Until a category is set, a pull retries the category fetch
 * instead. The page, sortType and category fields are shared state that loadData reads before each
 * request and updates after it. Tapping an item opens PuzzleDetailActivity with request code 9002,
 * and an OK result from it refreshes the list. Every Rx subscription is handed to addDisposable.
 */
package com.welsatec.fz.ui.main.f_template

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
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.utils.NetworkUtils
import ui.binding.FragmentPuzzleBinding
import decoration.SpaceItemDecoration

class PuzzleFragment : BaseFragment() {

    private val tag = "PuzzleFragment"
    private lateinit var binding: FragmentPuzzleBinding
    /**
     * Page numbers start at 1. A refresh resets page to 1, and each non-null result increments it,
     * so between calls it holds the next page to request.
     */
    private var page = 1
    private val pageSize = 10
    /**
     * loadData assigns this in every branch before the request, so the initial value is never
     * sent.
     */
    private var sortType = 1
    private val adapter = SourceItemAdapter()
    /**
     * Stays null until loadCategories receives a non-empty list. The refresh listener and loadData
     * both check it.
     */
    private var category: CategoryData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentPuzzleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        // Categories load first, because loadData does nothing until category is set.
        loadCategories()
    }

    // 处理 PuzzleDetailActivity 返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Matches the request code used when opening PuzzleDetailActivity, so the list is only
            // refreshed when that screen reports RESULT_OK.
            9002 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // 从 PuzzleDetailActivity 返回，刷新数据
                    loadData(false, true)
                }
            }
        }
    }

    private fun initRecyclerView() {
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter

        // 设置刷新监听
        binding.refreshLayout.setOnRefreshListener {
            // If the first category fetch failed or returned nothing, a pull retries it. Otherwise
            // the pull reloads from page 1.
            if (category == null) loadCategories() else loadData(false, true)
        }
        // 设置加载更多
        binding.refreshLayout.setOnLoadMoreListener {
            // Load-more keeps the page advanced by the previous load and appends to the existing
            // items.
            loadData(false, false)
        }

        // 设置收藏点击事件
        adapter.expressListener = ::collect

        // 设置条目点击事件
        adapter.itemClickListener = { item ->
            // 使用 startActivityForResult 来跳转到 PuzzleDetailActivity
            val intent = Intent(hostContext, PuzzleDetailActivity::class.java).apply {
                putExtra("fromType", TabMainPuzzleFragment.fromType)
                // putExtra only compiles for these objects if CategoryData and the item type are
                // Serializable or Parcelable.
                putExtra("category", category)
                putExtra("result", item)
            }
            startActivityForResult(intent, 9002)
        }
    }

    /**
     * 收藏图片
     */
    private fun collect(
        position: Int,
        source: String,
        puId: String,
        collect: Boolean
    ) {
        // A toast appears only when the response has errorCode 0. A non-zero code or a stream
        // error shows nothing.
        val disposable = PicRepo.collectPic(position, source, puId, collect)
            .subscribe({
                if (it != null && it.errorCode == 0) {
                    // collect is the state that was requested, so true means the item has just
                    // been favourited.
                    if (collect) {
                        showToast("收藏成功")
                    } else {
                        showToast("取消收藏")
                    }
                }
            }, {

            })
        addDisposable(disposable)
    }

    private fun loadData(isInit: Boolean, isRefresh: Boolean) {
        // When there is no network, the indicator for the matching operation is closed so the
        // layout does not stay in a loading state.
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("网络异常，请检查设置后重试")
            if (isRefresh) binding.refreshLayout.finishRefresh() else binding.refreshLayout.finishLoadMore()
            return
        }
        // With no category, or a category without an id, the load is skipped silently.
        category?.let { item ->
            val id = item.id ?: return
            // The first load ever for a category id uses sortType 1 and stores a flag, so every
            // later load for that id uses 2.
            val first = FzPref.getIntPref("charge_${id}_first", 0)
            if (first == 0) {
                sortType = 1
                FzPref.putIntPref("charge_${id}_first", 1)
            } else {
                sortType = 2
            }

            if (isRefresh) {
                // A refresh restarts paging from the first page.
                page = 1
                // Clears any earlier no-more-data state so that load-more works again after a
                // refresh.
                binding.refreshLayout.setNoMoreData(false)
            }

            // A pull-to-refresh after the initial load overrides the stored order with sortType 3.
            if (!isInit && isRefresh) {
                // Example: onViewCreated calls loadCategories, which calls loadData(true, true),
                // so the stored order 1 or 2 is kept. A later pull, or an OK result from
                // PuzzleDetailActivity, calls loadData(false, true) and sends 3.
                sortType = 3
            }
            Log.d(tag, "loadData sortType: $sortType")
            val disposable = PicRepo.getSourceList(id, category!!.wallType, page, pageSize, sortType)
                .subscribe({
                    if (it != null) {
                        Log.d(tag, "totalPages: ${it.totalPages} totalSize: ${it.totalSize}")
                        if (it.result != null) {
                            val data = it.result
                            val size = data?.size ?: 0
                            if (isRefresh) {
                                // A refresh replaces the whole list instead of appending to it.
                                adapter.items.clear()
                                adapter.items.addAll(data ?: emptyList())
                                adapter.notifyDataSetChanged()
                                binding.refreshLayout.finishRefresh()
                            } else {
                                // An empty load-more page leaves the list untouched.
                                if (size > 0) {
                                    adapter.items.addAll(data!!)
                                    adapter.notifyDataSetChanged()
                                    binding.refreshLayout.finishLoadMore()
                                }
                            }
                            // The page advances after any non-null result, even an empty one.
                            page++

                            if (page > it.totalPages || size < pageSize) {
                                // Example: with totalPages 3, loading page 3 moves page to 4,
                                // which is greater than 3, so paging stops. A page of 7 items when
                                // pageSize is 10 also stops paging, even if totalPages is larger.
                                binding.refreshLayout.setNoMoreData(true)
                            }
                        } else {
                            // A null result only affects the state when nothing has been loaded
                            // yet.
                            if (page == 1) {
                                binding.refreshLayout.setNoMoreData(true)
                            }
                            if (isRefresh) binding.refreshLayout.finishRefresh() else binding.refreshLayout.finishLoadMore()
                        }
                    }
                }, {
                    Log.d(tag, "load: ")
                    // Passing false reports the operation as failed. Page is not advanced, so the
                    // next attempt asks for the same page.
                    if (isRefresh) binding.refreshLayout.finishRefresh(false) else binding.refreshLayout.finishLoadMore(false)

                })
            addDisposable(disposable)
        }
    }

    private fun loadCategories() {
        val disposable = PicRepo.getNewCategories(11)
            .subscribe({
                // The indicator is closed first because this call can come from a pull while
                // category is null. If a category arrives, loadData opens and finishes its own
                // refresh.
                binding.refreshLayout.finishRefresh()
                if (it != null) {
                    val result = it.result
                    if (result != null && result.size > 0) {
                        // Only the first returned category is shown. An empty or null list loads
                        // nothing.
                        category = result[0]
                        // isInit is true here, so the stored first-load or later-load order is
                        // kept and is not replaced with 3.
                        loadData(true, true)
                    }
                }
            }, {
                binding.refreshLayout.finishRefresh()
            })
        addDisposable(disposable)
    }

    companion object {
        fun newInstance(): PuzzleFragment {
            // The bundle is empty, and this fragment reads no arguments from it.
            val bundle = Bundle()
            val puzzleColorFragment = PuzzleFragment()
            puzzleColorFragment.arguments = bundle
            return puzzleColorFragment
        }
    }
}
