/*
 * Shows a vertical, one-item-per-page feed of wallpapers, skins, avatars and call-show images,
 * starting from the item passed in the "result" extra and loading more from the "category" extra
 * page by page. Buttons under the feed act on the item snapped at `position`: each asks for
 * storage permission, then, when charging is on, routes non-VIP users to video unlock, a
 * VIP-or-buy dialog or a WeChat or Alipay payment. Otherwise the original is downloaded or reused
 * from the path saved for it. The file is then set as a wallpaper, skin or call show. A successful
 * payment flips `themeVm.payStatus()` to true, and its observer marks `currentResult` as bought
 * and rebinds the rows. `PicDetailAdapter` binds picture, avatar and ad rows and handles likes and
 * tags.
 */
package com.welsatec.coolfun.ui.main.f_paper

import adsdk.AdHolder
import adsdk.get
import android.animation.Animator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.adType
import com.welsatec.coolfun.ad.fetchAdConfig
import com.welsatec.coolfun.ad.isAdOpen
import com.welsatec.coolfun.ad.isChargeOpen
import com.welsatec.coolfun.ad.toAdParam
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.config.ReportPref
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.AdConfig
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.ui.main.f_face.QingService
import com.welsatec.coolfun.ui.permission.PermissionActivity
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.utils.AppUtils
import com.welsatec.coolfun.utils.UriUtils
import com.welsatec.coolfun.utils.formatCount
import com.welsatec.coolfun.utils.getDensity
import com.welsatec.coolfun.utils.getScreenHeight
import com.welsatec.coolfun.utils.getScreenWidth
import com.welsatec.coolfun.utils.isVip
import com.welsatec.coolfun.utils.showToast
import com.welsatec.coolfun.widget.FlowLayoutManager
import com.welsatec.coolfun.widget.IconFontTextView
import com.tencent.mm.opensdk.modelpay.PayReq
import databinding.ActivityPicDetailBinding
import databinding.ItemTagBinding
import dialogs.GuideDialog
import dialogs.MemberPayDialog
import download.FileManager
import ext.clickNoRepeat
import glide.GlideApp
import h2.h_2
import h2.j_2
import media.MediaScanner
import org.json.JSONObject
import util.Analytics
import util.ConsentChecker
import util.FeatureUtils
import util.OnPreventDoubleClickListener
import util.ScreenUtils
import viewmodel.ThemeViewModel
import wallpaper.WallpaperHelper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * 壁纸详情界面
 */
class PicDetailActivity2 : BaseActivity() {
    /**
     * Inflated lazily on first access from this activity's own inflater.
     */
    override val binding: ActivityPicDetailBinding by lazy { ActivityPicDetailBinding.inflate(LayoutInflater.from(this)) }

    /**
     * The item the user last acted on through a menu button. Each permission callback sets it
     * before unlocking, paying or downloading, and `savePicture` and the pay-status observer read
     * it afterwards.
     */
    private var currentResult: SourceListResult? = null
    /**
     * The file produced by the most recent completed download in `savePicture`.
     */
    private var currentFile: File? = null
    /**
     * The item passed in as the "result" extra. It is shown first, and any item with the same id
     * is removed from fetched pages.
     */
    private var sourceResult: SourceListResult? = null
    private var receiver: WechatPayReceiver? = null

    private var adapter: PicDetailAdapter? = null
    /**
     * Holds only the starting item. Later pages go straight into the adapter.
     */
    private var pics: ArrayList<SourceListResult>? = null
    /**
     * The `oper` value used by the download-original buttons. `savePicture` treats it as "view
     * only" and shows a toast instead of applying the file, while `showWallOptions` matches it in
     * the same branch as `modeLock` and `modeDesktop`.
     */
    private var lockMode = 0
    private var category: CategoryData? = null
    /**
     * Adapter index of the item snapped on screen. The scroll listener updates it when scrolling
     * stops, and every menu action reads `adapter.data[position]`.
     */
    private var position = 0
    /**
     * Taken from the "maxPageNum" extra, or 0 when that extra is absent.
     */
    private var maxPageNum = 0
    /**
     * Both ad flags need charging and ads switched on. This one also needs `adType()` to return 1.
     */
    private var showAdFlag = false
    private var showDrawAdFlag = false
    /**
     * Index of the next unused entry in `drawAds`. It only increases, so each cached ad is handed
     * to at most one row.
     */
    private var adIndex = 0
    private var adParam: AdHolder? = null

    /**
     * The values passed as `oper` to `showWallOptions`. `modeLock` and `modeDesktop` go to
     * `WallpaperHelper`, while `modeBoth` applies a skin or call show chosen by the starting
     * item's `wallType`.
     */
    private val modeLock = 1
    private val modeDesktop = 2
    private val modeBoth = 3
    private val modeFour = 4

    private val reqLock = 998
    private val reqDesktop = 999

    /**
     * The next page to request. `fetchList` moves it past `firstPage` so the random first page is
     * never fetched twice.
     */
    private var page = 1
    /**
     * Page size for requests. A page returning fewer rows than this ends load-more.
     */
    private val pageSize = 12
    /**
     * The page the first request used, read from `FzPref` per category.
     */
    private var firstPage = 1
    private var firstLoad = true
    private var categoryId: String? = ""
    private val themeVm: ThemeViewModel by viewModels()

    /**
     * Express draw ads appended by the load callbacks and consumed by `addAdData` through
     * `adIndex`. A copy-on-write list gives each iteration a snapshot, so appends during a pass
     * don't break it.
     */
    private var drawAds = CopyOnWriteArrayList<TTNativeExpressAd>()

    /**
     * `Message.what` value used by the Alipay worker thread when posting its result.
     */
    private val msgAlipay = 1

    // 处理支付宝支付结果
    private val alipayHandler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper. It receives the result map that `payByAlipay` posts from its
        // worker thread after `PayTask.payV2` returns.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == msgAlipay) {
                // Messages that carry anything other than a map are ignored.
                val result = msg.obj as? Map<*, *> ?: return
                // "9000" 表示支付成功
                if (result["resultStatus"] == "9000") {
                    toast("支付成功", 1)
                    // On status "9000" the order is confirmed through `getOrderStatus` before
                    // `payStatus` turns true, so the observer in `onCreate` only runs after that
                    // confirmation.
                    getOrderStatus {
                        themeVm.payStatus().value = true
                    }
                } else {
                    toast("支付异常", 1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.ivBack.setOnClickListener { finish() }

        // Registered before any payment can start so the WeChat result broadcast is always
        // received. `onDestroy` unregisters it.
        registerWechatReceiver()

        // Read once here, so a change to the ad or charge settings while this screen is open is
        // not picked up.
        showAdFlag = isChargeOpen() && isAdOpen() && adType() == 1
        showDrawAdFlag = isChargeOpen() && isAdOpen()

        pics = ArrayList()

        val layoutManager = LinearLayoutManager(this)
        binding.rvPic.layoutManager = layoutManager

        // Snapping makes each full-screen row behave as one page. The idle-state listener below
        // reads the snapped row to update `position`.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.rvPic)
        binding.rvPic.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 停止滑动时记下当前显示的位置
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // `findSnapView` returns null when the list has no attached children, and in
                    // that case `position` stays unchanged.
                    val snapView = snapHelper.findSnapView(layoutManager) ?: return
                    position = layoutManager.getPosition(snapView)
                    // The download label depends on whether the newly snapped item's original is
                    // on disk, so it is refreshed on every settle.
                    updateOriginalLabel()
                }
            }
        })

        adapter = PicDetailAdapter(R.layout.item_pic_detail).apply {
            // Reaching the end of the list requests the next page through `loadList(false)`, which
            // appends rows rather than replacing them.
            loadMoreModule?.setOnLoadMoreListener { loadList(false) }
        }
        binding.rvPic.adapter = adapter

        // The starting item becomes row 0, which matches the initial `position` of 0. Analytics
        // events are chosen by its `wallType`: 1 is static, 4 is WeChat skin, 5 is QQ skin, 6 is
        // avatar.
        if (intent.getSerializableExtra("result") != null) {
            sourceResult = intent.getSerializableExtra("result") as SourceListResult
            Analytics.detailEnter(this)
            when (sourceResult!!.wallType) {
                1 -> Analytics.staticDetailEnter(this)
                4 -> {
                    wechatDetailActive()
                    Analytics.wechatSkinDetailEnter(this)
                }
                5 -> Analytics.qqSkinDetailEnter(this)
                6 -> Analytics.avatarDetailEnter(this)
            }

            // Usage is reported only when the starting item has an id.
            if (sourceResult?.id != null) {
                reportData(sourceResult!!.id!!, sourceResult!!.wallType)
            }

            pics?.add(sourceResult!!)
            adapter?.setList(pics)
        }

        // With a category, the first page is loaded at once and appended after the starting item,
        // because `isRefresh` is false.
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
            loadList(false)
        }

        maxPageNum = intent.getIntExtra("maxPageNum", 0)

        // The menu is configured once, from the starting item's `wallType`. Rows loaded later keep
        // this layout even if their type differs. Types 1 to 3 keep the default buttons, 4, 5 and
        // 13 become a single skin button, 6 shows only a download button, and 7 and 10 become a
        // call-show button.
        when ((intent.getSerializableExtra("result") as SourceListResult?)?.wallType) {
            1, 2, 3 -> {    // 静态壁纸保持默认菜单
            }
            4 -> {
                binding.llLock.visibility = View.GONE
                binding.llDesktop.visibility = View.GONE
                binding.ivSkin.setImageResource(R.drawable.ic_wechat2)
                binding.tvSkin.text = "设置微信皮肤"
                binding.tvSkin.setTextColor(Color.parseColor("#FF00C800"))
            }
            5 -> {
                binding.llLock.visibility = View.GONE
                binding.llDesktop.visibility = View.GONE
                binding.ivSkin.setImageResource(R.drawable.ic_qq2)
                binding.tvSkin.text = "设置QQ皮肤"
                binding.tvSkin.setTextColor(Color.parseColor("#FF1EBCFD"))
            }
            13 -> {
                binding.llLock.visibility = View.GONE
                binding.llDesktop.visibility = View.GONE
                binding.ivSkin.setImageResource(R.drawable.ic_global2)
                binding.tvSkin.text = "设置全局皮肤"
                binding.tvSkin.setTextColor(Color.parseColor("#FF70E6D8"))
            }
            // Avatars hide the whole menu and use `tvDownload`, whose text `updateOriginalLabel`
            // switches between "downloaded" and "download".
            6 -> {
                binding.llMenu.visibility = View.GONE
                binding.tvDownload.visibility = View.VISIBLE
            }
            7 -> {
                binding.llLock.visibility = View.GONE
                binding.llDesktop.visibility = View.GONE
                binding.llSkin.visibility = View.GONE
                binding.llCallShow.visibility = View.VISIBLE
                binding.ivCallShow.setImageResource(R.drawable.ic_calling_wechat)
                binding.tvCallShow.text = "微信来电秀"
                binding.tvCallShow.setTextColor(Color.parseColor("#FF00C800"))
            }
            10 -> {
                binding.llLock.visibility = View.GONE
                binding.llDesktop.visibility = View.GONE
                binding.llSkin.visibility = View.GONE
                binding.llCallShow.visibility = View.VISIBLE
                binding.ivCallShow.setImageResource(R.drawable.ic_calling_qq)
                binding.tvCallShow.text = "QQ来电秀"
                binding.tvCallShow.setTextColor(Color.parseColor("#FF1EBCFD"))
            }
        }

        // The original-image button passes `lockMode`, so it ends in "view original" rather than
        // applying a wallpaper.
        binding.llOriginal.setOnClickListener(object : OnPreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.detailButtonClick(this@PicDetailActivity2)
                Analytics.originalPicClick(this@PicDetailActivity2)
                requestWallpaperPermission()    // 请求权限
            }
        })

        // Lock and desktop buttons differ only in the mode they pass on: `modeLock` or
        // `modeDesktop`.
        binding.llLock.setOnClickListener(object : OnPreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.setWallpaperClick(this@PicDetailActivity2)
                Analytics.setLockClick(this@PicDetailActivity2)
                Analytics.detailButtonClick(this@PicDetailActivity2)
                Analytics.detailSetClick(this@PicDetailActivity2)
                requestSetWallpaperPermission(modeLock)    // 请求权限
            }
        })

        binding.llDesktop.setOnClickListener(object : OnPreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.setWallpaperClick(this@PicDetailActivity2)
                Analytics.setDesktopClick(this@PicDetailActivity2)
                Analytics.detailButtonClick(this@PicDetailActivity2)
                Analytics.detailSetClick(this@PicDetailActivity2)
                requestSetWallpaperPermission(modeDesktop)
            }
        })

        // The skin button always ends in `modeBoth`, which applies the skin matching the starting
        // item's type.
        binding.llSkin.setOnClickListener(object : OnPreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.detailButtonClick(this@PicDetailActivity2)
                Analytics.detailSetClick(this@PicDetailActivity2)
                requestDesktopPermission()
            }
        })

        // The avatar download button shares the original-image path, and therefore uses `lockMode`
        // as well.
        binding.tvDownload.clickNoRepeat {
            Analytics.detailButtonClick(this)
            Analytics.detailSetClick(this)
            Analytics.onEvent(this, false, "avatar_download_click")
            requestWallpaperPermission()
        }

        // The call-show button goes through `requestWallpaperPermission2`, which applies the file
        // with `modeBoth`.
        binding.llCallShow.clickNoRepeat {
            Analytics.detailButtonClick(this)
            Analytics.detailSetClick(this)
            requestWallpaperPermission2()
        }

        // 新手引导弹框
        if (!FzPref.guideShown) {
            val guide = GuideDialog()
            guide.setOnClose {
            }
            guide.show(supportFragmentManager, "GuideDialog")
        }

        activeReport()

        showEnterDetailCpAd()

        // 会员开通
        themeVm.payStatus().value = false
        // When the value is true, user info is refreshed, the item being paid for is flagged as
        // bought and every row is rebound so VIP and bought badges update.
        themeVm.payStatus().observe(this) { payStatus ->
            Log.d(TAG, "payStatus: $payStatus")
            if (payStatus) {
                refreshUserInfo()

                currentResult?.haveBuyWall = true
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 对接口数据插入信息流广告条目
     * @param isRefresh 是否是刷新数据
     * @param list 请求到的数据
     * */
    private fun addAdData(isRefresh: Boolean, list: ArrayList<SourceListResult>) {
        // 每 4 条接口数据后添加一条广告条目，广告不够时删除多出的空白条目
        val adListData = ArrayList<SourceListResult>()
        // Groups the fetched list into blocks of 4 and appends an empty ad placeholder after each
        // block. For example, 10 items give blocks of 4, 4 and 2, which becomes 13 rows: 4 items
        // and an ad, 4 items and an ad, then 2 items and an ad.
        list.chunked(4).forEach {
            Log.d(TAG, "addAdData: ")
            val adItem = SourceListResult()
            adItem.isAd = true
            // 把接口数据添加
            adListData.addAll(it)
            // 在后面添加一条广告数据
            adListData.add(adItem)
        }

        // This branch runs when unused cached ads remain. Placeholders take cached ads in order,
        // and placeholders left over after the cache runs out are collected for removal and
        // trigger another `loadDrawAd`.
        if (drawAds.size > 0 && adIndex < drawAds.size) {   // 平台缓存广告获取
            val deleteList = ArrayList<SourceListResult>()
            adListData.forEach {
                if (it.isAd && adIndex < drawAds.size && ((it.drawAd == null))) {
                    it.drawAd = drawAds[adIndex]
                    adIndex++
                    Log.d(TAG, "cachedAds: ")
                } else if (it.isAd && adIndex >= drawAds.size && ((it.drawAd == null))) {   // 多添加的存入删除列表
                    deleteList.add(it)
                    loadDrawAd()    // 缓存已经取完，重新加载广告
                }
                if (deleteList.size > 0) {
                    adListData.removeAll(deleteList)    // 删除多添加的数据
                }
            }
        } else {    // 当无广告缓存时，清除所有多添加的数据，即广告都未取到时
            // With no unused cached ads, every placeholder is dropped. The size check keeps the
            // list untouched only when it holds nothing but placeholders, which cannot happen for
            // a non-empty input.
            val temp = ArrayList<SourceListResult>()
            if (adListData.size > 0) {
                adListData.forEach {
                    if (it.isAd) {
                        temp.add(it)
                    }
                }
            }
            if (temp.size < adListData.size) {
                adListData.removeAll(temp)
            }
        }
        // A refresh replaces the adapter's rows. Otherwise the new rows are appended after the
        // existing ones.
        if (isRefresh) {
            adapter?.setList(adListData)
        } else {
            adapter?.addData(adListData)
        }
        // Always asks for more ads afterwards so later pages can find cached ones.
        loadDrawAd()
    }

    //加载信息流广告
    private fun loadDrawAd() {
        "xk_dt_list_draw_code".fetchAdConfig { adConfig: AdConfig? ->
            adConfig?.let {
                val pair = toAdParam(it)
                if (pair != null) {
                    adParam = pair
                    // 创建AdSlot对象
                    val width = ScreenUtils.getScreenWidthDp(this)
                    val height = ScreenUtils.getScreenHeightDp(this, this)
                    val adSlot = AdSlot.Builder()
                            .setCodeId(pair.codeId)
                            .setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(width, height)
                            .setAdCount(pair.adCount)
                            .build()
                    // 创建TTAdNative对象
                    val mAdNativeLoader = get(pair.appId).createAdNative(FzApp.instance)
                    // Ad loading does not call `fetchList`, so the list never waits for it.
                    mAdNativeLoader.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                            if (ads == null || ads.size == 0) {
                                return
                            }
                            drawAds.addAll(ads)
                            Log.d(TAG, "onNativeExpressAdLoad: ${ads.size}")
                        }

                        override fun onError(code: Int, message: String?) {
                            Log.d(TAG, "load error : $code, $message")
                        }
                    })
                }
            }
        }
    }

    /**
     * Fetching happens only when `ConsentChecker.isAvailable` returns true. Otherwise the network
     * error toast is shown and load-more is not re-enabled.
     */
    private fun loadList(isRefresh: Boolean) {
        when (ConsentChecker.isAvailable(this)) {
            true -> fetchList(isRefresh)
            false -> showToast(this, "网络异常，请检查设置后重试")
        }
    }

    /**
     * Fetches one page of the category. A null category or category id ends the call silently.
     */
    private fun fetchList(isRefresh: Boolean) {
        val category = category
        // 获取Tab对应id
        val categoryId = category?.id ?: return
        this.categoryId = categoryId
        if (isRefresh) {
            page = 1
        }
        // The first request uses the page saved per category on the previous visit. For example,
        // if the saved page is 5, page 5 is loaded first, then the following loads request 2, 3
        // and 4, then 6, skipping 5.
        if (firstLoad) {
            // 首次进入, 获取上次保存的起始页码
            page = FzPref.getPicListPage(categoryId)
            // 记下首次加载页码
            firstPage = page
        }
        // The disposable is passed to `addRequest` below so it is kept with the activity's other
        // requests.
        val disposable = PicRepo.getSourceList(categoryId, category.wallType, page, pageSize, 3).subscribe(
                { it1 ->
                    if (it1 == null) return@subscribe
                    val data = it1.result ?: return@subscribe
                    if (isRefresh) {
                        // A refresh shuffles the page so the order differs from the last view.
                        data.shuffle()
                    }
                    val size = data.size
                    if (size > 0) {
                        // 从数据中去掉一开始显示的数据
                        sourceResult?.let {
                            val startId = it.id
                            startId?.let {
                                val mutableListIterator = data.iterator()
                                while (mutableListIterator.hasNext()) {
                                    val next = mutableListIterator.next()
                                    if (next.id == startId) {
                                        mutableListIterator.remove()
                                    }
                                }
                            }
                        }
                    }
                    // A refresh drops all rows, including the starting item. An append is skipped
                    // when the page came back empty.
                    when (isRefresh) {
                        true -> {
                            adapter?.setList(null)
                            adapter?.setList(data)
                        }
                        false -> if (size > 0) adapter?.addData(data)
                    }
                    // 当前页码处理
                    page += 1
                    // 首次加载过的页码 firstPage 跳过
                    if (page == firstPage) page += 1
                    // 未到最后一页且本页数据满一页时继续加载，否则结束加载更多
                    if (page <= it1.totalPages && (size >= pageSize)) adapter?.loadMoreModule?.loadMoreComplete() else {
                        if (!firstLoad) {
                            adapter?.loadMoreModule?.loadMoreEnd()
                        }
                    }
                    adapter?.loadMoreModule?.isEnableLoadMore = true
                    // On the first success a random start page is saved for the next visit. `page`
                    // is then reset to 2, or to 3 when the first page was 2, since that page is
                    // already loaded.
                    if (firstLoad) {
                        firstLoad = false
                        // 随机保存下次进入时的起始页码
                        FzPref.savePicListPage(categoryId, randomPage(it1.totalPages))
                        page = if (firstPage == 2) {
                            3
                        } else {
                            2
                        }
                    }
                },
                {
                    // On failure load-more is only re-enabled, and `page` is left unchanged.
                    adapter?.loadMoreModule?.isEnableLoadMore = true
                }
        )
        addRequest(disposable)
    }

    /**
     * Loads draw ads, then fetches the list from both the success and the error callback, so the
     * list follows the ad attempt. If the config or `toAdParam` is null, neither callback runs and
     * no fetch happens.
     */
    private fun firstLoadAd(isRefresh: Boolean) {
        "xk_dt_list_draw_code".fetchAdConfig { adConfig: AdConfig? ->
            adConfig?.let {
                val pair = toAdParam(it)
                if (pair != null) {
                    adParam = pair
                    val width = ScreenUtils.getScreenWidthDp(this)
                    val height = ScreenUtils.getScreenHeightDp(this, this)
                    val adSlot = AdSlot.Builder()
                            .setCodeId(pair.codeId)
                            .setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(width, height)
                            .setAdCount(pair.adCount)
                            .build()
                    val mAdNativeLoader = get(pair.appId).createAdNative(FzApp.instance)
                    mAdNativeLoader.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                            if (ads != null && ads.size > 0) {
                                drawAds.addAll(ads)
                            }
                            fetchList(isRefresh)
                        }

                        override fun onError(code: Int, message: String?) {
                            Log.d(TAG, "load error : $code, $message")
                            fetchList(isRefresh)
                        }
                    })
                }
            }
        }
    }

    /**
     * Returns a page from 1 to `totalPages` inclusive. `totalPages` must be at least 1, because
     * `Random.nextInt` throws `IllegalArgumentException` for 0.
     */
    private fun randomPage(totalPages: Int) = Random.nextInt(totalPages) + 1

    // 按当前显示的图片刷新下载按钮的文字和图标
    private fun updateOriginalLabel() {
        // Ad rows and items without `oriImage` leave the label as it is.
        val item = adapter?.data?.getOrNull(position) ?: return
        if (item.isAd) return
        val oriImage = item.oriImage ?: return
        // An item counts as downloaded when the path saved in `FzPref` for its `oriImage` exists
        // on disk.
        val downloaded = File(FzPref.getDownloadPath(oriImage)).exists()
        // Avatars (`wallType` 6) use the single `tvDownload` button. Every other type updates the
        // original-image label and icon.
        if (item.wallType == 6) {
            binding.tvDownload.text = if (downloaded) "已下载到本地" else "下载到本地"
        } else {
            binding.tvOriginal.text = if (downloaded) "已下载" else "下载原图"
            binding.ivOriginal.setBackgroundResource(if (downloaded) R.drawable.ic_original_pic_func else R.drawable.ic_thumb_pic_func)
        }
    }

    // 用户选择视频解锁
    private fun showVideoUnlock(it: SourceListResult, oper: Int) {
        // Watching the video downloads the item at `position` with the given mode. Choosing to pay
        // goes to login or the member payment dialog.
        JlspDbHelper.showUnlockDialog(this, it, object : JlspDbHelper.PicUnlockListener {
            override fun videoClick() {
                savePicture(position, oper)
            }

            override fun moneyClick(sourceListResult: SourceListResult) {
                payClickActive()
                refreshDialogAfterPay(sourceListResult)
            }
        })
    }

    // 会员支付弹框
    private fun showMemberPay(it: SourceListResult) {
        // Both payment buttons charge the item's `productId` and `orderTypeId`, and differ only in
        // the channel used.
        val dialog = MemberPayDialog.newInstance()
        dialog.setOnWechatPay {
            payByWechat(it.productId, it.orderTypeId)
        }
        dialog.setOnAlipay {
            payByAlipay(it.productId, it.orderTypeId)
        }
        dialog.show(supportFragmentManager, "PayDialog")
    }

    /**
     * The VIP and buy buttons take the same path: report the pay click, then log in or open the
     * payment dialog.
     */
    private fun showVipOrBuy(result: SourceListResult) {
        val nVipOrBuyDialog = VipOrBuyDialog.newInstance(result)
        nVipOrBuyDialog.setOnVipClick {
            payClickActive()
            refreshDialogAfterPay(it)
        }
        nVipOrBuyDialog.setOnBuyClick {
            payClickActive()
            refreshDialogAfterPay(it)
        }
        nVipOrBuyDialog.show(supportFragmentManager, "vip_or_buy")
    }

    private fun payByWechat(productId: Int, orderTypeId: Int) {
        // Returns silently when the WeChat API object is null.
        val wxApi = FzApp.instance.wxApi ?: return
        if (wxApi.isWXAppInstalled) {
            // 调用我们的接口, 请求后台支付参数
            val disposable = PayRepo.pay(productId, orderTypeId, FzPref.userId, "WECHAT").subscribe(
                    {
                        it ?: return@subscribe
                        if (it.code == 0) {
                            val data = it.data ?: return@subscribe
                            FzPref.payStarted = true
                            orderId = data.orderId
                            orderPayType = "WECHAT"
                            FzPref.payType = "WECHAT"
                            FzApp.instance.payEntry = 1
                            val body = data.body
                            if (body != null) {
                                // 调起微信支付
                                val json = JSONObject(body)
                                val appId = json.getString("appid")
                                val partnerId = json.getString("partnerid")
                                val prepayId = json.getString("prepayid")
                                val nonceStr = json.getString("noncestr")
                                val timeStamp = json.getString("timestamp")
                                val packageStr = json.getString("package")
                                val sign = json.getString("sign")
                                Log.d(TAG, "appid: $appId partnerid:$partnerId timestamp:$timeStamp packageStr:$packageStr")
                                val request = PayReq()
                                request.appId = appId
                                request.partnerId = partnerId
                                request.prepayId = prepayId
                                request.nonceStr = nonceStr
                                request.timeStamp = timeStamp
                                request.packageValue = packageStr
                                request.sign = sign
                                FzApp.instance.wxApi?.sendReq(request)
                            }
                        } else {
                            toast("微信支付异常: ${it.code}")
                        }
                    },
                    {
                        Log.d(TAG, "微信支付接口调用失败: ${it.message}")
                    }
            )
            addRequest(disposable)
        } else {
            toast("请先安装微信客户端")
        }
    }

    private fun payByAlipay(index: Int, orderTypeId: Int) {
        if (!AppUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }
        // Alipay follows the same server step as WeChat, but does not set `payEntry`, because its
        // result comes back through `alipayHandler` instead of the broadcast.
        val disposable = PayRepo.pay(index, orderTypeId, FzPref.userId, "ALIPAY").subscribe(
                {
                    it ?: return@subscribe
                    if (it.code == 0) {
                        val data = it.data ?: return@subscribe
                        FzPref.payStarted = true
                        orderId = data.orderId
                        orderPayType = "ALIPAY"
                        FzPref.payType = "ALIPAY"
                        val body = data.body
                        if (body != null) {
                            // `PayTask.payV2` blocks until the payment screen returns, so it runs
                            // on a new thread, and the result map is posted back to the main
                            // looper.
                            Thread(Runnable {
                                val payTask = PayTask(this)
                                val result = payTask.payV2(body, true)
                                val msg = Message()
                                msg.what = msgAlipay
                                msg.obj = result
                                alipayHandler.sendMessage(msg)
                            }).start()
                        }
                    } else {
                        toast("支付宝支付异常: ${it.code}")
                    }
                },
                {
                    Log.d(TAG, "支付宝支付接口调用失败: ${it.message}")
                }

        )
        addRequest(disposable)
    }

    /* 未登录先去登录，已登录则弹出会员支付框 */
    private fun refreshDialogAfterPay(data: SourceListResult) {
        // `userType` 0 in the stored user info JSON sends the user to login. Any other value opens
        // the member payment dialog.
        if (Gson().fromJson(FzPref.userInfo, UserInfoResult::class.java).userType == 0) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPay(data)
        }
    }

    // 查看原图，需要文件读写权限
    private fun requestWallpaperPermission() {
        // For the original-image button. After the permission is granted it reports usage, and
        // then acts only when the original isn't stored locally yet.
        requestPermission(object : BaseActivity.PermissionCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    adapter?.let {
                        val list = it.data
                        // `position` must index a row of the adapter. The row at `position` is
                        // always the one acted on.
                        val result = list[position]
                        currentResult = result

                        result.id?.let { id ->
                            val wallType = result.wallType
                            // `cateId` must be non-null whenever `id` is, because the `!!` throws
                            // otherwise.
                            reportWall(wallType, id, result.cateId!!)
                        }

                        result.oriImage?.let { oriImage ->
                            val path = FzPref.getDownloadPath(oriImage)
                            if (!File(path).exists()) {
                                // VIP users and items already bought download directly, and so
                                // does everyone when charging is off. Otherwise `useAccess` 1
                                // offers the video unlock and 2 or 3 opens the VIP-or-buy dialog.
                                if (!isVip() && !result.haveBuyWall) {
                                    if (isChargeOpen()) {
                                        when (result.useAccess) {
                                            1 -> showVideoUnlock(result, lockMode)
                                            2, 3 -> {
                                                // This check repeats the outer condition, so access
                                                // levels 2 and 3 always reach `showVipOrBuy` here.
                                                when (!isVip() && !result.haveBuyWall) {
                                                    true -> showVipOrBuy(result)
                                                    false -> openOriginalImage(result, lockMode)
                                                }
                                            }
                                        }
                                    } else {
                                        openOriginalImage(result, lockMode)
                                    }
                                } else {
                                    openOriginalImage(result, lockMode)
                                }
                            }
                        }
                    }
                } else {
                    showToast(this@PicDetailActivity2, "未允许文件读写权限，无法查看原图")
                }
            }
        })
    }

    // 设置锁屏或桌面壁纸
    private fun requestSetWallpaperPermission(oper: Int) {
        // Shared by the lock and desktop buttons. When charging is on, VIP or bought items are
        // applied directly, `useAccess` 1 offers the video unlock, 2 and 3 open the VIP-or-buy
        // dialog, and any other value is applied directly.
        requestPermission(object : BaseActivity.PermissionCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    adapter?.let {
                        val list = it.data
                        val result = list[position]
                        currentResult = result

                        result.id?.let { id ->
                            val wallType = result.wallType
                            reportWall(wallType, id, result.cateId!!)
                        }

                        if (isChargeOpen()) {
                            when {
                                (isVip() || result.haveBuyWall) -> openOriginalImage(result, oper)
                                else -> {
                                    when (currentResult!!.useAccess) {
                                        1 -> showVideoUnlock(result, oper)
                                        2, 3 -> {
                                            when (isVip() || result.haveBuyWall) {
                                                true -> openOriginalImage(result, oper)
                                                false -> showVipOrBuy(result)
                                            }
                                        }
                                        else -> openOriginalImage(result, oper)
                                    }
                                }
                            }
                        } else {
                            openOriginalImage(result, oper)
                        }
                    }
                } else {
                    showToast(this@PicDetailActivity2, "未允许文件读写权限，无法设置桌面壁纸")
                }
            }
        })
    }

    /**
     * Modes 0, 1 and 2 are passed to `WallpaperHelper` with their value. Mode 3 installs a skin or
     * call show, and mode 4 matches no branch.
     */
    private fun showWallOptions(picPath: String, oper: Int) {
        when (oper) {
            lockMode, modeLock, modeDesktop -> WallpaperHelper.setWallpaper(this, picPath, oper, object : WallpaperHelper.OnSetListener {
                override fun succListener() {
                    showToast(this@PicDetailActivity2, "设置成功")
                }

                override fun failListener() {
                    showToast(this@PicDetailActivity2, "设置失败")
                }
            })
            modeBoth -> {
                var serviceType = 10
                // The action depends on the starting item from the intent, not on the row at
                // `position`. For example, a start item of type 5 installs a QQ skin, sets
                // `qqSkinOpen` and uses `serviceType` 4.
                val result1: SourceListResult? = intent.getSerializableExtra("result") as SourceListResult?

                when (result1?.wallType) {
                    1 -> {
                        QingService.setWechatSkin(picPath)
                        FzPref.wechatSkinOpen = true
                        serviceType = 3
                    }
                    2, 3 -> {
                        serviceType = 3
                    }
                    4 -> {
                        QingService.setWechatSkin(picPath)
                        FzPref.wechatSkinOpen = true
                        serviceType = 3
                    }
                    5 -> {
                        QingService.setQqSkin(picPath)
                        FzPref.qqSkinOpen = true
                        serviceType = 4
                    }
                    13 -> {
                        QingService.setGlobalSkin(picPath)
                        FzPref.globalSkinOpen = true
                        serviceType = 13
                    }
                    7 -> {
                        QingService.setWechatCallShow(picPath)
                        FzPref.wechatCallShowOpen = true
                        serviceType = 7
                    }
                    // Type 10 keeps the initial `serviceType` of 10.
                    10 -> {
                        QingService.setQqCallShow(picPath)
                        FzPref.qqCallShowOpen = true
                    }
                    else -> {
                        serviceType = 3
                    }
                }

                // Opens the permission screen for the chosen service type. `onActivityResult`
                // shows "set successfully" when it returns `RESULT_OK` for code 10096.
                startActivityForResult(Intent(this, PermissionActivity::class.java).putExtra("serviceType", serviceType), 10096)
            }
        }
    }

    // 设置来电秀
    private fun requestWallpaperPermission2() {
        requestPermission(object : BaseActivity.PermissionCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    // Returns when the adapter isn't built yet, with no toast.
                    if (adapter == null) return

                    val list = adapter!!.data
                    val result = list[position]
                    currentResult = result

                    result.id?.let { it ->
                        val wallType = result.wallType
                        reportWall(wallType, it, result.cateId!!)
                    }

                    // Types 7 and 10 each log their own click event.
                    when (result.wallType) {
                        7 -> Analytics.onEvent(this@PicDetailActivity2, false, "wechat_call_show_click")
                        10 -> Analytics.onEvent(this@PicDetailActivity2, false, "qq_call_show_click")
                    }

                    if (isChargeOpen()) {
                        when {
                            (isVip() || result.haveBuyWall) -> openOriginalImage(result, modeBoth)
                            else -> {
                                when (currentResult!!.useAccess) {
                                    1 -> showVideoUnlock(result, modeBoth)
                                    2, 3 -> {
                                        when (isVip() || result.haveBuyWall) {
                                            true -> openOriginalImage(result, modeBoth)
                                            false -> showVipOrBuy(result)
                                        }
                                    }
                                    else -> openOriginalImage(result, modeBoth)
                                }
                            }
                        }
                    } else {
                        openOriginalImage(result, modeBoth)
                    }
                } else {
                    showToast(this@PicDetailActivity2, "未允许文件读写权限，无法设置桌面壁纸")
                }
            }
        })
    }

    // 设置皮肤
    private fun requestDesktopPermission() {
        // For the skin button. It logs per-type analytics (1 and 4 also send the WeChat click
        // report), then applies the same charging gate with `modeBoth`.
        requestPermission(object : BaseActivity.PermissionCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    if (adapter == null) return

                    val list = adapter!!.data
                    val result = list[position]
                    currentResult = result

                    result.id?.let { it ->
                        val wallType = result.wallType
                        reportWall(wallType, it, result.cateId!!)
                    }

                    when (result.wallType) {
                        1 -> {
                            Log.d("active_log", "从静态壁纸进入，点击微信皮肤: ")
                            wechatClickActive()
                            Analytics.staticWechatSkinClick(this@PicDetailActivity2)
                            Analytics.wechatSkinClick(this@PicDetailActivity2)
                            Analytics.onEvent(this@PicDetailActivity2, false, "wechat_face_click")
                        }
                        13 -> {
                            Log.d(TAG, "点击全局皮肤: ")
                            Analytics.onEvent(this@PicDetailActivity2, false, "wechat_global_click")
                        }
                        4 -> {
                            Log.d("active_log", "从微信皮肤进入，点击微信皮肤: ")
                            wechatClickActive()
                            Analytics.skinWechatSkinClick(this@PicDetailActivity2)
                            Analytics.wechatSkinClick(this@PicDetailActivity2)
                            Analytics.onEvent(this@PicDetailActivity2, false, "wechat_face_click")
                        }
                        5 -> {
                            Log.d(TAG, "点击QQ皮肤: ")
                            Analytics.onEvent(this@PicDetailActivity2, false, "wechat_qq_click")
                        }
                    }

                    if (isChargeOpen()) {
                        when {
                            (isVip() || result.haveBuyWall) -> openOriginalImage(result, modeBoth)
                            else -> {
                                when (currentResult!!.useAccess) {
                                    1 -> showVideoUnlock(result, modeBoth)
                                    2, 3 -> {
                                        when (isVip() || result.haveBuyWall) {
                                            true -> openOriginalImage(result, modeBoth)
                                            false -> showVipOrBuy(result)
                                        }
                                    }
                                    else -> openOriginalImage(result, modeBoth)
                                }
                            }
                        }
                    } else {
                        openOriginalImage(result, modeBoth)
                    }
                } else {
                    showToast(this@PicDetailActivity2, "未允许文件读写权限，无法设置桌面壁纸")
                }
            }
        })
    }

    private fun reportWall(wallType: Int, id: String, cateId: String) {
        // Reports that an item was used. The result is only logged.
        val disposable = PicRepo.wpUseReport(wallType, id, cateId).subscribe(
                {
                    if (it.errorCode == 0) {
                        Log.d(TAG, "上报成功: ")
                    } else {
                        Log.d(TAG, "上报错误: ")
                    }
                },
                {
                    Log.d(TAG, "上报异常: ${it.message}")
                }
        )
        addRequest(disposable)
    }

    private fun reportData(id: String, wallType: Int) {
        // Reports the starting item. A zero `errorCode` sets `ReportPref.dataReported`.
        val disposable = PicRepo.dataReportNew(id, wallType).subscribe(
                {
                    if (it.errorCode == 0) {
                        ReportPref.dataReported = true
                        Log.d(TAG, "上报成功: ")
                    } else {
                        Log.d(TAG, "上报错误: ")
                    }
                },
                {
                    Log.d(TAG, "上报异常: ${it.message}")
                }
        )
        addRequest(disposable)
    }

    /**
     * Downloads `currentResult`'s original and then shows the image or applies it. The `position`
     * parameter is the row refreshed afterwards.
     */
    private fun savePicture(position: Int, oper: Int) {
        Log.d(TAG, "savePicture picId: ${currentResult?.id} thumbUrl: ${currentResult?.thumbUrl} detailUrl: ${currentResult?.detailUrl} oriImage: ${currentResult?.oriImage}")
        showProgressDialog()
        // Avatars, VIP users and bought items download into the public Downloads directory.
        // Everything else goes through `download` into Pictures.
        if (currentResult!!.wallType == 6 || isVip() || currentResult!!.haveBuyWall) {
            FileManager.getInstance().downloadToPublic(currentResult!!.oriImage!!, this, Environment.DIRECTORY_DOWNLOADS) { progress: Int, currentSize: Any?, totalSize: Int, currentProgress: Long, total: Long ->
                Log.d(TAG, "download currentDownProgress: $currentProgress totalProgress: $total status: $progress")
                // Only a callback whose first argument is 1 is acted on. The result is read from
                // the second argument, which can be a `File` or a `Uri`.
                if (progress == 1) {
                    hideProgressDialog()
                    if (currentSize is File) {
                        currentFile = currentSize
                        Log.d(TAG, "file filePath: ${currentSize.absolutePath}")
                    } else if (currentSize is Uri) {
                        // A `Uri` result is turned into a file path so it can be stored and reused
                        // like a `File`.
                        val filePath = UriUtils.getPath(this, currentSize)
                        Log.d(TAG, "uri filePath: $filePath")
                        currentFile = File(filePath)
                    }
                    currentFile?.let {
                        // Saving the path marks the item as downloaded for `updateOriginalLabel`,
                        // `openOriginalImage` and the row's image load. The row is then rebound so
                        // it loads the local file.
                        FzPref.saveDownloadPath(currentResult!!.oriImage!!, it.absolutePath)
                        adapter?.notifyItemChanged(position)
                        // A media scan is requested only on API 29 and below.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            MediaScanner.scanFile(this, it)
                        }
                        // `lockMode` means "view original", so only a toast is shown. Any other
                        // mode goes on to apply the file.
                        if (oper == lockMode) {
                            showToast(this, "查看原图成功")
                        } else {
                            showWallOptions(it.absolutePath, oper)
                        }
                    }
                }
            }
        } else {
            FileManager.getInstance().download(currentResult!!.oriImage!!, Environment.DIRECTORY_PICTURES, true, false) { progress: Int, currentSize: Any?, totalSize: Int, currentProgress: Long, total: Long ->
                Log.d(TAG, "download currentDownProgress: $currentProgress totalProgress: $total status: $progress")
                if (progress == 1) {
                    // In this branch only a `File` result is handled, and the progress dialog is
                    // hidden only then.
                    if (currentSize is File) {
                        hideProgressDialog()
                        currentFile = currentSize
                        FzPref.saveDownloadPath(currentResult!!.oriImage!!, currentFile!!.absolutePath)
                        adapter?.notifyItemChanged(position)
                        if (oper == lockMode) {
                            showToast(this, "查看原图成功")
                        } else {
                            showWallOptions(currentFile!!.absolutePath, oper)
                        }
                    }
                }
            }
        }
    }

    /* 原图已下载过时直接使用本地文件，否则先下载 */
    private fun openOriginalImage(result: SourceListResult, oper: Int) {
        // Items without `oriImage` do nothing. The stored path decides between reusing the local
        // file and downloading it again.
        result.oriImage?.let {
            val path = FzPref.getDownloadPath(it)
            val file = File(path)
            if (file.exists()) {
                showWallOptions(file.absolutePath, oper)
            } else {
                savePicture(position, oper)
            }
        }
    }

    /**
     * 注册广播
     */
    private fun registerWechatReceiver() {
        // A local broadcast receiver for the WeChat pay result action. Only broadcasts sent within
        // this app through `LocalBroadcastManager` reach it.
        receiver = WechatPayReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(receiver!!, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the registration in `onCreate`.
        unregisterWechatReceiver()
    }

    override fun onResume() {
        super.onResume()
        // User info is reloaded every time the screen returns, for example from the login screen
        // or a payment app.
        refreshUserInfo()
    }

    /**
     * 注销广播
     */
    private fun unregisterWechatReceiver() {
        if (receiver != null) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            localBroadcastManager.unregisterReceiver(receiver!!)
        }
    }

    /**
     * 微信支付广播接收者
     */
    inner class WechatPayReceiver : BroadcastReceiver() {

        /**
         * The broadcast is handled only when `payEntry` is 1, which `payByWechat` sets. `errCode`
         * defaults to 100 when absent, which falls into the generic error branch.
         */
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: ${intent.action}")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    if (FzApp.instance.payEntry == 1) {
                        val errCode = intent.getIntExtra("errCode", 100)
                        when (errCode) {
                            //支付成功后返回码为：0
                            0 -> {
                                toast("支付成功", 1)
                                Analytics.wxPaySuccess(this@PicDetailActivity2)

                                // Success confirms the order before `payStatus` turns true, as the
                                // Alipay handler does.
                                getOrderStatus {
                                    themeVm.payStatus().value = true
                                }
                            }
                            //用户取消时，返回码为：-2；
                            -2 -> {
                                // A cancelled payment is also reported through `reportPayStatus`
                                // before the toast.
                                reportPayStatus()
                                toast("取消支付", 1)
                                Analytics.wxPaySuccessException(this@PicDetailActivity2)
                            }
                            //支付错误时，返回码为：-1
                            -1 -> {
                                toast("支付异常", 1)
                                Analytics.wxPaySuccessException(this@PicDetailActivity2)
                            }

                            else -> {
                                toast("支付异常", 1)
                                Analytics.wxPaySuccessException(this@PicDetailActivity2)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode")
        when (requestCode) {
            // 10096 is the request code used by `showWallOptions` when it opens
            // `PermissionActivity`.
            10096 -> if (resultCode == Activity.RESULT_OK) {
                toast("设置成功")
            }
        }
    }

    /**
     * An inner adapter, so it reads the activity's `position` and helpers directly. Implementing
     * `LoadMoreModule` gives the `loadMoreModule` that `onCreate` and `fetchList` use.
     */
    inner class PicDetailAdapter(layout: Int) : BaseQuickAdapter<SourceListResult, BaseViewHolder>(layout), LoadMoreModule {
        /**
         * Full screen width in pixels, taken from the system resources. Avatar rows are scaled to
         * it.
         */
        private val screenWidth: Int by lazy { Resources.getSystem().displayMetrics.widthPixels }

        /**
         * Sends a collect or uncollect request. On success it sets `RESULT_OK` so the caller can
         * tell the collection changed. Failures are only logged.
         */
        private fun collectPic(wallType: Int, id: String, cateId: String, isCollect: Boolean) {
            val disposable = PicRepo.collectPic(wallType, id, cateId, isCollect).subscribe(
                    {
                        if (it != null && it.errorCode == 0) {
                            if (isCollect) {
                                toast("收藏成功")
                            } else {
                                toast("取消收藏")
                            }
                            setResult(Activity.RESULT_OK)
                        }
                    },
                    {
                        Log.d(TAG, "收藏 取消收藏失败: ${it.message}")
                    }
            )
            addRequest(disposable)
        }

        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            val imageView = holder.getView<ImageView>(R.id.img)
            val imgBg = holder.getView<ImageView>(R.id.imgBg)
            val imgAvatar = holder.getView<ImageView>(R.id.img_avatar)
            val llLike = holder.getView<LinearLayout>(R.id.ll_like)
            val layoutPicInfo = holder.getView<LinearLayout>(R.id.layoutPicInfo)
            val vipIcon = holder.getView<ImageView>(R.id.pic_vip)
            val boughtIcon = holder.getView<TextView>(R.id.tv_bought)
            val layoutF = holder.getView<FrameLayout>(R.id.video_layout)

            try {
                // Rows are reused, so any ad view left from a previous binding is removed first.
                layoutF.removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Ad rows hide all picture content. Their `drawAd` must be set, because the `!!`
            // throws otherwise. It is rendered, and its express view is placed in `video_layout`.
            if (item.isAd) {
                imageView.visibility = View.GONE
                imgAvatar.visibility = View.GONE
                llLike.visibility = View.GONE
                layoutPicInfo.visibility = View.GONE

                val expressAdView = item.drawAd!!
                        .expressAdView
                item.drawAd!!.setCanInterruptVideoPlay(true)
                item.drawAd!!.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {}

                    override fun onAdShow(view: View?, type: Int) {}

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {}

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {}
                })
                item.drawAd!!.render()

                try {
                    layoutF.addView(expressAdView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Like, info and image content are bound only when `FeatureUtils.isEnabled`
                // returns true. Otherwise these views keep whatever state they had.
                if (FeatureUtils.isEnabled(holder.itemView.context)) {
                    llLike.visibility = View.VISIBLE    // 右侧菜单区域
                    layoutPicInfo.visibility = View.VISIBLE

                    when (item.wallType) {
                        // Picture types load the local original when it exists, and otherwise
                        // `detailUrl`, in both cases sized to the full screen.
                        10, 13, 1, 2, 3, 4, 5, 7 -> {
                            imageView.visibility = View.VISIBLE
                            item.oriImage?.let { oriImage ->
                                val imagePath = FzPref.getDownloadPath(oriImage)
                                val file = File(imagePath)
                                Log.d(TAG, "图片已存在: ${file.exists()}")
                                if (file.exists()) {
                                    // Only the row at `position` updates the shared bottom label,
                                    // so off-screen rows can't overwrite it.
                                    if (holder.adapterPosition == position) updateOriginalLabel()

                                    val options = RequestOptions()
                                            .error(R.drawable.pic_list_default)
                                            .placeholder(R.drawable.pic_list_default)
                                            .m()
                                            .override(getScreenWidth(this@PicDetailActivity2), getScreenHeight(this@PicDetailActivity2))
                                    GlideApp.with(this@PicDetailActivity2)
                                            .load(file)   // 查看原图
                                            .apply(options)
                                            .into(imageView)
                                } else {
                                    if (holder.adapterPosition == position) updateOriginalLabel()

                                    item.detailUrl?.let { detailUrl ->
                                        val options = RequestOptions()
                                                .error(R.drawable.pic_list_default)
                                                .placeholder(R.drawable.pic_list_default)
                                                .m()
                                                .override(getScreenWidth(this@PicDetailActivity2), getScreenHeight(this@PicDetailActivity2))
                                        GlideApp.with(this@PicDetailActivity2)
                                                .load(detailUrl) // 中等质量展示
                                                .apply(options)
                                                .into(imageView)
                                    }
                                }
                            }
                        }
                        // Avatars are loaded as bitmaps so the view height can follow the image's
                        // aspect ratio.
                        6 -> {
                            imgAvatar.visibility = View.VISIBLE
                            Log.d(TAG, "convert: ${item.oriImage}")
                            item.oriImage?.let { oriImage ->
                                if (holder.adapterPosition == position) updateOriginalLabel()
                                GlideApp.with(imgAvatar.context)
                                        .asBitmap()
                                        .load(oriImage)
                                        .into(object : CustomTarget<Bitmap>() {
                                            override fun onLoadCleared(placeholder: Drawable?) {}

                                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                                // 按屏幕宽度等比缩放展示
                                                val newHeight = screenWidth.toFloat() / resource.width * resource.height
                                                val set = imgAvatar.layoutParams as ConstraintLayout.LayoutParams
                                                set.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                                                set.height = newHeight.toInt()

                                                imgAvatar.layoutParams = set
                                                imgAvatar.setImageBitmap(resource)
                                            }
                                        })
                            }
                        }
                    }
                    val iv_avatar = holder.getView<ImageView>(R.id.iv_avatar)
                    item.headimgurl?.let { it ->
                        GlideApp.with(iv_avatar.context).load(it).placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar)
                                .transform(MultiTransformation(h_2(), j_2())).into(iv_avatar)
                    }

                    // 收藏按钮处理
                    val likeAnimationView = holder.getView<LottieAnimationView>(R.id.animationView)
                    // The Lottie animation is hidden unless the item is being collected.
                    likeAnimationView.setAnimation("like.json")

                    val likeLayout = holder.getView<RelativeLayout>(R.id.rlLike)
                    val ivLike = holder.getView<IconFontTextView>(R.id.ivLike)
                    val likeCount = holder.getView<TextView>(R.id.tv_like_count)
                    likeCount.text = formatCount(item.collectNum)

                    val useCount = holder.getView<TextView>(R.id.tv_used_count)
                    // The use count is shown with a line break before "people like".
                    useCount.text = formatCount(item.useNum) + "\n人喜欢"

                    // 收藏 取消收藏
                    likeLayout.setOnClickListener {
                        if (item.isCollect) {   // 取消收藏
                            Analytics.reportEvent(holder.itemView.context, "static_cancel_collect")

                            item.id?.let {
                                item.collectNum -= 1
                                likeCount.text = formatCount(item.collectNum)

                                // `cateId` must be non-null whenever `id` is, because the `!!`
                                // throws otherwise. The same holds for the collect branch below.
                                collectPic(item.wallType, it, item.cateId!!, false)
                            }
                            likeAnimationView.visibility = View.INVISIBLE
                            ivLike.setTextColor(resources.getColor(R.color.white))
                        } else {   // 收藏
                            Analytics.reportEvent(holder.itemView.context, "static_collect")

                            item.id?.let {
                                item.collectNum += 1
                                likeCount.text = formatCount(item.collectNum)

                                collectPic(item.wallType, it, item.cateId!!, true)
                            }
                            likeAnimationView.visibility = View.VISIBLE

                            // The like button is disabled while the animation plays, and
                            // `onAnimationEnd` makes it clickable again.
                            likeAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator?) {

                                }

                                override fun onAnimationEnd(animation: Animator?) {
                                    likeLayout.isClickable = true
                                }

                                override fun onAnimationCancel(animation: Animator?) {

                                }

                                override fun onAnimationRepeat(animation: Animator?) {

                                }
                            })
                            likeAnimationView.playAnimation()
                            likeLayout.isClickable = false
                            ivLike.setTextColor(resources.getColor(R.color.color_FF0041))
                        }
                        item.isCollect = !item.isCollect
                    }

                    // Restores the like color from the item's state on every bind, because rows
                    // are reused.
                    if (item.isCollect) ivLike.setTextColor(resources.getColor(R.color.color_FF0041)) else ivLike.setTextColor(resources.getColor(R.color.white))
                }
                // The VIP badge shows only when charging is on and `useAccess` isn't 1. The bought
                // badge shows only when charging is on and the item was bought.
                vipIcon.visibility = if (item.useAccess == 1 || !isChargeOpen()) View.GONE else View.VISIBLE
                boughtIcon.visibility = if (!item.haveBuyWall || !isChargeOpen()) View.GONE else View.VISIBLE

                holder.getView<TextView>(R.id.tvTitle).text = item.title
                val recyclerView = holder.getView<RecyclerView>(R.id.rvTag)
                val space = 10f
                // Spacing is 10 dp converted to pixels. For example, a density of 3 gives 30 px.
                recyclerView.layoutManager = FlowLayoutManager(1, (getDensity() * space).toInt(), (getDensity() * space).toInt())
                // A new tag adapter is built on every bind and filled before it is attached, so
                // earlier tags never carry over.
                val adapter = TagAdapter()
                adapter.onTagClick = {
                }
                val data = adapter.data
                // At most the first 4 comma-separated keywords are shown. For example, "a,b,c,d,e"
                // shows a, b, c and d, and null keywords show none.
                val tags = item.keywords?.split(",")?.toMutableList()?.take(4) ?: ArrayList<String>()
                data.addAll(tags)
                recyclerView.adapter = adapter

                // KOL 引导
                val ivShell = holder.getView<ImageView>(R.id.icShell)
                // Loads the guide image from `homePop`. Clicking it does nothing.
                GlideApp.with(context).load(FzApp.instance.homePop?.guideImage).into(ivShell)
                ivShell.clickNoRepeat {
                }

                // The background image is visible only for `wallType` 13.
                imgBg.visibility = if (item.wallType == 13) View.VISIBLE else View.INVISIBLE
            }
        }

        override fun onViewRecycled(holder: BaseViewHolder) {
            // Rows without the main image view are skipped. Otherwise the placeholder is restored
            // and Glide's pending load is cleared, so a recycled row can't receive a late image.
            if (holder.getViewOrNull<ImageView>(R.id.img) != null) {
                val view = holder.getView<ImageView>(R.id.img)
                view.setImageResource(R.drawable.pic_list_default)
                GlideApp.with(view).clear(view)
            }
            super.onViewRecycled(holder)
        }

        /**
         * Holds one row's tags in `data` and calls `onTagClick` with the tapped text.
         */
        inner class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {
            val data = ArrayList<String>()
            var onTagClick: ((String) -> Unit)? = null

            override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
                val tag = data[position]
                val binding = holder.binding
                binding.tv.text = tag
                // A click is passed on only when `onTagClick` is set.
                binding.tv.clickNoRepeat {
                    onTagClick?.invoke(tag)
                }
            }

            override fun getItemCount(): Int = data.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
                val binding = ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return TagViewHolder(binding)
            }

            inner class TagViewHolder(val binding: ItemTagBinding) : RecyclerView.ViewHolder(binding.root)
        }
    }
}
