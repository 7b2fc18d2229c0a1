/*
 * Shows a two-column staggered grid of picture templates for one server-supplied category, with
 * pull-to-refresh, paged load-more and a favourite toggle on each item. Setup runs in order: the
 * grid and listeners are wired first, then the category list is fetched, the first category is
 * kept and the first page is loaded. The fields category, page and sortType are shared between
 * loadData and the refresh, load-more and result callbacks, so every request reads and advances
 * the same paging state. Tapping an item opens the detail screen for a result, and a successful
 * return reloads the list from page 1.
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
import ui.binding.TemplatePicFragmentBinding
import decoration.SpaceItemDecoration

/**
 * 图片模板页面
 * 展示图片样式的模板列表
 */
class TemplatePicFragment : BaseFragment() {

    private val tag = "TemplatePicFragment"

    private lateinit var binding: TemplatePicFragmentBinding
    
    private val adapter = SourceItemAdapter()
    /**
     * One-based number of the next page to request; refresh resets it to 1 and each non-null
     * result advances it by one.
     */
    private var page = 1
    private val pageSize = 10
    private var category: CategoryData? = null // 图片分类
    /**
     * Recomputed on every loadData call, so the value left here only matters for the log line.
     */
    private var sortType = 1 // 排序类型

    companion object {

        fun newInstance(): TemplatePicFragment {
            return TemplatePicFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TemplatePicFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        loadCategories()  // 加载图片分类列表
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9002 is the request code used when opening the detail screen; only an OK result reloads,
        // as a non-first refresh.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            loadData(false, true)
        }
    }

    /**
     * 加载图片分类列表
     */
    private fun loadCategories() {
        // Both callbacks stop the refresh spinner; if the list is empty or the call fails,
        // category stays null, and the next pull-to-refresh retries this fetch instead of loading
        // items.
        val disposable = PicRepo.getNewCategories(9).subscribe(
            { response ->
                binding.refreshLayout.finishRefresh()
                if (response != null && response.result?.isNotEmpty() == true) {
                    category = response.result!![0] // 获取第一个分类
                    // Passing isFirstLoad as true keeps the pref-derived sort type (1 or 2)
                    // instead of forcing 3.
                    loadData(true, true)
                }
            },
            { error ->
                binding.refreshLayout.finishRefresh()
            }
        )
        addDisposable(disposable)
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(SpaceItemDecoration(8f))
            adapter = this@TemplatePicFragment.adapter
        }

        // 设置刷新和加载监听
        binding.refreshLayout.setOnRefreshListener {
            // Until a category is known, pull-to-refresh fetches categories again rather than
            // items.
            if (category == null) loadCategories() else loadData(false, true)
        }

        binding.refreshLayout.setOnLoadMoreListener {
            loadData(false, false)
        }

        adapter.expressListener = { wallType, picId, picName, isCollect ->
            collect(wallType, picId, picName, isCollect)
        }

        adapter.itemClickListener = {
            val intent = Intent(hostContext, TemplateDetailActivity::class.java).apply {
                putExtra("fromType", TabMainPuzzleFragment.fromTypePic)
                putExtra("category", category)
                putExtra("result", it)
            }

            startActivityForResult(intent, 9002)
        }
    }

    private fun loadData(isFirstLoad: Boolean, isRefresh: Boolean) {
        // Returning before page is touched means a retry requests the same page again.
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("网络异常，请检查设置后重试")
            if (isRefresh) binding.refreshLayout.finishRefresh() else binding.refreshLayout.finishLoadMore()
            return
        }
        category?.let {
            // A category without an id skips the request entirely.
            val category_id = it.id ?: return@let

            // The pref is keyed per category id, so only the very first load of a given category
            // ever gets 1. For example, if the id is 5, the first call finds "charge_5_first" at
            // 0, stores 1 and uses 1, and every later call uses 2. Load-more therefore usually
            // requests with 2, while refreshes are overridden to 3 below.
            sortType = if (FzPref.getIntPref("charge_${category_id}_first", 0) == 0) {
                FzPref.putIntPref("charge_${category_id}_first", 1)
                1
            } else {
                2
            }

            if (isRefresh) {
                // Resetting the no-more-data flag lets the load-more footer work again after a
                // list that had ended.
                page = 1
                binding.refreshLayout.setNoMoreData(false)
            }

            // 非首次加载的刷新使用排序类型 3
            if (!isFirstLoad && isRefresh) {
                sortType = 3
            }

            Log.d(tag, "loadData sortType: $sortType")

            val disposable = PicRepo.getSourceList(category_id, it.wallType, page, pageSize, sortType).subscribe(
                { response ->
                    if (response != null) {
                        Log.d(tag, "totalPages: ${response.totalPages} totalSize: ${response.totalSize}")

                        if (response.result != null) {
                            val data = response.result
                            if (data != null) {
                                val size = data.size

                                // A refresh replaces the whole list, even with an empty page.
                                // Load-more appends only a non-empty page.
                                if (isRefresh) {
                                    adapter.items.clear()
                                    adapter.items.addAll(data)
                                    adapter.notifyDataSetChanged()
                                    binding.refreshLayout.finishRefresh()
                                } else {
                                    if (size > 0) {
                                        adapter.items.addAll(data)
                                        adapter.notifyDataSetChanged()
                                        binding.refreshLayout.finishLoadMore()
                                    }
                                }

                                // Page is advanced even when the page came back empty. For
                                // example, with totalPages 3 and pageSize 10, loading page 3 makes
                                // page 4, which ends paging; a first page of 7 items also ends it,
                                // because 7 is less than 10.
                                page++
                                if (page > response.totalPages || size < pageSize) {
                                    binding.refreshLayout.setNoMoreData(true)
                                }
                            }
                        } else if (page == 1) {
                            // A null result on the first page marks the list as ended, but the
                            // spinner is not finished here.
                            binding.refreshLayout.setNoMoreData(true)
                        }
                    }
                },
                { error ->
                    Log.d(tag, "load: ")
                    if (isRefresh) binding.refreshLayout.finishRefresh() else binding.refreshLayout.finishLoadMore()
                }
            )
            addDisposable(disposable)
        }
    }

    private fun collect(wallType: Int, picId: String, picName: String, isCollect: Boolean) {
        // The toast text follows the requested isCollect state. It is shown only when the response
        // has errorCode 0, and failures stay silent.
        val disposable = PicRepo.collectPic(wallType, picId, picName, isCollect).subscribe(
            { response ->
                if (response != null && response.errorCode == 0) {
                    if (isCollect) {
                        showToast("收藏成功")
                    } else {
                        showToast("取消收藏")
                    }
                }
            },
            { error ->
                // 忽略错误
            }
        )
        addDisposable(disposable)
    }
}
