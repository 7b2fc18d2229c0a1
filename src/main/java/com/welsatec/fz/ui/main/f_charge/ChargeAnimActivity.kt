/*
 * Shows a paged, two-column staggered grid of sources for one category, with pull-to-refresh,
 * load-more and a collect toggle. On create it fetches the categories and keeps the first one.
 * loadData then requests pages from PicRepo, and onDataLoaded either replaces or appends the
 * adapter items and advances the page counter. The page, sortType and category fields are state
 * shared across these steps, so loadData does nothing useful until loadCategories has set
 * category. Opening an item starts a detail screen for result, and a successful return reloads the
 * first page.
 */
package com.welsatec.fz.ui.main.f_charge

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.widget.view.EmptyView
import com.welsatec.fz.widget.view.LoadingView
import databinding.ChargeAnimBinding
import decoration.SpaceItemDecoration

class ChargeAnimActivity : BaseActivity() {

    /**
     * Both detail screens are launched with this code, so onActivityResult can tell their results
     * apart from any others.
     */
    private val requestCode = 12345

    override val binding: ChargeAnimBinding by lazy {
        ChargeAnimBinding.inflate(LayoutInflater.from(this))
    }

    private var page: Int = 1
    private val pageSize: Int = 10
    /**
     * The sort order sent with each list request; loadData works it out again on every call.
     */
    private var sortType: Int = 1

    private var category: CategoryData? = null

    private val adapter = SourceItemAdapter()

    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: $requestCode resultCode: $resultCode")
        // Reloads as a reset, so the list is replaced from page 1 instead of appended to.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            loadData(true, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.btnBack.setOnClickListener {
            finish()
        }

        // Pull-to-refresh: isUp restarts at page 1, and isReset false marks it as a manual refresh
        // that asks for sort type 3.
        binding.refreshLayout.setOnRefreshListener {
            loadData(false, true)
        }

        // Load-more keeps the current page and appends to the list.
        binding.refreshLayout.setOnLoadMoreListener {
            loadData(false, false)
        }

        initRv()

        // loadData is not called here; the first load waits until loadCategories has a category.
        loadCategories()
    }

    private fun loadCategories() {
        addRequest(
            PicRepo.getNewCategories(3)
                .subscribe({
                    // Only the first category is used. A non-zero errorCode or a null result
                    // leaves category null, so later refresh and load-more calls just close their
                    // indicators.
                    if (it.errorCode == 0) {
                        if (it.result != null) {
                            val categories = it.result!!
                            category = categories[0]
                            loadData(true, true)
                        }
                    }
                }, {
                    Log.d(TAG, "error message: ${it.message}")
                })
        )
    }

    private fun loadData(isReset: Boolean, isUp: Boolean) {
        // Both indicators are closed on each of these early exits so the refresh layout does not
        // keep spinning.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("网络异常，请检查设置后重试")
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            return
        }

        if (category == null) {
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            return
        }

        val categoryId = category!!.id ?: return
        val wallType = category!!.wallType
        // The key is per category; for example, id 42 gives charge_42_first.
        val key = "charge_${categoryId}_first"

        // The first load of a category (stored value 0) uses sort type 1 and stores 1, so every
        // later load of that category uses 2.
        val spValue = FzPref.getIntPref(key, 0)
        if (spValue == 0) {
            sortType = 1
            FzPref.putIntPref(key, 1)
        } else {
            sortType = 2
        }

        if (isUp) {
            page = 1
        }

        // First open passes (true, true) and keeps 1 or 2. Pull-to-refresh passes (false, true)
        // and gets 3. Load-more passes (false, false) and keeps 1 or 2 along with the current
        // page.
        if (!isReset && isUp) {
            // a manual refresh asks for sort type 3
            sortType = 3
        }
        Log.d(TAG, "loadData sortType: $sortType")

        // isUp is passed on as onDataLoaded's isReset, so any request that starts from page 1
        // replaces the list.
        addRequest(
            PicRepo.getSourceList(categoryId, wallType, page, pageSize, sortType)
                .subscribe({ onDataLoaded(isUp, it) }, { ignoreError(it) }))
    }

    /**
     * page moves forward after every non-null result, whether the list was replaced or appended
     * to, so the next load-more asks for the following page.
     */
    private fun onDataLoaded(isReset: Boolean, it: SourceListBean?) {
        if (it != null) {
            Log.d(TAG, "totalPages: ${it.totalPages} totalSize: ${it.totalSize}")
            if (it.result != null) {
                val categories: ArrayList<SourceListResult> = it.result!!
                val len = categories.size
                if (isReset) {
                    adapter.items.clear()
                    adapter.items.addAll(categories)
                    adapter.notifyDataSetChanged()
                    binding.refreshLayout.finishRefresh()
                } else {
                    if (len > 0) {
                        adapter.items.addAll(categories)
                        adapter.notifyDataSetChanged()
                    }
                    binding.refreshLayout.finishLoadMore()
                }
                // 分页逻辑
                page += 1
                // Example: with pageSize 10, page 1 returns 10 items and totalPages is 3. page
                // becomes 2, neither check holds, and more can load. Had it returned 7 items, 7 <
                // 10 would end paging.
                if (page > it.totalPages || len < pageSize) {
                    binding.refreshLayout.setNoMoreData(true)
                }
            } else {
                // A null result on the first page means there is nothing to show, so load-more is
                // turned off.
                if (page == 1) {
                    binding.refreshLayout.setNoMoreData(true)
                }
            }
        }
    }

    /**
     * Passing false to both finish calls ends whichever indicator is active as failed; the list is
     * left as it was.
     */
    private fun ignoreError(it: Throwable) {
        Log.d(TAG, "error message: ${it.message}")
        binding.refreshLayout.finishRefresh(false)
        binding.refreshLayout.finishLoadMore(false)
    }

    private fun initRv() {
        loadingView = LoadingView(this)
        emptyView = EmptyView(this)
        // Each non-empty media field starts its detail screen for result, with the category and
        // the item as extras. A RESULT_OK return then triggers the reload in onActivityResult.
        adapter.itemClickListener = { result ->
            if (result.oriImage?.isNotEmpty() == true) {
                val intent = Intent(this, ChargePicDetailActivity::class.java)
                intent.putExtra("category", this.category)
                intent.putExtra("result", result)
                startActivityForResult(intent, requestCode)
            }
            if (result.videoUrl?.isNotEmpty() == true) {
                val intent = Intent(this, ChargeVideoDetailActivity::class.java)
                intent.putExtra("category", this.category)
                intent.putExtra("result", result)
                startActivityForResult(intent, requestCode)
            }
        }
        adapter.expressListener = { position, id, imgUrl, isCollect ->
            collectPic(position, id, imgUrl, isCollect)
        }
        // Two vertical columns in a staggered grid, spaced by SpaceItemDecoration with 8f.
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter
    }

    /**
     * Forwards the adapter's collect toggle to PicRepo. isCollect picks which toast shows when
     * errorCode is 0. Failures are only logged, and no adapter state is changed back here.
     */
    private fun collectPic(position: Int, id: String, imgUrl: String, isCollect: Boolean) {
        addRequest(
            PicRepo.collectPic(position, id, imgUrl, isCollect).subscribe({
                if (it != null) {
                    if (it.errorCode == 0) {
                        if (isCollect) {
                            toast("收藏成功")
                        } else {
                            toast("取消收藏")
                        }
                    }
                }
            }, {
                Log.d(TAG, "收藏 取消收藏失败: ${it.message}")
            })
        )
    }
}
