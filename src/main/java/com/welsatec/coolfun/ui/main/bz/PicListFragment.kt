/*
 * Shows one category's items in a two-column staggered list with pull-to-refresh, loading pages
 * from PicRepo once a token exists. onViewCreated reads the category argument, wires the adapter's
 * click callbacks and calls loginAndLoad. loginAndLoad either requests the list directly or first
 * runs a guest login and stores the token. onSourceListLoaded then fills the shared adapter,
 * advances page, and may prepend a HomePop item and a banner. Native ads are cached separately,
 * and updateList interleaves ad slots after every four items, handing cached ads out in order
 * through adIndex.
 */
package com.welsatec.coolfun.ui.main.bz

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
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.ad.createAdHandle
import com.welsatec.coolfun.ad.loadAdConfig
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.BaseBean
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.HomePop
import com.welsatec.coolfun.http.bean.LoginBean
import com.welsatec.coolfun.http.bean.RefreshCurrent
import com.welsatec.coolfun.http.bean.SourceListBean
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
import admodel.AdHandle
import databinding.FragmentPicListBinding
import decoration.SpaceItemDecoration
import helper.Analytics
import helper.JumpHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import refresh.RefreshEvent
import viewmodel.BannerViewModel
import viewmodel.PicViewModel
import java.util.concurrent.CopyOnWriteArrayList

class PicListFragment : BaseFragment() {
    private lateinit var binding: FragmentPicListBinding
    private var category: CategoryData? = null
    private var initialized: Boolean = false
    private var loadingView: LoadingView? = null
    private var emptyView: EmptyView? = null
    private var bannerJob: Job? = null
    /**
     * Position of the next cached ad to hand out in updateList; it is reset to 0 whenever a new ad
     * batch replaces cachedAds.
     */
    private var adIndex = 0
    /**
     * Set to the newly created handle each time an ad batch is requested.
     */
    private var adSlot: AdHandle? = null
    /**
     * Replaced in onViewCreated by a tag that includes the category's category value, so log lines
     * from several instances can be told apart.
     */
    private var logTag = "PicListFragment"


    /**
     * Activity-scoped, so scroll-to-top signals can come from the hosting activity or sibling
     * fragments.
     */
    private val picViewModel: PicViewModel by activityViewModels()

    // 当前页码
    private var page = 1
    /**
     * Sent with every request; a returned page shorter than this ends paging in
     * onSourceListLoaded.
     */
    private val pageSize = 16
    /**
     * Created with the fragment rather than the view, so its data outlives view recreation; every
     * load path mutates adapter.data directly and then calls notifyDataSetChanged.
     */
    private val adapter = SourceItemAdapter()

    // 排序方式
    private var sortType = 1

    val bannerViewModel: BannerViewModel by activityViewModels()

    companion object {
        // Arguments are read back in onViewCreated (category) and insertBanner (showBanner); an
        // instance without a category argument never sets up its list or loads anything.
        fun newInstance(category: CategoryData, showBanner: Boolean = false): PicListFragment {
            val args = Bundle()
            val fragment = PicListFragment()
            args.putSerializable("category", category)
            args.putBoolean("showBanner", showBanner)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Example: 10 items chunk into 4, 4 and 2, giving item×4, ad, item×4, ad, item×2, ad, which is
     * 13 entries. With 2 cached ads and adIndex 0, the first two slots receive ads and the third
     * slot is removed.
     */
    private fun updateList(isRefresh: Boolean, list: ArrayList<SourceListResult>) {
        // 每4条数据后插入一个广告位
        val optimizedList = mutableListOf<SourceListResult>()

        list.chunked(4).forEach { chunk ->
            // 添加当前chunk的内容
            optimizedList.addAll(chunk)

            // 每4条后插入一个广告位
            val adItem = SourceListResult().apply {
                isAd = true
            }
            optimizedList.add(adItem)
        }

        // 分配广告数据
        if (cachedAds.isNotEmpty() && adIndex < cachedAds.size) {
            val needRemoveAdItems = mutableListOf<SourceListResult>()

            for (i in optimizedList.indices) {
                val item = optimizedList[i]
                // Only slots without an ad consume one, so adIndex advances exactly once per
                // filled slot.
                if (item.isAd && adIndex < cachedAds.size && item.ad == null) {
                    item.ad = cachedAds[adIndex]
                    adIndex++
                } else if (item.isAd && adIndex >= cachedAds.size && item.ad == null) {
                    // 广告缓存用完时移除该广告位，并加载新的广告
                    needRemoveAdItems.add(item)
                    // Each slot left without an ad starts a new ad request; when it arrives, that
                    // batch replaces cachedAds and resets adIndex.
                    loadNativeAd()
                }
            }

            if (needRemoveAdItems.isNotEmpty()) {
                optimizedList.removeAll(needRemoveAdItems)
            }
        } else {
            // 没有可用的广告缓存时，移除所有广告位
            val emptyAdItems = optimizedList.filter { item ->
                item.isAd
            }

            // Every chunk contributes at least one real item, so this holds whenever list is
            // non-empty and all slots are dropped; an empty list has nothing to remove.
            if (emptyAdItems.size < optimizedList.size) {
                optimizedList.removeAll(emptyAdItems)
            }
        }

        // A refresh replaces the whole adapter content, while a later page is appended after the
        // existing rows.
        if (isRefresh) {
            adapter.data.clear()
            adapter.data.addAll(optimizedList)
            adapter.notifyDataSetChanged()
        } else {
            adapter.data.addAll(optimizedList)
            adapter.notifyDataSetChanged()
        }

        // 更新广告缓存
        loadNativeAd()
    }

    // 收藏 取消收藏网络请求
    private fun collect(wallType: Int, id: String, wallId: String, collect: Boolean) {
        // 执行网络请求
        val disposable =
            PicRepo.collectPic(wallType, id, wallId, collect).subscribe(
                { baseBean ->
                    onCollectSuccess(collect, baseBean)
                },
                { throwable ->
                    onCollectError(throwable)
                }
            )

        // 跟踪 disposable
        addDisposable(disposable)
    }

    // 处理收藏/取消收藏成功
    private fun onCollectSuccess(isCollect: Boolean, baseBean: BaseBean?) {
        // A null body or a non-zero errorCode shows nothing; only errorCode 0 produces the toast
        // matching the requested action.
        baseBean?.takeIf { it.errorCode == 0 }?.let {
            // 显示成功的 Toast
            if (isCollect) {
                showToast("收藏成功")
            } else {
                showToast("取消收藏")
            }
        }
    }

    // 处理错误
    private fun onCollectError(throwable: Throwable) {
        // Failures are only logged and the user sees nothing.
        Log.d(logTag, "收藏 取消收藏失败: ${throwable.message}")
    }
    /**
     * A CopyOnWriteArrayList lets updateList iterate while a listener callback clears and refills
     * it, without a ConcurrentModificationException.
     */
    private val cachedAds = CopyOnWriteArrayList<NativeUnifiedADData>()

    /**
     * Fetches an ad batch before the list so the first page can be built with ads ready. The list
     * request runs from onADLoaded with a non-empty batch, or from onNoAD. A null config, null
     * handle or empty batch leaves the list unrequested.
     */
    private fun loadFirstAd(isRefresh: Boolean) {
        val network = NetworkUtils.isNetworkAvailable(hostContext())
        if (!network) {
            showToast("网络异常，请检查设置后重试")
            return
        }
        "dd_jt_list_xxl_code".loadAdConfig { adConfig ->
            adConfig?.run {
                createAdHandle(adConfig)?.run {
                    adSlot = this
                    NativeUnifiedAD(hostContext(), posId, object : NativeADUnifiedListener {
                        override fun onADLoaded(nativeADDataList: MutableList<NativeUnifiedADData>?) {
                            nativeADDataList?.run {
                                if (this.isNotEmpty()) {
                                    // A new batch replaces the old one instead of extending it,
                                    // and adIndex restarts at 0 to match.
                                    cachedAds.clear()
                                    adIndex = 0
                                    cachedAds.addAll(this)
                                    Log.d(logTag, "cachedAds size: ${cachedAds.size}")
                                    // 加载列表
                                    requestSourceList(isRefresh)
                                }
                            }
                        }

                        override fun onNoAD(errorCode: AdError?) {
                            Log.d(logTag, "onNoAD errCode: ${errorCode?.errorCode} errMsg: ${errorCode?.errorMsg}")
                            // 加载列表
                            requestSourceList(isRefresh)
                        }

                    }).loadData(count)
                }
            }
        }
    }

    // 游客登录
    private fun loginAndLoad(isRefresh: Boolean) {
        val network = NetworkUtils.isNetworkAvailable(hostContext())
        if (!network) {
            showToast("网络异常，请检查设置后重试")
            return
        }
        // A stored token skips the guest login and requests straight away with the caller's
        // isRefresh.
        if (FzPref.token.isNotEmpty()) {
            Log.d(logTag, "token is Not Empty: ")
            requestSourceList(isRefresh)
        } else {
            Log.d(logTag, "token is Empty: ")
            // Guest login with empty credentials; onLoginResult stores the returned token and then
            // loads.
            val disposable = UserRepo.login("", "", "", 0)
                .subscribe(
                    { loginBean: LoginBean? ->
                        onLoginResult(loginBean)
                    },
                    { throwable: Throwable ->
                        onLoginError(throwable)
                    }
                )

            // 跟踪 disposable
            addDisposable(disposable)
        }
    }

    // 处理登录成功
    private fun onLoginResult(loginBean: LoginBean?) {
        // A null bean, a non-zero errorCode or a null result only logs or does nothing, so no list
        // request follows.
        loginBean?.let {
            if (it.errorCode == 0) { // 登录成功
                it.result?.let { token ->
                    FzPref.token = token // 存储 token
                    // Always a refresh load, whatever isRefresh loginAndLoad received.
                    requestSourceList(true)
                }
            } else { // 登录失败
                Log.d(logTag, "游客登录失败 code: ${it.errorCode} message: ${it.errorMsg}")
            }
        }
    }

    // 处理登录错误
    private fun onLoginError(throwable: Throwable) {
        // 请求失败，记录错误信息
        Log.d(logTag, "游客登录失败: ${throwable.message}")
    }

    // 请求数据（列表）
    private fun requestSourceList(isRefresh: Boolean, needSort: Boolean = false) {
        // Without a category, or with a null id, no request is sent.
        category?.run {
            if (id == null) {
                return
            }
            // 判断该分类是否第一次加载
            val isFirst = FzPref.getInt("static_${id}_first", 0)
            Log.d(logTag, "loadData sortType: ${sortType}")
            if (isFirst == 0) {
                sortType = 1
                FzPref.putInt("static_${id}_first", 1)
            } else {
                sortType = 2
            }

            // A refresh restarts at page 1, while a load-more keeps the page advanced by the last
            // success.
            if (isRefresh) {
                page = 1
            }

            // needSort overrides both choices above, so RefreshCurrent reloads always use sortType
            // 3.
            if (needSort) {
                sortType = 3
            }

            val disposable =
                PicRepo.getSourceList(id!!, wallType, page, pageSize, sortType).subscribe(
                    { sourceListBean: SourceListBean? ->
                        onSourceListLoaded(isRefresh, needSort, sourceListBean)
                    },
                    { throwable: Throwable ->
                        onSourceListError(throwable)
                    }
                )

            // 跟踪 disposable
            addDisposable(disposable)
        }
    }

    /**
     * Ends both indicators because the error callback does not know whether a refresh or a
     * load-more started the request.
     */
    private fun onSourceListError(throwable: Throwable) {
        // 请求失败时结束刷新/加载状态
        Log.d(logTag, "列表请求失败: ${throwable.message}")
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    /**
     * Fills the adapter from one page of results and updates paging state; a refresh also re-adds
     * the HomePop and banner entries.
     */
    private fun onSourceListLoaded(isRefresh: Boolean, needSort: Boolean, sourceListBean: SourceListBean?) {
        sourceListBean?.run {
            Log.d(logTag, "totalPages: ${totalPages} totalSize: ${totalSize}")
            // A null result keeps earlier rows; on page 1 it shows the empty view and stops
            // paging.
            if (result != null) {
                binding.emptyView.visibility = View.GONE
                sourceListBean.result?.run {
                    val size = sourceListBean.result?.size ?: 0
                    val dataList = this
                    if (isRefresh) {
                        adapter.data.clear()
                        // Refreshed rows go in as returned, without the ad slots updateList would
                        // add.
                        adapter.data.addAll(dataList)

                        // 添加HomePop
                        FzApp.instance.homePop?.run {
                            val homePopResult = SourceListResult(isHomePop = true, homePop = this)
                            adapter.data.add(0, homePopResult)
                        }

                        binding.refreshLayout.finishRefresh()
                    } else {
                        if (size > 0) {
                            adapter.data.addAll(dataList)
                        }

                        binding.refreshLayout.finishLoadMore()
                    }
                    adapter.notifyDataSetChanged()

                    if (needSort) {
                        if (parentFragment is DynamicMainFragment) {
                        }
                    }
                    // Example: with totalPages 3, loading page 3 makes page 4 and sets
                    // no-more-data; a 10-row page with pageSize 16 also ends paging even if more
                    // pages are reported.
                    page++
                    if (page > totalPages || size < pageSize) {
                        binding.refreshLayout.setNoMoreData(true)
                    }
                    if (isRefresh) {
                        // Banners arrive asynchronously and are inserted at index 0, so they end
                        // up above the HomePop.
                        insertBanner()
                    }
                }
            } else {
                binding.refreshLayout.finishRefresh()
                binding.refreshLayout.finishLoadMore()
                // page is still 1 here only when the first page after a refresh came back without
                // a result.
                if (page==1) {
                    binding.emptyView.visibility = View.VISIBLE
                    binding.refreshLayout.setNoMoreData(true)
                }
            }
        }
    }

    /**
     * Same ad request as loadFirstAd, but it only refills cachedAds for the next updateList call;
     * onNoAD leaves the existing cache as it is.
     */
    private fun loadNativeAd() {
        "dd_jt_list_xxl_code".loadAdConfig { adConfig ->
            adConfig?.run {
                createAdHandle(adConfig)?.run {
                    adSlot = this
                    NativeUnifiedAD(hostContext(), posId, object : NativeADUnifiedListener {
                        override fun onADLoaded(nativeADDataList: MutableList<NativeUnifiedADData>?) {
                            nativeADDataList?.run {
                                if (this.isNotEmpty()) {
                                    cachedAds.clear()
                                    adIndex = 0
                                    cachedAds.addAll(this)
                                    Log.d(logTag, "cachedAds size: ${cachedAds.size}")
                                }
                            }
                        }

                        override fun onNoAD(errorCode: AdError?) {
                            Log.d(logTag, "onNoAD errCode: ${errorCode?.errorCode} errMsg: ${errorCode?.errorMsg}")
                        }

                    }).loadData(count)
                }
            }
        }
    }

    // 下拉刷新
    private fun onRefresh(it: RefreshEvent) {
        // Goes through loginAndLoad so that a missing token triggers a guest login first.
        loginAndLoad(true)
    }

    fun scrollToTop() {
        // Ignored unless this fragment is resumed and visible, so hidden tabs keep their scroll
        // position.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        if (isVisible) {
            // 列表滚动到第一个item
            binding.recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Does nothing unless the fragment was created with showBanner true. Each non-null banner
     * emission is inserted at index 0, above whatever is already in the list.
     */
    fun insertBanner() {
        val needHomeBanner = arguments?.getBoolean("showBanner") ?: false
        if (!needHomeBanner) {
            return
        }
        // Cancels the previous collector so only the latest refresh keeps adding banners.
        bannerJob?.cancel()
        // Uses the fragment's lifecycleScope, not the view's, so collection lasts until the next
        // insertBanner or until the fragment is destroyed.
        bannerJob = lifecycleScope.launch {
            bannerViewModel.bannerFlow().collect {
                it?.run {
                    adapter.data.add(0, this)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    // 接收刷新类型通知
    @Subscribe
    fun onRefreshCurrent(refreshCurrent: RefreshCurrent) {
        // Only a resumed, visible instance reacts, so one broadcast reloads only the tab the user
        // is looking at.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        if (isVisible) {
            // Passing needSort true makes this reload use sortType 3.
            requestSourceList(true, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9002 is the request code used when item and ad clicks open PicDetailActivity2; a
        // RESULT_OK return reloads from the first page.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            loginAndLoad(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPicListBinding.inflate(inflater, container, false)
        // Registered here and unregistered in onDestroyView, so RefreshCurrent events are
        // delivered only while the view exists.
        EventBus.getDefault().register(this)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingView?.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load-more is turned off, so only pull-to-refresh starts loads from the refresh layout.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener(::onRefresh)
        val categoryArg = arguments?.getSerializable("category")
        categoryArg?.run {
            // Everything below runs only when both the category and its own category value are
            // non-null; otherwise no listeners, layout manager or adapter are set and nothing
            // loads.
            category = this as CategoryData
            category?.run {
                this.category?.run {
                    logTag = "PicListFragment-$this"
                    adapter.setOnCollectListener(::collect)
                    // 列表item点击
                    adapter.setOnItemClickListener {
                        Analytics.recordClick(hostContext())
                        // wallType 1 opens the detail screen for a result, 14 stores the item in
                        // CondomListFragment's selection before opening its content screen, and
                        // any other type does nothing.
                        when (it.wallType) {
                            1 -> { // 图片
                                val intent = Intent(hostContext(), PicDetailActivity2::class.java)
                                intent.putExtra("result", it)
                                intent.putExtra("category", this@PicListFragment.category)
                                startActivityForResult(intent, 9002)
                            }
                            14 -> { // 避孕套
                                CondomListFragment.selectedItem().value = it
                                startActivity(Intent(hostContext(), CondomContentActivity::class.java).putExtra("id", it.id))
                            }
                        }
                    }

                    // Read later by the ad click listener; it stays null until categoryListFlow
                    // emits a non-empty list, after which it holds the first entry.
                    var allTopList: CategoryData? = null
                    viewLifecycleOwner.lifecycleScope.launch {
                        bannerViewModel.categoryListFlow()
                            .collect {
                                if (it.isNotEmpty()) {
                                    allTopList = it[0]
                                }
                            }
                    }
                    // 列表广告点击
                    adapter.setOnAdItemClickListener {
                        Analytics.recordClick(hostContext())
                        when (it.wallType) {
                            1 -> { // 图片
                                val intent = Intent(hostContext(), PicDetailActivity2::class.java)
                                intent.putExtra("result", it)
                                intent.putExtra("category", allTopList)
                                startActivityForResult(intent, 9002)
                            }
                        }
                    }

                    // 动态HomePop点击
                    adapter.setOnHomePopClickListener {
                        Analytics.recordClick(hostContext())
                        // jumpType 1 opens a mini program, 3 a browser, 4 a screen of this app and
                        // 5 the in-app web view; other values are ignored.
                        when (it.jumpType) {
                            1 -> { // 小程序
                                JumpHelper.openMiniProgram(it.miniproId, it.jumpUrl)
                            }
                            3 -> { // 跳转浏览器
                                try {
                                    val intent =
                                        Intent("android.intent.action.VIEW", Uri.parse(it.jumpUrl))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    // 没有应用可以打开该URI
                                    Toast.makeText(
                                        hostContext(),
                                        "打开失败，没找到对应程序",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            4 -> { // 跳转 APP
                                try {
                                    // 检查 jumpUrl 是否包含 MainActivity 的类名
                                    val callApp = it.jumpUrl.contains(MainActivity::class.java.simpleName)

                                    if (callApp) {
                                        // 截取 jumpUrl 中的动态参数
                                        val tag =
                                            it.jumpUrl.substring(it.jumpUrl.indexOf("?=") + 2)

                                        // 调用 MainActivity 的方法跳转到指定页面
                                        (activity as MainActivity).jumpToPage(tag)
                                    } else {
                                        // Otherwise jumpUrl is used as a class name within this
                                        // app's package; any failure, such as an unknown
                                        // component, is swallowed.
                                        val intent = Intent()
                                        intent.component = ComponentName(
                                            hostContext().packageName,
                                            it.jumpUrl
                                        )
                                        startActivity(intent)
                                    }
                                } catch (e: Exception) {
                                    // 忽略异常
                                }
                            }
                            5 -> { // 内部 WebView 打开
                                // The URL is passed as the "url" extra to ExternalWebActivity.
                                startActivity(Intent(hostContext(), ExternalWebActivity::class.java).putExtra("url", it.jumpUrl))
                            }
                        }
                    }

                    // 初始化加载视图、空视图和列表
                    loadingView = LoadingView(hostContext())
                    emptyView = EmptyView(hostContext())
                    // The list uses two vertical columns, with SpaceItemDecoration adding 8f
                    // spacing.
                    binding.recyclerView.layoutManager =
                        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                    binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
                    // 设置Adapter
                    binding.recyclerView.adapter = adapter

                    // The first load starts only after the adapter is attached to the
                    // RecyclerView.
                    loginAndLoad(true)

                    // Each scrollToTopFlow emission smooth-scrolls to the top, and collection
                    // stops with the view's lifecycle.
                    viewLifecycleOwner.lifecycleScope.launch {
                        picViewModel.scrollToTopFlow().collect {
                            binding.recyclerView.smoothScrollToPosition(0)
                        }
                    }
                }
            }
        }
    }

}
