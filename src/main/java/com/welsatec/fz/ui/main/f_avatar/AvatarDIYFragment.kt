/*
 * Shows items of one category in a two-column staggered grid, with pull-to-refresh and load-more.
 * On view creation the adapter and listeners are set up first, then PicRepo.getNewCategories runs,
 * and its first entry becomes category. That triggers the first loadData. Later loads fetch pages
 * of 10 through PicRepo.getSourceList. Refreshes replace the list and load-more appends to it,
 * while page, sortType and category are shared state changed by each call. Tapping an item opens
 * AvatarDIYDetailActivity under request 9002, and a RESULT_OK return refreshes the list. The
 * collect callback toggles a favourite. Every subscription goes through addDisposable.
 */
package com.welsatec.fz.ui.main.f_avatar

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
import ui.binding.AvatarDiyFragmentBinding
import decoration.SpaceItemDecoration

class AvatarDIYFragment : BaseFragment() {
    private val TAG = "AvatarDIYFragment"

    private lateinit var binding: AvatarDiyFragmentBinding
    /**
     * Next page to request, counting from 1. It resets to 1 on refresh and moves up by one after
     * each response that carries a result list.
     */
    private var page: Int = 1
    private val pageSize = 10
    /**
     * 1 on the first load ever made for a category id, tracked by a stored flag. 2 for later
     * loads. 3 for a refresh that is not the first load.
     */
    private var sortType = 1
    /**
     * Stays null until loadCategories succeeds. While it is null, loadData only stops the
     * indicators.
     */
    private var category: CategoryData? = null
    private val adapter = SourceItemAdapter()

    companion object Factory {
        // The bundle is left empty, and no arguments are read back.
        fun newInstance(): AvatarDIYFragment {
            val bundle = Bundle()
            val fragment = AvatarDIYFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun collect(
        wallType: Int,
        picId: String,
        picUrl: String,
        isCollect: Boolean
    ) {
        // Only a non-null reply with errorCode 0 shows a toast, and the text depends on isCollect.
        // Any other reply or error gives no feedback.
        addDisposable(
            PicRepo.collectPic(wallType, picId, picUrl, isCollect)
                .subscribe(
                    { r ->
                        if (r != null) {
                            if (r.errorCode == 0) {
                                if (isCollect) {
                                    showToast("收藏成功")
                                } else {
                                    showToast("取消收藏")
                                }
                            }
                        }
                    },
                    { e ->
                    }
                )
        )
    }


    private fun initRecyclerView() {
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter
        // If categories have not loaded yet, a pull retries the category fetch instead of loading
        // items.
        binding.refreshLayout.setOnRefreshListener { if (category == null) loadCategories() else loadData(firstLoad = false, isRefresh = true) }
        binding.refreshLayout.setOnLoadMoreListener { loadData(firstLoad = false, isRefresh = false) }
        adapter.expressListener = ::collect
        // Passes the current category and the tapped result to the detail screen. Request 9002 is
        // matched in onActivityResult.
        adapter.itemClickListener = { result ->
            val intent = Intent(hostContext, AvatarDIYDetailActivity::class.java)
            intent.putExtra("fromType", TabMainAvatarFragment.getTagName())
            intent.putExtra("category", category)
            intent.putExtra("result", result)
            startActivityForResult(intent, 9002)
        }
    }

    /**
     * Stops whichever indicator matches the kind of request, refresh or load-more.
     */
    private fun finishLoading(isRefresh: Boolean) {
        if (isRefresh) {
            binding.refreshLayout.finishRefresh()
        } else {
            binding.refreshLayout.finishLoadMore()
        }
    }

    private fun loadData(firstLoad: Boolean, isRefresh: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("网络异常，请检查设置后重试")
            finishLoading(isRefresh)
            return
        }
        if (category == null || category?.id == null) {
            finishLoading(isRefresh)
            return
        }
        // Example: the first call for category id "7" finds "charge_7_first" at 0, uses sortType 1
        // and stores 1. Every later call for that id gets 2. The flag is written even if sortType
        // is then overridden to 3.
        if (FzPref.getIntPref("charge_" + category?.id + "_first", 0) == 0) {
            sortType = 1
            FzPref.putIntPref("charge_" + category?.id + "_first", 1)
        } else {
            sortType = 2
        }
        // A refresh restarts at page 1 and re-enables load-more, which a previous last page may
        // have turned off.
        if (isRefresh) {
            page = 1
            binding.refreshLayout.setNoMoreData(false) //恢复上啦状态
        }
        // Trace: onViewCreated's first load (true, true) sends 1. A pull refresh (false, true)
        // sends 3. Load-more (false, false) sends 2 once the flag is stored.
        if (!firstLoad && isRefresh) {
            sortType = 3
        }
        Log.d(TAG, "loadData sortType: $sortType")
        addDisposable(
            PicRepo.getSourceList(
                category?.id ?: "",
                category!!.wallType,
                page,
                pageSize,
                sortType
            )
                .subscribe(
                    { r ->
                        if (r != null) {
                            Log.d(
                                TAG,
                                "totalPages: ${r.totalPages} totalSize: ${r.totalSize}"
                            )
                            if (r.result != null) {
                                r.result?.let {
                                    val size: Int = it.size
                                    // A refresh replaces the items even when the list is empty.
                                    // Load-more appends only a non-empty list.
                                    if (isRefresh) {
                                        adapter.items.clear()
                                        adapter.items.addAll(it)
                                        adapter.notifyDataSetChanged()
                                        binding.refreshLayout.finishRefresh()
                                    } else if (size > 0) {
                                        adapter.items.addAll(it)
                                        adapter.notifyDataSetChanged()
                                        binding.refreshLayout.finishLoadMore()
                                    }
                                    // page is incremented before the comparison. Example:
                                    // totalPages 3 and page 3 give 4 > 3, so there is no more
                                    // data. A page of 7 items also ends paging, because 7 < 10.
                                    if((++page) > r.totalPages || size < pageSize) {
                                        binding.refreshLayout.setNoMoreData(true)
                                    }
                                }
                            } else {
                                // A null result on the first page marks the list as exhausted.
                                if (page == 1) {
                                    binding.refreshLayout.setNoMoreData(true)
                                }
                                finishLoading(isRefresh)
                            }
                        }
                    },
                    { t ->
                        Log.d(TAG, "load: ")
                        // On error, page stays the same, so the next load-more asks for the same
                        // page again.
                        finishLoading(isRefresh)
                    }
                )
        )
    }

    private fun loadCategories() {
        addDisposable(
            PicRepo.getNewCategories(12)
                .subscribe(
                    { bean ->
                        binding.refreshLayout.finishRefresh()
                        // Only the first category is used. A null or empty result leaves category
                        // null, so the next pull retries this fetch.
                        bean?.let {
                            if (bean.result != null && bean.result!!.size > 0) {
                                category = bean.result!![0]
                                loadData(true, true)
                            }
                        }
                    },
                    { t -> binding.refreshLayout.finishRefresh() }
                )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9002) {
            // Refreshes after the detail screen reports RESULT_OK. Because this is not a first
            // load, sortType becomes 3.
            if (resultCode == Activity.RESULT_OK) {
                // 刷新数据
                loadData(false, isRefresh = true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AvatarDiyFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        // Runs after initRecyclerView, so the adapter and refresh listeners exist before the first
        // data arrives.
        loadCategories()
    }
}
