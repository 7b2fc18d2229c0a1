/*
 * Shows a two-column staggered grid of items for one category that arrives as the "category"
 * extra, fetched page by page through PicRepo. onCreate wires the back button and the refresh
 * layout's pull-down and pull-up callbacks, sets up the list in initRv, then runs the first load
 * only when the extra is present. Pull-down, and a RESULT_OK return from the detail screen, both
 * restart at page 1 and replace the items, while pull-up appends the next page. Tapping an item
 * opens PicDetailActivity2, and the adapter's collect callback goes to collect; both kinds of
 * request are handed to addRequest.
 */
package com.welsatec.fz.ui.main.f_avatar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.widget.view.EmptyView
import com.welsatec.fz.widget.view.LoadingView
import databinding.AvatarListBinding
import decoration.SpaceItemDecoration

class AvatarListActivity : BaseActivity() {
    override val binding: AvatarListBinding by lazy {
        AvatarListBinding.inflate(LayoutInflater.from(this))
    }

    private var category: CategoryData? = null
    /**
     * The same code is passed to startActivityForResult in initRv and checked in onActivityResult,
     * so only returns from that launch trigger a reload.
     */
    private val requestCode = 12345

    /**
     * Next page to request: reset to 1 by a replacing load and advanced by one after each page
     * that has a result list.
     */
    private var page: Int = 1
    private val pageSize: Int = 10
    /**
     * Passed unchanged to getSourceList; nothing in this class changes it.
     */
    private var sort: Int = 1
    private var adapter = SourceItemAdapter()
    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null



    /**
     * 收藏、或者取消收藏
     */
    private fun collect(
        wallType: Int,
        picId: String,
        picUrl: String,
        isCollect: Boolean
    ) {
        // A toast is shown only for a non-null response with errorCode 0; any other response shows
        // nothing, and a failure is only logged.
        val disposable = PicRepo.collectPic(wallType, picId, picUrl, isCollect).subscribe({ bean ->
            if (bean != null && bean.errorCode == 0) {
                if (isCollect) {
                    toast("收藏成功")
                } else {
                    toast("取消收藏")
                }
            }

        }, { e ->
            Log.d(TAG, "收藏 取消收藏失败: ${e.message}")
        })
        addRequest(disposable)
    }

    /**
     * isTab selects the mode: true restarts at page 1, clears the items and ends the pull-down
     * indicator; false appends the page and ends the pull-up indicator.
     */
    private fun loadList(isLoadMore: Boolean, isTab: Boolean) {
        // With no network a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("网络异常，请检查设置后重试")
            return
        }
        // Nothing is requested while the category or its id is null, which is the case when the
        // activity was opened without the extra.
        category?.id?.let {
            if (isTab) page = 1
            val disposable = PicRepo.getSourceList(it, category!!.wallType, page, pageSize, sort)
                .subscribe({ bean: SourceListBean? ->
                    if (bean != null) {
                        Log.d(
                            TAG,
                            "totalPages: ${bean.totalPages} totalSize: ${bean.totalSize}"
                        )
                        bean.result?.let { result ->
                            val size = result.size
                            if (!isTab) {
                                if (size > 0) {
                                    adapter.items.addAll(result)
                                    adapter.notifyDataSetChanged()
                                    binding.refreshLayout.finishLoadMore()
                                }
                            } else {
                                adapter.items.clear()
                                adapter.items.addAll(result)
                                adapter.notifyDataSetChanged()
                                binding.refreshLayout.finishRefresh()
                            }
                            // Example with pageSize 10 and totalPages 3: page 1 returns 10 items,
                            // so page becomes 2, and since 2 > 3 and 10 < 10 are both false, more
                            // remains; a page of 4 items instead sets no-more-data because 4 < 10.
                            ++page
                            if (page > bean.totalPages || size < pageSize) {
                                binding.refreshLayout.setNoMoreData(true)
                            }
                        } ?: run {
                            if (page == 1) {
                                binding.refreshLayout.setNoMoreData(true)
                            }
                        }
                    }

                }, { e: Throwable? ->
                    Log.d(TAG, "加载列表失败: ${e?.message}")
                    // On failure, the indicator that matches the mode is ended, with false marking
                    // the load as failed.
                    if (isTab) {
                        binding.refreshLayout.finishRefresh(false)
                    } else {
                        binding.refreshLayout.finishLoadMore(false)
                    }
                })
            addRequest(disposable)
        }
    }



    private fun onBackClick(view: View) {
        finish()
    }

    // 下拉刷新
    private fun onRefresh(it: RefreshLayout) {
        loadList(false, true)
    }

    // 上拉加载更多
    private fun onLoadMore(it: RefreshLayout) {
        loadList(false, false)
    }




    private fun initRv() {
        loadingView = LoadingView(this)
        emptyView = EmptyView(this)
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter
        // The tapped item's cateId, wallType and category form a new CategoryData, which is sent
        // with the item itself to the detail screen under requestCode.
        adapter.itemClickListener = { item: SourceListResult ->
            // 启动壁纸查看页面
            val category = CategoryData(item.cateId, item.wallType, item.category)
            val intent = Intent(this, PicDetailActivity2::class.java)
            intent.putExtra("category", category)
            intent.putExtra("result", item)
            startActivityForResult(intent, requestCode)
        }
        adapter.expressListener = { wallType, picId, picUrl, isCollect ->
            collect(wallType, picId, picUrl, isCollect)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnBack.setOnClickListener(::onBackClick)
        binding.refreshLayout.setOnRefreshListener(::onRefresh)
        binding.refreshLayout.setOnLoadMoreListener(::onLoadMore)
        initRv()
        // The extra is read again for the cast; when it is absent the title stays unchanged and no
        // load runs.
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
            category?.category?.let {
                binding.tvTitle.text = it
            }
            loadList(true, true)
        }
    }


    // 用于在看大图详情页中进行收藏之后，如果手动退出，则刷新当前列表
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: $requestCode resultCode: $resultCode")
        // Both checks must pass: a RESULT_OK carrying another request code does not reload the
        // list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                loadList(false, true)
            }
        }
    }
}
