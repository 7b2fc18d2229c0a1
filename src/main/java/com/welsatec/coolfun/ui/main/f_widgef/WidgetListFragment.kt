/*
 * Shows one category's items in a two-column staggered grid, fetched page by page from PicRepo.
 * newInstance packs the category into the arguments Bundle, and onViewCreated reads it back before
 * the first refresh. refresh resets to page 1 and replaces the adapter's list, while loadNextPage
 * bumps the page and appends. Both paths request 10 items and share the page and sortMode fields.
 * A response with fewer than 10 items calls refreshLayout.a(true).
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.SourceListBean
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.main.SourceItemAdapter
import com.welsatec.coolfun.ui.main.createActionListener
import com.welsatec.coolfun.ui.main.createItemClickListener
import databinding.FragmentWidgetListBinding
import decoration.SpaceItemDecoration
import k9.j_2

class WidgetListFragment :BaseFragment(){

    companion object Factory {
        fun newInstance(category: CategoryData): WidgetListFragment {
            val args = Bundle()
            args.putSerializable("category", category)
            val fragment = WidgetListFragment()
            fragment.arguments = args
            return fragment
        }
    }
    private var category: CategoryData? = null
    private var pageSize = 16


    private val db: MetaHelper by lazy {
        MetaHelper(getSourceType())
    }

    lateinit var binding: FragmentWidgetListBinding


    private val adapter = SourceItemAdapter()
    private var page = 1
    private var sortMode = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWidgetListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.d0(::onLoadMoreListener)
        binding.refreshLayout.b0(::onRefreshListener)

        adapter.setOnActionListener(this.createActionListener())
        adapter.setOnItemClickListener(createItemClickListener(getSourceType()))

        // Must run before refresh(true), because refresh returns early when category or its id is
        // null.
        category = arguments?.getSerializable("category") as CategoryData?

        refresh(true)

    }

    /**
     * Always uses sort mode 2. ++page increments before the call, so right after a refresh (page
     * 1) this requests page 2. category must be non-null here, or the !! throws.
     */
    private fun loadNextPage() {
        sortMode = 2
        val categoryId = this.category?.id ?: ""
        val wallType = this.category!!.wallType
        addDisposable(PicRepo.getSourceList(categoryId, wallType, ++page, 10, sortMode)
            .subscribe(::appendNextPage, ::onLoadMoreFailed))
    }

    private fun appendNextPage(it: SourceListBean?) {
        // A null bean or null result returns before refreshLayout.O() is reached.
        val result = it?.result ?: return
        adapter.items.addAll(result)
        adapter.notifyDataSetChanged()
        this.binding.refreshLayout.O()
        // For example, 7 items calls a(true); exactly 10 does not.
        result.size.takeIf { it < 10 }?.let { this.binding.refreshLayout.a(true) }
    }

    private fun onLoadMoreFailed(throwable: Throwable?) = this.binding.refreshLayout.O()

    private fun onLoadMoreListener(refreshLayout: j_2) {
        // Calls refresh with fromUser false, so the request goes out with sort mode 3.
        refresh(false)
    }

    private fun onRefreshListener(refreshLayout: j_2) {
        loadNextPage()
    }

    private fun refresh(fromUser: Boolean) {
        // Runs before the null check, so a(false) happens even when no category is set.
        binding.refreshLayout.a(false)
        val cid = this.category?.id ?: return
        // Key is per category, e.g. id "42" gives "charge_42_first". Once set to 1 it stays set
        // across later refreshes.
        val prefKey = "charge_${cid}_first"
        val c = FzPref.getInt(prefKey, 0)
        // first load of a category uses sort mode 1, later loads 2, a repeated refresh 3
        if (c == 0) {
            sortMode = 1
            FzPref.putInt(prefKey, 1)
        } else {
            sortMode = 2
        }
        // Reset so the next loadNextPage asks for page 2.
        page = 1
        if (!fromUser) {
            sortMode = 3
        }
        addDisposable(PicRepo.getSourceList(cid, this.category!!.wallType, 1, 10, sortMode)
            .subscribe(::applyRefreshResult, ::onRefreshFailed))
    }

    private fun applyRefreshResult(it: SourceListBean?) {
        val result = it?.result ?: return
        // Clearing first makes a refresh replace the list instead of appending to it.
        adapter.items.clear()
        adapter.items.addAll(result)
        adapter.notifyDataSetChanged()
        this.binding.refreshLayout.q()
        result.size?.takeIf { it < 10 }?.let { this.binding.refreshLayout.a(true) }
    }

    private fun onRefreshFailed(throwable: Throwable?) = this.binding.refreshLayout.q()


}
