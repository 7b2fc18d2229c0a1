/*
 * Shows one category's items in a two-column staggered feed and pages through
 * PicRepo.getSourceList, adding each page to a SourceItemAdapter. Loading starts in
 * checkLoginAndLoad, which first gets a guest token from UserRepo.login when FzPref holds none,
 * then calls loadData. Its callback fills the adapter, moves page forward and turns off load-more
 * after the last page. Native ads are fetched into cachedAds, with adIndex marking the next unused
 * one, and populateList places them in ad slots between items. EventBus registration runs from
 * onCreateView to onDestroyView, and item callbacks route by wallType or jumpType to detail
 * screens, mini programs, deep links, in-app activities or web pages.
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

import com.google.gson.Gson
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.config.FzPref
import com.welsatec.storage.db.VideoCacheDb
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

import decoration.SpaceItemDecoration

import databinding.FragmentDynamicListBinding

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.concurrent.CopyOnWriteArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Needs a "category" argument; without it, onViewCreated sets no listeners and no adapter, and no
 * data is loaded.
 */
class DynamicListFragment : BaseFragment() {
    companion object {
        /**
         * The category is stored as a Serializable; showBanner is read later by insertBanner to
         * decide whether a top item is added after each refresh.
         */
        fun newInstance(category: CategoryData, showBanner: Boolean = false): DynamicListFragment {
            val args = Bundle()
            val fragment = DynamicListFragment()
            args.putSerializable("category", category)
            args.putBoolean("showBanner", showBanner)
            fragment.arguments = args
            return fragment
        }
    }

    private var isPaging = false
    /**
     * Makes sure the video cache is written at most once per fragment instance, from the first
     * non-empty load-more page.
     */
    private var firstPageCached = false
    /**
     * Position in cachedAds of the next ad to hand out; it goes back to 0 whenever a new ad batch
     * replaces the cache.
     */
    private var adIndex: Int = 0
    private var adParam: AdParam? = null
    private var category: CategoryData? = null
    private lateinit var binding: FragmentDynamicListBinding
    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null
    private var nativeAd: NativeUnifiedADData? = null
    private var bannerJob: Job? = null
    /**
     * Gets the category name added as a suffix in onViewCreated, so log lines from different tabs
     * can be told apart.
     */
    private var tag: String = "DynamicListFragment"
    /**
     * One-based page number sent to getSourceList; loadData sets it back to 1 on refresh, and each
     * successful result moves it forward by one.
     */
    private var page = 1
    /**
     * A page that returns fewer than 16 items is treated as the last one.
     */
    private val pageSize = 16
    private val videoCacheDb by lazy { VideoCacheDb(hostContext) }
    /**
     * Scoped to the activity, so it is shared with other fragments; each pageFlow emission scrolls
     * this list back to the top.
     */
    private val viewModel: TabStateViewModel by activityViewModels()
    private val adapter = SourceItemAdapter()
    private var sortType = 1
    /**
     * Copy-on-write, so the loops in populateList walk a fixed snapshot even when an ad callback
     * clears and refills the batch.
     */
    private val cachedAds = CopyOnWriteArrayList<NativeUnifiedADData>()
    val bannerViewModel: SourceListViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentDynamicListBinding.inflate(inflater, container, false)
        // Paired with the unregister in onDestroyView; registering the same subscriber twice
        // without unregistering makes EventBus throw.
        EventBus.getDefault().register(this)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // nativeAd is the last ad the adapter reported through nativeAdListener; it is destroyed
        // here and resumed in onResume.
        nativeAd?.destroy()
        loadingView?.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        nativeAd?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is off, so only load-more starts a request from the user; it passes
        // false, so the current page keeps counting up.
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.setOnLoadMoreListener {
            checkLoginAndLoad(false)
        }
        if (arguments?.getSerializable("category") != null) {
            category =
                arguments?.getSerializable("category") as CategoryData
            category?.category?.let {
                tag = "DynamicListFragment-$it"
                adapter.nativeAdListener = { ad ->
                    nativeAd = ad
                }
                adapter.expressListener = createCollectHandler(this, adapter)
                adapter.itemClickListener = createItemClickHandler(hostContext)
                // Captured by itemActionListener below; it stays null until videoCategories sends
                // a non-empty list, and a null value is passed on to the detail screen unchanged.
                var firstCategory: CategoryData? = null
                viewLifecycleOwner.lifecycleScope.launch {
                    bannerViewModel.videoCategories.collect { categories ->
                        if (categories.isNotEmpty()) {
                            firstCategory = categories[0]
                        }
                    }
                }
                // Only wallType 2 items open the detail screen, with request code 9001;
                // onActivityResult reloads from page 1 when that screen returns RESULT_OK.
                adapter.itemActionListener = {
                    MobTracker.trackIndexClickFunc(hostContext)
                    if (it.wallType == 2) {
                        val intent = Intent(hostContext, DynamicDetailActivity::class.java)
                        intent.putExtra("result", it)
                        intent.putExtra("category", firstCategory)
                        startActivityForResult(intent, 9001)
                    }
                }
                // Picks the action by jumpType: 1 opens a mini program, 3 opens a deep link, 4
                // opens an in-app screen and 5 opens a web page; any other value does nothing.
                adapter.homePopListener = {
                    MobTracker.trackIndexClickFunc(hostContext)
                    if (it.jumpType == 1) {
                        MiniProgramLauncher.launch(it.miniproId, it.jumpUrl)
                    } else if (it.jumpType == 3) {
                        try {
                            // FLAG_ACTIVITY_NEW_TASK is set on the link intent; if no app can
                            // handle the URI, startActivity throws and a toast is shown.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.jumpUrl)).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(
                                hostContext,
                                "打开失败，没找到对应程序", Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else if (it.jumpType == 4) {
                        try {
                            val url = it.jumpUrl
                            // For example, "...MainActivity?=video" opens the tab "video"; if "?="
                            // is missing, indexOf returns -1 and the substring starts at index 1.
                            if (url.contains(MainActivity::class.java.simpleName)) {
                                // The tab to open follows "?=" in the jump URL
                                val target = url.substring(url.indexOf("?=") + 2)
                                (activity as MainActivity).openTab(target)
                            } else {
                                // Otherwise jumpUrl is used as a class name inside this app's
                                // package; any failure, such as an unknown class, is caught and
                                // ignored.
                                val intent = Intent()
                                intent.setComponent(
                                    ComponentName(
                                        hostContext.packageName,
                                        it.jumpUrl
                                    )
                                )
                                startActivity(intent)
                            }
                        } catch (e: Exception) {

                        }

                    } else if (it.jumpType == 5) {
                        startActivity(
                            Intent(
                                hostContext,
                                ExternalWebActivity::class.java
                            ).putExtra("url", it.jumpUrl)
                        )
                    }
                }
                loadingView = LoadingView(hostContext)
                emptyView = EmptyView(hostContext)
                // Two spans; orientation 1 is StaggeredGridLayoutManager.VERTICAL.
                binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, 1)
                binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
                binding.recyclerView.adapter = adapter
                // First load of the first page, done after the adapter is attached so the result
                // has somewhere to go.
                checkLoginAndLoad(true)
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.pageFlow.collect {
                        binding.recyclerView.smoothScrollToPosition(0)
                    }
                }
            }
        }
    }

    /**
     * Each run of up to four items is followed by one empty ad slot, and the last, partial run
     * gets one too. For example, 10 items split into 4, 4 and 2 give 13 entries with 3 slots.
     */
    private fun populateList(isRefresh: Boolean, items: ArrayList<SourceListResult>) {
        val spaceList = arrayListOf<SourceListResult>()
        // Reserve an ad slot after every 4 items
        items.chunked(4).forEach {
            val space = SourceListResult()
            space.isAd = true
            spaceList.addAll(it)
            spaceList.add(space)
        }
        // Filling happens only while cachedAds still holds unused ads; otherwise the else branch
        // removes every slot.
        if (cachedAds.size > 0 && adIndex < cachedAds.size) {
            val deleteList = ArrayList<SourceListResult>()
            spaceList.forEach {
                // Ads go into the slots in order. With 3 cached ads and adIndex 0, three slots get
                // ads 0, 1 and 2, and adIndex ends at 3. With only 2 ads, the third slot is
                // removed and loadNativeAd is called once for each slot left without an ad.
                if (it.isAd && adIndex < cachedAds.size && it.ad == null) {
                    it.ad = cachedAds[adIndex]
                    it.adParam = adParam
                    adIndex++
                } else if (it.isAd && adIndex >= cachedAds.size && it.ad == null) {
                    deleteList.add(it)
                    loadNativeAd()
                }
            }
            if (deleteList.size > 0) {
                spaceList.removeAll(deleteList.toSet())
            }
        } else {
            val deleteList = ArrayList<SourceListResult>()
            spaceList.let {
                if (it.size > 0) {
                    it.forEach {
                        if (it.isAd) {
                            deleteList.add(it)
                        }
                    }
                }
                // Slots are removed only when real items remain; every chunk holds at least one
                // item, so a non-empty list keeps its items.
                if (deleteList.size < spaceList.size) {
                    spaceList.removeAll(deleteList.toSet())
                }
            }
        }
        // A refresh replaces the adapter contents; a later page is added at the end.
        if (isRefresh) {
            adapter.items.clear()
            adapter.items.addAll(spaceList)
            adapter.notifyDataSetChanged()
        } else {
            adapter.items.addAll(spaceList)
            adapter.notifyDataSetChanged()
        }
        // Asks for a fresh ad batch after every fill, so the next page has ads ready.
        loadNativeAd()
    }

    /**
     * Data loading waits for the ad callback. Both onADLoaded and onNoAD continue to loadData. If
     * the config or ad info is null, no data is loaded from here.
     */
    private fun loadFirstAd(isRefresh: Boolean) {
        "xk_dt_list_xxl_code".toAdConfig { config ->
            config?.let {
                it.toAdInfo()?.let {
                    adParam = it
                    val ad = NativeUnifiedAD(
                        hostContext,
                        it.codeId,
                        object : NativeADUnifiedListener {
                            override fun onADLoaded(list: MutableList<NativeUnifiedADData>?) {
                                if (!list.isNullOrEmpty()) {
                                    // A new batch replaces the old one completely, and adIndex
                                    // starts again from its first ad.
                                    cachedAds.clear()
                                    adIndex = 0
                                    cachedAds.addAll(list)
                                    Log.d(tag, "cachedAds size: ${cachedAds.size}")
                                    loadData(isRefresh)
                                }
                            }

                            override fun onNoAD(error: AdError?) {
                                Log.d(tag, "onNoAD errCode: ${error?.errorCode} errMsg: ${error?.errorMsg}")
                                loadData(isRefresh)
                            }
                        }
                    )
                    // Requests adCount ads; the listener runs loadData whether ads arrive or not,
                    // but an empty list in onADLoaded loads nothing.
                    ad.loadData(it.adCount)
                }
            }
        }
    }

    private fun checkLoginAndLoad(isRefresh: Boolean) {
        // Only shows a toast; the request below is still made.
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            showToast("网络异常，请检查设置后重试")
        }
        if (FzPref.getToken().length > 0) {
            loadData(isRefresh)
        } else {
            // Guest login with empty credentials; the disposable is handed to addDisposable, and
            // the outcome goes to the two handlers below.
            val disposable = UserRepo.login("", "", "", 0)
                .subscribe(
                    { loginInfo -> onGuestLoginSuccess(loginInfo) },
                    { e -> onGuestLoginError(e) }
                )
            addDisposable(disposable)
        }
    }

    /**
     * Only errorCode 0 with a non-null result stores the token. It always reloads from page 1,
     * whatever isRefresh the caller asked for.
     */
    private fun onGuestLoginSuccess(loginInfo: LoginBean?) {
        loginInfo?.let {
            if (it.errorCode == 0) {
                it.result?.let { token ->
                    FzPref.setToken(token)
                    loadData(true)
                }
            } else {
                Log.d(tag, "游客登录失败 code: ${it.errorCode} message: ${it.errorMsg}")
            }
        }
    }

    private fun onGuestLoginError(e: Throwable) {
        Log.d(tag, "游客登录失败: ${e.message}")
    }

    /**
     * Sort order: the first load ever for a category id finds the stored flag at 0, uses sortType
     * 1 and saves 1; later loads use 2; a tracked refresh uses 3. It returns early if category or
     * its id is null.
     */
    private fun loadData(isRefresh: Boolean, isTrackFirstLaunch: Boolean = false) {
        val category = category ?: return
        val categoryId = category.id ?: return
        val isFirst = FzPref.getIntPref("dynamic_${categoryId}_first", 0)
        Log.d(tag, "loadData sortType: $sortType")
        if (isFirst == 0) {
            sortType = 1
            FzPref.putIntPref("dynamic_${categoryId}_first", 1)
        } else {
            sortType = 2
        }
        if (isRefresh) {
            page = 1
        }
        if (isTrackFirstLaunch) {
            sortType = 3
        }
        val disposable = PicRepo.getSourceList(
            categoryId, category.wallType, page, pageSize, sortType
        ).subscribe(
            { result: SourceListBean? -> onSourceListLoaded(isRefresh, isTrackFirstLaunch, result) },
            { e -> onLoadError(e) }
        )
        addDisposable(disposable)
    }

    /**
     * A refresh replaces the items and puts the main pop item at index 0; insertBanner may then
     * add another item above it. A later page is added at the end, and the first non-empty one is
     * saved as JSON when VideoCacheDb is empty.
     */
    private fun onSourceListLoaded(isRefresh: Boolean, isTrackFirstLaunch: Boolean, result: SourceListBean?) {
        result?.let { bean ->
            if (bean.result != null) {
                bean.result?.let {
                    val size = it.size
                    Log.d(tag, "page: $page isRefresh: $isRefresh")
                    if (isRefresh) {
                        adapter.items.clear()
                        adapter.items.addAll(it)
                        binding.refreshLayout.finishRefresh()
                        val pop = FzApp.instance.getMainPop()
                        if (pop != null) {
                            val bannerAd = SourceListResult(
                                isSpecial = true,
                                specialContent = pop
                            )
                            adapter.items.add(0, bannerAd)
                        }
                    } else {
                        if (size > 0) {
                            if (!firstPageCached) {
                                firstPageCached = true
                                if (videoCacheDb.getAllEntries().isEmpty()) {
                                    Log.d(tag, "video cache insert: ")
                                    val resultJson = Gson().toJson(it)
                                    videoCacheDb.insert(resultJson)
                                }
                            }
                            adapter.items.addAll(it)
                        }
                        binding.refreshLayout.finishLoadMore()
                    }
                    adapter.notifyDataSetChanged()
                    if (isTrackFirstLaunch) {
                        val parentFragment = parentFragment as? DynamicMainFragment
                        parentFragment?.let {}
                    }
                    // For example, with totalPages 3, loading page 3 moves page to 4, which is
                    // above 3, so load-more stops; a 10-item page stops it too because 10 is less
                    // than 16.
                    page++
                    if (page > bean.totalPages || size < pageSize) {
                        binding.refreshLayout.setNoMoreData(true)
                    }
                    if (isRefresh) {
                        insertBanner()
                    }
                }
            } else if (page == 1) {
                binding.emptyView.visibility = View.VISIBLE
                binding.refreshLayout.setNoMoreData(true)
            }
        }
    }

    /**
     * Stops both the refresh and load-more indicators; page was not moved forward, so the next
     * load-more asks for the same page again.
     */
    private fun onLoadError(e: Throwable) {
        Log.d(tag, "loadData: ${e.message}")
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    /**
     * Same ad request as loadFirstAd, but it only refills cachedAds and never starts a data load.
     */
    private fun loadNativeAd() {
        "xk_dt_list_xxl_code".toAdConfig { config ->
            config?.let {
                it.toAdInfo()?.let {
                    adParam = it
                    val ad = NativeUnifiedAD(
                        hostContext,
                        it.codeId,
                        object : NativeADUnifiedListener {
                            override fun onADLoaded(list: MutableList<NativeUnifiedADData>?) {
                                if (!list.isNullOrEmpty()) {
                                    cachedAds.clear()
                                    adIndex = 0
                                    cachedAds.addAll(list)
                                    Log.d(tag, "cachedAds size: ${cachedAds.size}")
                                }
                            }

                            override fun onNoAD(error: AdError?) {
                                Log.d(tag, "onNoAD errCode: ${error?.errorCode} errMsg: ${error?.errorMsg}")
                            }
                        })
                    ad.loadData(it.adCount)
                }
            }
        }
    }

    /**
     * Jumps straight to the top with no animation, and only while the fragment is resumed and
     * visible.
     */
    fun scrollToTop() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || !isVisible) return
        binding.recyclerView.scrollToPosition(0)
    }

    fun insertBanner() {
        if (arguments?.getBoolean("showBanner") != true) return
        // Cancels the previous collector so that only one is active; each non-null videoTopResult
        // emission it receives is added at position 0.
        bannerJob?.cancel()
        // Uses the fragment's lifecycleScope rather than the view's, so collection can continue
        // after the view is destroyed, until the fragment is destroyed or a later call cancels it.
        bannerJob = lifecycleScope.launch {
            bannerViewModel.videoTopResult.collect {
                it?.let {
                    adapter.items.add(0, it)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    @Subscribe
    fun onRefreshEvent(e: RefreshCurrent) {
        // Only the resumed, visible tab reacts. It calls loadData directly, without the login
        // check, and sortType 3 applies.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || !isVisible) return
        loadData(true, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9001 is the request code used when the detail screen is opened from itemActionListener.
        if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
            checkLoginAndLoad(true)
        }
    }
}
