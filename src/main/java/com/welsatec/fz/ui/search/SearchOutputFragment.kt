/*
 * Runs keyword searches for the hosting search screen and shows the results through
 * SourceItemAdapter. search(true, keyword) starts a new keyword at page 1 and replaces the list.
 * The scroll listener calls search(false, keyword) to append the next page. Both paths share the
 * state loading, hasMore, page and keyword. preloadNativeAd loads one ad into preloadedAds, and
 * takeAdRow moves it into the list as the first row of a refreshed, non-empty result. Taps open
 * the detail screen chosen by wallType, and collect toggles a favourite through PicRepo.
 */
package com.welsatec.fz.ui.search

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.config.AppConstants
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargePicDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargeVideoDetailActivity
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_template.PuzzleDetailActivity
import com.welsatec.fz.ui.main.f_template.TemplateDetailActivity
import decoration.SpaceItemDecoration
import java.util.concurrent.CopyOnWriteArrayList
import ui.binding.SearchOutputBinding

/**
 * Search results of SearchActivity2: pages of PicRepo.searchPic in a two-column staggered grid,
 * the next page loading when the list is scrolled to its end. A preloaded search ad (GDT native
 * express, position AppConstants.SEARCH_SHOW_XXL_CODE) heads the first page of a search.
 */
class SearchOutputFragment : BaseFragment() {

    private val TAG = "SearchOutputFragment"

    private lateinit var binding: SearchOutputBinding

    private val adapter = SourceItemAdapter()

    /**
     * Set only by a refresh; the scroll listener pages with it, and responses for any other
     * keyword are dropped.
     */
    private var keyword = ""
    /**
     * The next page to request, starting at 1.
     */
    private var page = 1
    private val pageSize = 20
    /**
     * loading blocks a second page request while one is in flight; hasMore stops paging once a
     * short page has come back.
     */
    private var loading = false
    private var hasMore = true

    /**
     * Loaded ads not yet shown; takeAdRow removes the one it places in the list.
     */
    private val preloadedAds = CopyOnWriteArrayList<NativeExpressADView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SearchOutputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.resultList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.resultList.addItemDecoration(SpaceItemDecoration(8f))
        binding.resultList.adapter = adapter
        adapter.itemClickListener = ::openDetail
        adapter.expressListener = ::collect
        binding.resultList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) returning
                // false means the end of the list is reached.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    search(false, keyword)
                }
            }
        })
        preloadNativeAd()
    }

    override fun onDestroy() {
        // Ads still waiting and ads already placed in rows are both destroyed.
        preloadedAds.forEach { it.destroy() }
        preloadedAds.clear()
        adapter.items.forEach { item -> item.gdtAdList?.forEach { it.destroy() } }
        super.onDestroy()
    }

    /**
     * refresh starts the keyword over at page 1; otherwise the next page is appended while there
     * are more results.
     */
    fun search(refresh: Boolean, keyword: String) {
        // Calls made before the view exists, or with an empty keyword, do nothing.
        if (!this::binding.isInitialized || keyword.isEmpty()) return
        if (refresh) {
            this.keyword = keyword
            page = 1
            hasMore = true
        } else if (loading || !hasMore) {
            return
        }
        loading = true
        // The requested page is captured so the page counter advances from it: a response for page
        // 3 sets page to 4.
        val requestPage = page
        addDisposable(PicRepo.searchPic(keyword, requestPage, pageSize).subscribe({ bean ->
            loading = false
            // A response for an older keyword is dropped.
            if (keyword != this.keyword) return@subscribe
            // A null bean, a nonzero errorCode or a null result all count as an empty page.
            val result = if (bean?.errorCode == 0) bean.result ?: ArrayList() else ArrayList()
            // With pageSize 20, a page of 20 leaves hasMore true and a page of 13 ends paging; an
            // exact final page of 20 costs one more request that comes back empty.
            hasMore = result.size >= pageSize
            page = requestPage + 1
            if (refresh) {
                adapter.items.clear()
                // The ad row goes at index 0, before the results, and only when there are results
                // to show.
                if (result.isNotEmpty()) takeAdRow()?.let { adapter.items.add(it) }
                adapter.items.addAll(result)
                adapter.notifyDataSetChanged()
                binding.resultList.scrollToPosition(0)
                binding.emptyView.text = "没有找到相关内容"
                binding.emptyView.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
            } else if (result.isNotEmpty()) {
                // start is the old size, where the appended page begins, so the adapter is told
                // only of the new rows.
                val start = adapter.items.size
                adapter.items.addAll(result)
                adapter.notifyItemRangeInserted(start, result.size)
            }
        }) {
            // On failure, page and hasMore stay as they were, so the next scroll to the end
            // retries the same page.
            loading = false
            Log.d(TAG, "搜索失败: ${it.message}")
        })
    }

    /**
     * Loads one search ad ahead of the next search, only while ads are on and the user has no
     * privilege; a loaded ad waits in preloadedAds until a search shows it.
     */
    fun preloadNativeAd() {
        if (!isGeneralSwitchOn || !isAdVersionSwitchOn || UserHolder.hasEffectivePrivilege()) return
        // Only one ad is loaded at a time, and only while the fragment is attached.
        if (preloadedAds.isNotEmpty() || !isAdded) return
        AppConstants.SEARCH_SHOW_XXL_CODE.toAdConfig { config ->
            if (config == null || !isAdded) return@toAdConfig
            val adParam = config.toAdInfo()
            // Width in dp: 1080 pixels at density 3 give 360.
            val width = (resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
            NativeExpressAD(hostContext, ADSize(width, ViewGroup.LayoutParams.WRAP_CONTENT), adParam.codeId,
                object : NativeExpressAD.NativeExpressADListener {
                    override fun onADLoaded(views: MutableList<NativeExpressADView>?) {
                        // loadAD(1) asks for one ad, and only the first view returned is kept.
                        if (!views.isNullOrEmpty()) preloadedAds.add(views[0])
                    }
                    override fun onNoAD(error: AdError?) {
                        Log.d(TAG, "搜索广告加载失败: ${error?.errorMsg}")
                    }
                    override fun onRenderSuccess(view: NativeExpressADView?) {}
                    override fun onRenderFail(view: NativeExpressADView?) {}
                    override fun onADExposure(view: NativeExpressADView?) {
                        adParam.reportAdExposure(view?.boundData?.title, view?.boundData?.desc)
                    }
                    override fun onADClicked(view: NativeExpressADView?) {
                        adParam.reportAdClick(view?.boundData?.title, view?.boundData?.desc)
                    }
                    override fun onADClosed(view: NativeExpressADView?) {
                        // The closed ad's row is the one whose gdtAdList holds that view; that row
                        // is removed from the list.
                        val index = adapter.items.indexOfFirst { it.gdtAdList?.contains(view) == true }
                        if (index >= 0) {
                            adapter.items.removeAt(index)
                            adapter.notifyItemRemoved(index)
                        }
                    }
                    override fun onADLeftApplication(view: NativeExpressADView?) {}
                }).loadAD(1)
        }
    }

    private fun takeAdRow(): SourceListResult? {
        val ad = preloadedAds.firstOrNull() ?: return null
        preloadedAds.remove(ad)
        return SourceListResult().apply {
            isAdInSearch = true
            gdtAdList = CopyOnWriteArrayList(listOf(ad))
        }
    }

    private fun openDetail(data: SourceListResult) {
        val categoryData = CategoryData(data.cateId, data.wallType, data.category)
        val target = when (data.wallType) {
            // wallType picks the detail screen; types not listed here open nothing.
            1, 4, 5, 6, 7, 10, 13 -> PicDetailActivity2::class.java
            2 -> DynamicDetailActivity::class.java
            // Type 3 opens the video screen when videoUrl is set, otherwise the picture screen.
            3 -> if (!data.videoUrl.isNullOrEmpty()) ChargeVideoDetailActivity::class.java else ChargePicDetailActivity::class.java
            9 -> TemplateDetailActivity::class.java
            11 -> PuzzleDetailActivity::class.java
            12 -> AvatarDIYDetailActivity::class.java
            else -> return
        }
        startActivity(Intent(hostContext, target).putExtra("category", categoryData).putExtra("result", data))
    }

    private fun collect(wallType: Int, expressFlag: String, title: String, collect: Boolean) {
        addDisposable(PicRepo.collectPic(wallType, expressFlag, title, collect)
            .subscribe({ baseBean ->
                if (baseBean != null && baseBean.errorCode == 0) {
                    // A toast shows only for errorCode 0; other answers show nothing, and errors
                    // are logged.
                    showToast(if (collect) "收藏成功" else "取消收藏")
                }
            }) { throwable ->
                Log.d(TAG, "收藏 取消收藏失败: ${throwable.message}")
            })
    }
}
