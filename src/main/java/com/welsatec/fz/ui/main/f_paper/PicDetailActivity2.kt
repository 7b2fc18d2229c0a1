/*
 * Presents picture items as full-screen pages in a vertically snapping list, and turns the
 * bottom-bar buttons into downloads, wallpaper, skin or call-show settings, or purchases. The item
 * from the intent is page 0. Pages of its category follow from PicRepo, starting at a page stored
 * per category and skipping that page later. Each action asks for permission, takes the item at
 * position as selectedResult, and then uses the general switch, VIP privilege, purchase flag and
 * useAccess to either set it directly or open an unlock or VIP dialog. Downloaded paths are kept
 * in FzPref under the image URL, and WeChat and Alipay results mark selectedResult as bought.
 */
package com.welsatec.fz.ui.main.f_paper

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
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.huantansheng.easyphotos.EasyPhotos
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.xqyDetailListSwitch
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.config.ReportPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.GuideOverlayDialog
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.f_face.QingService
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.utils.UriPathUtils
import com.welsatec.fz.utils.showToast
import com.welsatec.fz.utils.formatCount
import com.welsatec.fz.utils.getScreenWidth
import com.welsatec.fz.utils.getScreenHeight
import com.welsatec.fz.utils.density
import com.welsatec.fz.utils.download.DownloadManager
import com.welsatec.fz.utils.wallpaper.WallpaperSetter
import com.welsatec.fz.widget.FlowLayoutManager
import com.welsatec.fz.widget.IconFontTextView
import com.tencent.mm.opensdk.modelpay.PayReq
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import org.json.JSONObject
import viewbinding.ActivityPicDetail2Binding
import ui.binding.ItemTagBinding
import viewmodel.PayStatusViewModel

/**
 * Shared mutable state ties the pieces together: position names the settled page, selectedResult
 * names the item an action is running for, and the paging fields drive requestSourceList. Every
 * action handler reads position to find its item, so position has to match the page on screen.
 */
class PicDetailActivity2 : BaseActivity() {
    /**
     * Action codes passed as wallpaperType through savePicture and applyWallpaper. The lock-screen
     * and desktop codes go unchanged to WallpaperSetter. callShowType goes to the skin and
     * call-show branch, whose service type comes from the opening item's wallType.
     */
    private val lockScreenType = 1
    private val desktopType = 2
    private val callShowType = 3
    private val skinType = 4

    override val binding: ActivityPicDetail2Binding by lazy {
        ActivityPicDetail2Binding.inflate(LayoutInflater.from(this))
    }

    // 处理支付宝支付结果
    private class PayResultHandler(activity: PicDetailActivity2) : Handler(Looper.getMainLooper()) {
        /**
         * Holds the activity weakly, so a message still queued on the main looper after the screen
         * finishes does not keep it in memory. Messages that arrive after the activity is
         * collected are dropped by the null check below.
         */
        private val activityRef = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            activityRef.get()?.let { activity ->
                when (msg.what) {
                    // Only messages tagged with alipayMessageWhat are handled. payAlipay builds
                    // them with the result map of PayTask.payV2 in obj, which is why the unchecked
                    // cast to Map<String, String> holds.
                    activity.alipayMessageWhat -> {
                        val payResult =
                            @Suppress("UNCHECKED_CAST") (msg.obj as Map<String, String>)
                        // When a memo is present it is shown whatever the status, so a failed or
                        // cancelled payment also gets a message.
                        val memo = payResult["memo"]
                        if (memo != null) {
                            activity.toast(memo, Toast.LENGTH_LONG)
                        }
                        // Only the success status is acted on. The order status is queried, and
                        // once getOrderStatus calls back, user info is refreshed and the item is
                        // marked bought, so its badge and action gate change on the next bind. Any
                        // other status leaves the item locked.
                        when (payResult["resultStatus"]) {
                            "9000" -> {
                                activity.toast("支付成功")
                                activity.getOrderStatus {
                                    activity.refreshUserInfo()
                                    activity.selectedResult?.haveBuyWall = true
                                    activity.adapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kept so that unregisterPayReceiver can remove the same instance that registerPayReceiver
     * added.
     */
    private var payReceiver: PayResultReceiver? = null
    private val wallpaperRequestCode = 998
    private val permissionRequestCode = 999
    /**
     * Next page to fetch. requestSourceList advances it after each successful response and jumps
     * over initialPage, which the first load already fetched.
     */
    private var currentPage = 1
    /**
     * Page size sent to PicRepo. A response shorter than this is treated as the last page.
     */
    private val pageSize = 12
    /**
     * Page fetched by the first load, read from FzPref for the category; later increments skip it
     * so its items are not shown twice.
     */
    private var initialPage = 1
    private var maxPageNum = 0
    private var adapter: PicDetailAdapter? = null
    /**
     * Holds only the item from the intent, which seeds the adapter as page 0 before any fetched
     * pages arrive.
     */
    private var resultList: ArrayList<SourceListResult>? = null
    private var category: CategoryData? = null
    /**
     * Index of the page the snap helper last settled on. It starts at 0, the item from the intent,
     * and is the only link between the visible page and the bottom-bar labels and actions.
     */
    private var position = 0

    /**
     * True only when both ad switches are on and xqyDetailListSwitch is 1; it is read once in
     * onCreate.
     */
    private var enableDrawAd = false

    private var enableAd = false
    private var sourceResult: SourceListResult? = null // 选中的item
    /**
     * Set by each request handler to the item at position before any download or payment starts.
     * The download callbacks, dialogs and payment results read it later, so it has to still be
     * that item when they arrive.
     */
    private var selectedResult: SourceListResult? = null // 已选图的item
    /**
     * True until the first successful page response. While it is true, requestSourceList starts
     * from the stored page and does not call loadMoreEnd.
     */
    private var firstLoad = true
    private var categoryId: String? = ""
    /**
     * File produced by the most recent successful savePicture; each download overwrites it.
     */
    private var downloadedFile: File? = null

    /**
     * Number of entries in cachedDrawAds already attached to ad placeholders. addAdData takes the
     * next ad at this index, and the ad listeners reset it to 0.
     */
    private var adIndex = 0

    /**
     * Ad parameters from the most recent config lookup in loadDrawAd or loadDrawAdFirst.
     */
    private var adParam: AdParam? = null

    /**
     * Shows the guide overlay until it has been dismissed once. The flag is written only in
     * onDismiss, so a screen closed while the dialog is still up shows it again on the next visit.
     */
    private fun showGuideDialog() {
        if (!FzPref.isJtIsShowGuide()) {
            val guideDialog = GuideOverlayDialog().apply {
                onDismiss = { FzPref.setJtIsShowGuide(true) }
            }
            guideDialog.show(supportFragmentManager, "GuideDialog")
        }
    }

    /**
     * Without a network, only a toast is shown: no request is made, and load-more state is left as
     * it was.
     */
    private fun loadSourceListIfOnline(isRefresh: Boolean) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestSourceList(isRefresh)
        } else {
            showToast("网络异常，请检查设置后重试")
        }
    }

    /**
     * Fetches one page of the category and appends it, or replaces the list on refresh. Example
     * with a stored page of 3: the first load fetches page 3, currentPage becomes 4 and is then
     * reset to 2. The next load fetches page 2, and because 3 equals initialPage, the cursor moves
     * straight to 4. With a stored page of 2 the reset gives 3, and with 1 it gives 2.
     */
    private fun requestSourceList(isRefresh: Boolean) {
        // Does nothing when no category was passed in the intent.
        val categoryId = category?.id ?: return
        this.categoryId = categoryId
        // A refresh restarts at page 1, but the first load overrides that with the page stored for
        // this category by the previous visit.
        if (isRefresh) currentPage = 1
        if (firstLoad) {
            val randomPage = FzPref.getPicDetailCount(categoryId)
            initialPage = randomPage
            currentPage = randomPage
        }
        val disposable = PicRepo.getSourceList(
            categoryId,
            category!!.wallType,
            currentPage,
            pageSize,
            3
        )
            .subscribe({
                // A null body or a null result list leaves paging and load-more state untouched.
                if (it != null) {
                    val result = it.result
                    if (result != null) {
                        if (isRefresh) {
                            // Only a refresh shuffles, so pages fetched by load-more keep the
                            // server's order.
                            Collections.shuffle(result)
                        }
                        // size is taken before the opened item is removed, so a full page that
                        // contained that item still counts as full in the paging check below.
                        val size = result.size
                        if (size > 0) {
                            // Drops the item the screen was opened with, by id, so it does not
                            // reappear after page 0. An explicit iterator is used because removing
                            // from the list inside a for loop over it would throw
                            // ConcurrentModificationException.
                            sourceResult?.id?.let { lastId ->
                                val iterator = result.iterator()
                                while (iterator.hasNext()) {
                                    val resultItem = iterator.next()
                                    if (resultItem.id == lastId) {
                                        iterator.remove()
                                    }
                                }
                            }
                        }
                        if (isRefresh) {
                            // On refresh the adapter is reset to this page alone, which also drops
                            // the intent item shown as page 0.
                            adapter?.setList(null)
                            adapter?.setList(result)
                        } else {
                            // An empty page appends nothing; the paging check below then decides
                            // whether more can load.
                            if (size > 0) {
                                adapter?.addData(result)
                            }
                        }
                        // Advances past the page just fetched, and then past initialPage if that
                        // is the next one, because the first load already showed it.
                        currentPage++
                        if (currentPage == initialPage) currentPage++
                        if (currentPage <= it.totalPages && size >= pageSize) {
                            // More is available only when the next page is within totalPages and
                            // this page came back full. Otherwise load-more is ended, except on
                            // the first load, which leaves the state open.
                            adapter?.loadMoreModule?.loadMoreComplete()
                        } else if (!firstLoad) {
                            adapter?.loadMoreModule?.loadMoreEnd()   // 加载结束
                        }
                        // Re-enabled after every response that carries a result list, and also on
                        // the error path below, so scrolling can retry.
                        adapter?.loadMoreModule?.isEnableLoadMore = true

                        if (firstLoad) {
                            firstLoad = false
                            // A new random page is drawn and stored now, so the next visit to this
                            // category starts from it instead of from page 1.
                            val randomPage = randomPage(it.totalPages)
                            FzPref.setPicDetailCount(categoryId, randomPage)
                            // After the first load, paging continues from page 2, or from 3 when
                            // the first load was page 2 itself. The increment above still skips
                            // initialPage when the cursor reaches it later.
                            currentPage = if (initialPage == 2) 3 else 2
                        }
                    }
                }
            }) {
                // Request errors only re-enable load-more. The cursor is not advanced, so the same
                // page is requested next time.
                adapter?.loadMoreModule?.isEnableLoadMore = true
            }
        addRequest(disposable)
    }

    /**
     * Returns a page in 1..totalPages. With totalPages 5, nextInt(5) gives 0..4 and the +1 shifts
     * that to 1..5. totalPages must be at least 1, because nextInt rejects a bound of 0.
     */
    private fun randomPage(totalPages: Int): Int {
        return Random.nextInt(totalPages) + 1
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Invoked by the adapter's load-more module when the list end is reached; it appends a page
     * rather than refreshing.
     */
    private fun onLoadMore() {
        loadSourceListIfOnline(false)
    }

    /**
     * Reacts only to true. false, which onCreate sets before observing, just logs.
     */
    private fun onPayStatusChanged(payStatus: Boolean) {
        Log.d(TAG, "payStatus: $payStatus")
        if (payStatus) {
            // 重新获取用户信息
            refreshUserInfo()
            // Marks the item of the last action as bought and refreshes all pages, so its badge
            // and action gate update.
            selectedResult?.haveBuyWall = true
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Registers on the local broadcast manager for the WeChat payment result action.
     * PayResultReceiver then ignores the broadcast unless payFrom is 1.
     */
    private fun registerPayReceiver() {
        payReceiver = PayResultReceiver()
        val filter = IntentFilter().apply {
            addAction("com.welsatec.coolfun.wechat.pay")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, filter)
    }

    private val viewModel: PayStatusViewModel by viewModels()

    /**
     * Only the request code used by applyWallpaper for PermissionActivity is handled, and only
     * RESULT_OK produces a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode")
        when (requestCode) {
            10096 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        toast("设置成功")
                    }
                }
            }
        }
    }

    /**
     * Order matters here. The receiver is registered before any payment can start, the adapter is
     * attached before the intent item is added, and the category load runs after sourceResult is
     * set, so its id can be filtered out of fetched pages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.ivBack.setOnClickListener(::onBackClick)

        registerPayReceiver()
        // enableDrawAd additionally needs the detail-list switch to equal 1. Both flags are
        // computed once, at creation.
        enableDrawAd = isGeneralSwitchOn && isAdVersionSwitchOn && xqyDetailListSwitch == 1
        enableAd = isGeneralSwitchOn && isAdVersionSwitchOn
        resultList = arrayListOf()
        // A vertical LinearLayoutManager combined with PagerSnapHelper makes each item fill a page
        // and makes scrolling settle on one item at a time.
        val layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.recyclerView)
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The settled page is read only when scrolling stops, so pages passed during a
                // fling do not change position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val snapView = snapHelper.findSnapView(layoutManager)
                    if (snapView != null) {
                        val snapped = layoutManager.getPosition(snapView)
                        if (snapped != position) {
                            position = snapped
                            // Rebinding the newly settled page lets convert, which writes the
                            // activity's bottom-bar labels only for the item at position, refresh
                            // them for this page. Ad pages are not rebound, so their ad view is
                            // not rendered again.
                            if (adapter?.data?.getOrNull(position)?.isAd == false) adapter?.notifyItemChanged(position)
                        }
                    }
                }
            }
        })
        // BaseQuickAdapter with LoadMoreModule; reaching the list end calls onLoadMore.
        adapter = PicDetailAdapter(R.layout.item_pic_detail)
        adapter?.loadMoreModule?.setOnLoadMoreListener { onLoadMore() }
        binding.recyclerView.adapter = adapter
        // The item the screen was opened for is read from the intent, tracked by its wallType and
        // reported once, and it is the only page until fetched pages arrive.
        if (intent.getSerializableExtra("result") != null) {
            sourceResult = intent.getSerializableExtra("result") as SourceListResult
            MobTracker.trackEnterAllDetail(this)
            when (sourceResult!!.wallType) {
                1 -> {
                    MobTracker.trackEnterStatic(this)
                }

                4 -> {
                    wechatDetailActive()
                    MobTracker.trackEnterWeface(this)
                }

                5 -> {
                    MobTracker.trackEnterQqface(this)
                }

                6 -> {
                    MobTracker.trackEnterAvatar(this)
                }
            }
            // The view report is sent once per opening; on success it also sets a ReportPref flag.
            sourceResult?.id?.let { wallId ->
                reportDataNew(wallId, sourceResult!!.wallType)
            }
            resultList?.add(sourceResult!!)
            adapter?.setList(resultList)
        }
        // With a category extra, the first page is requested right away; because firstLoad is
        // true, that page is the stored one rather than page 1.
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
            loadSourceListIfOnline(false)
        }
        maxPageNum = intent.getIntExtra("maxPageNum", 0)
        // 设置不同的UI 默认值显示设置壁纸按钮和保存到本地按钮
        when ((intent.getSerializableExtra("result") as SourceListResult?)?.wallType) {
            // The bottom-bar layout follows the opening item's wallType once, not the wallType of
            // each page. Types 1 to 3, and a missing extra, keep the default lock-screen and
            // desktop buttons.
            1, 2, 3 -> {
            }

            // Skin types hide the lock and desktop buttons and relabel the skin button. Its click
            // still goes through requestSetSkin.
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

            // Type 6 replaces the whole menu with a single download button, whose label convert
            // keeps in step with the local copy.
            6 -> {
                binding.llMenu.visibility = View.GONE
                binding.tvDownload.visibility = View.VISIBLE
            }

            // Call-show types hide the other three buttons and show the call-show button, whose
            // click goes to requestSetCallShow.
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

        // View-original and download both end in requestViewOriginal; they differ only in the
        // tracking events sent first.
        binding.llOriginal.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseFunc(this@PicDetailActivity2)
                MobTracker.trackUseStaticDownload(this@PicDetailActivity2)
                requestViewOriginal()
            }
        })
        // Lock screen and desktop pass their action code to requestSetWallpaper, and that code
        // reaches WallpaperSetter unchanged.
        binding.llLock.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseFuncCount(this@PicDetailActivity2)
                MobTracker.trackUseStaticLock(this@PicDetailActivity2)
                MobTracker.trackUseFunc(this@PicDetailActivity2)
                MobTracker.trackUseWallpaper(this@PicDetailActivity2)
                requestSetWallpaper(lockScreenType)
            }
        })
        binding.llDesktop.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseFuncCount(this@PicDetailActivity2)
                MobTracker.trackUseStaticDesktop(this@PicDetailActivity2)
                MobTracker.trackUseFunc(this@PicDetailActivity2)
                MobTracker.trackUseWallpaper(this@PicDetailActivity2)
                requestSetWallpaper(desktopType)
            }
        })
        // Skin goes through requestSetSkin, which ends in the callShowType branch of
        // applyWallpaper.
        binding.llSkin.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseFunc(this@PicDetailActivity2)
                MobTracker.trackUseWallpaper(this@PicDetailActivity2)
                requestSetSkin()
            }
        })
        binding.tvDownload.setDebouncedClickListener {
            MobTracker.trackUseFunc(this@PicDetailActivity2)
            MobTracker.trackUseWallpaper(this@PicDetailActivity2)
            MobTracker.logEvent(this@PicDetailActivity2, false, "avatar_download_click")
            requestViewOriginal()
        }
        binding.llCallShow.setDebouncedClickListener {
            MobTracker.trackUseFunc(this@PicDetailActivity2)
            MobTracker.trackUseWallpaper(this@PicDetailActivity2)
            requestSetCallShow()
        }
        showGuideDialog()
        activeReport()  // 激活上报
        showEnterDetailCpAd()
        // Setting the value to false before observing means the immediate first delivery of the
        // current value marks nothing as bought.
        viewModel.payStatus.value = false
        viewModel.payStatus.observe(this) {
            onPayStatusChanged(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the receiver, so a late payment broadcast no longer reaches this activity.
        unregisterPayReceiver()
    }

    override fun onResume() {
        super.onResume()
        // User info is reloaded each time the screen returns to the foreground, for example after
        // LoginActivity or a pay screen opened from here.
        refreshUserInfo()
    }

    /**
     * Action code for downloading the original only. savePicture shows a toast for it instead of
     * applying a wallpaper.
     */
    private val viewOriginalType = 0

    /**
     * Inner class, so convert can write the activity's bottom-bar binding and compare against
     * position. A bind for the page at position also updates those labels from the local-file
     * check.
     */
    inner class PicDetailAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId), LoadMoreModule {

        /**
         * Uses the system display metrics, so the avatar scaling in convert is based on the full
         * screen width in pixels.
         */
        private val screenWidth: Int by lazy {
            Resources.getSystem().displayMetrics.widthPixels
        }

        override fun convert(helper: BaseViewHolder, item: SourceListResult) {
            val imageView = helper.getView<ImageView>(R.id.img)
            val imageViewSource = helper.getView<ImageView>(R.id.imgBg)
            val imgAvatar = helper.getView<ImageView>(R.id.img_avatar)
            val llLike = helper.getView<LinearLayout>(R.id.ll_like)
            val layoutPicInfo = helper.getView<LinearLayout>(R.id.layoutPicInfo)
            val icVip = helper.getView<ImageView>(R.id.pic_vip)
            val icBuy = helper.getView<TextView>(R.id.tv_bought)
            val videoContainer = helper.getView<FrameLayout>(R.id.video_layout)
            // The container is emptied on each bind because a recycled holder may still hold the
            // ad view of an earlier item. The try keeps a failing removal from aborting the bind.
            try {
                videoContainer.removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Ad placeholders hide the picture views and show the express ad in the container.
            // drawAd is asserted non-null; addAdData keeps only placeholders it has given an ad.
            if (item.isAd) {
                imageView.visibility = View.GONE
                imgAvatar.visibility = View.GONE
                llLike.visibility = View.GONE
                layoutPicInfo.visibility = View.GONE
                val drawAdView = item.drawAd!!.expressAdView
                // render is called on each bind of the ad page; the listener only logs render
                // failures.
                item.drawAd!!.setCanInterruptVideoPlay(true)
                item.drawAd!!.setExpressInteractionListener(object :
                    TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                    }

                    override fun onAdShow(view: View?, type: Int) {
                    }

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        Log.d(TAG, "onRenderFail: $msg code: $code")
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                    }
                })
                item.drawAd!!.render()
                try {
                    videoContainer.addView(drawAdView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Picture, like and avatar views are filled only when ContextUtils accepts the
                // item view's context, so no Glide request starts otherwise. The VIP, bought,
                // title and tag parts further down run either way.
                if (ContextUtils.isContextValid(helper.itemView.context)) {
                    llLike.visibility = View.VISIBLE
                    layoutPicInfo.visibility = View.VISIBLE
                    when (item.wallType) {
                        // Avatars are loaded as a bitmap so that the view's height can be set from
                        // the bitmap's aspect ratio before it is shown.
                        6 -> {
                            imgAvatar.visibility = View.VISIBLE
                            Log.d(TAG, "convert: ${item.oriImage}")
                            item.oriImage?.let { oriImage ->
                                if (helper.adapterPosition == this@PicDetailActivity2.position) {
                                    // Only the bind for the settled page writes the activity's
                                    // download label, so off-screen pages bound ahead never
                                    // overwrite it.
                                    if (File(FzPref.getStringPref(oriImage)).exists()) {
                                        // 已下载到本地
                                        binding.tvDownload.text = "已下载到本地"
                                    } else {
                                        binding.tvDownload.text = "下载到本地"
                                    }
                                }
                                val cropImageView = imgAvatar
                                GlideHelper.with(cropImageView.context)
                                    .asBitmap().load(oriImage)
                                    .into(object : CustomTarget<Bitmap>() {
                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                        ) {
                                            // Scales the height so the image fills the screen
                                            // width. A 500x750 bitmap on a 1080 px wide screen
                                            // gives 1080 / 500 * 750 = 1620 px.
                                            val height =
                                                screenWidth.toFloat() / resource.width * resource.height
                                            val layoutParams =
                                                cropImageView.layoutParams as ConstraintLayout.LayoutParams
                                            layoutParams.width =
                                                ConstraintLayout.LayoutParams.MATCH_PARENT
                                            layoutParams.height = height.toInt()
                                            cropImageView.layoutParams = layoutParams
                                            cropImageView.setImageBitmap(resource)
                                        }

                                        override fun onLoadCleared(placeholder: Drawable?) {
                                        }

                                    })
                            }
                        }

                        // Image types prefer the downloaded original, whose path FzPref stores
                        // under the image URL, and otherwise load detailUrl. Both are
                        // center-cropped and decoded at screen size.
                        1, 2, 3, 4, 5, 7, 10, 13 -> {
                            imageView.visibility = View.VISIBLE
                            item.oriImage?.let { oriImage ->
                                val activity = this@PicDetailActivity2
                                val file = File(FzPref.getStringPref(oriImage))
                                Log.d(TAG, "图片已存在: ${file.exists()}")
                                // The same local-file check also sets the activity's
                                // original-image button, but only when this bind is for the page
                                // at position.
                                if (file.exists()) {
                                    // 已下载到本地
                                    if (helper.adapterPosition == this@PicDetailActivity2.position) {
                                        binding.tvOriginal.text = "已下载"
                                        binding.ivOriginal.setBackgroundResource(R.drawable.ic_original_pic_func)
                                    }
                                    GlideHelper.with(activity)
                                        .load(file)
                                        .apply(
                                            RequestOptions()
                                                .error(R.drawable.pic_list_default)
                                                .placeholder(R.drawable.pic_list_default)
                                                .centerCrop()
                                                .override(
                                                    getScreenWidth(activity),
                                                    getScreenHeight(activity)
                                                )
                                        )
                                        .into(imageView)
                                } else {
                                    // 未下载到本地
                                    if (helper.adapterPosition == this@PicDetailActivity2.position) {
                                        binding.tvOriginal.text = "下载原图"
                                        binding.ivOriginal.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                                    }
                                    item.detailUrl?.let { detailUrl ->
                                        GlideHelper.with(activity)
                                            .load(detailUrl)
                                            .apply(
                                                RequestOptions()
                                                    .error(R.drawable.pic_list_default)
                                                    .placeholder(R.drawable.pic_list_default)
                                                    .centerCrop()
                                                    .override(
                                                        getScreenWidth(activity),
                                                        getScreenHeight(activity)
                                                    )
                                            )
                                            .into(imageView)
                                    }
                                }
                            }
                        }

                        else -> {

                        }
                    }
                    // The uploader avatar is center-cropped and then circle-cropped, and it is
                    // loaded only when headimgurl is set.
                    val ivAvatar = helper.getView<ImageView>(R.id.iv_avatar)
                    item.headimgurl?.let {
                        GlideHelper.with(ivAvatar.context)
                            .load(it)
                            .placeholder(R.drawable.ic_default_avatar)
                            .error(R.drawable.ic_default_avatar)
                            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                            .into(ivAvatar)
                    }

                    // 收藏
                    val animationView =
                        helper.getView<LottieAnimationView>(R.id.animationView).apply {
                            // The like animation is set from the asset on each bind of the page.
                            setAnimation("like.json")
                        }
                    val rlLike = helper.getView<RelativeLayout>(R.id.rlLike)
                    val ivLike = helper.getView<IconFontTextView>(R.id.ivLike)

                    // 点赞数
                    val likeCount = helper.getView<TextView>(R.id.tv_like_count).apply {
                        text = formatCount(item.collectNum)
                    }
                    // 使用数
                    helper.getView<TextView>(R.id.tv_used_count).apply {
                        text = formatCount(item.useNum) + "\n人喜欢"
                    }

                    // The count and icon change at once, before PicRepo answers. collectPic's
                    // error path only logs.
                    rlLike.setOnClickListener {
                        if (item.isCollect) { // 取消收藏
                            MobTracker.trackEvent(helper.itemView.context, "static_cancel_collect")
                            // The count changes only when the item has an id, and cateId is
                            // asserted non-null at this point.
                            item.id?.let { id ->
                                item.collectNum -= 1
                                likeCount.text = formatCount(item.collectNum)
                                collectPic(item.wallType, id, item.cateId!!, false)
                            }
                            animationView.visibility = View.INVISIBLE
                            ivLike.setTextColor(resources.getColor(R.color.white))
                        } else { // 收藏
                            MobTracker.trackEvent(helper.itemView.context, "static_collect")
                            item.id?.let { id ->
                                item.collectNum += 1
                                likeCount.text = formatCount(item.collectNum)
                                collectPic(item.wallType, id, item.cateId!!, true)
                            }
                            animationView.visibility = View.VISIBLE
                            // Old listeners are removed first, so repeated likes on a recycled
                            // view do not stack listeners. The button stays unclickable until the
                            // animation ends and the listener re-enables it.
                            animationView.removeAllAnimatorListeners()
                            animationView.addAnimatorListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}
                                override fun onAnimationEnd(animation: Animator) {
                                    rlLike.isClickable = true
                                }

                                override fun onAnimationCancel(animation: Animator) {}
                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                            animationView.playAnimation()
                            rlLike.isClickable = false
                            ivLike.setTextColor(resources.getColor(R.color.color_FF0041))
                        }
                        // isCollect is flipped after either branch, including when the item has no
                        // id.
                        item.isCollect = !item.isCollect
                    }
                    // 默认是否收藏
                    if (item.isCollect) {
                        ivLike.setTextColor(resources.getColor(R.color.color_FF0041))
                    } else {
                        ivLike.setTextColor(resources.getColor(R.color.white))
                    }
                }

                // The VIP badge is hidden for useAccess 1 and whenever the general switch is off.
                // The bought label shows only when the item is bought and the switch is on.
                icVip.visibility = if (item.useAccess == 1 || !isGeneralSwitchOn) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                icBuy.visibility = if (item.haveBuyWall && isGeneralSwitchOn) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                helper.getView<TextView>(R.id.tvTitle).text = item.title
                val rv = helper.getView<RecyclerView>(R.id.rvTag)
                // Tags flow in rows with gaps of 10 dp, converted to pixels through density.
                rv.layoutManager =
                    FlowLayoutManager(1, (density() * 10f).toInt(), (density() * 10f).toInt())
                val tagAdapter = TagAdapter()
                tagAdapter.setItemClickListener {
                    Log.d(TAG, "tag click: $it position: ${helper.adapterPosition}")
                    startActivity(
                        Intent(helper.itemView.context, SearchActivity2::class.java)
                            .putExtra("keyword", it)
                    )
                }
                // Only the first four comma-separated keywords become tags; a null keywords field
                // gives none.
                tagAdapter.items.addAll(item.keywords?.split(",")?.toList()?.take(4) ?: listOf())
                rv.adapter = tagAdapter
                val iconShell = helper.getView<ImageView>(R.id.icShell)
                // The shell icon shows the guide image from the app's main pop-up config; tapping
                // it only logs.
                GlideHelper.with(context)
                    .load(FzApp.instance.getMainPop()?.guideImage)
                    .into(iconShell)
                iconShell.setDebouncedClickListener {
                    Log.d(TAG, "icShell click: ${context.packageName}")
                }
                // The extra background image shows for type 13 only. INVISIBLE keeps its space, so
                // the layout does not shift between types.
                if (item.wallType == 13) {
                    imageViewSource.visibility = View.VISIBLE
                } else {
                    imageViewSource.visibility = View.INVISIBLE
                }
            }
        }

        /**
         * The picture view is reset and its Glide request cleared, so a load still in flight for
         * the old item does not land on the reused view.
         */
        override fun onViewRecycled(holder: BaseViewHolder) {
            if (holder.getViewOrNull<ImageView>(R.id.img) != null) {
                val imageView = holder.getView<ImageView>(R.id.img)
                imageView.setImageResource(R.drawable.pic_list_default)
                GlideHelper.with(imageView).clear(imageView)
            }
            super.onViewRecycled(holder)
        }

        /**
         * On success, a toast confirms the new state and the activity result becomes RESULT_OK, so
         * the caller can tell favourites changed. Errors are only logged.
         */
        private fun collectPic(wallType: Int, wid: String, cateId: String, isCollect: Boolean) {
            addRequest(PicRepo.collectPic(wallType, wid, cateId, isCollect).subscribe({
                if (it != null && it.errorCode == 0) {
                    if (isCollect) {
                        toast("收藏成功")
                    } else {
                        toast("取消收藏")
                    }
                    setResult(Activity.RESULT_OK)
                }
            }, {
                Log.d(TAG, "收藏 取消收藏失败: ${it.message}")
            }))
        }

        /**
         * Adapter over the keyword strings in items. The click listener set by convert opens
         * SearchActivity2 with the tapped keyword.
         */
        inner class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {
            val items = arrayListOf<String>()

            inner class TagViewHolder(
                val binding: ItemTagBinding
            ) : RecyclerView.ViewHolder(binding.root)

            private var itemClickListener: ((String) -> Unit)? = null

            fun setItemClickListener(listener: ((String) -> Unit)?) {
                this.itemClickListener = listener
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
                return TagViewHolder(
                    ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }

            override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
                val item = items[position]
                holder.binding.tv.text = item
                holder.binding.tv.setDebouncedClickListener {
                    itemClickListener?.invoke(item)
                }
            }

            override fun getItemCount() = items.size
        }

    }

    /**
     * Looks up the ad config for the detail-list code and asks the ad SDK for draw ads sized to
     * the screen in dp. For example, a 1080x2340 px screen at density 3 requests 360x780. Loaded
     * ads are appended to cachedDrawAds, and errors only log.
     */
    private fun loadDrawAd() {
        "xk_dt_list_draw_code".toAdConfig { config ->
            if (config != null) {
                val adInfo = config.toAdInfo()
                if (adInfo != null) {
                    this.adParam = adInfo
                    val screenWidth = getScreenWidth(this) / density()
                    val screenHeight = getScreenHeight(this) / density()
                    val adSlot =
                        AdSlot.Builder().setCodeId(adInfo.codeId).setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(
                                screenWidth, screenHeight
                            ).setAdCount(adInfo.adCount).build()
                    // The ad manager is chosen by the config's appId and creates its loader on the
                    // application instance rather than the activity.
                    val ttAdNative = TtAdInitializer.getAdManager(adInfo.appId).createAdNative(FzApp.instance)
                    ttAdNative.loadExpressDrawFeedAd(
                        adSlot, object : TTAdNative.NativeExpressAdListener {
                            override fun onError(code: Int, message: String?) {
                                Log.d(TAG, "loadDrawAd onError: $code $message")
                            }

                            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                                if (!ads.isNullOrEmpty()) {
                                    cachedDrawAds.addAll(ads)
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * 在每4条数据后插入一条广告
     */
    private fun addAdData(isRefresh: Boolean, list: ArrayList<SourceListResult>) {
        // Example: 10 items split into chunks of 4, 4 and 2, each followed by a placeholder,
        // giving 13 entries. With two unused cached ads, the first two placeholders get them and
        // the third is dropped, leaving 12. Each dropped placeholder also triggers loadDrawAd.
        val dataList = ArrayList<SourceListResult>()
        for (chunk in list.chunked(4)) {
            Log.d(TAG, "addAdData: ")
            val adItem = SourceListResult()
            adItem.isAd = true
            dataList.addAll(chunk)
            dataList.add(adItem)
        }
        // adIndex counts ads already handed out from cachedDrawAds. Once it reaches the list size,
        // no ad is left and the else branch runs.
        if (cachedDrawAds.size > 0 && adIndex < cachedDrawAds.size) {
            val removeList = ArrayList<SourceListResult>()
            for (item in dataList) {
                if (item.isAd && adIndex < cachedDrawAds.size && item.drawAd == null) {
                    item.drawAd = cachedDrawAds[adIndex]
                    adIndex++
                    Log.d(TAG, "cachedAds: ")
                } else if (item.isAd && adIndex >= cachedDrawAds.size && item.drawAd == null) {
                    removeList.add(item)
                    loadDrawAd()
                }
            }
            if (removeList.size > 0) {
                dataList.removeAll(removeList)
            }
        } else {
            // No ad is available, so every placeholder is removed. When the input was empty there
            // is nothing at all, and the size check leaves the empty list as it is.
            val removeList = ArrayList<SourceListResult>()
            if (dataList.size > 0) {
                for (item in dataList) {
                    if (item.isAd) {
                        removeList.add(item)
                    }
                }
            }
            if (removeList.size < dataList.size) {
                dataList.removeAll(removeList)
            }
        }
        // A refresh replaces the adapter's data; otherwise the entries are appended. loadDrawAd
        // then requests more ads for the next call.
        if (isRefresh) {
            adapter?.setList(dataList)
        } else {
            adapter?.addData(dataList)
        }
        loadDrawAd()
    }

    /**
     * 保存图片
     * @param position 当前条目位置
     */
    private fun savePicture(position: Int, wallpaperType: Int) {
        // Downloads the selected item's original. On success it records the file's path in FzPref
        // under the image URL, rebinds the page at the given position, and then either shows a
        // toast or applies the file as the requested wallpaper. selectedResult and its oriImage
        // must be set, which each request handler does first.
        Log.d(
            TAG,
            "savePicture picId: ${selectedResult?.id} thumbUrl: ${selectedResult?.thumbUrl} detailUrl: ${selectedResult?.detailUrl} oriImage: ${selectedResult?.oriImage}"
        )
        // The progress dialog stays up until status 1 or -1 arrives; other statuses only log
        // progress.
        showProgressDialog()

        // The two branches use different DownloadManager overloads and target directories:
        // downloads in this branch, pictures in the other.
        if (selectedResult!!.wallType == 6 || UserHolder.hasEffectivePrivilege() || selectedResult!!.haveBuyWall) { // 类型6、vip用户、已购买用户直接下载原图
            DownloadManager.getInstance()
                .download(selectedResult!!.oriImage!!, this, Environment.DIRECTORY_DOWNLOADS) { status, result, _, current, total -> runOnUiThread {
                    // The whole callback runs through runOnUiThread, so the dialog, toasts and
                    // adapter are touched on the main thread whichever thread DownloadManager
                    // reports on.
                    Log.d(
                        TAG,
                        "download currentDownProgress: $current totalProgress: $total status: $status"
                    )
                    // Status 1 is handled as finished, -1 (failed) only hides the dialog. The result
                    // is either a File or a Uri, and a Uri is resolved to a path.
                    if (status == 1) {
                        hideProgressDialog()
                        if (result is File) {
                            downloadedFile = result
                            Log.d(TAG, "file filePath: ${result.absolutePath}")
                        } else if (result is Uri) {
                            val filePath = UriPathUtils.getPath(this, result)
                            Log.d(TAG, "uri filePath: $filePath")
                            downloadedFile = File(filePath)
                        }
                        // Recording the path lets setWallpaperFromResult and convert find the file
                        // next time without downloading again.
                        downloadedFile?.let { file ->
                            FzPref.putStringPref(selectedResult!!.oriImage!!, file.absolutePath)
                            adapter?.notifyItemChanged(position)
                            // On Android 10 and below, the file is announced to the media store
                            // through EasyPhotos.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                EasyPhotos.notifyMedia(this, file)
                            }
                            if (wallpaperType == viewOriginalType) {
                                showToast("查看原图成功")
                            } else {
                                applyWallpaper(file.absolutePath, wallpaperType)
                            }
                        }
                    } else if (status == -1) hideProgressDialog()
                } }
        } else {
            DownloadManager.getInstance()
                .download(selectedResult!!.oriImage!!, Environment.DIRECTORY_PICTURES, true, false) { status, result, _, current, total -> runOnUiThread {
                    Log.d(
                        TAG,
                        "download currentDownProgress: $current totalProgress: $total status: $status"
                    )
                    // This overload's result is used only when it is a File; the Uri handling of
                    // the other branch is not repeated here.
                    if (status == 1 && result is File) {
                        hideProgressDialog()
                        downloadedFile = result
                        FzPref.putStringPref(
                            selectedResult!!.oriImage!!,
                            downloadedFile!!.absolutePath
                        )
                        adapter?.notifyItemChanged(position)
                        if (wallpaperType == viewOriginalType) {
                            showToast("查看原图成功")
                        } else {
                            applyWallpaper(downloadedFile!!.absolutePath, wallpaperType)
                        }
                    } else if (status == -1) hideProgressDialog()
                } }
        }
    }

    /**
     * 设置壁纸
     */
    private fun setWallpaperFromResult(result: SourceListResult, wallpaperType: Int) {
        // Applies a copy that is already downloaded directly. Otherwise it downloads first, and
        // savePicture applies the file when done. An item without oriImage starts nothing.
        result.oriImage?.let { oriImage ->
            val file = File(FzPref.getStringPref(oriImage))
            if (file.exists()) {
                applyWallpaper(file.absolutePath, wallpaperType)
            } else {
                savePicture(position, wallpaperType)
            }
        }
    }

    /**
     * Opens the unlock dialog. Choosing to pay sends a report, checks login and opens the
     * pay-channel picker. The other choice goes straight to savePicture with the same action code.
     */
    private fun checkPaymentAndSave(item: SourceListResult, wallpaperType: Int) {
        JlspDbHelper.showPicUnlockDialog(
            this, item, object : JlspDbHelper.PicUnlockListener {
                override fun moneyClick(sourceListResult: SourceListResult) {
                    payClickActive()
                    checkLoginAndPay(sourceListResult)
                }

                override fun videoClick() {
                    savePicture(position, wallpaperType)
                }
            })
    }

    /**
     * The channel dialog calls back with WeChat or Alipay; both create an order for the item's
     * productId and orderTypeId.
     */
    private fun showMemberPayDialog(result: SourceListResult) {
        val fm = PayChannelDialog.newInstance()
        fm.wechatCallback = {
            payWithWechat(result.productId, result.orderTypeId)
        }
        fm.alipayCallback = {
            payAlipay(result.productId, result.orderTypeId)
        }
        fm.show(supportFragmentManager, "PayDialog")
    }

    /**
     * Dismissing this dialog marks selectedResult as bought and refreshes all pages, whatever
     * happened inside the dialog.
     */
    private fun showVipDialog(result: SourceListResult) {
        val dialog = VipOrBuyDialog.newInstance(result)
        dialog.onDismiss = {
            // 刷新
            selectedResult?.haveBuyWall = true
            adapter?.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, "vipor")
    }

    /**
     * Action codes 0 to 2 go to WallpaperSetter unchanged. callShowType stores the path for
     * QingService and opens PermissionActivity with a service type. Example: on a screen opened
     * from a type 5 item, the path becomes the QQ skin path, its switch is turned on, and
     * serviceType 4 is sent.
     */
    private fun applyWallpaper(path: String, wallpaperType: Int) {
        if (wallpaperType == viewOriginalType || wallpaperType == lockScreenType || wallpaperType == desktopType) {
            WallpaperSetter.setWallpaper(
                this@PicDetailActivity2,
                path,
                wallpaperType,
                object : WallpaperSetter.WallpaperCallback {
                    override fun succListener() {
                        showToast("设置成功")
                    }

                    override fun failListener() {
                        showToast("设置失败")
                    }
                })
        } else if (wallpaperType == callShowType) {
            // 设置来电秀
            val wallType = (intent.getSerializableExtra("result") as SourceListResult?)?.wallType
            // The branch follows the wallType of the item the screen was opened with, not the page
            // being shown. Type 10 keeps the initial value 10, and any unlisted type, or a missing
            // extra, falls back to 3.
            var serviceType = 10
            when (wallType) {
                1, 4 -> {
                    QingService.setWechatSkinPath(path)
                    FzPref.setWefaceSwitch(true)
                    serviceType = 3
                }

                2, 3 -> {
                    serviceType = 3
                }

                5 -> {
                    QingService.setQqSkinPath(path)
                    FzPref.setWefaceSwitchQq(true)
                    serviceType = 4
                }

                13 -> {
                    QingService.setGlobalSkinPath(path)
                    FzPref.setGlobalFaceSwitch(true)
                    serviceType = 13
                }

                7 -> {  // 微信来电
                    QingService.setWechatCallShowPath(path)
                    FzPref.setWechatCallingSwitch(true)
                    serviceType = 7
                }

                10 -> {  // QQ来电
                    QingService.setQqCallShowPath(path)
                    FzPref.setQqCallingSwitch(true)
                }

                else -> {
                    serviceType = 3
                }
            }
            // PermissionActivity is started for a result with request code 10096, which
            // onActivityResult turns into a success toast on RESULT_OK.
            startActivityForResult(
                Intent(
                    this, PermissionActivity::class.java
                ).putExtra("serviceType", serviceType),
                10096
            )
        }
    }

    /**
     * Message tag for Alipay results; PayResultHandler reacts only to this value.
     */
    private val alipayMessageWhat = 1
    /**
     * Created with the activity during construction. It also carries PaySuccessListener's delayed
     * second refresh.
     */
    private val payHandler = PayResultHandler(this)

    private fun unregisterPayReceiver() {
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    /**
     * Handles the WeChat payment result broadcast, but only while FzApp.payFrom is 1, which
     * payWithWechat sets before sending the request. errCode 0 is treated as success, -1 as an
     * error and -2 as a cancel. A missing code defaults to 100 and falls into the error branch.
     */
    inner class PayResultReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: ${intent.action}")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    if (FzApp.instance.payFrom == 1) {
                        // 支付
                        val errCode = intent.getIntExtra("errCode", 100)
                        when (errCode) {
                            0 -> {
                                toast("支付成功", Toast.LENGTH_LONG)
                                MobTracker.trackPaySucc(this@PicDetailActivity2)
                                // On success, the order status is queried before the item is
                                // unlocked locally and the user info reloaded.
                                getOrderStatus {
                                    refreshUserInfo()
                                    selectedResult?.haveBuyWall = true
                                    adapter?.notifyDataSetChanged()
                                }
                            }

                            -1 -> {
                                toast("支付异常", Toast.LENGTH_LONG)
                                MobTracker.trackPayFail(this@PicDetailActivity2)
                            }

                            -2 -> {
                                // A cancel also calls reportPayStatus before the toast and
                                // tracking event.
                                reportPayStatus()
                                toast("取消支付", Toast.LENGTH_LONG)
                                MobTracker.trackPayFail(this@PicDetailActivity2)
                            }

                            else -> {
                                toast("支付异常", Toast.LENGTH_LONG)
                                MobTracker.trackPayFail(this@PicDetailActivity2)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports one use of the item on each action. The outcome is only logged, and the disposable
     * is handed to addRequest.
     */
    private fun reportWallpaperUse(wallType: Int, id: String, cateId: String) {
        val disposable =
            PicRepo.wpUseReport(wallType, id, cateId)
                .subscribe({
                    if (it.errorCode == 0) {
                        // 上报成功
                        Log.d(TAG, "上报成功: ")
                    } else {
                        // 上报错误
                        Log.d(TAG, "上报错误: ")
                    }
                }) {
                    // 上报异常
                    Log.d(TAG, "上报异常: ${it.message}")
                }
        addRequest(disposable)
    }

    /**
     * Sends the view report for the opened item. Success also sets the ReportPref flag; failures
     * only log.
     */
    private fun reportDataNew(wid: String, wallType: Int) {
        val disposable =
            PicRepo.dataReportNew(wid, wallType)
                .subscribe({
                    if (it.errorCode == 0) {
                        // 上报成功
                        ReportPref.setReportJtDetail(true)
                        Log.d(TAG, "上报成功: ")
                    } else {
                        // 上报错误
                        Log.d(TAG, "上报错误: ")
                    }
                }) {
                    // 上报异常
                    Log.d(TAG, "上报异常: ${it.message}")
                }
        addRequest(disposable)
    }

    /**
     * Creates a WeChat order, builds a PayReq from the JSON body the server returns, and sends it
     * through the registered API. Without a registered API nothing happens, and without the app
     * installed only a toast appears. The order id, channel, unpaid type and payFrom = 1 are set
     * before the request goes out, so the result broadcast is accepted.
     */
    private fun payWithWechat(productId: Int, orderTypeId: Int) {
        val wxApi = FzApp.instance.wxApi
        if (wxApi != null) {
            if (wxApi.isWXAppInstalled) {
                val disposable = PayRepo.pay(
                    productId, orderTypeId, FzPref.getReportInfoUnionid(), "WECHAT"
                ).subscribe({ payBean ->
                    if (payBean != null) {
                        if (payBean.code == 0) {
                            val payResult = payBean.data
                            if (payResult != null) {
                                FzPref.setAlreadyInitiatePayment(true)
                                orderId = payResult.orderId
                                orderPayType = "WECHAT"
                                FzPref.setUnpaidType("WECHAT")
                                FzApp.instance.payFrom = 1
                                payResult.body?.let { body ->
                                    val jsonObject = JSONObject(body)
                                    // The body is a JSON object whose keys map one-to-one onto
                                    // PayReq fields, with package going to packageValue.
                                    val appId = jsonObject.getString("appid")
                                    val partnerId = jsonObject.getString("partnerid")
                                    val prepayId = jsonObject.getString("prepayid")
                                    val nonceStr = jsonObject.getString("noncestr")
                                    val timeStamp = jsonObject.getString("timestamp")
                                    val packageStr = jsonObject.getString("package")
                                    val sign = jsonObject.getString("sign")
                                    Log.d(TAG, "appid: $appId partnerid:$partnerId prepayid:$prepayId noncestr:$nonceStr timestamp:$timeStamp packageStr:$packageStr sign:$sign")
                                    val payRequest = PayReq()
                                    payRequest.appId = appId
                                    payRequest.partnerId = partnerId
                                    payRequest.prepayId = prepayId
                                    payRequest.nonceStr = nonceStr
                                    payRequest.timeStamp = timeStamp
                                    payRequest.packageValue = packageStr
                                    payRequest.sign = sign
                                    FzApp.instance.wxApi?.sendReq(payRequest)
                                }
                            }
                        } else {
                            toast("微信支付异常: ${payBean.code}")
                        }
                    }
                }, {
                    Log.d(TAG, "微信支付接口调用失败: ${it.message}")
                })
                addRequest(disposable)
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    /**
     * Creates an Alipay order and runs PayTask.payV2 on a new thread, because that call blocks
     * until the payment UI finishes. The result map is posted to payHandler, tagged
     * alipayMessageWhat, and handled on the main looper.
     */
    private fun payAlipay(productId: Int, orderTypeId: Int) {
        val isAvailable = PackageUtils.isAlipayInstalled(this)
        if (isAvailable) {
            val disposable = PayRepo.pay(
                productId, orderTypeId, FzPref.getReportInfoUnionid(), "ALIPAY"
            ).subscribe({ payBean ->
                if (payBean != null) {
                    if (payBean.code == 0) {
                        val payResult = payBean.data
                        if (payResult != null) {
                            FzPref.setAlreadyInitiatePayment(true)
                            orderId = payResult.orderId
                            orderPayType = "ALIPAY"
                            FzPref.setUnpaidType("ALIPAY")
                            payResult.body?.let { body ->
                                val thread = Thread(Runnable {
                                    val alipay = PayTask(this@PicDetailActivity2)
                                    val result: Map<String, String> = alipay.payV2(body, true)
                                    val message = Message()
                                    message.what = alipayMessageWhat
                                    message.obj = result
                                    // sendMessage moves the result back to the main looper, where
                                    // PayResultHandler shows toasts and updates the adapter.
                                    payHandler.sendMessage(message)
                                })
                                thread.start()
                            }
                        }
                    } else {
                        toast("支付宝支付异常: ${payBean.code}")
                    }
                }
            }, {
                Log.d(TAG, "支付宝支付接口调用失败: ${it.message}")
            })
            addRequest(disposable)
        } else {
            toast("请先安装支付宝")
        }
    }


    private fun checkLoginAndPay(item: SourceListResult) {
        // getUser is asserted non-null, so a user record must already be loaded. userType 0 goes
        // to LoginActivity instead of the pay dialog.
        val userInfoResult = UserHolder.getUser()!!
        if (userInfoResult.userType == 0) { // 游客
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(item)
        }
    }

    /**
     * 来电秀
     */
    private fun requestSetCallShow() {
        // After permission, the page at position becomes selectedResult and its use is reported.
        // With the general switch off, or for VIP or bought items, it goes straight to
        // setWallpaperFromResult. Otherwise useAccess 1 opens the unlock dialog, 2 and 3 open the
        // VIP dialog, and other values proceed without a gate.
        requestPermission(object : BaseActivity.PermissionCallback {
            override fun onResult(isGranted: Boolean) {
                if (isGranted) {
                    adapter?.data?.get(position)?.let { item ->
                        selectedResult = item
                        item.id?.let { wid ->
                            reportWallpaperUse(item.wallType, wid, item.cateId!!)
                        }
                        when (item.wallType) {
                            7 -> {
                                MobTracker.logEvent(this@PicDetailActivity2, false, "wechat_call_show_click")
                            }

                            10 -> {
                                MobTracker.logEvent(this@PicDetailActivity2, false, "qq_call_show_click")
                            }
                        }
                        if (isGeneralSwitchOn) {
                            if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                                setWallpaperFromResult(item, callShowType)
                            } else {
                                when (selectedResult!!.useAccess) {
                                    1 -> {
                                        checkPaymentAndSave(item, callShowType)
                                    }
                                    2, 3 -> {
                                        if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                                            setWallpaperFromResult(item, callShowType)
                                        } else {
                                            showVipDialog(item)
                                        }
                                    }
                                    else -> {
                                        setWallpaperFromResult(item, callShowType)
                                    }
                                }
                            }
                        } else {
                            setWallpaperFromResult(item, callShowType)
                        }
                    }
                } else {
                    showToast("未允许文件读写权限，无法设置桌面壁纸")
                }
            }
        })
    }

    /**
     * Same gate as requestSetCallShow, but the lock-screen or desktop code is passed through to
     * WallpaperSetter.
     */
    private fun requestSetWallpaper(setType: Int) {
        requestPermission(object : BaseActivity.PermissionCallback {
            override fun onResult(isGranted: Boolean) {
                if (isGranted) {
                    adapter?.data?.get(position)?.let { item ->
                        selectedResult = item
                        item.id?.let { wid ->
                            reportWallpaperUse(item.wallType, wid, item.cateId!!)
                        }
                        if (isGeneralSwitchOn) {
                            if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                                setWallpaperFromResult(item, setType)
                            } else {
                                when (selectedResult!!.useAccess) {
                                    1 -> {
                                        checkPaymentAndSave(item, setType)
                                    }
                                    2, 3 -> {
                                        if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                                            setWallpaperFromResult(item, setType)
                                        } else {
                                            showVipDialog(item)
                                        }
                                    }
                                    else -> {
                                        setWallpaperFromResult(item, setType)
                                    }
                                }
                            }
                        } else {
                            setWallpaperFromResult(item, setType)
                        }
                    }
                } else {
                    showToast("未允许文件读写权限，无法设置桌面壁纸")
                }
            }
        })
    }

    /**
     * Unlike the other handlers, this one checks for a local copy first. When a downloaded file is
     * already recorded, no download, dialog or payment is started.
     */
    private fun requestViewOriginal() {
        requestPermission(object : BaseActivity.PermissionCallback {
            override fun onResult(isGranted: Boolean) {
                if (isGranted) {
                    adapter?.data?.get(position)?.let { item ->
                        selectedResult = item
                        item.id?.let { wid ->
                            reportWallpaperUse(item.wallType, wid, item.cateId!!)
                        }
                        item.oriImage?.let { oriImage ->
                            if (!File(FzPref.getStringPref(oriImage)).exists()) {
                                if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                                    setWallpaperFromResult(item, viewOriginalType)
                                } else {
                                    if (isGeneralSwitchOn) {
                                        when (item.useAccess) {
                                            1 -> {
                                                checkPaymentAndSave(item, viewOriginalType)
                                            }
                                            2, 3 -> {
                                                if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                                                    setWallpaperFromResult(item, viewOriginalType)
                                                } else {
                                                    showVipDialog(item)
                                                }
                                            }
                                        }
                                    } else {
                                        setWallpaperFromResult(item, viewOriginalType)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    showToast("未允许文件读写权限，无法查看原图")
                }
            }
        })
    }

    /**
     * Same gate again, ending in the callShowType branch of applyWallpaper, whose service type
     * comes from the opening item rather than from this page's wallType.
     */
    private fun requestSetSkin() {
        requestPermission(object : BaseActivity.PermissionCallback {
            override fun onResult(isGranted: Boolean) {
                if (isGranted) {
                    adapter?.data?.get(position)?.let { item ->
                        selectedResult = item
                        item.id?.let {
                            reportWallpaperUse(item.wallType, it, item.cateId!!)
                        }
                        when (item.wallType) {
                            // Types 1 and 4 also send the WeChat-click activation report; types 13
                            // and 5 only log events.
                            1 -> {
                                Log.d("active_log", "从静态壁纸进入，点击微信皮肤: ")
                                wechatClickActive()
                                MobTracker.trackWechatFaceJt(this@PicDetailActivity2)
                                MobTracker.trackWechatFaceTotal(this@PicDetailActivity2)
                                MobTracker.logEvent(this@PicDetailActivity2, false, "wechat_face_click")
                            }

                            13 -> {
                                Log.d(TAG, "点击全局皮肤: ")
                                MobTracker.logEvent(this@PicDetailActivity2, false, "wechat_global_click")
                            }

                            4 -> {
                                Log.d("active_log", "从微信皮肤进入，点击微信皮肤: ")
                                wechatClickActive()
                                MobTracker.trackWechatFace(this@PicDetailActivity2)
                                MobTracker.trackWechatFaceTotal(this@PicDetailActivity2)
                                MobTracker.logEvent(this@PicDetailActivity2, false, "wechat_face_click")
                            }

                            5 -> {
                                Log.d(TAG, "点击QQ皮肤: ")
                                MobTracker.logEvent(this@PicDetailActivity2, false, "wechat_qq_click")
                            }
                        }
                        if (isGeneralSwitchOn) {
                            if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                                setWallpaperFromResult(item, callShowType)
                            } else {
                                when (selectedResult!!.useAccess) {
                                    1 -> {
                                        checkPaymentAndSave(item, callShowType)
                                    }
                                    2, 3 -> {
                                        if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                                            setWallpaperFromResult(item, callShowType)
                                        } else {
                                            showVipDialog(item)
                                        }
                                    }
                                    else -> {
                                        setWallpaperFromResult(item, callShowType)
                                    }
                                }
                            }
                        } else {
                            setWallpaperFromResult(item, callShowType)
                        }
                    }
                } else {
                    showToast("未允许文件读写权限，无法设置桌面壁纸")
                }
            }
        })
    }

    /**
     * 加载广告
     */
    private fun loadDrawAdFirst(isRefresh: Boolean) {
        "xk_dt_list_draw_code".toAdConfig { config ->
            if (config != null) {
                // Unlike loadDrawAd, this one makes the page request wait for the ad result. Both
                // success and error call requestSourceList, so the page is fetched after any ads
                // are cached.
                val adInfo = config.toAdInfo()
                if (adInfo != null) {
                    this.adParam = adInfo
                    val screenWidth = getScreenWidth(this) / density()
                    val screenHeight = getScreenHeight(this) / density()
                    val adSlot =
                        AdSlot.Builder().setCodeId(adInfo.codeId).setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(
                                screenWidth, screenHeight
                            ).setAdCount(adInfo.adCount).build()
                    val ttAdNative = TtAdInitializer.getAdManager(adInfo.appId).createAdNative(FzApp.instance)
                    ttAdNative.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                        override fun onError(code: Int, message: String?) {
                            Log.d(TAG, "loadDrawAdFirst onError: $code $message")
                            requestSourceList(isRefresh)
                        }

                        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                            if (!ads.isNullOrEmpty()) {
                                cachedDrawAds.addAll(ads)
                            }
                            requestSourceList(isRefresh)
                        }
                    })
                }
            }
        }
    }

    /**
     * Appended to by the ad callbacks and indexed by adIndex. CopyOnWriteArrayList lets addAdData
     * iterate over it and index it while an SDK callback adds more.
     */
    private var cachedDrawAds = CopyOnWriteArrayList<TTNativeExpressAd>()

    // 缓存的广告列表
    private val drawAds = mutableListOf<TTNativeExpressAd>()

    /**
     * 刷新资源列表
     */
    private fun refreshSourceList(clean: Boolean) {
        Log.d(this.TAG, "refreshSourceList: $clean")
    }

    /**
     * 支付成功监听器
     */
    class PaySuccessListener(private val activity: PicDetailActivity2) : BaseActivity.OrderStatusListener {
        /**
         * Refreshes user info now and again 2000 ms later on payHandler, marks selectedResult as
         * bought, refreshes all pages and sets RESULT_OK for the caller.
         */
        override fun onComplete() {
            activity.refreshUserInfo()
            activity.payHandler.postDelayed({
                Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                activity.refreshUserInfo()
            }, 2000)
            activity.selectedResult?.haveBuyWall = true
            activity.adapter?.notifyDataSetChanged()
            activity.setResult(Activity.RESULT_OK)
        }
    }

    /**
     * 分页滚动监听器
     * 停止滚动时更新当前位置和底部按钮状态
     */
    class PagerScrollListener(
        private val helper: PagerSnapHelper,
        private val manager: LinearLayoutManager,
        private val mActivity: PicDetailActivity2
    ) : RecyclerView.OnScrollListener() {
        /**
         * When scrolling stops, stores the settled page in position and sets the activity's action
         * label and button visibility from that item's local file and wallType.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                helper.findSnapView(manager)?.let { snapView ->
                    mActivity.position = manager.getPosition(snapView)
                    mActivity.adapter?.data?.let { list ->
                        val localFile = File(FzPref.getStringPref(list[mActivity.position].oriImage))
                        when (list[mActivity.position].wallType) {
                            1, 2, 3, 4, 5, 7, 13 -> {
                                if (localFile.exists()) {
                                    mActivity.binding.tvAction.text = "查看原图成功"
                                    mActivity.binding.ivAction.setBackgroundResource(R.drawable.ic_original_pic_func)
                                } else {
                                    mActivity.binding.tvAction.text = "查看原图"
                                    mActivity.binding.ivAction.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                                }
                            }
                            6 -> {
                                if (localFile.exists()) {
                                    mActivity.binding.tvDownloaded.text = "已下载到本地"
                                } else {
                                    mActivity.binding.tvDownloaded.text = "下载到本地"
                                }
                            }
                            else -> { }
                        }
                        // Ad pages hide every bottom control. Content pages show the bottom bar
                        // plus either the action row for image types or the download label for
                        // type 6.
                        if (list[mActivity.position].isAd) {
                            mActivity.binding.llBottom.visibility = View.GONE
                            mActivity.binding.llAction.visibility = View.GONE
                            mActivity.binding.tvDownloaded.visibility = View.GONE
                        } else {
                            mActivity.binding.llBottom.visibility = View.VISIBLE
                            when (list[mActivity.position].wallType) {
                                1, 2, 3, 4, 5, 7, 13 -> {
                                    mActivity.binding.llAction.visibility = View.VISIBLE
                                }
                                6 -> {
                                    mActivity.binding.tvDownloaded.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 广告加载监听器
     * 缓存加载到的广告后刷新资源列表
     */
    class AdLoadListener(
        private val mActivity: PicDetailActivity2,
        private val isRefresh: Boolean
    ) : TTAdNative.NativeExpressAdListener {
        override fun onError(code: Int, message: String?) {
            Log.d(mActivity.TAG, "onError code: $code message: $message")
        }

        /**
         * A non-empty result replaces drawAds and restarts adIndex at 0, then calls
         * refreshSourceList with the stored refresh flag. An empty or null result changes nothing.
         */
        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            ads?.takeIf { it.isNotEmpty() }?.let { loadedAds ->
                mActivity.drawAds.clear()
                mActivity.adIndex = 0

                // 添加新广告到缓存
                mActivity.drawAds.addAll(loadedAds)
                Log.d(mActivity.TAG, "cachedAds size: ${mActivity.drawAds.size}")

                // 刷新资源列表
                mActivity.refreshSourceList(isRefresh)
            }
        }
    }

    /**
     * 广告加载监听器，只缓存加载到的广告
     */
    class DrawAdLoadListener(
        private val mActivity: PicDetailActivity2
    ) : TTAdNative.NativeExpressAdListener {
        override fun onError(code: Int, message: String?) {
            Log.d(mActivity.TAG, "onError code: $code message: $message")
        }

        /**
         * Same replacement of drawAds and reset of adIndex, without any list refresh.
         */
        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            ads?.takeIf { it.isNotEmpty() }?.let { loadedAds ->
                mActivity.drawAds.clear()
                mActivity.adIndex = 0

                mActivity.drawAds.addAll(loadedAds)
                Log.d(mActivity.TAG, "cachedAds size: ${mActivity.drawAds.size}")
            }
        }
    }
}
