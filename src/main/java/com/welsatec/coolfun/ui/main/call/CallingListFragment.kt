/*
 * Shows one category's items as a two-column staggered grid, loaded page by page. After the view
 * is created, loadCategories fetches the categories for the fragment's wallType, keeps the first
 * one in categoryData, and starts the first loadData; until then, loadData returns early. Every
 * load shares the page counter and sortType, whether it comes from the first load, either callback
 * on refreshLayout, or a RESULT_OK return from the detail screen. Tapping an item opens
 * PicDetailActivity2 for a result, and the collect control sends a request to add or remove a
 * favourite.
 */
package com.welsatec.coolfun.ui.main.call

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
import com.welsatec.coolfun.ui.main.bz.PicDetailActivity2
import com.welsatec.coolfun.utils.NetworkUtils
import com.welsatec.coolfun.widget.view.EmptyView
import com.welsatec.coolfun.widget.view.LoadingView
import databinding.FragmentCallingListBinding
import decoration.SpaceDecoration

class CallingListFragment : BaseFragment() {
    private lateinit var binding: FragmentCallingListBinding
    private var categoryData: CategoryData? = null
    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null

    /**
     * Next page to request. It is reset to 1 on refresh and advanced after each response that has
     * a result list, so a load-more asks for the page after the last one received.
     */
    private var page = 1
    private val pageSize = 10
    private var sortType = 1

    private val adapter = SourceItemAdapter()

    companion object {
        const val TAG = "CallingMainFragment"
        const val REQUEST_CODE = 12345

        // loadCategories reads this wallType back to choose which categories to fetch.
        fun newInstance(wallType: Int): CallingListFragment {
            val fragment = CallingListFragment()
            val args = Bundle()
            args.putInt("wallType", wallType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCallingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first callback reloads from page 1 without the loading flag, which makes loadData
        // choose sortType 3. The second callback asks for the next page without resetting the
        // counter.
        binding.refreshLayout.H { loadData(false, true) }
        binding.refreshLayout.d0 { loadData(false, false) }
        setupRecyclerView()
        loadCategories()
    }

    private fun setupRecyclerView() {
        loadingView = LoadingView(getHostContext())
        emptyView = EmptyView(getHostContext())

        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceDecoration(8f))

        binding.recyclerView.adapter = adapter
        // A tap on an item with neither oriImage nor videoUrl does nothing. The category and the
        // tapped item travel as extras, and REQUEST_CODE lets onActivityResult recognise the
        // return.
        adapter.setOnItemClick {
            if (!it.oriImage.isNullOrEmpty()) {
                val intent = Intent(getHostContext(), PicDetailActivity2::class.java)
                intent.putExtra("category", categoryData)
                intent.putExtra("result", it)
                startActivityForResult(intent, REQUEST_CODE)
            } else if (!it.videoUrl.isNullOrEmpty()) {
                val intent = Intent(getHostContext(), PicDetailActivity2::class.java)
                intent.putExtra("category", categoryData)
                intent.putExtra("result", it)
                startActivityForResult(intent, REQUEST_CODE)
            }
        }
        adapter.setOnCollectClick { wallType, alias, storageThumb, isAdd ->
            collect(wallType, alias, storageThumb, isAdd)
        }
    }

    private fun loadData(
        showLoading: Boolean,
        refresh: Boolean
    ) {
        // The network check runs before the category check, so an offline user sees the toast even
        // before categories have loaded.
        if (!NetworkUtils.isNetworkAvailable(getHostContext())) {
            showToast("网络异常，请检查设置后重试")
            return
        }
        if (categoryData == null) return

        val category = categoryData!!
        category.id?.let {
            // sortType: 1 on the first visit of a category, 2 afterwards, 3 on pull-to-refresh
            if (FzPref.getInt("charge_${it}_first", 0) == 0) {
                sortType = 1
                FzPref.putInt("charge_${it}_first", 1)
            } else {
                sortType = 2
            }
        }

        category.id?.run {
            if (refresh) page = 1
            // This runs after the preference check, so it overrides it: loadData(false, true)
            // always sends 3, while loadData(true, true) keeps 1 or 2.
            if (!showLoading && refresh) {
                sortType = 3
            }
            Log.d(TAG, "loadData sortType: $sortType")
            val disposable = PicRepo.getSourceList(
                this,
                category.wallType,
                page,
                pageSize,
                sortType
            ).D5({

                    it?.run {

                        Log.d(TAG, "totalPages: ${it.totalPages} totalSize: ${it.totalSize}")

                        val result = it.result

                        if (result != null) {
                            result.let {
                                val size = it.size
                                // On refresh the list is replaced even when the result is empty.
                                // On load-more, an empty result adds nothing and h() is not
                                // called.
                                if (refresh) {
                                    adapter.getItems().clear()
                                    adapter.getItems().addAll(it)
                                    adapter.notifyDataSetChanged()
                                    binding.refreshLayout.E()
                                } else {
                                    if (size > 0) {
                                        adapter.getItems().addAll(it)
                                        adapter.notifyDataSetChanged()
                                        binding.refreshLayout.h()
                                    }
                                }
                                // Example with pageSize 10: page 1 returns 10 items and totalPages
                                // 3, so page becomes 2 and neither condition holds. Later, page 3
                                // returns 4 items; page becomes 4, which exceeds 3, and 4 is under
                                // 10, so a(true) is called.
                                page++
                                if (page > totalPages || size < pageSize) {
                                    binding.refreshLayout.a(true)
                                }
                            }
                        } else {
                            // A null result reaches a(true) only when page is 1, and the page
                            // counter is left unchanged.
                            if (page == 1) {
                                binding.refreshLayout.a(true)
                            }
                        }
                    }

                }, {
                    Log.d(TAG, "loadData error: ${it.message}")
                    // Ends with the same refreshLayout call the success path makes for this kind
                    // of load.
                    if (refresh) binding.refreshLayout.E() else binding.refreshLayout.h()
                })
            addDisposable(disposable)
        }
    }

    private fun collect(
        wallType: Int,
        alias: String,
        storageThumb: String,
        isAdd: Boolean
    ) {
        val disposable = PicRepo.collectPic(
            wallType,
            alias,
            storageThumb,
            isAdd
        ).D5({
            // The toast appears only for errorCode 0. Any other code shows nothing, and an error
            // passed to the second lambda is only logged.
            if (it != null && it.errorCode == 0) {
                if (isAdd) {
                    showToast("收藏成功")
                } else {
                    showToast("取消收藏")
                }
            }
        }, {
            Log.d(TAG, "收藏 取消收藏失败: " + it.message)
        })
        addDisposable(disposable)
    }

    private fun loadCategories() {
        // 7 is used only when arguments is null; a bundle without the key yields 0.
        val wallType = arguments?.getInt("wallType") ?: 7
        val disposable = PicRepo.getNewCategories(wallType)
            .D5({
                if (it.errorCode == 0) {
                    it.result?.let {
                        // Only the first category in the list is used, and loading starts only
                        // once it is set.
                        categoryData = it[0]
                        loadData(showLoading = true, refresh = true)
                    }
                }
            }, {
                Log.d(TAG, "error message: ${it.message}")
            })
        addDisposable(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: $requestCode resultCode: $resultCode")
        // Reloads from page 1 with showLoading true, so sortType stays 1 or 2 rather than 3.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            loadData(true, true)
        }
    }

}
