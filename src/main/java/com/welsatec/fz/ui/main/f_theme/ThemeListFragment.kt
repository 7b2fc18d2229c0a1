/*
 * Lists one category's items in a two-column staggered grid with pull-to-refresh and load-more,
 * fetching pages of 10 from PicRepo.getSourceList. refreshList resets to page 1 and replaces the
 * adapter's items, while loadNextPage advances page and appends. listGeneration ties each
 * load-more to the list it was started for, so a refresh in between makes its response ignored.
 * Refreshes run on every onResume, on swipe, and on RefreshCurrent events received while the view
 * exists. A go-top button appears once the list has scrolled farther than its own height.
 */
package com.welsatec.fz.ui.main.f_theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.scwang.smartrefresh.layout.api.RefreshLayout

import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.RefreshCurrent
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.createCollectHandler
import com.welsatec.fz.ui.main.createItemClickHandler

import decoration.SpaceItemDecoration

import ui.binding.FragmentThemeListBinding

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ThemeListFragment: BaseFragment() {

    companion object {
        /**
         * Only "category" is read back, in onViewCreated.
         */
        fun newInstance(category:CategoryData, showBanner:Boolean = false):ThemeListFragment{
            val args = Bundle()
            val frag = ThemeListFragment()
            args.putSerializable("category", category)
            args.putBoolean("showBanner", showBanner)
            frag.arguments = args
            return frag
        }
    }


    private lateinit var binding: FragmentThemeListBinding

    private var category:CategoryData? = null

    private val adapter = SourceItemAdapter()

    /**
     * Number of the last page requested, starting at 1.
     */
    private var page = 1

    /** 请求类型：1 该分类首次加载，2 再次加载或加载更多，3 非恢复页面时的刷新。*/
    private var loadType = 1

    /** Bumped on every refresh so load-more responses for an older list are dropped. */
    private var listGeneration = 0

    /**
     * Switches to loadType 2 and increments page before the request, so page already names the
     * page being fetched.
     */
    private fun loadNextPage() {
        loadType = 2
        val id = category?.id ?: ""
        // Captured at request time; if refreshList runs before the response arrives, the numbers
        // differ and the response only stops the load-more spinner.
        val gen = listGeneration
        addDisposable(
            PicRepo.getSourceList(id,category!!.wallType, ++page, 10, loadType).subscribe({
                if (gen == listGeneration) handleMoreResult(it) else binding.refreshLayout.finishLoadMore()
            }, {
                if (gen == listGeneration) handleMoreError(it) else binding.refreshLayout.finishLoadMore()
            })
        )
    }

    /**
     * Ends the spinner first, so it stops even when the bean or its result is null. A page with
     * fewer than 10 entries is treated as the last one; for example, 7 entries turns off further
     * load-more.
     */
    private fun handleMoreResult(bean: SourceListBean?) {
        binding.refreshLayout.finishLoadMore()

        bean ?: return
        val files = bean.result ?: return
        adapter.items.addAll(files)
        adapter.notifyDataSetChanged()

        if (files.size < 10) {
            binding.refreshLayout.setNoMoreData(true)
        }
    }

    private fun handleMoreError(e: Throwable) {
        // Undoes the increment from loadNextPage; a failed page 3 sets page back to 2, so the next
        // load-more asks for 3 again.
        page--
        binding.refreshLayout.finishLoadMore()
    }

    private fun onRefreshSwipe(it: RefreshLayout) {
        refreshList(false)
    }

    private fun onLoadMoreSwipe(it: RefreshLayout) {
        loadNextPage()
    }

    /**
     * Chooses loadType 1 the first time this category id is refreshed, since the
     * "charge_<id>_first" preference is still 0, and stores 1 there; later refreshes get 2. When
     * toTop is false, 3 overrides either value, though the preference is still written.
     */
    private fun refreshList(toTop: Boolean) {
        // Runs before the category check, so the footer is re-enabled even when no request is
        // made.
        binding.refreshLayout.setNoMoreData(false)//没有完全加载完

        val id = category?.id ?: return
        val pref = FzPref
        val key = "charge_${id}_first"
        if (pref.getIntPref(key, 0) == 0) {
            loadType = 1
            pref.putIntPref(key, 1)
        } else {
            loadType = 2
        }
        page = 1
        // Invalidates any load-more still in flight.
        listGeneration++

        if(!toTop) {
            loadType = 3
        }
        addDisposable(
            PicRepo.getSourceList(id,category!!.wallType,page, 10, loadType).subscribe(::handleRefreshResult, ::handleRefreshError)
        )
    }

    /**
     * Replaces the whole list with page 1, applying the same fewer-than-10 end rule as load-more.
     */
    private fun handleRefreshResult(bean: SourceListBean?) {
        binding.refreshLayout.finishRefresh()

        bean ?: return
        val files = bean.result ?: return

        adapter.items.clear()
        adapter.items.addAll(files)
        adapter.notifyDataSetChanged()

        if (files.size < 10) {
            binding.refreshLayout.setNoMoreData(true)
        }
    }

    private fun handleRefreshError(e: Throwable) {
        binding.refreshLayout.finishRefresh()
    }

    private fun setupGoTop() {
        binding.btnGoTop.setOnClickListener(::onGoTopClick)

        binding.rvList.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            // Sum of all vertical deltas, approximating the offset from the top.
            var scrolledDistance = 0
            // Read once, on the first scroll event, so later size changes are not seen.
            val rvHeight: Int by lazy {
                binding.rvList.height
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrolledDistance += dy

                // For example, with a 1200 px list the button shows after 1300 px of downward
                // scroll and hides again below 1200.
                binding.btnGoTop.visibility = if (scrolledDistance > rvHeight) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }


        })
    }

    private fun onGoTopClick(v: View) {
        // Scroll events fire during the animation, so scrolledDistance falls and the button hides
        // on its own.
        binding.rvList.smoothScrollToPosition(0)
    }

    @Subscribe
    fun onRefreshEvent(e: RefreshCurrent) {
        //只在页面已恢复且可见时刷新
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && isVisible) {
            // Uses toTop false, so the request goes out with loadType 3.
            refreshList(false)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentThemeListBinding.inflate(inflater, container, false)
        // Paired with the unregister in onDestroyView, so events are received only while the view
        // and binding exist.
        EventBus.getDefault().register(this)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

    }
    override fun onResume() {
        super.onResume()
        // toTop true lets loadType follow the first-time or repeat rule in refreshList.
        refreshList(true)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.rvList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.rvList.addItemDecoration(SpaceItemDecoration(8f))
        binding.rvList.adapter = adapter

        binding.refreshLayout.setOnRefreshListener(::onRefreshSwipe)
        binding.refreshLayout.setOnLoadMoreListener(::onLoadMoreSwipe)

        adapter.expressListener = createCollectHandler(this, adapter)
        adapter.itemClickListener = createItemClickHandler(hostContext)

        // Set here, before onResume, so the first refreshList already has the category id.
        category = arguments?.getSerializable("category") as CategoryData?

        setupGoTop()
    }
}
