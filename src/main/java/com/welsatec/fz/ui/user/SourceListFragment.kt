/*
 * Shows a paged two-column grid of pictures from one of three user lists, chosen by the pageType
 * argument, with pull-to-refresh and load-more. onViewCreated reads the arguments and builds two
 * loader lambdas that share the page counter. refresh resets the counter to 1 and replaces the
 * items, while loadMore advances it and appends. Any response shorter than pageSize marks the end
 * of data, and refresh runs on every onResume.
 */
package com.welsatec.fz.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.TabNavigatorHelper
import com.welsatec.fz.ui.main.createCollectHandler
import com.welsatec.fz.ui.main.createItemClickHandler
import decoration.SpaceItemDecoration
import io.reactivex.Observable
import ui.binding.FragmentSourceListBinding

class SourceListFragment : BaseFragment() {

    companion object{
        /**
         * The argument keys must match those read in onViewCreated. pageType selects the
         * repository call, and wallType is passed through to it for every list except the bought
         * one.
         */
        fun newInstance(pageType:String, wallType: Int): SourceListFragment {
            val args = Bundle()
            val fragment = SourceListFragment()
            args.putString("pageType",pageType)
            args.putInt("wallType",wallType)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: FragmentSourceListBinding

    /**
     * These are lambdas rather than results so each call reads page when invoked. They are
     * assigned in onViewCreated, which runs before onResume calls refresh, so the lateinit fields
     * are set by then.
     */
    private lateinit var refreshLoader:()-> Observable<SourceListBean>
    private lateinit var loadMoreLoader:()-> Observable<SourceListBean>
    private var page = 1
    private val pageSize = 10

    private var pageType: String = ""
    private var wallType = 0

    /**
     * Created with the fragment rather than the view, so its items outlive view re-creation until
     * the next refresh replaces them.
     */
    private val adapter = SourceItemAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSourceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageType = arguments?.getString("pageType") ?: ""
        wallType = arguments?.getInt("wallType")?:0

        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(space = 8f))
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setOnRefreshListener {
            refresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
        adapter.itemClickListener = createItemClickHandler(hostContext)
        adapter.expressListener = createCollectHandler(this, adapter)

        // Each branch yields a lambda, not a request. An unknown pageType falls back to the
        // collection list.
        refreshLoader = when(pageType){
            "collectList"->{
                { PicRepo.getCollectionPic(wallType,currentPage = page, pageSize = pageSize) }
            }
            "boughtList"->{
                { PicRepo.getBoughtPic( currentPage = page, pageSize = pageSize) }
            }
            "usedList"->{
                { PicRepo.getUsedPic(wallType,currentPage = page, pageSize = pageSize) }
            }
            else->{
                { PicRepo.getCollectionPic(wallType,currentPage = page, pageSize = pageSize) }
            }
        }

        // ++page advances the counter before the request, so starting from page 1 the first
        // load-more asks for page 2.
        loadMoreLoader = when(pageType){
            "collectList"->{
                { PicRepo.getCollectionPic(wallType,currentPage = ++page, pageSize = pageSize) }
            }
            "boughtList"->{
                { PicRepo.getBoughtPic( currentPage = ++page, pageSize = pageSize) }
            }
            "usedList"->{
                { PicRepo.getUsedPic(wallType,currentPage = ++page, pageSize = pageSize) }
            }
            else->{
                { PicRepo.getCollectionPic(wallType,currentPage = ++page, pageSize = pageSize) }
            }
        }

    }

    private fun loadMore() {
        val collectionPic = loadMoreLoader.invoke()
            .subscribe({
                val result = it.result
                if (result != null) {
                    adapter.items.addAll(result)
                    adapter.notifyDataSetChanged()
                    // Fewer than pageSize items means the last page. For example, 7 of 10 stops
                    // further loading, and an empty list does the same.
                    if (result.size < pageSize) {
                        binding.refreshLayout.setNoMoreData(true)
                    }
                }else{
                    binding.refreshLayout.setNoMoreData(true)
                }
                binding.refreshLayout.finishLoadMore()
            },{
                // Undoes the increment made in loadMoreLoader, so after a failure on page 2 the
                // counter is back at 1 and the next attempt asks for page 2 again.
                page--
                binding.refreshLayout.finishLoadMore()
            })
        addDisposable(collectionPic)
    }


    private fun refresh() {
        // Must come before the loader call, because refreshLoader reads page at invocation.
        page = 1
        val collectionPic = refreshLoader.invoke()
            .subscribe({
                val result = it.result
                if (result != null) {
                    // Clears only when a result arrived, so a failed request or a null result
                    // keeps the old items.
                    adapter.items.clear()
                    adapter.items.addAll(result)
                    adapter.notifyDataSetChanged()
                    if (result.size < pageSize) {
                        binding.refreshLayout.setNoMoreData(true)
                    }
                }else{
                    binding.refreshLayout.setNoMoreData(true)
                }
                binding.refreshLayout.finishRefresh()
                // Placeholder visibility follows the item count after the refresh, so it also
                // shows when the result was null and the list was already empty.
                TabNavigatorHelper.showEmptyPlaceholder(binding.fEmpty, "还没有使用过的数据", adapter.items.isEmpty())
            },{
                binding.refreshLayout.finishRefresh()
            })
        addDisposable(collectionPic)
    }

}
