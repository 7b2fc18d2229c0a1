/*
 * Shows the source items of one category in a two-column staggered grid, fetched from PicRepo ten
 * per page. refreshList and the pull-to-refresh gesture reload page 1 and replace the adapter's
 * items, while load-more requests the next page and appends to them. The page and loadMode fields
 * are shared by both paths, and every request is registered through addDisposable. The category
 * comes only from the arguments written by newInstance; without it refreshing does nothing.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.createCollectHandler
import com.welsatec.fz.ui.main.createItemClickHandler
import databinding.FragmentWidgetListBinding
import decoration.SpaceItemDecoration

class WidgetListFragment : BaseFragment() {

    /**
     * Read from the arguments in onViewCreated; while it is null, refreshList returns before
     * making any request.
     */
    private var category: CategoryData? = null
    private var wallType: Int = 16

    lateinit var binding: FragmentWidgetListBinding

    private val db: WidgetDatabaseHelper by lazy {
        WidgetDatabaseHelper(hostContext)
    }

    private val adapter: SourceItemAdapter = SourceItemAdapter()
    /**
     * Last page requested, counted from 1: refresh resets it, load-more increments it, and a
     * failed load-more decrements it again.
     */
    private var page: Int = 1
    /**
     * Sent to getSourceList: 1 on the first ever load of a category, 2 on later loads and on every
     * load-more, 3 on pull-to-refresh.
     */
    private var loadMode: Int = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentWidgetListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8F))
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setOnRefreshListener(this::onRefreshGesture)
        binding.refreshLayout.setOnLoadMoreListener(this::onLoadMoreGesture)

        adapter.expressListener = createCollectHandler(this, adapter)
        adapter.itemClickListener = createItemClickHandler(hostContext)

        val b = arguments
        // Reads the key that newInstance writes; the initial refreshList(true) below then does the
        // first load.
        category = b?.getSerializable("category") as CategoryData?
        refreshList(true)
    }

    private fun onRefreshGesture(rl: RefreshLayout) {
        // Passing false makes refreshList send loadMode 3.
        refreshList(false)
    }
    /**
     * Page is advanced before the request and put back if it fails. Load-more always sends
     * loadMode 2 and the category's own wallType, not the wallType field.
     */
    private fun onLoadMoreGesture(rl: RefreshLayout) {
        val id = category?.id ?: ""
        loadMode = 2
        addDisposable(
            PicRepo.getSourceList(id, category!!.wallType, ++page, 10, loadMode)
                .subscribe(this::onLoadMoreSuccess, this::onLoadMoreError)
        )
    }

    /**
     * isResume is true only for the load started from onViewCreated. Example for category id 5: if
     * the pref charge_5_first is 0, loadMode is 1 and the pref becomes 1, so the next view
     * creation sends 2; a pull gesture sends 3 either way.
     */
    private fun refreshList(isResume: Boolean) {
        // The no-more-data flag is cleared before the early returns, so the footer is reset even
        // when no request is made.
        binding.refreshLayout.setNoMoreData(false)
        val cat = category ?: return
        val id = cat.id ?: return
        val pref = FzPref
        val alreadyCharged = pref.getIntPref("charge_${id}_first", 0)
        if (alreadyCharged == 0) {
            loadMode = 1
            pref.putIntPref("charge_${id}_first", 1)
        }else {
            loadMode = 2
        }
        // Resetting page here makes the next load-more ask for page 2.
        page = 1
        if (!isResume) {
            loadMode = 3
        }
        addDisposable(
            PicRepo.getSourceList(id, cat.wallType, 1, 10, loadMode)
                .subscribe(this::onRefreshSuccess, this::onRefreshError)
        )
    }

    private fun onRefreshSuccess(d: SourceListBean?) {
        val poems = d?.result ?: run {
            binding.refreshLayout.finishRefresh()
            return
        }
        // Replaces the list. A null body or result leaves the list as is and skips notifyDataSetChanged().
        adapter.items.clear()
        adapter.items.addAll(poems)
        adapter.notifyDataSetChanged()
        binding.refreshLayout.finishRefresh()
        // A short page counts as the last one: 7 results turns load-more off until the next
        // refresh.
        if (poems.size < 10) {
            binding.refreshLayout.setNoMoreData(true)
        }
    }

    private fun onRefreshError(e: Throwable) {
        binding.refreshLayout.finishRefresh()
    }

    private fun onLoadMoreSuccess(d: SourceListBean?) {
        val poems = d?.result ?: run {
            binding.refreshLayout.finishLoadMore()
            return
        }
        // Appends without clearing, so earlier pages stay in the list.
        adapter.items.addAll(poems)
        adapter.notifyDataSetChanged()
        binding.refreshLayout.finishLoadMore()
        if (poems.size < 10) {
            binding.refreshLayout.setNoMoreData(true)
        }
    }

    private fun onLoadMoreError(e: Throwable) {
        // Undoes the ++page from onLoadMoreGesture, so the next attempt asks for the same page
        // again.
        page--
        binding.refreshLayout.finishLoadMore()
    }


    companion object {
        /**
         * Stores the category as a Serializable under the key onViewCreated reads back.
         */
        fun newInstance(category: CategoryData): WidgetListFragment {
            val f = WidgetListFragment()
            val b = Bundle()
            b.putSerializable("category", category)
            f.arguments = b
            return f
        }
    }
}
