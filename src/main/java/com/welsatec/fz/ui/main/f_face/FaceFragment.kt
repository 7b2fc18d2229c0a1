/*
 * Shows one category's pictures in a two-column staggered grid and pages them from PicRepo ten at
 * a time. onViewCreated reads the category that newInstance put in the arguments, wires the
 * refresh, load-more, favourite and click listeners, and then calls refreshList(true). refreshList
 * resets page to 1 and replaces the adapter's items, while loadMore advances page and appends.
 * Every subscription is handed to addDisposable, and a RESULT_OK from the detail screen reloads
 * the list.
 */
package com.welsatec.fz.ui.main.f_face

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import databinding.FragmentFaceBinding
import decoration.SpaceItemDecoration

class FaceFragment : BaseFragment() {

    /**
     * Stays null until onViewCreated; refreshList and loadMore unwrap its wallType with !!, so
     * they must run after the view is created.
     */
    private var category: CategoryData? = null
    /**
     * The last page requested, counted from 1; refreshList resets it, loadMore pre-increments it
     * and rolls it back on error.
     */
    private var page = 1
    private val adapter = SourceItemAdapter()
    /**
     * Sent as the last argument of getSourceList; refreshList and loadMore reassign it before
     * every request.
     */
    private var loadType = 1
    private lateinit var binding: FragmentFaceBinding

    companion object {
        /**
         * Stores the category under "category", the key onViewCreated reads back.
         */
        fun newInstance(category: CategoryData) = FaceFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("category", category)
            arguments = bundle
        }
    }

    /**
     * The express flag chooses the toast in onCollectResult; the empty error handler means
     * failures show nothing.
     */
    private fun collect(itemId: Int, source: String, type: String, express: Boolean) {
        val d = PicRepo.collectPic(itemId, source, type, express).subscribe({
            onCollectResult(express, it)
        }, {
        })
        addDisposable(d)
    }

    private fun onCollectResult(express: Boolean, bean: BaseBean?) {
        // A toast appears only for a non-null response with errorCode 0.
        if (bean != null && bean.errorCode == 0) {
            if (express) {
                showToast("收藏成功")
            } else {
                showToast("取消收藏")
            }
        }
    }

    private fun loadMore(){
        loadType = 2
        // ++page increments before the call, so after a refresh at page 1 this asks for page 2.
        val d =
            PicRepo.getSourceList(category?.id ?: "", category!!.wallType, ++page, 10, loadType)
                .subscribe({
                    it?.result?.let { result ->
                        adapter.items.addAll(result)
                        adapter.notifyDataSetChanged()
                        binding.refreshLayout.finishLoadMore()
                        // Fewer items than the page size of 10 means the last page, so further
                        // load-more is disabled until the next refresh clears the flag.
                        if (result.size < 10) {
                            binding.refreshLayout.setNoMoreData(true)
                        }
                    }
                }, {
                    // Undo the pre-increment so the next load-more asks for the same page again.
                    page--
                    binding.refreshLayout.finishLoadMore()
                })
        addDisposable(d)
    }

    private fun refreshList(isFirst: Boolean) {
        binding.refreshLayout.setNoMoreData(false)
        // When the category or its id is null, no request is made.
        category?.id?.let { cid ->
            if (FzPref.getIntPref("charge_${cid}_first", 0) == 0) {
                loadType = 1
                FzPref.putIntPref("charge_${cid}_first", 1)
            } else {
                loadType = 2
            }
            page = 1
            if (!isFirst) {
                loadType = 3
            }
            val d =
                PicRepo.getSourceList(cid, category!!.wallType, page, 10, loadType).subscribe({
                    it?.result?.let { result ->
                        adapter.items.clear()
                        adapter.items.addAll(result)
                        adapter.notifyDataSetChanged()
                        binding.refreshLayout.finishRefresh()
                        if (result.size < 10) {
                            binding.refreshLayout.setNoMoreData(true)
                        }
                    }
                }, {
                    binding.refreshLayout.finishRefresh()
                })
            addDisposable(d)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9002 is the request code used by the item click listener to open PicDetailActivity2.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            refreshList(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentFaceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is to non-null CategoryData, so missing arguments throw here.
        category = arguments?.getSerializable("category") as CategoryData
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8F))
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setOnRefreshListener {
            refreshList(false)
        }
        binding.refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
        // The adapter's four callback values are forwarded unchanged as itemId, source, type and
        // express.
        adapter.expressListener = { id, url, i, isExpress ->
            collect(id, url, i, isExpress)
        }
        // Passes the category and the clicked item to the detail screen.
        adapter.itemClickListener = {
            val intent = Intent(
                hostContext, PicDetailActivity2::class.java)
            intent.putExtra("category", category)
            intent.putExtra("result", it)
            startActivityForResult(intent, 9002)
        }
        // The initial load passes isFirst true, so the first-load preference logic decides
        // loadType.
        refreshList(true)
    }
}
