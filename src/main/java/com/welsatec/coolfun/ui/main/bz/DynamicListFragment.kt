/*
 * Shows one category's items in a two-column staggered grid, with pages fetched from PicRepo after
 * making sure a token exists (a guest login fetches one if none is stored). onViewCreated reads
 * the category argument, wires the adapter's click, collect, ad and pop listeners, then calls
 * requestLogin, which leads to loadSources. loadSources keeps `page` and `sortType` as state
 * shared across calls. A refresh replaces the adapter data, puts the app's home pop at the top and
 * may start the banner collector. Native ads are loaded into `cachedAds`, and EventBus
 * RefreshCurrent events reload the list while the fragment is resumed and visible.
 */
package com.welsatec.coolfun.ui.main.bz

import ad.AdHandle
import android.annotation.SuppressLint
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
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.ad.loadAdConfig
import com.welsatec.coolfun.ad.toAdHandle
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.HomePop
import com.welsatec.coolfun.http.bean.RefreshCurrent
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.condom.CondomContentActivity
import com.welsatec.coolfun.ui.condom.CondomListFragment
import com.welsatec.coolfun.ui.main.MainActivity
import com.welsatec.coolfun.ui.main.SourceItemAdapter
import com.welsatec.coolfun.ui.web.ExternalWebActivity
import com.welsatec.coolfun.utils.NetworkUtils
import com.welsatec.coolfun.widget.view.EmptyView
import com.welsatec.coolfun.widget.view.LoadingView
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import databinding.FragmentDynamicListBinding
import db.VideoCacheDao
import decoration.SpaceItemDecoration
import helper.Analytics
import helper.JumpHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import viewmodel.BannerViewModel
import viewmodel.PicViewModel
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

class DynamicListFragment : BaseFragment() {
    private lateinit var binding: FragmentDynamicListBinding
    /**
     * Set in onViewCreated from the "category" argument; loadSources returns at once while this,
     * or its id, is null.
     */
    private var categoryData: CategoryData? = null
    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null
    private var flag = false

    /**
     * Makes the database cache check in loadSources run at most once per fragment instance, on the
     * first appended page that has items.
     */
    private var videoCached = false
    /**
     * Index of the next unused entry in cachedAds; each successful ad load resets it to 0.
     */
    private var adIndex = 0

    private var adHandle: AdHandle? = null
    private var nativeAd: NativeUnifiedADData? = null
    private var bannerJob: Job? = null

    private var tag = "DynamicListFragment"

    /**
     * Next page to request, starting at 1; a refresh resets it to 1 and every response with a
     * non-null result increments it.
     */
    private var page = 1
    private val pageSize = 16
    private val videoCacheDb: VideoCacheDao by lazy {
        VideoCacheDao(mContext)
    }
    private val picViewModel: PicViewModel by activityViewModels()
    private val adapter = SourceItemAdapter()

    /**
     * Sort value sent with each request, recomputed by every loadSources call: 1 on the first load
     * stored for a category, 2 after that, 3 for RefreshCurrent reloads.
     */
    private var sortType = 1

    /**
     * Each successful native ad response replaces the whole contents; addResults reads entries by
     * index through adIndex.
     */
    private val cachedAds = CopyOnWriteArrayList<NativeUnifiedADData>()
    val bannerViewModel: BannerViewModel by activityViewModels()

    companion object {
        // Puts the category (as Serializable) and the banner flag into the arguments;
        // onViewCreated requires "category" and insertBanner reads "showBanner".
        fun newInstance(
            category: CategoryData,
            showBanner: Boolean = false
        ): DynamicListFragment {
            val args = Bundle()
            val frag = DynamicListFragment()
            args.putSerializable("category", category)
            args.putBoolean("showBanner", showBanner)
            frag.arguments = args
            return frag
        }
    }

    /**
     * With a stored token this loads straight away and passes isFirst as the refresh flag. Without
     * one it does a guest login with empty credentials, stores the returned token and always loads
     * as a refresh. Login failures are only logged, so the list stays empty.
     */
    private fun requestLogin(isFirst: Boolean) {
        if (!NetworkUtils.isConnected(mContext)) {
            showToast("网络异常，请检查设置后重试")

        }
        val token = FzPref.token
        if (token.isNotEmpty()) {
            loadSources(isFirst)
        } else {
            addDisposable(
                UserRepo.login(
                    "", "", "", 0
                ).subscribe(
                    success@{
                        if (it != null) {
                            if (it.errorCode == 0) {
                                // A success code that carries a null result ends the handler
                                // without storing a token or loading.
                                val result = it.result ?: return@success
                                FzPref.token = result
                                loadSources(true)
                            } else {
                                Log.d(tag, "游客登录失败 code: ${it.errorCode} message: ${it.errorMsg}")
                            }
                        }
                    }, {
                        Log.d(tag, "游客登录失败: ${it.message}")
                    })
            )
        }
    }

    /**
     * Requests one page for this category and merges it into the adapter. isRefresh starts again
     * from page 1 and replaces the data; otherwise the page is appended. isFreshing forces sort
     * type 3.
     */
    private fun loadSources(isRefresh: Boolean, isFreshing: Boolean = false) {
        val category = categoryData ?: return
        val categoryCode = category.id ?: return
        // The key is per category id. The first call stores 1 under it, so only that call sends
        // sortType 1 and every later call sends 2.
        var firstKey = "dynamic_${categoryCode}_first";
        val firstLoad = FzPref.getInt(firstKey, 0)

        Log.d(tag, "loadData sortType: $sortType")
        if (firstLoad == 0) {
            sortType = 1
            FzPref.putInt(firstKey, 1)
        } else {
            sortType = 2
        }
        if (isRefresh) {
            page = 1
        }
        // Checked after the first-load branch, so a first load with isFreshing still writes the
        // key but sends 3.
        if (isFreshing) {
            sortType = 3
        }

        addDisposable(
            PicRepo.getSourceList(
                categoryCode,
                category.wallType,
                page,
                pageSize,
                sortType
            ).subscribe(@SuppressLint("NotifyDataSetChanged") {
                if (it != null) {
                    val list = it.result
                    if (list != null) {
                        val size = it.result?.size ?: 0
                        Log.d(tag, "page: $page isRefresh: $isRefresh")
                        // A refresh replaces all rows. The app-wide home pop, if present, goes in
                        // as a pop row at index 0.
                        if (isRefresh) {
                            adapter.data.clear()
                            adapter.data.addAll(list)
                            binding.refreshLayout.E()
                            val homePop = FzApp.instance.homePop
                            if (homePop != null) {
                                val result = SourceListResult(isPop = true, homePop = homePop)
                                adapter.data.add(0, result)
                            }
                        } else {
                            if (size > 0) {

                                // The database gets this page as Gson JSON only when it holds no
                                // entries yet.
                                if (!videoCached) {
                                    videoCached = true
                                    if (videoCacheDb.getAll().isEmpty()) {
                                        Log.d(tag, "video cache insert: ")
                                        val value = Gson().toJson(list)
                                        videoCacheDb.insert(value)
                                    }
                                }

                                adapter.data.addAll(list)
                            }
                            binding.refreshLayout.h()
                        }
                        adapter.notifyDataSetChanged()

                        if (isFreshing) {
                            if (parentFragment is DynamicMainFragment) {
                            }
                        }
                        // Increments even when the page was empty. Example: totalPages 3, after
                        // loading page 3 page becomes 4 > 3; or a page of 10 items with pageSize
                        // 16 is short; either case triggers the call below.
                        page++
                        if (page > it.totalPages || size < pageSize) {
                            binding.refreshLayout.a(true)
                        }

                        // Runs after the data is replaced, so a banner is added at index 0, above
                        // the home pop.
                        if (isRefresh) {
                            insertBanner()
                        }
                    } else if (page == 1) {
                        binding.emptyView.visibility = View.VISIBLE
                        binding.refreshLayout.a(true)
                    }
                }
            }, {
                // On failure only the refresh layout is notified, matching the refresh or append
                // call used on success; page and data are left unchanged.
                Log.d(tag, "loadData: ${it.message}")
                if (isRefresh) {
                    binding.refreshLayout.E()
                } else {
                    binding.refreshLayout.h()
                }
            })
        )
    }

    /**
     * Adds one ad placeholder after every chunk of 4 items, also after a short last chunk.
     * Example: 9 sources give chunks 4, 4, 1, so there are 3 placeholders and 12 rows.
     * Placeholders are then filled from cachedAds or removed.
     */
    private fun addResults(isRefresh: Boolean, sources: ArrayList<SourceListResult>) {
        // 每 4 项内容后插入一条广告
        val results = sources.chunked(4).fold(ArrayList<SourceListResult>()) { acc, chunk ->
            acc.addAll(chunk)
            acc.add(SourceListResult().apply {
                isAd = true
            })
            acc
        }
        // Fills placeholders in order from adIndex. Once the cache runs out, each remaining
        // placeholder is removed and starts its own loadNativeAd request.
        if (cachedAds.size > 0 && adIndex < cachedAds.size) {
            val removeList = ArrayList<SourceListResult>()
            results.run {
                for (result in this) {
                    if (result.isAd && adIndex < cachedAds.size && result.ad == null) {
                        val ad = cachedAds[adIndex]
                        result.ad = ad
                        result.adParam = adHandle
                        adIndex++
                    } else if (result.isAd && adIndex >= cachedAds.size && result.ad == null) {
                        removeList.add(result)
                        loadNativeAd()
                    }
                }

                if (removeList.size > 0) {
                    results.removeAll(removeList)
                }
            }
        } else {
            // 广告刚好插完，但还没来得及加载，导致需要移除没有数据的广告
            val adList = ArrayList<SourceListResult>()
            if (results.size > 0) {
                results.run {
                    for (result in this) {
                        if (result.isAd) {
                            adList.add(result)
                        }
                    }
                }
            }
            // With no ads cached, every placeholder is dropped unless the list holds only
            // placeholders. Example: 9 sources and 3 placeholders leave 9 rows. An empty source
            // list gives 0 < 0 and nothing to remove.
            if (adList.size < results.size) {
                results.removeAll(adList)
            }
        }
        if (isRefresh) {
            adapter.data.clear()
            adapter.data.addAll(results)
            adapter.notifyDataSetChanged()
        } else {
            adapter.data.addAll(results)
            adapter.notifyDataSetChanged()
        }

        // Requests a fresh batch after each merge, ready for the next page's placeholders.
        loadNativeAd()
    }

    /**
     * Looks up the ad config for the list key, turns it into an AdHandle (kept for the adapter
     * rows) and asks for adCount native ads. If the config or handle is null, no request is made.
     * A failure is only logged and leaves the old cache.
     */
    private fun loadNativeAd() {
        "dd_dt_list_xxl_code".loadAdConfig {
            if (it != null) {
                it.toAdHandle()?.let {
                    adHandle = it
                    NativeUnifiedAD(
                        mContext,
                        it.posId,
                        object : NativeADUnifiedListener {
                            override fun onADLoaded(list: MutableList<NativeUnifiedADData>?) {
                                // The double negation is true only for a non-null, non-empty list,
                                // so the `list!!` below is reached only with a list.
                                if (!(list != null && list.isNotEmpty()).not()) {
                                    cachedAds.let {
                                        it.clear()
                                        adIndex = 0

                                        it.addAll(list!!)
                                        Log.d(tag, "cachedAds size: ${cachedAds.size}")
                                    }
                                }
                            }

                            override fun onNoAD(p0: AdError?) {
                                Log.d(tag, "onNoAD errCode: ${p0?.errorCode} errMsg: ${p0?.errorMsg}")
                            }

                        }).loadData(it.adCount)
                }
            }
        }
    }

    /**
     * Called by the adapter's collect listener. It shows a toast only when errorCode is 0, with
     * the text chosen by isCollect, and logs failures.
     */
    private fun collect(
        wallType: Int,
        sourceId: String,
        category: String,
        isCollect: Boolean
    ) {
        addDisposable(
            PicRepo.collectPic(
                wallType,
                sourceId,
                category,
                isCollect
            ).subscribe({
                if (it != null) {
                    if (it.errorCode == 0) {
                        if (isCollect) {
                            showToast("收藏成功")
                        } else {
                            showToast("取消收藏")
                        }
                    }
                }
            }, {
                Log.d(tag, "收藏 取消收藏失败: ${it.message}")
            })
        )
    }

    /**
     * Same ad request as loadNativeAd, but loadSources runs only after the ad response, whether it
     * succeeds or fails. If the config or handle is null, loadSources is never reached from here.
     */
    private fun firstLoad(isRefresh: Boolean) {
        "dd_dt_list_xxl_code".loadAdConfig {
            if (it != null) {
                it.toAdHandle()?.let {
                    adHandle = it
                    NativeUnifiedAD(
                        mContext,
                        it.posId,
                        object : NativeADUnifiedListener {
                            override fun onADLoaded(list: MutableList<NativeUnifiedADData>?) {
                                if (!(list != null && list.isNotEmpty()).not()) {
                                    cachedAds.let {
                                        it.clear()
                                        adIndex = 0

                                        it.addAll(list!!)
                                        Log.d(tag, "cachedAds size: ${cachedAds.size}")
                                    }
                                    loadSources(isRefresh)
                                }
                            }

                            override fun onNoAD(p0: AdError?) {
                                Log.d(tag, "onNoAD errCode: ${p0?.errorCode} errMsg: ${p0?.errorMsg}")
                                loadSources(isRefresh)
                            }

                        }).loadData(it.adCount)
                }
            }
        }
    }

    /**
     * Runs from the listener registered on refreshLayout. Passing false means that with a stored
     * token the next page is appended rather than page 1 reloaded.
     */
    private fun onRefresh() {
        requestLogin(false)
    }

    /**
     * Does nothing unless the fragment is resumed and visible; the jump is instant, unlike the
     * smooth scroll driven by scrollTopFlow.
     */
    fun scrollToTop() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && isVisible) {
            binding.recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Returns unless the arguments exist with showBanner true. It cancels any earlier collector so
     * that only one job adds banners. Each non-null emission is added at index 0, and the job is
     * tied to the fragment's lifecycle, not the view's.
     */
    fun insertBanner() {
        arguments?.let {
            if (!it.getBoolean("showBanner")) return
        } ?: return

        bannerJob?.cancel();

        bannerJob = lifecycleScope.launch {
            bannerViewModel.bannerFlow.collect {
                if (it != null) {
                    adapter.data.add(0, it)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDestroyView. Only a resumed, visible
     * fragment reloads, and it does so from page 1 with sortType 3.
     */
    @Subscribe
    fun onRefreshCurrent(current: RefreshCurrent) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && isVisible) {
            loadSources(true, true)
        }
    }

    /**
     * 9001 is the request code used when opening DynamicDetailActivity. RESULT_OK calls
     * requestLogin(true), which reloads from page 1 or logs in first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
            requestLogin(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDynamicListBinding.inflate(inflater, container, false)
        EventBus.getDefault().register(this)
        return binding.root
    }

    /**
     * nativeAd is the last ad the adapter reported through its bind listener; it is destroyed here
     * and resumed in onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        loadingView?.dismiss()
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
        binding.refreshLayout.z(false)
        binding.refreshLayout.d0 { onRefresh() }
        // Without a "category" argument no adapter, layout manager or load is set up. A null
        // category name returns just as early, after the refresh listener is set.
        if (arguments?.getSerializable("category") != null) {
            categoryData = arguments?.getSerializable("category") as CategoryData
            val category = categoryData!!.category ?: return
            tag = "DynamicListFragment-$category"
            adapter.setOnNativeAdBindListener {
                nativeAd = it
            }
            adapter.setOnCollectListener(::collect)
            adapter.setOnItemClickListener {
                onVideoClick(it)
            }
            // Holds the first entry of the latest non-empty categoryFlow list. The dynamic click
            // listener reads its current value, which is null until such a list arrives.
            var categoryData: CategoryData? = null
            viewLifecycleOwner.lifecycleScope.launch {
                bannerViewModel.categoryFlow.collect { list ->
                    if (list.isNotEmpty()) {
                        categoryData = list[0]
                    }
                }
            }

            adapter.setOnDynamicClickListener {
                onVideoClickWithCategory(it, categoryData)
            }

            adapter.setOnHomePopClickListener {
                handleHomePop(it)
            }


            loadingView = LoadingView(mContext)
            emptyView = EmptyView(mContext)
            // Two vertical columns; SpaceItemDecoration adds the gap between items.
            binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
            binding.recyclerView.adapter = adapter

            // Starts the first load with refresh semantics, through guest login if no token is
            // stored.
            requestLogin(true)

            // Every scrollTopFlow emission smooth-scrolls to the top for as long as the view
            // exists.
            viewLifecycleOwner.lifecycleScope.launch {
                picViewModel.scrollTopFlow.collect {
                    binding.recyclerView.smoothScrollToPosition(0)
                }
            }
        }
    }

    /**
     * Reports the click, then routes by wallType. 2 opens DynamicDetailActivity for a result,
     * passing the item and this fragment's category. 14 shares the item through
     * CondomListFragment.selectedSource and opens CondomContentActivity with its id. Any other
     * value only reports the click.
     */
    private fun onVideoClick(it: SourceListResult) {
        Analytics.reportClick(mContext)

        when (it.wallType) {
            2 -> {
                val intent = Intent(mContext, DynamicDetailActivity::class.java)
                intent.putExtra("result", it)
                intent.putExtra("category", categoryData)
                startActivityForResult(intent, 9001)
            }

            14 -> {
                CondomListFragment.selectedSource.value = it
                val intent = Intent(
                    mContext,
                    CondomContentActivity::class.java
                )
                intent.putExtra("id", it.id)
                startActivity(intent)
            }
        }
    }

    /**
     * Like onVideoClick, but it passes the category taken from categoryFlow and handles only
     * wallType 2.
     */
    private fun onVideoClickWithCategory(it: SourceListResult, categoryData: CategoryData?) {
        Analytics.reportClick(mContext)

        if (it.wallType == 2) {
            val intent = Intent(mContext, DynamicDetailActivity::class.java)
            intent.putExtra("result", it)
            intent.putExtra("category", categoryData)
            startActivityForResult(intent, 9001)
        }
    }

    /**
     * Reports the click, then routes by jumpType. 1 opens a mini program, 3 a VIEW intent on
     * jumpUrl in a new task (toast if nothing handles it), 4 an in-app screen, and 5
     * ExternalWebActivity with jumpUrl. Other values only report.
     */
    private fun handleHomePop(data: HomePop) {
        Analytics.reportClick(mContext)

        when (data.jumpType) {
            1 -> {
                JumpHelper.openMiniProgram(data.miniproId, data.jumpUrl)
            }

            3 -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.jumpUrl)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                } catch (e: Exception) {
                    Toast.makeText(mContext, "打开失败，没找到对应程序", Toast.LENGTH_SHORT)
                        .show()
                }

            }

            4 -> {
                try {

                    val jumpUrl = data.jumpUrl
                    val mainActivityClassName = MainActivity::class.java.simpleName
                    if (jumpUrl.contains(mainActivityClassName)) {
                        // Takes the text after "?=". Example: "MainActivity?=abc" gives "abc"; if
                        // "?=" is absent, indexOf returns -1 and the substring starts at index 1.
                        val code = jumpUrl.substring(jumpUrl.indexOf("?=") + 2)
                        (activity as MainActivity).switchToPage(code)
                    } else {
                        val intent = Intent()
                        // Treats jumpUrl as a full class name inside this app's package. Any
                        // exception in this branch is caught and ignored.
                        intent.component = ComponentName(mContext.packageName, data.jumpUrl)
                        startActivity(intent)
                    }

                } catch (e: Exception) {
                }
            }

            5 -> {
                startActivity(
                    Intent(
                        mContext,
                        ExternalWebActivity::class.java
                    ).putExtra(
                        "url",
                        data.jumpUrl
                    )
                )
            }
        }
    }

}
