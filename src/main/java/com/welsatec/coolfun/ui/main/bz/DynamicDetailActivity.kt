/*
 * Shows a vertically paged feed of video wallpapers. The feed starts with the item passed in the
 * intent, then loads more items from the category's source list, and may mix in draw-feed ads. The
 * page listener moves playback to whichever page is settled at child 0. The action buttons check
 * write permission, then download the video and either save it to the gallery or set it as a live
 * wallpaper. Setting a wallpaper can first require an unlock step, which may lead to WeChat or
 * Alipay payment. Payment results come back through a local broadcast, a main-thread handler and
 * the view model's payStatus. Shared state such as currentIndex, currentResult and wallpaperState
 * ties these flows together, so the button handlers must set it before the download and wallpaper
 * steps read it.
 */
package com.welsatec.coolfun.ui.main.bz

import admodule.AdHandle
import admodule.AdManagerHolder
import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.MultiTransformation
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.adStyle
import com.welsatec.coolfun.ad.isAdOpen
import com.welsatec.coolfun.ad.isChargeOpen
import com.welsatec.coolfun.ad.loadAdConfig
import com.welsatec.coolfun.ad.toAdHandle
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.config.ReportPref
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.UnlockDialog
import com.welsatec.coolfun.ui.dialog.WallpaperTipDialog
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.ui.web.WebActivity
import com.welsatec.coolfun.utils.AppUtils
import com.welsatec.coolfun.utils.NetworkUtils
import com.welsatec.coolfun.utils.density
import com.welsatec.coolfun.utils.dp2px
import com.welsatec.coolfun.utils.formatCount
import com.welsatec.coolfun.utils.isVip
import com.welsatec.coolfun.utils.screenHeight
import com.welsatec.coolfun.utils.showToast
import com.welsatec.coolfun.utils.wallpaper.VideoWallpaperService
import com.welsatec.coolfun.widget.FlowLayoutManager
import com.welsatec.coolfun.widget.IconFontTextView
import com.welsatec.coolfun.widget.video.CustomLayoutManager
import com.welsatec.coolfun.widget.video.CustomVideoView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import common.onClick
import databinding.ActivityDynamicDetailBinding
import databinding.ItemTagBinding
import dialogs.DownloadDialog
import dialogs.GuideDialog
import dialogs.PayDialog
import download.VideoDownloader
import imageloader.ImageLoader
import loadmore.LoadMoreEnabled
import org.json.JSONObject
import pager.OnViewPagerListener
import tools.Analytics
import tools.DateUtils
import tools.PreventDoubleClickListener
import tools.ScreenUtils
import transform.AvatarTransformation
import video.VideoHelper
import viewmodel.PicViewModel
import wallpaperevent.WallpaperEvents
import java.io.File
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * One screen that owns the video pager, the ad merge, the download and wallpaper flow and both
 * payment flows. Most methods share the mutable fields below instead of passing values through
 * parameters.
 */
class DynamicDetailActivity : BaseActivity() {

    /**
     * Inflated lazily, so the first access, which happens in adjustBottomMargin and the
     * with(binding) block of onCreate, creates the view tree.
     */
    override val binding: ActivityDynamicDetailBinding by lazy {
        ActivityDynamicDetailBinding.inflate(LayoutInflater.from(this))
    }
    /**
     * wallpaperState takes one of these two values. startWallPaper reads it when the video
     * wallpaper service is already active: modeSingle asks for confirmation in a dialog, and
     * modeMulti sends a reload broadcast instead.
     */
    private val modeMulti = 2
    private val modeSingle = 1
    /**
     * Counts how many entries of drawAds have been handed to placeholders. drawAds only ever
     * grows, so an entry before adIndex is never reused.
     */
    private var adIndex = 0
    private var adParam: AdHandle? = null
    /**
     * Adapter position of the last content page that was selected. The bottom buttons act on this
     * item. Ad pages do not update it, because onPageSelected returns before the assignment.
     */
    private var currentIndex: Int = 0
    /**
     * Last position reported by the pager. It starts at -1, so the first callback, even for
     * position 0, is never treated as a repeat.
     */
    private var currentPos: Int = -1
    /**
     * The item that an action button last targeted. updateVideoWallpaper dereferences it with !!,
     * and the payStatus observer marks it as bought, so each button sets it before calling
     * unlockFunc.
     */
    private var currentResult: SourceListResult? = null
    private var downloadDialog: DownloadDialog? = null

    /**
     * Request codes. They route setActivityResult and permission results back to onActivityResult
     * and onRequestPermissionsResult.
     */
    private val REQUEST_SET_WALLPAPER: Int = 667
    private val REQUEST_VIP_PAY: Int = 998
    private val REQUEST_WRITE_STORAGE: Int = 666
    /**
     * True only when charging and ads are open and adStyle() is 1. This gates draw ads in the
     * feed.
     */
    private var adEnabled = false
    /**
     * Looser than adEnabled, because it ignores adStyle(). It only decides whether a non-VIP user
     * without a purchase sees the unlock options before setting a wallpaper.
     */
    private var drawAdEnabled = false

    /**
     * Playback position saved by onPause and restored once by onResume. It is reset to 0 after
     * use, so a later resume does not seek again.
     */
    private var savedPosition = 0
    /**
     * Starts at -1, which is neither mode. It is set by the set-wallpaper buttons before the
     * permission check completes.
     */
    private var wallpaperState = -1
    /**
     * True until the first successful source-list response. While it is true, the request uses the
     * page stored for the category rather than the running page counter.
     */
    private var firstLoad: Boolean = true
    /**
     * The page stored for this category that was used for the first request. Later paging skips it
     * so that the same page is not appended twice.
     */
    private var flagPage: Int = 2
    private var unlockDialog: UnlockDialog? = null

    private val videoHelper by lazy { VideoHelper(this) }
    private var videoView: CustomVideoView? = null
    private var thumbView: ImageView? = null
    private var adapter: VideoAdapter? = null
    private var resultList: ArrayList<SourceListResult>? = null
    private var sourceResult: SourceListResult? = null
    /**
     * Next page to request. requestSourceList overwrites it on the first load and after that
     * advances it by one per response, skipping flagPage.
     */
    private var page: Int = 2
    private val pageSize: Int = 12
    private var category: CategoryData? = null
    private val yearMonthDay: String = DateUtils.getYearMonthDay()

    private val viewModel: PicViewModel by viewModels()

    private var categoryId: String? = ""
    private var permissionCallback: WritePermissionCallback? = null
    private var payReceiver: PayResultReceiver? = null
    /**
     * Draw ads that have been loaded but not yet placed. Loaders only ever append to it, and
     * mergeAdsIntoList reads it by index through adIndex.
     */
    private val drawAds = CopyOnWriteArrayList<TTNativeExpressAd>()

    /**
     * The order of steps matters. The receiver is registered before any payment can start, the
     * adapter and page listener exist before the intent's item is handed to the adapter, and
     * payStatus is reset to false before it is observed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerPayReceiver()
        adjustBottomMargin()
        Analytics.onDetailShow(this)
        Analytics.onDynamicDetailShow(this)
        // For example, with charging and ads open but adStyle() equal to 2, adEnabled is false and
        // drawAdEnabled is true. The feed then has no ads, but wallpaper setting can still show
        // the unlock options.
        adEnabled = isChargeOpen() && isAdOpen() && adStyle() == 1
        drawAdEnabled = isChargeOpen() && isAdOpen()
        with(binding) {
            ivBack.setOnClickListener {
                finish()
            }

            // PreventDoubleClickListener ignores rapid repeat taps, so one tap starts at most one
            // download and wallpaper flow.
            llSetWallpaper.setOnClickListener(object : PreventDoubleClickListener() {
                override fun onPreventDoubleClick(view: View?) {
                    Analytics.onFunctionClick(this@DynamicDetailActivity)
                    Analytics.onSetWallpaperClick(this@DynamicDetailActivity)
                    checkWritePermission(object : WritePermissionCallback {
                        override fun onResult(pass: Boolean) {
                            if (!pass) return
                            // Set only after permission is granted, unlike tvSetFunc, which sets
                            // its mode before asking for permission.
                            wallpaperState = modeSingle
                            val item = adapter?.data?.getOrNull(currentIndex) ?: return
                            val videoUrl = item.videoUrl ?: return
                            currentResult = item
                            // The use is reported before the download starts, so it is sent even
                            // if the download or the wallpaper step later fails.
                            reportWallpaperUse(item.wallType, item.id ?: "", item.cateId ?: "")
                            unlockFunc(false, item.id ?: "", videoUrl, item.thumbVideoUrl ?: "")
                        }
                    })
                }
            })

            llDownload.setOnClickListener(object : PreventDoubleClickListener() {
                override fun onPreventDoubleClick(view: View?) {
                    Analytics.onBottomButtonClick(this@DynamicDetailActivity)
                    Analytics.onDownloadClick(this@DynamicDetailActivity)
                    Analytics.onFunctionClick(this@DynamicDetailActivity)
                    Analytics.onActionClick(this@DynamicDetailActivity)

                    checkWritePermission(object : WritePermissionCallback {
                        override fun onResult(pass: Boolean) {
                            if (!pass) return
                            val item = adapter?.data?.getOrNull(currentIndex) ?: return
                            val videoUrl = item.videoUrl ?: return
                            currentResult = item
                            unlockFunc(true, item.id ?: "", videoUrl, item.thumbVideoUrl ?: "")
                        }
                    })
                }
            })

            // Same flow as llSetWallpaper except for modeMulti. When the service is already
            // running, this path refreshes the wallpaper by broadcast instead of showing the
            // confirmation dialog.
            tvSetFunc.setOnClickListener(object : PreventDoubleClickListener() {
                override fun onPreventDoubleClick(view: View?) {
                    wallpaperState = modeMulti
                    Analytics.onBottomButtonClick(this@DynamicDetailActivity)
                    Analytics.onSetFuncClick(this@DynamicDetailActivity)
                    Analytics.onFunctionClick(this@DynamicDetailActivity)
                    Analytics.onActionClick(this@DynamicDetailActivity)

                    checkWritePermission(object : WritePermissionCallback {
                        override fun onResult(pass: Boolean) {
                            if (!pass) return
                            val item = adapter?.data?.getOrNull(currentIndex) ?: return
                            val videoUrl = item.videoUrl ?: return
                            currentResult = item
                            reportWallpaperUse(item.wallType, item.id ?: "", item.cateId ?: "")
                            unlockFunc(false, item.id ?: "", videoUrl, item.thumbVideoUrl ?: "")
                        }
                    })
                }
            })

            // Opens the item's xfJumpUrl in WebActivity. This button is only visible when the
            // current item's paperSource is 3 and charging is open.
            llXf.setOnClickListener(object : PreventDoubleClickListener() {
                override fun onPreventDoubleClick(view: View?) {
                    Analytics.onBottomButtonClick(this@DynamicDetailActivity)
                    Analytics.onXfClick(this@DynamicDetailActivity)
                    Analytics.onFunctionClick(this@DynamicDetailActivity)
                    Analytics.onActionClick(this@DynamicDetailActivity)

                    // Indexes the data directly with currentIndex, which is the last content page
                    // selected, or 0 before any selection.
                    adapter?.data?.let {
                        val item = it[currentIndex]
                        startActivity(
                            Intent(this@DynamicDetailActivity, WebActivity::class.java)
                                .putExtra(
                                    "url",
                                    item.xfJumpUrl
                                )
                        )
                    }
                }
            })

            // 初始化RecyclerView
            val layoutManager = CustomLayoutManager(
                this@DynamicDetailActivity,
                RecyclerView.VERTICAL,
                false
            )
            // CustomLayoutManager pages one item at a time, and its OnViewPagerListener drives
            // playback. playVideo and releaseVideo assume the settled page is at child index 0 or
            // 1.
            rvVideo.layoutManager = layoutManager

            adapter = VideoAdapter(R.layout.item_video_detail_list)
            // Load-more always appends, by passing clearData = false, and goes through the network
            // check in loadVideos.
            adapter?.loadMoreModule?.setOnLoadMoreListener {
                loadVideos(false)
            }
            rvVideo.adapter = adapter

            // Selecting a page updates the chrome for that page, records currentIndex for content
            // pages and starts playback of child 0. Releasing a page stops its video and restores
            // its cover image.
            layoutManager.setOnViewPagerListener(object : OnViewPagerListener {
                override fun onPageSelected(position: Int, isBottom: Boolean) {
                    // The layout manager can report the same position more than once. The guard
                    // avoids restarting playback of a video that is already playing.
                    if (currentPos == position)
                        return

                    currentPos = position
                    adapter?.data?.let { data ->
                        if (position >= data.size) return
                        // Repeated per page because the visibility of the xf button depends on
                        // each item's paperSource.
                        binding.llXf.visibility =
                            if (data[position].paperSource == 3 && isChargeOpen()) View.VISIBLE else View.GONE
                        // Ad pages hide the back button and the bottom action bar, so the buttons
                        // cannot act on an ad entry.
                        if (data[position].isAd) {
                            binding.ivBack.visibility = View.GONE
                            binding.llBottom.visibility = View.GONE
                        } else {
                            binding.ivBack.visibility = View.VISIBLE
                            binding.llBottom.visibility = View.VISIBLE
                        }
                        // Assumes the selected page is the first attached child, which is the same
                        // assumption playVideo makes.
                        binding.rvVideo.getChildAt(0)?.apply {
                            val likeLayout: LinearLayout = findViewById(R.id.ll_like)
                            if (data[position].isAd) {
                                likeLayout.visibility = View.GONE
                            } else {
                                likeLayout.visibility = View.VISIBLE
                            }
                        }

                        // This return sits inside an inline let, so it leaves onPageSelected. On
                        // ad pages currentIndex keeps the previous content position and no video
                        // is started.
                        if (data.size < position || data[position].isAd) return
                    }

                    // Playback starts only when both videoUrl and thumbVideoUrl are non-null.
                    // playVideo streams the second one when there is no local file.
                    currentIndex = position
                    adapter?.getItem(position)?.videoUrl?.let { videoUrl ->
                        adapter?.getItem(position)?.thumbVideoUrl?.let { thumbVideoUrl ->
                            playVideo(videoUrl, thumbVideoUrl)
                        }
                    }
                }

                // releaseVideo(0) runs when moving forward and releaseVideo(1) when moving back.
                // The child index used depends on the direction of the swipe.
                override fun onPageRelease(isNext: Boolean, position: Int) {
                    // For example, on a forward swipe the outgoing page is child 0. Its VideoView
                    // is stopped and its cover fades back in.
                    releaseVideo(if (!isNext) 1 else 0)
                }

                override fun onInitComplete() {
                }
            })
        }

        // The list starts with at most the single item passed in the intent. Category loading
        // later replaces or extends what the adapter shows.
        resultList = ArrayList<SourceListResult>()
        // 获取当前的资源列表
        if (intent.getSerializableExtra("result") != null) {
            // The tapped item is shown and played straight away, before any category data arrives.
            // Its id is reported, and requestSourceList later removes duplicates of that id from
            // fetched pages.
            sourceResult = intent.getSerializableExtra("result") as SourceListResult
            sourceResult?.let {
                val id = it.id
                if (id != null) {
                    reportDataNew(id, it.wallType)
                }
                binding.llXf.visibility =
                    if (it.paperSource == 3 && isChargeOpen()) View.VISIBLE else View.GONE
                resultList?.add(it)
                adapter?.o1(resultList)
                resultList?.let { list ->
                    val url = list[0].videoUrl
                    // Playback of the first item needs both URLs. If either is null, the page
                    // stays on its cover until it is selected again.
                    if (url != null) {
                        val thumbUrl = list[0].thumbVideoUrl
                        if (thumbUrl != null) {
                            playVideo(url, thumbUrl)
                        }
                    }
                }
            }
        }

        // Category loading only happens when a category extra is present. Without one, the feed
        // holds only the intent's item and load-more requests do nothing.
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
            categoryId = category?.id
            // Non-VIP users with feed ads enabled wait for a first batch of draw ads, so that the
            // first page of results can be merged with ads straight away. loadFirstDrawAd falls
            // back to loading the plain list when no ad config or no ad is available.
            if (adEnabled) {
                if (isVip()) {
                    loadVideos(false)
                } else {
                    loadFirstDrawAd(false)
                }
            } else {
                loadVideos(false)
            }
        }

        // Guide dialog, activity report and entry ad all start after the feed setup, so they
        // appear over content that is already loading.
        showGuideDialog()
        activeReport()
        showEnterDetailCpAd()
        // Reset before observing, so the first value delivered to the observer is false and no
        // purchase is applied on entry.
        viewModel.payStatus.value = false
        // 支付监听
        viewModel.payStatus.observe(this) {
            // A true value means a purchase finished. The user info is refreshed, currentResult is
            // flagged as bought, and the whole list is rebound so that the bought badge appears.
            Log.d(TAG, "payStatus: $it")

            if (it) {
                refreshUserInfo()
                currentResult?.haveBuyWall = true
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Offers two unlock routes. Paying goes through the login check and the payment dialog, while
     * the video route goes straight to startWallPaper.
     */
    private fun showUnlockOptions(result: SourceListResult) {
        JlspDbHelper.showUnlockDialog(this, result, object : JlspDbHelper.PurchaseCallback {

            override fun moneyClick(sourceListResult: SourceListResult) {
                payClickActive()
                checkLoginAndPay(sourceListResult)
            }

            override fun videoClick() {
                startWallPaper(this@DynamicDetailActivity)
            }
        })
    }

    /**
     * Loads ads, then requests the source list whatever the ad outcome: a missing config, an SDK
     * error or an empty result all still lead to requestSourceList, so the feed never waits
     * forever on ads.
     */
    private fun loadFirstDrawAd(isRefresh: Boolean) {
        "dd_dt_list_draw_code".loadAdConfig { config ->
            val ad = config?.let { toAdHandle(it) }
            // A null config or a config that toAdHandle cannot convert skips ads entirely for this
            // first load.
            if (ad == null) {
                requestSourceList(isRefresh)
                return@loadAdConfig
            }
            // The ad is sized to the full screen width and height, so each draw ad fills a page
            // just like a video.
            adParam = ad
            val dw = ScreenUtils.getScreenWidth(this)
            val dh = ScreenUtils.getScreenHeight(this, this)
            val adSlot = AdSlot.Builder()
                .setCodeId(ad.codeId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(dw, dh)
                .setAdCount(ad.adCount)
                .build()
            // The ad native is created from the application instance rather than from this
            // activity.
            val adNativeFirst = AdManagerHolder.get(ad.appId).createAdNative(FzApp.instance)
            adNativeFirst.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {

                // On an error the list is still requested, so the first page shows content without
                // ads and mergeAdsIntoList drops the unfilled ad slots.
                override fun onError(code: Int, message: String?) {
                    requestSourceList(isRefresh)
                }

                // Ads are stored before the list request is made, so the merge that follows the
                // response can fill placeholders from them.
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (ads != null && ads.isNotEmpty()) {
                        drawAds.addAll(ads)
                    }
                    requestSourceList(isRefresh)
                }
            })
        }
    }

    /**
     * Only a video that is actually playing saves its position. A paused or stopped video leaves
     * savedPosition at 0.
     */
    override fun onPause() {
        super.onPause()
        videoView?.let {
            if (it.isPlaying) {
                Log.d(TAG, "onPause isPlaying: ${it.isPlaying}")
                savedPosition = it.currentPosition // 保存当前播放位置
                it.pause()
            }
        }
    }

    /**
     * Resuming seeks back once to the saved position, then starts the video. Without a network
     * connection the video stays paused.
     */
    override fun onResume() {
        super.onResume()

        videoView?.let {
            // 只有在有网络的情况下才继续播放视频
            if (NetworkUtils.isConnected(this)) {
                if (savedPosition > 0) {
                    it.seekTo(savedPosition)
                    savedPosition = 0
                }
                it.start()
            }
        }

        // Runs on every resume, including the return from a payment app or the login screen.
        refreshUserInfo()
    }

    /**
     * Fetches the user profile and stores it as JSON in FzPref. checkLoginAndPay later parses that
     * same JSON. Failures are ignored.
     */
    private fun updateUserInfo() {
        addRequest(
            UserRepo.getUserInfo()
                .subscribe({ response ->
                    response?.result?.let {
                        val userinfo = Gson().toJson(it)
                        FzPref.setUserInfo(userinfo)
                    }
                }, {})
        )
    }

    /**
     * Shown only while FzPref reports that the guide has not been seen.
     */
    private fun showGuideDialog() {
        val isShow = FzPref.isGuideShown()
        if (!isShow) {
            GuideDialog().apply {
                setOnCloseListener {}
            }.show(supportFragmentManager, "GuideDialog")
        }
    }

    /**
     * Adds a network check in front of requestSourceList. When offline, the user gets a toast and
     * no request is made.
     */
    private fun loadVideos(clearData: Boolean) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(this, "网络异常，请检查设置后重试")
        } else {
            requestSourceList(clearData)
        }
    }

    /**
     * Nothing is requested when there is no category or no category id, so load-more becomes a
     * no-op.
     */
    private fun requestSourceList(clearData: Boolean) {
        // Each list request also tops up the draw-ad pool. The new ads only help later merges,
        // because this response may arrive first.
        category?.id?.let {
            loadDrawAd()

            if (clearData) {
                page = 1
            }

            // On the first load the stored page for the category wins over both the default and
            // the clearData reset. For example, a stored page of 5 makes the first request ask for
            // page 5.
            if (firstLoad) {
                flagPage = FzPref.getCategoryPage(it)
                page = flagPage
            }

            // The final argument 3 is passed to getSourceList as given.
            addRequest(PicRepo.getSourceList(it, category!!.wallType, page, pageSize, 3)
                .subscribe({ response ->
                    response?.result?.let { data ->
                        if (clearData) {
                            // Only refreshes (clearData) shuffle their page. Appended pages keep
                            // the server's order.
                            Collections.shuffle(data)
                        }
                        // 上拉加载逻辑
                        val ls = data.size
                        // Removes every entry with the same id as the intent's item, which is
                        // already first in the list. ls was counted before this removal, so
                        // duplicates do not lower the load-more check.
                        if (ls > 0) {
                            sourceResult?.id?.let { id ->
                                val iterator = data.iterator()
                                while (iterator.hasNext()) {
                                    if (iterator.next().id == id) {
                                        iterator.remove()
                                    }
                                }
                            }
                        }
                        // A refresh first hands null to the adapter, then the new data, either
                        // merged with ads or plain.
                        if (clearData) {
                            adapter?.o1(null)
                            if (adEnabled) {
                                if (isVip()) {
                                    adapter?.o1(data)
                                } else {
                                    mergeAdsIntoList(true, data)
                                }
                            } else {
                                adapter?.o1(data)
                            }
                        } else if (ls > 0) {
                            // Empty pages are never appended. VIP users and those without feed ads
                            // get the page as it is, and others get it merged with ads.
                            if (adEnabled) {
                                if (isVip()) {
                                    adapter?.u(data)
                                } else {
                                    mergeAdsIntoList(false, data)
                                }
                            } else {
                                adapter?.u(data)
                            }
                        }

                        // Skips the page used by the first load. For example, with flagPage 5 the
                        // counter goes 2, 3, 4, then jumps from 5 to 6, so requests run 5, 2, 3,
                        // 4, 6.
                        page++
                        if (page == flagPage) {
                            page += 1
                        }

                        // Load-more stays open only if the next page exists and this page was
                        // full. For example, with totalPages 8, ls 12 and page 4 it stays open,
                        // but ls 7 ends it unless this was the first load.
                        if (page <= response.totalPages && ls >= pageSize) {
                            adapter?.loadMoreModule?.loadMoreComplete()
                        } else {
                            // On the first load the end state is not set, so a short first page
                            // does not close load-more.
                            if (!firstLoad) {
                                adapter?.loadMoreModule?.loadMoreEnd()
                            }
                        }
                        // Re-enabled on both success and failure, so a failed request can be
                        // retried by scrolling.
                        adapter?.loadMoreModule?.isEnableLoadMore = true
                        // After the first load, the next visit to this category starts from a new
                        // random page. Paging then restarts at 2, or at 3 when the first load used
                        // page 2.
                        if (firstLoad) {
                            firstLoad = false
                            // The stored page is passed as the first argument and totalPages as
                            // the second. See randomPage for how these two give the new value.
                            val eliminate = randomPage(FzPref.getCategoryPage(it), response.totalPages)
                            FzPref.setCategoryPage(it, eliminate)
                            page = if (flagPage == 2) 3 else 2
                        }
                    }
                },
                    {
                        // On failure, load-more is re-enabled and loadMoreComplete and loadMoreEnd
                        // are not called. page keeps its value, so the retry asks for the same
                        // page.
                        adapter?.loadMoreModule?.isEnableLoadMore = true
                    })
            )
        }
    }

    /**
     * Background refill of drawAds. It does nothing for VIP users or when feed ads are off, and
     * errors are silently ignored.
     */
    private fun loadDrawAd() {
        // Both loaders use the same config key and full-screen size, so ads from either loader are
        // interchangeable in drawAds.
        if (!adEnabled || isVip()) return
        "dd_dt_list_draw_code".loadAdConfig { config ->
            config ?: return@loadAdConfig
            val ad = toAdHandle(config) ?: return@loadAdConfig
            adParam = ad
            val dw = ScreenUtils.getScreenWidth(this)
            val dh = ScreenUtils.getScreenHeight(this, this)
            val adSlot = AdSlot.Builder()
                .setCodeId(ad.codeId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(dw, dh)
                .setAdCount(ad.adCount)
                .build()
            val adNativeFirst = AdManagerHolder.get(ad.appId).createAdNative(FzApp.instance)
            adNativeFirst.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {

                override fun onError(code: Int, message: String?) {
                }

                // New ads are only appended. Placeholders already in the adapter are not
                // revisited, so these ads serve the next merge.
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (ads != null && ads.isNotEmpty()) {
                        drawAds.addAll(ads)
                    }
                }
            })
        }
    }

    /**
     * Places one ad slot after every 4 items, including after a short last group. For example, 10
     * items give 4, ad, 4, ad, 2, ad, which is 13 entries before the slots are filled.
     */
    private fun mergeAdsIntoList(isFirst: Boolean, resultList: List<SourceListResult>) {
        val filtered: MutableList<SourceListResult> = mutableListOf()
        // chunked(4) gives groups of at most 4. An empty input gives no groups and no ad slots.
        val groupedList = resultList.chunked(4)
        for (group in groupedList) {
            val ad = SourceListResult()
            ad.isAd = true
            filtered.addAll(group)
            filtered.add(ad)
        }

        // Fills slots from unused ads in order. For example, with 3 ads and adIndex 1, the first
        // two slots get ads 1 and 2, and the third slot is removed, which leaves 12 entries.
        if (drawAds.size > 0 && adIndex < drawAds.size) {
            val removeList: MutableList<SourceListResult> = mutableListOf()
            filtered.forEach {
                // A slot is filled only while unused ads remain. Each fill advances adIndex, so no
                // ad is placed twice.
                if (it.isAd && adIndex < drawAds.size && it.drawAd == null) {
                    it.drawAd = drawAds[adIndex]
                    adIndex++
                } else if (it.isAd && adIndex >= drawAds.size && it.drawAd == null) {
                    // Each slot that cannot be filled is removed, and each one also starts another
                    // ad load to refill the pool for later pages.
                    removeList.add(it)
                    loadDrawAd()
                }
            }
            // 没有广告可填充的广告位在遍历结束后移除
            if (removeList.isNotEmpty()) {
                // Removed after the loop so that forEach does not see its list change during
                // iteration.
                filtered.removeAll(removeList)
            }
        } else {
            // With no unused ads, every slot is dropped. Every entry that reaches the adapter then
            // either is content or carries a drawAd, which convert depends on.
            val removeList: MutableList<SourceListResult> = mutableListOf()
            if (filtered.isNotEmpty()) {
                filtered.forEach {
                    if (it.isAd) {
                        removeList.add(it)
                    }
                }
            }

            // Any non-empty input adds at least one content item, so this comparison is true
            // whenever slots exist. Empty input leaves an empty list.
            if (removeList.size < filtered.size) {
                filtered.removeAll(removeList)
            }
        }

        // 处理完成后更新界面
        if (isFirst) {
            adapter?.o1(filtered)
        } else {
            adapter?.u(filtered)
        }
        // Tops up the pool after every merge, in addition to the loads started for missing slots.
        loadDrawAd()
    }

    /**
     * Returns 1 when size is smaller than the first argument, otherwise a value from 1 to size.
     * For example, (5, 20) gives 1 to 20, and (5, 3) gives 1.
     */
    private fun randomPage(pageSize: Int, size: Int): Int {
        var page = 1
        if (size >= pageSize) {
            page += Random.nextInt(size)
        }
        return page
    }

    /**
     * Spins the avatar once every 12 seconds, without end, around its centre, while its video
     * plays.
     */
    private fun startRotateAnimation(bellIcon: ImageView) {
        Log.d(TAG, "startRotateAnimation: ")
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.interpolator = LinearInterpolator() // 设置线性插值器
        rotateAnimation.duration = 12000 // 设置动画持续时间
        rotateAnimation.repeatCount = RotateAnimation.INFINITE // 设置无限循环动画
        bellIcon.startAnimation(rotateAnimation) // 开始动画
    }

    /**
     * Only cancels an animation that is attached. An avatar that was never started is left alone.
     */
    private fun stopRotateAnimation(bellIcon: ImageView) {
        if (bellIcon.animation != null) {
            Log.d(TAG, "stopRotateAnimation: ")
            bellIcon.animation.cancel() // 取消动画
        }
    }

    /**
     * 停止离开页面的视频并恢复封面
     */
    private fun releaseVideo(index: Int) {
        // Index 0 or 1 comes from onPageRelease. A missing child or a missing video layout ends
        // the call without error.
        val itemView = binding.rvVideo.getChildAt(index) ?: return
        val videoLayout = itemView.findViewById<FrameLayout>(R.id.video_layout) ?: return
        // Only a VideoView is stopped and its cover faded back in. An ad page's view is left as it
        // is.
        if (videoLayout.getChildAt(0) is VideoView) {
            val releasedView = videoLayout.getChildAt(0) as VideoView
            val thumb = itemView.findViewById<ImageView>(R.id.img_thumb)
            releasedView.stopPlayback()
            thumb.animate().alpha(1f).start()
        }
        // The avatar animation is stopped on every released page that has a video layout, even
        // when no video child was found.
        val avatar = itemView.findViewById<ImageView>(R.id.iv_avatar)
        stopRotateAnimation(avatar)
    }

    /**
     * Reports a wallpaper use. The result is only logged, so a failure has no effect on the flow.
     */
    private fun reportWallpaperUse(wallType: Int, id: String, cateId: String) {
        addRequest(
            PicRepo.wpUseReport(wallType, id, cateId)
                .subscribe({ response ->
                    if (response.errorCode == 0) {
                        Log.d(TAG, "上报成功: ")
                    } else {
                        Log.d(TAG, "上报错误: ")
                    }
                },
                    { error ->
                        Log.d(TAG, "上报异常: ${error.message}")
                    })
        )
    }

    /**
     * Reports the opened item. Only a response with errorCode 0 marks ReportPref as reported.
     */
    private fun reportDataNew(id: String, wallType: Int) {
        addRequest(
            PicRepo.dataReportNew(id, wallType)
                .subscribe({ response ->
                    if (response.errorCode == 0) {
                        ReportPref.setReported(true)
                        Log.d(TAG, "上报成功: ")
                    } else {
                        Log.d(TAG, "上报错误: ")
                    }
                },
                    { error ->
                        Log.d(TAG, "上报异常: ${error.message}")
                    })
        )
    }

    /**
     * Stores the callback, so onRequestPermissionsResult can answer it later. A newer call
     * replaces a pending callback.
     */
    private fun checkWritePermission(callback: WritePermissionCallback) {
        permissionCallback = callback
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // When permission is missing, the callback waits for the system dialog result under
            // REQUEST_WRITE_STORAGE.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_STORAGE
            )
        } else {
            // When permission is already granted, the callback runs at once on the calling thread,
            // before this method returns.
            callback.onResult(true)
        }
    }

    /**
     * Binds either a draw ad or a video page into the same item layout. Both kinds end up as the
     * only child of video_layout, which is where playVideo and releaseVideo look.
     */
    inner class VideoAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId), LoadMoreEnabled {

        /**
         * Called on every rebind, including after notifyDataSetChanged, so a content page gets a
         * fresh CustomVideoView each time and any view playing in that slot is replaced.
         */
        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            Log.d(TAG, "convert isAd: ${item.isAd}")

            val view: View
            // Ad entries rely on mergeAdsIntoList placing only slots that carry a drawAd. The
            // listeners here are empty, and render() is asked for on every bind.
            if (item.isAd) {
                view = item.drawAd!!.expressAdView
                item.drawAd!!.setCanInterruptVideoPlay(true)
                item.drawAd!!.setExpressInteractionListener(object :
                    TTNativeExpressAd.ExpressAdInteractionListener {

                    override fun onAdClicked(view: View?, type: Int) {
                    }

                    override fun onAdShow(view: View?, type: Int) {
                    }

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                    }
                })
                item.drawAd!!.render()
            } else {
                // The video view is created empty. playVideo gives it a source only when its page
                // becomes child 0 and is selected.
                view = createVideoView()
                Log.d(TAG, "headimgurl: ${item.headimgurl}")
                ImageLoader.with(holder.itemView.context)
                    .load(item.coverUrl)
                    .into(holder.getView<ImageView>(R.id.img_thumb))
                val avatar = holder.getView<ImageView>(R.id.iv_avatar)
                item.headimgurl?.let {
                    ImageLoader.with(avatar.context)
                        .load(it)
                        .placeholder(R.drawable.ic_default_avatar)
                        .error(R.drawable.ic_default_avatar)
                        .transform(MultiTransformation(AvatarTransformation()))
                        .into(avatar)
                }

                // Loads like.json each time the item is bound. It is shown only while the collect
                // animation plays.
                val animationView =
                    holder.getView<LottieAnimationView>(R.id.animationView)
                animationView.setAnimation("like.json")

                val likeLayout = holder.getView<RelativeLayout>(R.id.rlLike)
                val likeView = holder.getView<IconFontTextView>(R.id.ivLike)
                val likeCount = holder.getView<TextView>(R.id.tv_like_count)
                likeCount.text = item.collectNum.formatCount()
                val buyVipTv = holder.getView<ImageView>(R.id.pic_vip)
                // 是否购买壁纸
                val boughtWallPaper = holder.getView<TextView>(R.id.tv_bought)
                val usedCount = holder.getView<TextView>(R.id.tv_used_count)
                usedCount.text = item.useNum.formatCount() + "\n人喜欢"
                // The count and colour change at once, before the request returns. The request
                // runs only when id is non-null; a null cateId is sent as "". isCollect flips in
                // every case.
                likeLayout.setOnClickListener {
                    // Unlike the collect branch, cancelling does not turn off clicks, because no
                    // animation is played in this branch.
                    if (item.isCollect) {
                        Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
                        val id = item.id

                        id?.let {
                            item.collectNum -= 1
                            likeCount.text = item.collectNum.formatCount()
                            collectPic(item.wallType, id, item.cateId ?: "", false)
                        }

                        animationView.visibility = View.INVISIBLE
                        likeView.setTextColor(resources.getColor(R.color.white))
                    } else {
                        Analytics.onEvent(holder.itemView.context, "dynamic_collect")
                        val id = item.id
                        id?.let {
                            item.collectNum += 1
                            likeCount.text = item.collectNum.formatCount()
                            collectPic(item.wallType, id, item.cateId ?: "", true)
                        }

                        animationView.visibility = View.VISIBLE
                        // Clicks stay disabled until the animation ends, which stops a second tap
                        // from reversing the collect while the animation plays.
                        animationView.e(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                likeLayout.isClickable = true
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        animationView.z()
                        likeLayout.isClickable = false
                        likeView.setTextColor(resources.getColor(R.color.color_FF0041))
                    }
                    // Flipped after both branches, so the next tap takes the other branch even
                    // when the id was null and no request was sent.
                    item.isCollect = !item.isCollect
                }

                // Sets the colour on bind for the current isCollect. The click handler only
                // changes it on taps.
                if (item.isCollect) {
                    likeView.setTextColor(resources.getColor(R.color.color_FF0041))
                } else {
                    likeView.setTextColor(resources.getColor(R.color.white))
                }

                // The VIP badge shows for items whose useAccess is not 1, and only while charging
                // is open.
                buyVipTv.visibility =
                    if ((item.useAccess == 1 || !isChargeOpen())) View.GONE else View.VISIBLE
                // The bought badge reflects haveBuyWall. The payStatus observer sets this for
                // currentResult, and notifyDataSetChanged then rebinds to show it.
                boughtWallPaper.visibility =
                    if (item.haveBuyWall && isChargeOpen()) View.VISIBLE else View.GONE

                holder.getView<TextView>(R.id.tvTitle).text = item.title

                val rvTag = holder.getView<RecyclerView>(R.id.rvTag)
                // Tag spacing is 10 dp on both axes, converted to pixels with density().
                rvTag.layoutManager = FlowLayoutManager(
                    RecyclerView.VERTICAL,
                    (10 * density()).toInt(),
                    (10 * density()).toInt()
                )
                val tagAdapter = TagAdapter()
                tagAdapter.tagClickListener = { tag ->
                    Log.d(TAG, "tag click: $tag")
                }
                // At most four tags are shown. For example, "a,b,c,d,e" gives a, b, c, d, and a
                // null keywords value gives none.
                val tags = item.keywords?.split(",")?.toList()?.take(4)
                tagAdapter.data.addAll(tags ?: ArrayList())
                rvTag.adapter = tagAdapter

                // The same guide image from the application is loaded on every content page.
                val shell = holder.getView<ImageView>(R.id.icShell)
                ImageLoader.with(context)
                    .load(FzApp.instance.getHomePop()?.guideImage)
                    .into(shell)
                shell.onClick {
                    Log.d(TAG, "shell click")
                }
            }

            // Clears video_layout before adding, so that each page holds exactly one playback or
            // ad view. Errors here are logged and do not break the bind.
            try {
                holder.getView<FrameLayout>(R.id.video_layout).removeAllViews()
                holder.getView<FrameLayout>(R.id.video_layout).addView(view)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sends the collect or uncollect request. The count and colour were already changed on
         * tap, so a failure is only logged and the local state is not reverted.
         */
        private fun collectPic(wallType: Int, id: String, cateId: String, likeSource: Boolean) {
            addRequest(
                PicRepo.collectPic(wallType, id, cateId, likeSource)
                    .subscribe({ response ->
                        if (response != null && response.errorCode == 0) {
                            if (likeSource) {
                                toast("收藏成功")
                            } else {
                                toast("取消收藏")
                            }
                            // RESULT_OK tells the activity that opened this screen that collect
                            // state changed.
                            setResult(Activity.RESULT_OK)
                        }
                    },
                        { error ->
                            Log.d(TAG, "收藏 取消收藏失败: ${error.message}")
                        })
            )
        }

        /**
         * Width fills the page and height wraps the content, centred. The info listener in
         * playVideo later calls adjustSize with the real video dimensions.
         */
        private fun createVideoView(): View {
            val videoView = CustomVideoView(this@DynamicDetailActivity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
            }
            return videoView
        }

        /**
         * Holds the tag strings for one page. A new instance is made on every bind, so tags never
         * carry over to another page.
         */
        inner class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {
            val data = ArrayList<String>()
            var tagClickListener: ((String) -> Unit)? = null

            inner class TagViewHolder(val binding: ItemTagBinding) :
                RecyclerView.ViewHolder(binding.root)

            override fun getItemCount() = data.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
                val binding = ItemTagBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return TagViewHolder(binding)
            }

            override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
                val tag = data[position]

                holder.binding.run {
                    tv.text = tag
                    tv.onClick {
                        tagClickListener?.invoke(tag)
                    }
                }
            }
        }

    }


    /**
     * Handles WeChat payment results sent as a local broadcast. It only acts when the application
     * records this screen as the origin of the payment.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: $intent.action")

            // Only one action is registered in registerPayReceiver, so other intents reach this
            // receiver only if that filter changes.
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // 微信支付结果回调
                    if (FzApp.instance.getPayFrom() == 1) {
                        // A missing errCode defaults to 100 and takes the generic failure branch.
                        val errCode = intent.getIntExtra("errCode", 100)
                        when (errCode) {
                            BaseResp.ErrCode.ERR_OK -> {
                                toast("支付成功", Toast.LENGTH_LONG)
                                Analytics.onPaySuccess(this@DynamicDetailActivity)
                                getOrderStatus {
                                    updateUserInfo()
                                }
                            }

                            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                reportPayStatus()
                                toast("取消支付", Toast.LENGTH_LONG)
                                Analytics.onPayFail(this@DynamicDetailActivity)
                            }

                            else -> {
                                toast("支付异常", Toast.LENGTH_LONG)
                                Analytics.onPayFail(this@DynamicDetailActivity)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters the local payment receiver, so WeChat results after destruction no longer reach
     * this activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        unregisterPayReceiver()
    }

    /**
     * Starts playback in child 0. A downloaded local file for videoUrl is played directly,
     * otherwise the second argument is streamed through the application's caching proxy.
     */
    private fun playVideo(
        videoUrl: String,
        bgUrl: String,
    ) {
        Log.d(TAG, "playVideo: $bgUrl")
        // Only child 0 is used, whatever position was asked for. The caller must run this after
        // the pager has settled on the target page.
        val view = binding.rvVideo.getChildAt(0)

        view?.apply {
            val videoLayout = findViewById<FrameLayout>(R.id.video_layout)
            // Pages whose video layout holds no CustomVideoView, such as ad pages, skip playback
            // but still start the avatar rotation below.
            if (videoLayout != null && videoLayout.getChildAt(0) is CustomVideoView) {
                videoView = videoLayout.getChildAt(0) as CustomVideoView
                thumbView = findViewById(R.id.img_thumb)
                val loadingLayout = findViewById<LinearLayout>(R.id.ll_loading_view)
                val loadingView = findViewById<LottieAnimationView>(R.id.loading_view)
                // The download label and icon also report whether this video is already saved in
                // the Movies directory.
                val videoFile = VideoDownloader.getInstance()
                    .getLocalFile(videoUrl, Environment.DIRECTORY_MOVIES)
                Log.d(TAG, "exists: ${videoFile.exists()}")
                if (videoFile.exists()) {
                    binding.tvDownload.text = "已下载"
                    binding.ivDownload.setBackgroundResource(R.drawable.ic_original_pic_func)
                    Log.d(TAG, "加载本地视频文件: ${videoFile.absolutePath}")
                    videoView?.setVideoURI(videoFile.absolutePath.toUri())
                } else {
                    binding.tvDownload.text = "下载原图"
                    binding.ivDownload.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                    Log.d(TAG, "加载网络视频文件: $bgUrl")

                    // A null proxy or a null proxy URL leaves the video without a source, and the
                    // loading overlay is not changed.
                    val proxy = FzApp.instance.getProxy(this@DynamicDetailActivity)
                    val proxyUrl = proxy?.getProxyUrl(bgUrl)

                    if (proxyUrl != null) {
                        videoView?.setVideoPath(proxyUrl)
                    }

                    // The loading overlay is shown only when the proxy has not cached this URL
                    // yet.
                    proxy?.let {
                        if (it.isCached(bgUrl)) {
                            loadingLayout?.visibility = View.GONE
                            loadingView?.k()
                        } else {
                            loadingLayout?.visibility = View.VISIBLE
                            loadingView?.z()
                        }
                    }
                }

                // 创建播放器实例
                val mediaPlayers = arrayOfNulls<MediaPlayer>(1)

                // 设置视频状态监听器
                videoView?.setOnPreparedListener {
                    // The overlay is hidden once the player is prepared, as well as earlier when
                    // the file is already cached.
                    loadingLayout?.visibility = View.GONE
                    loadingView?.k()
                }

                // 设置播放/暂停监听
                videoView?.setPlayPauseListener(object : CustomVideoView.PlayPauseListener {
                    override fun onPlay() {
                    }

                    override fun onPause() {
                    }
                })

                // The first info event lowers the volume to 0.3 on both channels and hides the
                // cover at once. When the dimensions are known, the view is also resized to the
                // video's aspect.
                videoView?.setOnInfoListener { mp, _, _ ->
                    mp.setVolume(0.3f, 0.3f)
                    mediaPlayers[0] = mp

                    thumbView?.animate()?.alpha(0f)?.setDuration(0L)
                        ?.start() // 动画时间为 0 表示立即隐藏

                    if (mp.videoWidth > 0 && mp.videoHeight > 0) {
                        videoView?.adjustSize(mp.videoWidth, mp.videoHeight)
                        videoView?.requestLayout()
                    }

                    // Returning false leaves the info event unhandled, so the player keeps its
                    // default handling.
                    false
                }

                // Restarting on completion makes each wallpaper preview loop.
                videoView?.setOnCompletionListener {
                    videoView?.start()
                }

                // Returning true marks the error as handled, so VideoView shows no error dialog.
                // The page stays on its cover.
                videoView?.setOnErrorListener { _, _, _ ->
                    videoView?.stopPlayback()
                    true
                }
                // start() is called right after setting the source, and VideoView begins playing
                // once preparation finishes.
                videoView?.start()
            }

            // The avatar spins even when no video could be attached, and releaseVideo stops it
            // again.
            val avatar = findViewById<ImageView>(R.id.iv_avatar)
            startRotateAnimation(avatar)
        }

    }

    /**
     * Finishes the checkWritePermission flow and gives the stored callback a single pass or fail
     * answer.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // Checks only the first permission and result. A denied or empty result, for example
            // after the request was interrupted, counts as failure.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permissions.firstOrNull() && grantResults.firstOrNull() ==
                PackageManager
                    .PERMISSION_GRANTED
            ) {
                Log.d(TAG, "读写权限获取成功: ")
                permissionCallback?.onResult(true)
            } else {
                Log.d(TAG, "读写权限获取失败: ")
                showToast(this, "文件权限获取失败")
                permissionCallback?.onResult(false)
            }
        }
    }

    /**
     * REQUEST_SET_WALLPAPER returns from the system live-wallpaper picker, and REQUEST_VIP_PAY
     * returns from a membership purchase.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "requestCode: $requestCode resultCode: $resultCode")

        when (requestCode) {
            REQUEST_SET_WALLPAPER -> {
                if (resultCode == Activity.RESULT_OK) {
                    showToast(this, "设置成功")
                }
            }

            // A successful membership purchase closes the unlock dialog and goes straight on to
            // setting the wallpaper.
            REQUEST_VIP_PAY -> {
                if (resultCode == Activity.RESULT_OK) {
                    unlockDialog?.dismissAllowingStateLoss()
                    startWallPaper(this)
                } else {
                    Log.d(TAG, "会员开通失败: ")
                }
            }
        }
    }

    /**
     * Parses the user info saved by updateUserInfo. A userType of 0 is sent to login, and any
     * other type gets the payment dialog for this item's product.
     */
    private fun checkLoginAndPay(result: SourceListResult) {
        val userinfo = Gson().fromJson(FzPref.getUserInfo(), UserInfoResult::class.java)
        // 还未注册登陆需要启用SDK引导登陆弹出, 否则显示解锁会员弹窗
        if (userinfo.userType == 0) {
            // Nothing resumes the purchase after login, so the user has to tap the pay option
            // again.
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(result)
        }
    }

    /**
     * 显示会员支付弹窗
     */
    private fun showMemberPayDialog(result: SourceListResult) {
        // Both buttons pay for the same productId and orderTypeId. Only the payment channel
        // differs.
        PayDialog
            .newInstance()
            .apply {
                setOnWechatPayListener {
                    startWechatPay(result.productId, result.orderTypeId)
                }
                setOnAlipayListener {
                    startAlipayPay(result.productId, result.orderTypeId)
                }

            }
            .show(supportFragmentManager, "PayDialog")
    }

    /**
     * 微信支付
     */
    private fun startWechatPay(productId: Int, orderTypeId: Int) {
        // Nothing happens if the application has no WeChat API instance. A toast appears only when
        // one exists but WeChat is not installed.
        val iwxapi: IWXAPI? = FzApp.instance.getWxApi()
        if (iwxapi != null) {
            val isPay = iwxapi.isWXAppInstalled
            // 判断是否安装微信
            if (isPay) {
                // Creates a server-side order, then hands the signed parameters from its body to
                // the WeChat SDK.
                addRequest(
                    PayRepo.pay(productId, orderTypeId, FzPref.getPayChannel(), "WECHAT")
                        .subscribe({ response ->
                            response?.let { payBean ->
                                if (payBean.code == 0) {
                                    // Order id, pay type and the paying flag are stored before the
                                    // WeChat app opens. The order-status check that follows
                                    // payment depends on them.
                                    payBean.data?.let { data ->
                                        FzPref.setPaying(true)
                                        setOrderId(data.orderId)
                                        setOrderPayType("WECHAT")
                                        FzPref.setPayType("WECHAT")
                                        // 记录一下支付状态, 方便从微信回来的时候判断是否支付成功
                                        FzApp.instance.setPayFrom(1)
                                        // The body is a JSON string whose keys map one to one onto
                                        // PayReq fields. getString throws if a key is absent.
                                        data.body?.let {
                                            val json = JSONObject(it)
                                            val appId = json.getString("appid")
                                            val partnerId = json.getString("partnerid")
                                            val prepayId = json.getString("prepayid")
                                            val nonceStr = json.getString("noncestr")
                                            val timeStamp = json.getString("timestamp")
                                            val packageStr = json.getString("package")
                                            val sign = json.getString("sign")

                                            Log.d(
                                                TAG,
                                                "appid: $appId partnerid:$partnerId " +
                                                        "prepayid:$prepayId noncestr:$nonceStr " +
                                                        "timestamp:$timeStamp packageStr:$packageStr sign:$sign"
                                            )
                                            // sendReq opens WeChat. The result comes back as the
                                            // local broadcast handled by PayResultReceiver.
                                            val pay = PayReq()
                                            pay.appId = appId
                                            pay.partnerId = partnerId
                                            pay.prepayId = prepayId
                                            pay.nonceStr = nonceStr
                                            pay.timeStamp = timeStamp
                                            pay.packageValue = packageStr
                                            pay.sign = sign
                                            FzApp.instance.getWxApi()?.sendReq(pay)
                                        }
                                    }
                                } else {
                                    toast("微信支付异常: ${payBean.code}")
                                }
                            }
                        },
                            { error ->
                                Log.d(TAG, "微信支付接口调用失败: ${error.message}")
                            })
                )
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    /**
     * Message code that marks Alipay results posted to payHandler.
     */
    private val payMsgWhat = 1

    /**
     * 支付宝支付回调
     */
    private val payHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the toasts and analytics after an Alipay result are called
        // on the UI thread.
        override fun handleMessage(msg: Message) {
            if (msg.what == payMsgWhat) {
                @Suppress("UNCHECKED_CAST")
                val payResult = msg.obj as Map<String, String>
                // "9000" takes the success branch and checks the order before refreshing the user,
                // "6001" takes the cancel branch and reports the status, and any other value or a
                // missing key counts as a failure.
                when (payResult["resultStatus"]) {
                    "9000" -> {
                        toast("支付成功", Toast.LENGTH_LONG)
                        Analytics.onPaySuccess(this@DynamicDetailActivity)
                        getOrderStatus {
                            updateUserInfo()
                        }
                    }

                    "6001" -> {
                        reportPayStatus()
                        toast("取消支付", Toast.LENGTH_LONG)
                        Analytics.onPayFail(this@DynamicDetailActivity)
                    }

                    else -> {
                        toast("支付异常", Toast.LENGTH_LONG)
                        Analytics.onPayFail(this@DynamicDetailActivity)
                    }
                }
            }
        }
    }

    /**
     * 支付宝支付
     */
    private fun startAlipayPay(productId: Int, orderTypeId: Int) {
        // Returns at once with a toast when Alipay is missing, before any order is created.
        if (!AppUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }
        // Creates the order, then runs the Alipay SDK with the order body as the signed order
        // string.
        addRequest(
            PayRepo.pay(productId, orderTypeId, FzPref.getPayChannel(), "ALIPAY")
                .subscribe({ response ->
                    response?.let { payBean ->
                        if (payBean.code == 0) {
                            payBean.data?.let { data ->
                                FzPref.setPaying(true)
                                setOrderId(data.orderId)
                                setOrderPayType("ALIPAY")
                                FzPref.setPayType("ALIPAY")
                                data.body?.let {
                                    // payV2 waits for the payment flow to finish, so it runs on a
                                    // new thread and sends its result map back through payHandler.
                                    val runnable = Runnable {
                                        val alipay = PayTask(this@DynamicDetailActivity)
                                        // The second argument true lets the SDK show its loading
                                        // UI.
                                        val result = alipay.payV2(it, true)
                                        val msg = Message()
                                        msg.what = payMsgWhat
                                        msg.obj = result
                                        payHandler.sendMessage(msg)
                                    }

                                    // 开启子线程，调用支付宝SDK
                                    val payThread = Thread(runnable)
                                    // 启动线程
                                    payThread.start()
                                }
                            }
                        } else {
                            toast("支付宝支付异常: ${payBean.code}")
                        }
                    }
                },
                    { error ->
                        Log.d(TAG, "支付宝支付接口调用失败: ${error.message}")
                    }))
    }

    /**
     * 启动壁纸界面
     */
    private fun startWallPaper(context: Context) {
        // Either pending flag forces the system picker and skips the running-service check. Both
        // flags are then cleared, so the next call takes the normal path.
        val isClear = FzPref.needResetWallpaper()
        val autoApply = FzPref.needReapplyWallpaper()

        // For example, after a wallpaper reset with needResetWallpaper true, a set request always
        // opens the picker, even if the service still looks active.
        if (isClear || autoApply) {
            setDynamicWallpaper()
            FzPref.setNeedResetWallpaper(false)
            FzPref.setNeedReapplyWallpaper(false)
            return
        }

        // Compares the active live wallpaper's service class with VideoWallpaperService to decide
        // whether the picker is needed.
        val wallManager = WallpaperManager.getInstance(context)
        val info = wallManager.wallpaperInfo
        // A null wallpaperInfo means a static wallpaper, which is handled like a different
        // service, so the picker opens.
        if (info != null && VideoWallpaperService::class.java.name == info.serviceName) {
            Log.d(TAG, "当前壁纸服务已经在运行: ")
            // In single mode the user confirms replacing the active video wallpaper, and
            // confirming reopens the picker.
            if (wallpaperState == modeSingle) {
                WallpaperTipDialog
                    .newInstance()
                    .apply {
                        setOnConfirmListener {
                            setDynamicWallpaper()
                        }
                    }
                    .show(supportFragmentManager, "WallpaperTipDialog")
            } else {
                // In multi mode the running service is told by broadcast to pick up the new path
                // that updateVideoWallpaper saved, and no picker is shown.
                val intent = Intent().apply {
                    action = WallpaperEvents.action
                    putExtra(WallpaperEvents.extraName, WallpaperEvents.extraValue)
                }
                context.sendBroadcast(intent)
                showToast(this, "设置成功")
            }
        } else {
            setDynamicWallpaper()
        }

    }

    /**
     * Answers a write-permission check exactly once per request, with true only when the
     * permission is held.
     */
    interface WritePermissionCallback {
        fun onResult(pass: Boolean)
    }

    /**
     * 下载视频后保存或设置壁纸
     */
    private fun unlockFunc(
        isDownload: Boolean,
        id: String,
        videoUrl: String,
        thumbVideoUrl: String
    ) {
        // Looks for the file that the downloader would produce for this URL in the Movies
        // directory. When it exists, no download is started.
        val videoFile = VideoDownloader.getInstance()
            .getLocalFile(videoUrl, Environment.DIRECTORY_MOVIES)
        Log.d(TAG, "path: ${videoFile.absolutePath} isExist: ${videoFile.exists()}")
        // With a local file, a wallpaper request goes on at once and a download request only shows
        // a toast.
        if (videoFile.exists()) {
            if (!isDownload) {
                updateVideoWallpaper(videoFile)
            } else {
                showToast(this, "目前已经是高清视频")
            }
        } else {
            Log.d(TAG, "videoUrl: $videoUrl")
            // Kept in a field so the download callback can update and dismiss the dialog shown
            // now.
            val dialog = DownloadDialog()
            downloadDialog = dialog
            dialog.show(supportFragmentManager, "download")
            // The callback may run off the main thread, which is why its body is posted with
            // runOnUiThread. Only status 1 with a File result finishes the flow.
            VideoDownloader.getInstance()
                .download(
                    videoUrl,
                    Environment.DIRECTORY_MOVIES,
                    true,
                    false
                ) { status, file, progress, _, _ ->
                    // 回到主线程更新UI
                    runOnUiThread {
                        // Progress is passed on every callback, including the final one.
                        downloadDialog?.updateProgress(progress)
                        if (status == 1 && file is File) {
                            Log.d(TAG, "file length: ${file.length()}")
                            downloadDialog?.dismissAllowingStateLoss()
                            Log.d(TAG, "file absolutePath: ${file.absolutePath}")

                            // Replays the current page now that the file exists, so playback
                            // switches to the local copy and the label reads as downloaded.
                            playVideo(videoUrl, thumbVideoUrl)

                            if (isDownload) {
                                toast("已下载到${file.absolutePath}", Toast.LENGTH_LONG)
                                // Registers the file with MediaStore by its path, so gallery apps
                                // can list the saved video.
                                val values = ContentValues().apply {
                                    // 保存文件路径
                                    put(MediaStore.Video.Media.DATA, file.absolutePath)
                                }

                                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                            } else {
                                // A wallpaper request goes on with the downloaded file, as it
                                // would have with an existing one.
                                updateVideoWallpaper(file)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Saves the path before any unlock step. A later purchase or video unlock goes on to
     * startWallPaper, which uses this saved path.
     */
    private fun updateVideoWallpaper(videoFile: File) {
        // 更新最新的视频路径
        FzPref.setVideoPath(videoFile.absolutePath)
        // The unlock options appear only for a non-VIP user, on an unbought item, while
        // drawAdEnabled is true. Every other case sets the wallpaper directly.
        if (!isVip()) {
            if (!currentResult!!.haveBuyWall) {
                if (drawAdEnabled) {
                    if (isVip()) {
                        startWallPaper(this@DynamicDetailActivity)
                    } else {
                        showUnlockOptions(currentResult!!)
                    }
                } else {
                    startWallPaper(this@DynamicDetailActivity)
                }
            } else {
                startWallPaper(this@DynamicDetailActivity)
            }
        } else {
            startWallPaper(this@DynamicDetailActivity)
        }
    }

    /**
     * 注册支付广播
     */
    private fun registerPayReceiver() {
        // Uses LocalBroadcastManager, so only broadcasts sent within this app through the same
        // manager reach the receiver.
        payReceiver = PayResultReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
        // whole activity.
        localBroadcastManager.registerReceiver(payReceiver!!, intentFilter)
    }

    /**
     * Safe to call when registration never happened, because the receiver field would be null.
     */
    private fun unregisterPayReceiver() {
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    /**
     * Opens the system live-wallpaper picker with VideoWallpaperService preselected. The result
     * comes back under REQUEST_SET_WALLPAPER.
     */
    private fun setDynamicWallpaper() {
        // Called before the picker is launched, whether or not the picker can be resolved.
        clearWallpaper()
        val wallpaperIntent = Intent()
        // This standard action accepts the component extra set below. The settingWallpaper flag is
        // raised only when an activity can handle it.
        wallpaperIntent.action = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER"
        if (wallpaperIntent.resolveActivity(packageManager) != null) {
            FzApp.instance.setSettingWallpaper(true)
            wallpaperIntent.putExtra(
                "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                ComponentName(this, VideoWallpaperService::class.java)
            )
            // A result of RESULT_OK only shows a toast. A cancelled picker gives no message.
            startActivityForResult(wallpaperIntent, REQUEST_SET_WALLPAPER)
        } else {
            showToast(this, "设置异常")
        }
    }

    /**
     * Raises the bottom bar higher on taller screens. For example, a 2340-pixel screen gets 70 dp,
     * and a 1920-pixel screen gets 20 dp.
     */
    private fun adjustBottomMargin() {
        val layoutParams = binding.llBottom.layoutParams as ConstraintLayout.LayoutParams
        // The comparison uses raw pixels from screenHeight, while the margins are converted from
        // dp with dp2px.
        layoutParams.bottomMargin = (if (screenHeight(this) > 1920)
            dp2px(this, 70f)
        else
            dp2px(this, 20f)).toInt()
        binding.llBottom.layoutParams = layoutParams
    }

}
