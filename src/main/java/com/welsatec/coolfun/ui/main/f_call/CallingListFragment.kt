/*
 * Shows a two-column staggered grid of items for the first category of a given wallType, loaded
 * page by page. onViewCreated attaches the adapter and then calls loadCategory. That call stores
 * the first returned category and triggers the initial loadData. After that, the lambdas
 * registered on refreshLayout call loadData to reload from page 1 or to append the next page. The
 * fields category, page and sortType are shared by every loadData call and decide what is
 * requested. Opening an item starts PicDetailActivity2 for a result, and a RESULT_OK reply reloads
 * page 1.
 */
package com.welsatec.coolfun.ui.main.f_call

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.main.SourceItemAdapter
import com.welsatec.coolfun.ui.main.f_paper.PicDetailActivity2
import com.welsatec.coolfun.widget.view.EmptyView
import com.welsatec.coolfun.widget.view.LoadingView
import util.ConsentChecker
import decoration.SpaceItemDecoration
import databinding.FragmentCallingListBinding

class CallingListFragment : BaseFragment() {
    companion object {
        const val TAG = "CallingMainFragment"
        /**
         * Request code used when starting PicDetailActivity2 and checked in onActivityResult.
         */
        const val REQUEST_DETAIL = 12345

        /**
         * Stores wallType under the "wallType" key, which loadCategory reads back.
         */
        fun newInstance(wallType: Int): CallingListFragment {
            val args = Bundle()
            args.putInt("wallType", wallType)
            val fragment = CallingListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: FragmentCallingListBinding
    private var category: CategoryData? = null
    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null
    /**
     * The 1-based page to request next. It is reset to 1 on refresh and increased after each
     * response with a non-null result.
     */
    private var page = 1
    private val pageSize = 10
    /**
     * Recomputed on every loadData call to 1, 2 or 3 before the request is sent.
     */
    private var sortType = 1
    private val adapter = SourceItemAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCallingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The d0 lambda reloads page 1 as a non-initial refresh, which makes sortType 3. The b0
        // lambda requests the next page with the stored sortType rule.
        binding.refreshLayout.d0 {
            loadData(false, true)
        }
        binding.refreshLayout.b0 {
            loadData(false, false)
        }

        // The adapter is attached before any data can arrive from loadCategory.
        initRecyclerView()
        loadCategory()
    }

    private fun initRecyclerView() {
        loadingView = LoadingView(getMContext())
        emptyView = EmptyView(getMContext())

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter

        // Items with a non-empty oriImage or videoUrl open the same detail screen with the same
        // extras. Items with neither are ignored.
        adapter.setOnItemClickListener {
            if (!it.oriImage.isNullOrEmpty()) {
                val intent = Intent(getMContext(), PicDetailActivity2::class.java)
                intent.putExtra("category", category)
                intent.putExtra("result", it)
                startActivityForResult(intent, REQUEST_DETAIL)
            } else if (!it.videoUrl.isNullOrEmpty()) {
                val intent = Intent(getMContext(), PicDetailActivity2::class.java)
                intent.putExtra("category", category)
                intent.putExtra("result", it)
                startActivityForResult(intent, REQUEST_DETAIL)
            }
        }

        // The listener's model and summary arguments are passed on as collect's categoryId and
        // sourceId.
        adapter.setOnActionListener { position, model, summary, isCollect ->
            collect(position, model, summary, isCollect)
        }
    }

    private fun loadCategory() {
        // Bundle.getInt returns 0 when the key is missing, so 7 is used only when arguments itself
        // is null.
        val wallType = arguments?.getInt("wallType") ?: 7
        val disposable = PicRepo.getNewCategories(wallType)
            .subscribe({
                // Proceeds only on errorCode 0 with a non-null result. An empty list makes
                // categories[0] throw inside the success callback.
                if (it.errorCode == 0) {
                    it.result?.let { categories ->
                        category = categories[0]
                        loadData(true, true)
                    }
                }
            }, { error ->
                Log.d(TAG, "error message: ${error.message}")
            })
        addDisposable(disposable)
    }

    private fun loadData(isInit: Boolean, isRefresh: Boolean) {
        if (!ConsentChecker.check(getMContext())) {
            showToast("网络异常，请检查设置后重试")
            return
        }

        val category = this.category
        // Until loadCategory succeeds there is no category, so refresh and load-more calls do
        // nothing.
        if (category == null || category.id == null) {
            return
        }
        val categoryId = category.id ?: return
        // The first call ever made for a categoryId, on any path, uses sortType 1 and persists the
        // flag. Every later call uses 2. For example, category "5" gets 1 once and then 2.
        if (FzPref.getInt("charge_${categoryId}_first", 0) == 0) {
            sortType = 1
            FzPref.putInt("charge_${categoryId}_first", 1)
        } else {
            sortType = 2
        }

        if (isRefresh) {
            page = 1
        }
        // A pull refresh (isInit false, isRefresh true) overrides the value with 3. Initial loads
        // and load-more keep 1 or 2.
        if (!isInit) {
            if (isRefresh) {
                sortType = 3
            }
        }

        Log.d(TAG, "loadData sortType: $sortType")
        val disposable =
            PicRepo.getSourceList(categoryId, category.wallType, page, pageSize, sortType)
                .subscribe({
                    if (it == null) return@subscribe
                    Log.d(TAG, "totalPages: ${it.totalPages} totalSize: ${it.totalSize}")
                    if (it.result != null) {
                        val list = it.result
                        if (list == null) return@subscribe
                        val size = list.size
                        // A refresh replaces every item. A load-more appends only when the page is
                        // non-empty.
                        if (isRefresh) {
                            adapter.items.clear()
                            adapter.items.addAll(list)
                            adapter.notifyDataSetChanged()
                            binding.refreshLayout.q()
                        } else if (size > 0) {
                            adapter.items.addAll(list)
                            adapter.notifyDataSetChanged()
                            binding.refreshLayout.O()
                        }
                        // Example: requesting page 3 of 3 moves page to 4, and 4 > 3 triggers
                        // a(true). A short page, such as 7 items against a pageSize of 10,
                        // triggers it too.
                        page++
                        if (page > it.totalPages || size < pageSize) {
                            binding.refreshLayout.a(true)
                        }
                    } else {
                        // A null result counts as the end only on the first page.
                        if (page == 1) {
                            binding.refreshLayout.a(true)
                        }
                    }

                }, { error ->
                    Log.d(TAG, "error message: ${error.message}")
                    // On failure, the code calls q() or O() just as the success path does, and
                    // page is not advanced.
                    if (isRefresh) {
                        binding.refreshLayout.q()
                    } else {
                        binding.refreshLayout.O()
                    }
                })
        addDisposable(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(TAG, "onActivityResult: $requestCode resultCode: $resultCode")
        // Reloads with isInit true, so sortType comes from the stored flag (normally 2) rather
        // than 3.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_DETAIL) {
            loadData(true, true)
        }
    }

    /**
     * Shows a toast only when errorCode is 0. Failures are logged, and the adapter's items are not
     * changed here.
     */
    private fun collect(
        position: Int,
        categoryId: String,
        sourceId: String,
        isCollect: Boolean
    ) {
        val disposable = PicRepo.collectPic(position, categoryId, sourceId, isCollect)
            .subscribe({
                if (it?.errorCode == 0) {
                    if (isCollect) {
                        showToast("收藏成功")
                    } else {
                        showToast("取消收藏")
                    }
                }
            }, {
                Log.d(TAG, "收藏 取消收藏失败: ${it.message}")
            })
        addDisposable(disposable)
    }

}
