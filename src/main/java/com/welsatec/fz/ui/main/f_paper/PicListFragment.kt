/*
 * Shows one category's wallpaper sources in a two-column staggered grid, fetched from the server
 * in pages of 16 through pull-up loading. onViewCreated reads the category from the arguments,
 * wires the adapter's listeners and calls ensureLoginAndLoad. That method gets a guest token when
 * none is stored, then requestSourceList fetches a page and onSourceListLoaded fills the adapter,
 * advances page and, on refresh, may pin a pop entry and a banner item at the top. Native ads are
 * cached in cachedAds, with adIndex as a read cursor, and updateList can interleave them after
 * every four items. A RefreshCurrent event or an OK result from the detail screen reloads the list
 * as a refresh.
 */
package com.welsatec.fz.ui.main.f_paper

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.LoginBean
import com.welsatec.fz.http.bean.RefreshCurrent
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.SourceListViewModel
import com.welsatec.fz.ui.main.createCollectHandler
import com.welsatec.fz.ui.main.createItemClickHandler
import com.welsatec.fz.ui.web.ExternalWebActivity
import com.welsatec.fz.utils.MiniProgramLauncher
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.widget.view.EmptyView
import com.welsatec.fz.widget.view.LoadingView
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import ui.binding.PicListBinding
import decoration.SpaceItemDecoration
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PicListFragment : BaseFragment() {

    /**
     * Holds the coroutine that collects topResult, so insertBanner can cancel the previous
     * collector before starting a new one instead of stacking collectors across refreshes.
     */
    private var bannerJob: Job? = null

    private lateinit var binding: PicListBinding
    private var category: CategoryData? = null
    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null
    /**
     * Activity-scoped, so it is shared with other fragments of the same activity; its pageFlow
     * emissions scroll this list back to the top.
     */
    private val paperViewModel: TabStateViewModel by activityViewModels()

    /**
     * One-based number of the next page to request: reset to 1 on refresh and incremented after
     * each successful load, so after page 1 arrives it holds 2.
     */
    private var page = 1
    /**
     * A page shorter than this is taken as the last one.
     */
    private val pageSize = 16

    /**
     * Created with the fragment rather than the view, so it outlives view recreation; its items
     * list is changed directly and then redrawn with notifyDataSetChanged.
     */
    private val adapter = SourceItemAdapter()

    /**
     * 1: first load of this category
     * 2: later loads of this category
     * 3: reload requested by a RefreshCurrent event
     */
    private var sortType = 1

    /**
     * Activity-scoped source of the category list and of the pinned topResult item.
     */
    val sourceViewModel: SourceListViewModel by activityViewModels()

    /**
     * Turns a batch of results into list rows with an ad slot after every four. For example, 10
     * results become chunks of 4, 4 and 2, giving 13 rows with placeholders at indexes 4, 9 and
     * 12. With two unused cached ads, the first two placeholders get them and the third is
     * dropped.
     */
    private fun updateList(isRefresh: Boolean, arrayList: ArrayList<SourceListResult>) {
        // Split into groups of four, each followed by an ad placeholder
        val newItems = arrayList.chunked(4).map { chunk ->
            chunk.toMutableList().apply {
                // The placeholder only sets isAd; its ad field stays null until filled from the
                // cache below.
                add(SourceListResult().apply { isAd = true })
            }
        }.flatten().toMutableList()

        // Fill the placeholders from the cached ads
        if (cachedAds.isNotEmpty() && adIndex < cachedAds.size) {
            val needToRemoveAdd = mutableListOf<SourceListResult>()

            newItems.forEach { item ->
                if (item.isAd && adIndex < cachedAds.size && item.ad == null) {
                    item.ad = cachedAds[adIndex]
                    adIndex++
                } else if (item.isAd && adIndex >= cachedAds.size && item.ad == null) {
                    needToRemoveAdd.add(item)
                    loadNativeAd()
                }
            }

            // Removal is done after the loop because removing from newItems inside forEach would
            // throw a ConcurrentModificationException.
            if (needToRemoveAdd.isNotEmpty()) {
                newItems.removeAll(needToRemoveAdd)
            }

        } else {
            val needToRemoveAdd = arrayListOf<SourceListResult>()
            if (newItems.isNotEmpty()) {
                newItems.forEach { item ->
                    // No cached ads: drop the ad placeholders
                    if (item.isAd) {
                        needToRemoveAdd.add(item)
                    }
                }
            }
            // Placeholders are removed only while at least one real row remains; an empty input
            // yields an empty list and nothing is removed.
            if (needToRemoveAdd.size < newItems.size) {
                newItems.removeAll(needToRemoveAdd)
            }
        }

        // Update the list
        if (isRefresh) {
            adapter.items.clear()
            adapter.items.addAll(newItems)
            adapter.notifyDataSetChanged()
        } else {
            adapter.items.addAll(newItems)
            adapter.notifyDataSetChanged()
        }

        // Preload the next batch of native ads
        loadNativeAd()
    }

    // Loads native ads, then requests the list
    private fun loadAds(isRefresh: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u8bbe\u7f6e\u540e\u91cd\u8bd5")
            return
        }
        "xk_jt_list_xxl_code".toAdConfig {
            val adSlot = it?.toAdInfo() ?: return@toAdConfig
            this.adSlot = adSlot
            NativeUnifiedAD(
                hostContext, adSlot.codeId, object : NativeADUnifiedListener {
                    override fun onADLoaded(data: MutableList<NativeUnifiedADData>?) {
                        if (!data.isNullOrEmpty()) {
                            cachedAds.clear()
                            adIndex = 0
                            cachedAds.addAll(data)
                            Log.d(logTag, "cachedAds size: ${cachedAds.size}")
                            requestSourceList(isRefresh, false)
                        }
                    }

                    override fun onNoAD(p0: AdError?) {
                        Log.d(logTag, "onNoAD errCode: ${p0?.errorCode} errMsg: ${p0?.errorMsg}")
                        requestSourceList(isRefresh, false)
                    }
                }).loadData(adSlot.adCount)
        }

    }


    /**
     * Logs in as a guest first when no token is stored, then loads the list.
     */
    private fun ensureLoginAndLoad(isRefresh: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u8bbe\u7f6e\u540e\u91cd\u8bd5")
            if (!isRefresh) binding.refreshLayout.finishLoadMore()
            return
        }
        val hasToken = FzPref.getToken().isNotEmpty()
        if (hasToken) {
            Log.d(logTag, "token is Not Empty: ")
            requestSourceList(isRefresh, false)
        } else {
            Log.d(logTag, "token is Empty: ")
            // Guest login; success goes to onLoginResult, which stores the token and then loads.
            val disposable = UserRepo.login("", "", "", 0)
                .subscribe(this::onLoginResult, this::onLoginError)
            addDisposable(disposable)
        }
    }

    /**
     * A null bean or a null result loads nothing. On success the list is always loaded as a
     * refresh, whatever isRefresh the original caller passed.
     */
    private fun onLoginResult(bean: LoginBean?) {
        if (bean == null) return
        if (bean.errorCode == 0) {
            bean.result?.let { result ->
                FzPref.setToken(result)
                requestSourceList(true, false)
            }
        } else {
            Log.d(logTag, "\u6e38\u5ba2\u767b\u5f55\u5931\u8d25 code: ${bean.errorCode} message: ${bean.errorMsg}")
        }
    }

    private fun onLoginError(e: Throwable) {
        Log.d(logTag, "\u6e38\u5ba2\u767b\u5f55\u5931\u8d25: ${e.message}")
    }

    /**
     * Requests a page of the category's source list.
     */
    private fun requestSourceList(isRefresh: Boolean, isFreshing: Boolean) {
        // Without a category or a category id, no request is made.
        category?.let { category ->
            category.id?.let { categoryId ->

                sortType =
                    FzPref.getIntPref("static_${categoryId}_first", 0).let { firstType ->
                        Log.d(logTag, "loadData sortType: $sortType")
                        // The stored flag reads 0 only on the first request for this category,
                        // which writes 1 and uses sortType 1; every later request reads 1 and uses
                        // 2. For category 7 the first request flips static_7_first from 0 to 1 and
                        // sends 1, and the next page sends 2.
                        when (firstType) {
                            0 -> {
                                FzPref.putIntPref("static_${categoryId}_first", 1)
                                1
                            }

                            else -> 2
                        }
                    }
                // Page is reset before the request, so a refresh always asks for page 1.
                if (isRefresh) page = 1
                // An event-driven reload overrides the derived value with 3.
                sortType = if (isFreshing) 3 else sortType
                val disposable =
                    PicRepo.getSourceList(
                        categoryId,
                        category.wallType,
                        page,
                        pageSize,
                        sortType
                    )
                        .subscribe(
                            { bean ->
                                onSourceListLoaded(isRefresh, isFreshing, bean)
                            },
                            this::onRequestError
                        )
                addDisposable(disposable)
            }
        }
    }

    /**
     * Fills the adapter from a loaded page: on refresh the rows are replaced and the refresh
     * indicator is closed, otherwise the rows are appended and the load-more footer is closed.
     */
    private fun onSourceListLoaded(isRefresh: Boolean, isFreshRefresh: Boolean, bean: SourceListBean?) {
        bean?.let {
            Log.d(logTag, "totalPages: ${bean.totalPages} totalSize: ${bean.totalSize}")
            bean.result?.let { thumbList ->
                bean.result?.let { result ->
                    val resultSize = result.size
                    if (isRefresh) {
                        adapter.items.clear()
                        adapter.items.addAll(result)
                        // Put the home pop entry at the top on refresh
                        FzApp.instance.getMainPop()?.let { mainPop ->
                            adapter.items.add(0, SourceListResult().also { model ->
                                model.specialContent = mainPop
                                model.isSpecial = true
                            })
                        }
                        binding.refreshLayout.finishRefresh()
                    } else {
                        // A load-more that returns an empty list adds nothing but still closes the
                        // footer below.
                        if (resultSize > 0) {
                            adapter.items.addAll(result)
                        }
                        binding.refreshLayout.finishLoadMore()
                    }
                    adapter.notifyDataSetChanged()

                    if (isFreshRefresh) {
                        val isFavFragment = parentFragment is DynamicMainFragment
                    }


                    // For example, with totalPages 3, loading page 3 moves page to 4, which is
                    // greater than 3, so further loading stops; a page of 10 rows under pageSize
                    // 16 stops it too.
                    page++
                    if (page > bean.totalPages || resultSize < pageSize) {
                        binding.refreshLayout.setNoMoreData(true)
                    }
                    // Insert the pinned top item
                    if (isRefresh) {
                        insertBanner()
                    }
                }
            } ?: run {
                // No data
                if (isRefresh) binding.refreshLayout.finishRefresh() else binding.refreshLayout.finishLoadMore()
                // Page is not advanced in this branch, so page 1 here means the first page came
                // back without a result list; the empty view is shown and loading stops.
                if (page == 1) {
                    binding.emptyView.visibility = View.VISIBLE
                    binding.refreshLayout.setNoMoreData(true)
                }
            }
        }
    }

    /**
     * Both indicators are closed because this handler is shared by refresh and load-more requests.
     * Page is left unchanged, so the next load-more asks for the same page again.
     */
    private fun onRequestError(e: Throwable) {
        Log.d(logTag, "requestSourceList error: ${e.message}")
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }


    /**
     * The ad callbacks replace the contents while updateList iterates over them; a
     * CopyOnWriteArrayList iterates over a snapshot, so a replacement does not disturb a loop in
     * progress.
     */
    private val cachedAds = CopyOnWriteArrayList<NativeUnifiedADData>()
    /**
     * Index of the next cached ad to hand out; it is reset to 0 whenever a new batch replaces the
     * cache.
     */
    private var adIndex = 0
    private var adSlot: AdParam? = null
    /**
     * onViewCreated appends the category name so log lines show which tab they come from.
     */
    private var logTag = "PicListFragment"

    /**
     * Refills the ad cache without requesting the list; on an empty result or onNoAD, the old
     * cache and cursor stay as they were.
     */
    private fun loadNativeAd() {
        "xk_jt_list_xxl_code".toAdConfig { adParam ->
            val adSlot = adParam?.toAdInfo() ?: return@toAdConfig
            this.adSlot = adSlot
            NativeUnifiedAD(
                hostContext, adSlot.codeId, object : NativeADUnifiedListener {
                    override fun onADLoaded(data: MutableList<NativeUnifiedADData>?) {
                        if (!data.isNullOrEmpty()) {
                            cachedAds.clear()
                            adIndex = 0
                            cachedAds.addAll(data)
                            Log.d(logTag, "cachedAds size: ${cachedAds.size}")
                        }
                    }

                    override fun onNoAD(p0: AdError?) {
                        Log.d(logTag, "onNoAD errCode: ${p0?.errorCode} errMsg: ${p0?.errorMsg}")
                    }
                }).loadData(adSlot.adCount)
        }
    }

    fun scrollToTop() {
        // Only a resumed and visible instance scrolls, so hidden instances ignore the call.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && isVisible) {
            binding.recyclerView.scrollToPosition(0)
        }
    }

    companion object {
        /**
         * The category goes in as a Serializable argument, and onViewCreated reads it back;
         * showBanner is read by insertBanner.
         */
        fun newInstance(
            category: CategoryData,
            showBanner: Boolean = false
        ): PicListFragment {
            return PicListFragment().apply {
                val args = Bundle()
                args.putSerializable("category", category)
                args.putBoolean("showBanner", showBanner)
                arguments = args
            }
        }
    }


    fun insertBanner() {
        val showBanner = arguments?.getBoolean("showBanner") ?: false
        // Fragments created without showBanner never collect topResult.
        if (!showBanner) return

        bannerJob?.cancel()
        bannerJob = lifecycleScope.launch {
            sourceViewModel.topResult.collect { topItem ->
                if (topItem != null) {
                    // Each non-null emission is inserted at index 0, above the pop entry added
                    // during refresh.
                    adapter.items.add(0, topItem)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Events arrive only between onCreateView and onDestroyView, and only a resumed and visible
     * instance reloads, as a refresh with sortType 3.
     */
    @Subscribe
    fun onRefreshCurrent(bean: RefreshCurrent) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && isVisible) {
            requestSourceList(true, true)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9002 is the request code used when opening PicDetailActivity2 from itemActionListener;
        // an OK result reloads the list from page 1.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            ensureLoginAndLoad(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PicListBinding.inflate(inflater, container, false)
        // Registration is paired with the unregister in onDestroyView, so events stop once the
        // view is gone.
        EventBus.getDefault().register(this)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingView?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is off; only pull-up loading triggers requests from the user, and
        // refreshes come from code.
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.setOnLoadMoreListener { ensureLoginAndLoad(false) }

        // Without a category argument the view stays empty, with no listeners and no load.
        if (arguments?.getSerializable("category") == null) return
        category = requireArguments().getSerializable("category") as CategoryData
        val categoryName = category?.category ?: return
        logTag = "PicListFragment-$categoryName"
        adapter.expressListener = createCollectHandler(this, adapter)
        adapter.itemClickListener = createItemClickHandler(hostContext)
        // Captured by itemActionListener and passed to the detail screen. It holds the first
        // category from sourceViewModel, not this fragment's category, and stays null until the
        // flow emits a non-empty list.
        var currentDefaultCategory: CategoryData? = null
        lifecycleScope.launch {
            sourceViewModel.categories.collect {
                if (it.isNotEmpty()) {
                    currentDefaultCategory = it[0]
                }
            }
        }
        // Only wallType 1 opens the detail screen; any other type does nothing on tap.
        adapter.itemActionListener = {
            MobTracker.trackIndexClickFunc(hostContext)
            when (it.wallType) {
                1 -> {
                    val intent = Intent(hostContext, PicDetailActivity2::class.java)
                    intent.putExtra("result", it)
                    intent.putExtra("category", currentDefaultCategory)
                    startActivityForResult(intent, 9002)
                }
            }
        }

        // Dispatches on jumpType: 1 goes to MiniProgramLauncher, 3 opens an external VIEW intent,
        // 4 navigates inside the app, and 5 opens ExternalWebActivity. Any other value is ignored.
        adapter.homePopListener = { pop ->
            MobTracker.trackIndexClickFunc(hostContext)
            when (pop.jumpType) {
                1 -> MiniProgramLauncher.launch(pop.miniproId, pop.jumpUrl)
                3 -> {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pop.jumpUrl))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Exception) {
                        // Reached when no app can handle the URI, or when parsing or starting
                        // fails.
                        Toast.makeText(hostContext, "\u6253\u5f00\u5931\u8d25\uff0c\u6ca1\u627e\u5230\u5bf9\u5e94\u7a0b\u5e8f", Toast.LENGTH_SHORT).show()
                    }
                }
                4 -> {
                    try {
                        val jumpUrl = pop.jumpUrl
                        if (jumpUrl.contains(MainActivity::class.java.simpleName)) {
                            // Get the characters after "?=" in the jumpUrl
                            val startIndex = jumpUrl.indexOf("?=") + 2
                            val tab = jumpUrl.substring(startIndex)
                            (activity as MainActivity).openTab(tab)
                        } else {
                            // If it doesn't contain MainActivity, start ComponentName activity
                            val intent = Intent()
                            // Otherwise jumpUrl is used as a class name inside this app's package;
                            // any failure is caught and ignored without feedback.
                            intent.component =
                                ComponentName(hostContext.packageName, pop.jumpUrl)
                            startActivity(intent)
                        }
                    } catch (e: Exception) {

                    }
                }
                5 -> {
                    startActivity(
                        Intent(
                            hostContext,
                            ExternalWebActivity::class.java
                        ).putExtra("url", pop.jumpUrl)
                    )
                }
            }
        }

        loadingView = LoadingView(hostContext)
        emptyView = EmptyView(hostContext)
        binding.recyclerView.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter
        // The first load runs as a refresh, so it logs in as a guest if needed and starts from
        // page 1.
        ensureLoginAndLoad(true)

        // Scroll the list back to the top whenever the page flow emits
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view's lifecycle scope, so collection stops when the view is
            // destroyed, unlike the two collectors in the fragment's own scope.
            paperViewModel.pageFlow.collect {
                binding.recyclerView.smoothScrollToPosition(0)
            }
        }
    }

}
