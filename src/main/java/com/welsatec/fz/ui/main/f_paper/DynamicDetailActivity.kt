/*
 * Shows a vertical, page-snapping feed of video wallpapers for one category, plays the page in
 * view, and lets the user download a video, set it as desktop or lock-screen live wallpaper,
 * collect it or open a link. onCreate wires the buttons and the CustomLayoutManager page
 * callbacks, seeds the list from the "result" extra and loads pages for the "category" extra
 * through requestSourceList. Each action button stores the item at currentPosition in
 * wallpaperSource, then unlockFunc downloads the full video if needed and passes the file to
 * updateVideoWallpaper, which either opens the unlock dialog or calls startWallPaper. Paid unlocks
 * go through WeChat or Alipay, and both paths end in payment toasts, tracking and a user info
 * reload, while payStatus updates mark the current wallpaper as bought. Draw feed ads can be
 * interleaved into the list as placeholder items that VideoAdapter renders.
 */
package com.welsatec.fz.ui.main.f_paper

import android.animation.Animator
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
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
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.config.AppConstants
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.config.ReportPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.fz.http.AdConfig
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.http.bean.ReportBean
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.http.bean.UserInfoBean
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.DownloadDialog
import com.welsatec.fz.ui.dialog.GuideOverlayDialog
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.UnlockDialog
import com.welsatec.fz.ui.dialog.WallpaperTipDialog
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.utils.download.DownloadManager
import com.welsatec.fz.utils.dp2px
import com.welsatec.fz.utils.formatCount
import com.welsatec.fz.utils.density
import com.welsatec.fz.utils.getScreenHeight
import com.welsatec.fz.utils.getScreenWidth
import com.welsatec.fz.utils.showToast
import com.welsatec.fz.utils.wallpaper.VideoWallpaperService
import com.welsatec.fz.widget.FlowLayoutManager
import com.welsatec.fz.widget.IconFontTextView
import com.welsatec.fz.widget.video.CustomLayoutManager
import com.welsatec.fz.widget.video.CustomVideoView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import databinding.ActivityDynamicDetailBinding
import ui.binding.ItemTagBinding
import device.DeviceIdProvider
import java.io.File
import java.io.Serializable
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import org.json.JSONObject
import pager.OnViewPagerListener
import viewmodel.PayStatusViewModel

class DynamicDetailActivity : BaseActivity() {

    /**
     * Progress dialog of the download started by unlockFunc; the download callback reads this
     * field, so a later download replaces the dialog it updates.
     */
    private var downloadDialog: DownloadDialog? = null

    /**
     * The CustomVideoView of the page that playVideo last started; onPause and onResume pause and
     * restart this view.
     */
    private var videoView: CustomVideoView? = null
    private var thumbView: ImageView? = null

    private var payReceiver: WechatPayReceiver? = null

    /**
     * Adapter index of the last non-ad page that was selected; the download, wallpaper and link
     * buttons all act on the item at this index, and ad pages leave it unchanged.
     */
    private var currentPosition: Int = 0
    /**
     * Playback position recorded by onPause when the video was playing.
     */
    private var savedPosition: Int = 0

    internal var adapter: VideoAdapter? = null
    private var videoList: ArrayList<SourceListResult>? = null
    private var category: CategoryData? = null

    /**
     * Gates loadDrawAd: ads load only when this is true and the user has no effective privilege.
     */
    private var drawAdEnabled: Boolean = false
    /**
     * True only when both ad switches are on; while it is false, updateVideoWallpaper never shows
     * the unlock dialog.
     */
    private var adGateEnabled: Boolean = false

    private var unlockDialog: UnlockDialog? = null

    /**
     * The video passed in the "result" extra; it is shown first and removed from every loaded page
     * so it does not appear twice.
     */
    private var firstSource: SourceListResult? = null
    /**
     * Item the user last acted on; updateVideoWallpaper dereferences it with !!, so each button
     * sets it before unlockFunc can reach updateVideoWallpaper.
     */
    internal var wallpaperSource: SourceListResult? = null

    /**
     * Index of the next unused ad in drawAds; buildVideoList advances it as it fills placeholders.
     */
    private var drawAdIndex: Int = 0
    private var adParam: AdParam? = null

    private val requestCodeFirst: Int = 666
    private val requestCodeWallpaper: Int = 667
    /**
     * Request code checked in onActivityResult; a RESULT_OK under it closes the unlock dialog and
     * continues to the wallpaper setup.
     */
    private val requestCodeLogin: Int = 998

    /**
     * Last position reported by onPageSelected, starting at -1 so the first page at position 0 is
     * never taken for a repeat.
     */
    private var selectedIndex: Int = -1

    /**
     * Which wallpaper button started the flow: modeFirst for the lock-screen button, modeSecond
     * for the desktop button, -1 before either. startWallPaper reads it when the live wallpaper
     * service is already active.
     */
    private var pendingMode: Int = -1

    private val modeFirst: Int = 1
    private val modeSecond: Int = 2

    /**
     * True until the first page response arrives; the first request starts from the page stored
     * for the category instead of pageIndex.
     */
    private var isFirstLoad: Boolean = true
    /**
     * Page number used by the first request; later requests skip it so the same page is not loaded
     * twice.
     */
    private var initialPage: Int = 2
    private var pageIndex: Int = 2
    /**
     * Items requested per page; a response with fewer items ends paging.
     */
    private val pageSize: Int = 12

    private var categoryId: String? = ""

    private val viewModel: PayStatusViewModel by viewModels()

    /**
     * The binding inflates lazily on first access rather than while the activity is constructed,
     * before it has a context to inflate with.
     */
    private val bindingDelegate = lazy { ActivityDynamicDetailBinding.inflate(LayoutInflater.from(this)) }
    override val binding: ActivityDynamicDetailBinding by bindingDelegate

    /**
     * Draw feed ads delivered by the ad SDK callbacks; a copy-on-write list lets those callbacks
     * append while buildVideoList reads it.
     */
    private val drawAds: CopyOnWriteArrayList<TTNativeExpressAd> = CopyOnWriteArrayList()

    /**
     * The what code that marks Alipay result messages; payHandler ignores messages with any other
     * code.
     */
    private val sdkPayFlag: Int = 1

    // Receives the Alipay result posted from the payment thread
    internal val payHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the toasts and the order status check run on the UI thread
        // even though the Alipay result is posted from a worker thread. The message object is the
        // result map from PayTask.payV2; only a resultStatus of exactly "9000" takes the success
        // branch, and a missing map or any other status is reported as a failure.
        override fun handleMessage(msg: Message) {
            if (msg.what == sdkPayFlag) {
                val result = msg.obj as? Map<*, *>
                if (result?.get("resultStatus") == "9000") {
                    toast("支付成功", Toast.LENGTH_LONG)
                    MobTracker.trackPaySucc(this@DynamicDetailActivity)
                    // After the order status check calls back, the user info is fetched again so
                    // the new membership is stored.
                    getOrderStatus { loadUserInfo() }
                } else {
                    toast("支付异常", Toast.LENGTH_LONG)
                    MobTracker.trackPayFail(this@DynamicDetailActivity)
                }
            }
        }
    }

    /**
     * Handles the flows started for a result: under requestCodeWallpaper a success toast shows
     * only on RESULT_OK, and under the login code a RESULT_OK resumes the wallpaper setup. Other
     * request codes are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "requestCode: $requestCode resultCode: $resultCode")
        if (requestCode == requestCodeWallpaper) {
            if (resultCode == RESULT_OK) {
                showToast("设置成功")
            }
        } else if (requestCode == requestCodeLogin) {
            if (resultCode == RESULT_OK) {
                unlockDialog?.dismissAllowingStateLoss()
                startWallPaper(this@DynamicDetailActivity)
            } else {
                Log.d(TAG, "会员开通失败: ")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The WeChat receiver is registered here and unregistered in onDestroy, so it lives as
        // long as the activity.
        registerPayReceiver()
        applyLayoutMargin()

        MobTracker.trackEnterAllDetail(this@DynamicDetailActivity)
        MobTracker.trackEnterDynamic(this@DynamicDetailActivity)

        // Read once per visit; a change to either switch while this screen is open is not picked
        // up here.
        this@DynamicDetailActivity.adGateEnabled = isGeneralSwitchOn && isAdVersionSwitchOn

        binding.btnBack.setOnClickListener { finish() }

        // Download button: once permission is granted, it fetches the full video of the current
        // item; unlockFunc with isDownload true only stores the file and never changes the
        // wallpaper. Items missing either video URL are ignored.
        binding.llDownload.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseFunc(this@DynamicDetailActivity)
                MobTracker.trackUseDynamicDownload(this@DynamicDetailActivity)
                requestPermission {
                    adapter?.data?.getOrNull(currentPosition)?.let { item ->
                        wallpaperSource = item
                        val videoUrl: String? = item.videoUrl
                        val thumbVideoUrl: String? = item.thumbVideoUrl
                        if (videoUrl != null && thumbVideoUrl != null) {
                            unlockFunc(true, item.id, videoUrl, thumbVideoUrl)
                        }
                    }
                }
            }
        })

        // Some brands don't apply a lock-screen live wallpaper, so warn before continuing
        val showTip: (() -> Unit) -> Any = { action: () -> Unit ->
            val deviceBrand: String = DeviceIdProvider.getBrand()
            val deviceBrandUpperCase: String = deviceBrand.uppercase(Locale.ROOT)
            if (deviceBrandUpperCase == "HUAWEI" || deviceBrandUpperCase == "HONOR") {
                // For the two listed brands the action runs only after the user taps the dialog
                // button; for every other brand it runs at once. The brand is upper-cased with
                // Locale.ROOT so the match does not depend on the device language.
                AlertDialog.Builder(this@DynamicDetailActivity).setTitle("提示")
                    .setMessage("部分品牌手机因系统限制，设置锁屏动态壁纸后存在不生效的情况，请谅解。")
                    .setPositiveButton("知道了") { _: DialogInterface, _: Int ->
                        action()
                    }.show()
            } else {
                action()
            }
        }

        // Lock-screen button: after permission and the brand tip, it marks pendingMode as
        // modeFirst, reports the use when the item has both id and cateId, then starts the unlock
        // flow. pendingMode changes only once both the permission and the tip callbacks have run.
        binding.llSetLockScreen.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseWallpaper(this@DynamicDetailActivity)
                MobTracker.trackUseDynamicLock(this@DynamicDetailActivity)
                MobTracker.trackUseFunc(this@DynamicDetailActivity)
                MobTracker.trackUseFuncCount(this@DynamicDetailActivity)
                requestPermission {
                    showTip {
                        pendingMode = modeFirst
                        adapter?.data?.getOrNull(currentPosition)?.let { item ->
                            wallpaperSource = item
                            val id: String? = item.id
                            val cateId: String? = item.cateId
                            if (id != null && cateId != null) {
                                reportWallpaperUse(item.wallType, id, cateId)
                            }
                            val videoUrl: String? = item.videoUrl
                            val thumbVideoUrl: String? = item.thumbVideoUrl
                            if (videoUrl != null && thumbVideoUrl != null) {
                                unlockFunc(false, id, videoUrl, thumbVideoUrl)
                            }
                        }
                    }
                }
            }
        })

        // Desktop button: the same flow as the lock-screen button without the brand tip, but
        // pendingMode is set to modeSecond before permission is asked.
        binding.llSetWallpaper.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                pendingMode = modeSecond
                MobTracker.trackUseWallpaper(this@DynamicDetailActivity)
                MobTracker.trackUseDynamicDesktop(this@DynamicDetailActivity)
                MobTracker.trackUseFunc(this@DynamicDetailActivity)
                MobTracker.trackUseFuncCount(this@DynamicDetailActivity)
                requestPermission {
                    adapter?.data?.getOrNull(currentPosition)?.let { item ->
                        wallpaperSource = item
                        val id: String? = item.id
                        val cateId: String? = item.cateId
                        if (id != null && cateId != null) {
                            reportWallpaperUse(item.wallType, id, cateId)
                        }
                        val videoUrl: String? = item.videoUrl
                        val thumbVideoUrl: String? = item.thumbVideoUrl
                        if (videoUrl != null && thumbVideoUrl != null) {
                            unlockFunc(false, id, videoUrl, thumbVideoUrl)
                        }
                    }
                }
            }
        })

        // Opens the current item's xfJumpUrl in WebActivity. The button is visible only for items
        // with paperSource 3 while the general switch is on, and it indexes the list directly with
        // currentPosition.
        binding.llXf.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseWallpaper(this@DynamicDetailActivity)
                MobTracker.trackUseDynamicCailing(this@DynamicDetailActivity)
                MobTracker.trackUseFunc(this@DynamicDetailActivity)
                MobTracker.trackUseFuncCount(this@DynamicDetailActivity)

                adapter?.let { data ->
                    data.data?.let { data2 ->
                        val item: SourceListResult = data2[currentPosition]
                        startActivity(
                            Intent(this@DynamicDetailActivity, WebActivity::class.java).putExtra(
                                "url", item.xfJumpUrl
                            )
                        )
                    }
                }
            }
        })

        val layoutManager: CustomLayoutManager =
            CustomLayoutManager(this@DynamicDetailActivity, RecyclerView.VERTICAL, false)

        binding.rvVideo.setLayoutManager(layoutManager)

        val videoAdapter: VideoAdapter = VideoAdapter(R.layout.item_video_detail_list)
        this@DynamicDetailActivity.adapter = videoAdapter

        val loadMoreModule = videoAdapter.loadMoreModule
        // Scrolling near the end calls loadVideos(false), which appends the next page.
        loadMoreModule?.setOnLoadMoreListener { this@DynamicDetailActivity.loadVideos(false) }

        binding.rvVideo.setAdapter(adapter)

        layoutManager.setOnViewPagerListener(object : OnViewPagerListener {
            // When the user moves forward the outgoing page is child 0, otherwise it is child 1,
            // so the index passed to onPageChanged picks the view that left the screen.
            override fun onPageRelease(isNext: Boolean, position: Int) {
                this@DynamicDetailActivity.onPageChanged(if (!isNext) 1 else 0)
            }

            // Repeated reports of the same position are ignored. For a valid index, the back
            // button and bottom bar are hidden on ad pages and shown on video pages, and the link
            // button follows the item's paperSource. Ad pages return before currentPosition
            // changes, so the buttons keep acting on the last video; otherwise the item plays when
            // both of its URLs are present.
            override fun onPageSelected(position: Int, isBottom: Boolean) {
                if (this@DynamicDetailActivity.selectedIndex == position) {
                    return
                }
                this@DynamicDetailActivity.selectedIndex = position

                adapter?.let { data ->
                    data.data?.let { data2 ->
                        if (data2.size <= position) {
                            return
                        }
                        binding.llXf.visibility = if (data2[position].paperSource == 3
                            && isGeneralSwitchOn
                        ) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        if (data2[position].isAd) {
                            binding.btnBack.visibility = View.GONE
                            binding.llBottom.visibility = View.GONE
                        } else {
                            binding.btnBack.visibility = View.VISIBLE
                            binding.llBottom.visibility = View.VISIBLE
                        }

                        // The like area is looked up on child 0, the same child playVideo treats
                        // as the selected page.
                        binding.rvVideo.getChildAt(0)?.let { v ->
                            val llLike: LinearLayout = v.findViewById(R.id.ll_like)
                            if (data2[position].isAd) {
                                llLike.visibility = View.GONE
                            } else {
                                llLike.visibility = View.VISIBLE
                            }
                        }

                        if (data2.size < position || data2[position].isAd) {
                            return
                        }
                    }
                }

                this@DynamicDetailActivity.currentPosition = position

                adapter?.getItem(position)?.videoUrl?.let { url: String ->
                    adapter?.getItem(position)?.thumbVideoUrl?.let { thumbVideoUrl ->
                        this@DynamicDetailActivity.playVideo(url, thumbVideoUrl)
                    }
                }
            }

            override fun onInitComplete() {
            }
        })

        this@DynamicDetailActivity.videoList = arrayListOf()

        // The "result" extra seeds the list with the entry video and starts playing it, once its
        // page is laid out, before any page loads.
        if (intent.getSerializableExtra("result") != null) {

            val result: Serializable? = intent.getSerializableExtra("result")

            // The extra is cast without a check, so it must be a SourceListResult.
            val sourceListResult: SourceListResult = result as SourceListResult

            this@DynamicDetailActivity.firstSource = sourceListResult

            // The detail view report runs only when the entry video has an id.
            sourceListResult.id?.let { id: String ->
                reportDataNew(id, firstSource!!.wallType)
            }

            binding.llXf.visibility =
                if (firstSource!!.paperSource == 3 && isGeneralSwitchOn) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // The entry item becomes index 0, so it is the first page shown.
            videoList?.add(firstSource!!)

            adapter?.setList(videoList)

            // Playback is posted to the RecyclerView so it runs after the first page is laid out;
            // before layout getChildAt(0) returns null and playVideo would return at once.
            videoList?.let { list ->
                list[0].videoUrl?.let { url: String ->
                    list[0].thumbVideoUrl?.let { thumbVideoUrl ->
                        binding.rvVideo.post { playVideo(url, thumbVideoUrl) }
                    }
                }
            }
        }

        // With a category extra, its id and wall type drive every page request; without one,
        // requestSourceList does nothing and the list holds only the entry video.
        if (intent.getSerializableExtra("category") != null) {

            val result: Serializable? = intent.getSerializableExtra("category")

            val categoryData: CategoryData = result as CategoryData

            this@DynamicDetailActivity.category = categoryData

            categoryId = categoryData.id

            loadVideos(false)
        }

        showGuideIfNeeded()

        activeReport()

        showEnterDetailCpAd()

        // The value is reset to false before observing, so the first delivery to the observer does
        // nothing. When it later turns true, the user info is refreshed, the current item is
        // marked bought and every page is rebound so its bought label updates.
        viewModel.payStatus.value = false
        viewModel.payStatus.observe(this@DynamicDetailActivity) { p0 ->
            Log.d(TAG, "payStatus: $p0")
            if (p0) {
                refreshUserInfo()
                wallpaperSource?.haveBuyWall = true
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Fetches the user from the server and stores the result as JSON in FzPref; a null result
     * keeps the stored value and errors are ignored.
     */
    private fun loadUserInfo() {
        addRequest(UserRepo.getUserInfo().subscribe({ bean: UserInfoBean? ->
            bean?.result?.let { result ->
                FzPref.setUserInfo(Gson().toJson(result))
            }
        }, {}))
    }

    /**
     * Shows the guide overlay while the FzPref flag says it has not yet been shown.
     */
    private fun showGuideIfNeeded() {
        if (!FzPref.isDtIsShowGuide()) {
            val dialog: GuideOverlayDialog = GuideOverlayDialog()
            dialog.onDismiss = { }
            dialog.show(supportFragmentManager, "GuideDialog")
        }
    }

    /**
     * Sets the bottom button bar's margin by the raw screen height in pixels: above 1920 it gets
     * 70 dp, otherwise 20 dp, so a 2400 px tall screen gets 70 dp and a 1920 px one gets 20 dp.
     */
    private fun applyLayoutMargin() {
        val layoutParams: ConstraintLayout.LayoutParams =
            binding.llBottom.layoutParams as ConstraintLayout.LayoutParams
        if (getScreenHeight(this) > 1920) {
            layoutParams.bottomMargin = dp2px(70f).toInt()
        } else {
            layoutParams.bottomMargin = dp2px(20f).toInt()
        }
        binding.llBottom.layoutParams = layoutParams
    }

    // Picks a random start page for the next visit once the category has enough pages
    private fun randomPage(lastPage: Int, totalPages: Int): Int {
        // Returns 1 unless totalPages is at least lastPage, in which case it returns 1 plus a
        // random value below totalPages, so any page from 1 to totalPages. For example lastPage 3
        // and totalPages 5 gives 1 to 5, while lastPage 6 and totalPages 5 gives 1.
        var page: Int = 1
        if (totalPages >= lastPage) {
            page += Random.nextInt(totalPages)
        }
        return page
    }

    /**
     * Stops the page at the given child index: a video view is stopped and its cover fades back to
     * fully opaque, and the avatar stops spinning. Returns early when the child or its video
     * container is missing.
     */
    private fun onPageChanged(position: Int) {
        val v: View = binding.rvVideo.getChildAt(position) ?: return
        val videoLayout: FrameLayout = v.findViewById<FrameLayout>(R.id.video_layout) ?: return
        if (videoLayout.getChildAt(0) is VideoView) {
            val pageVideoView: VideoView = videoLayout.getChildAt(0) as VideoView
            val imgThumb: ImageView = v.findViewById(R.id.img_thumb)
            pageVideoView.stopPlayback()
            imgThumb.animate().alpha(1.0f).start()
        }

        val ivAvatar: ImageView = v.findViewById(R.id.iv_avatar)
        stopRotateAnimation(ivAvatar)
    }

    /**
     * Spins the avatar around its centre at constant speed, one full turn per 12 seconds, until
     * stopRotateAnimation cancels it.
     */
    private fun startRotateAnimation(view: ImageView) {
        Log.d(TAG, "startRotateAnimation: ")
        val animation: RotateAnimation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.interpolator = LinearInterpolator()
        animation.duration = 12000L
        animation.repeatCount = Animation.INFINITE
        view.startAnimation(animation)
    }

    private fun stopRotateAnimation(view: ImageView) {
        if (view.animation != null) {
            Log.d(TAG, "stopRotateAnimation: ")
            view.animation.cancel()
        }
    }

    /**
     * Plays an item in the page at child 0, which the page callbacks treat as the selected page. A
     * downloaded full video plays from its local file and the download label shows it is saved;
     * otherwise thumbVideoUrl streams through the app's proxy cache, with the loading animation
     * shown unless the proxy already has it cached. videoView and thumbView are replaced with this
     * page's views, and the avatar spins even when the container holds an ad view.
     */
    private fun playVideo(videoUrl: String, thumbVideoUrl: String) {
        Log.d(TAG, "playVideo: $thumbVideoUrl")
        val child: View = binding.rvVideo.getChildAt(0) ?: return
        val videoLayout: FrameLayout? = child.findViewById(R.id.video_layout)
        if (videoLayout != null && videoLayout.getChildAt(0) is CustomVideoView) {
            videoView = videoLayout.getChildAt(0) as CustomVideoView
            thumbView = child.findViewById(R.id.img_thumb)
            val loadingLayout: LinearLayout? = child.findViewById(R.id.ll_loading_view)
            val loadingView: LottieAnimationView? = child.findViewById(R.id.loading_view)
            // The local path is derived from videoUrl in the Movies directory, the same path
            // unlockFunc checks and downloads to, so a finished download is found here.
            val file: File = DownloadManager.getInstance().getFile(videoUrl, Environment.DIRECTORY_MOVIES)
            Log.d(TAG, "exists: ${file.exists()}")
            if (file.exists()) {
                binding.tvDownload.text = "已下载"
                binding.ivDownload.setBackgroundResource(R.drawable.ic_original_pic_func)
                Log.d(TAG, "加载本地视频文件: ${file.absolutePath}")
                videoView?.setVideoURI(Uri.parse(file.absolutePath))
            } else {
                binding.tvDownload.text = "下载原图"
                binding.ivDownload.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                Log.d(TAG, "加载网络视频文件: $thumbVideoUrl")
                val proxy = FzApp.instance.getProxyCache(this@DynamicDetailActivity)
                val proxyUrl: String? = proxy?.getProxyUrl(thumbVideoUrl)
                if (proxyUrl != null) {
                    videoView?.setVideoPath(proxyUrl)
                }
                if (proxy != null) {
                    if (proxy.isCached(thumbVideoUrl)) {
                        loadingLayout?.visibility = View.GONE
                        loadingView?.cancelAnimation()
                    } else {
                        loadingLayout?.visibility = View.VISIBLE
                        loadingView?.playAnimation()
                    }
                }
            }
            // One-slot array so the info listener lambda can store the player it receives.
            val mediaPlayer: Array<MediaPlayer?> = arrayOfNulls(1)
            videoView?.setOnPreparedListener {
                loadingLayout?.visibility = View.GONE
                loadingView?.cancelAnimation()
            }
            videoView?.setPlayPauseListener(object : CustomVideoView.VideoStateListener {
                override fun onPlay() {
                }

                override fun onPause() {
                }
            })
            // On an info event the cover is hidden at once, the volume is set to 30 percent on
            // both channels, and the view is resized to the video's own size when both dimensions
            // are known. Returning false leaves the event unconsumed.
            videoView?.setOnInfoListener { player, _, _ ->
                player.setVolume(0.3f, 0.3f)
                mediaPlayer[0] = player
                thumbView?.animate()?.alpha(0f)?.setDuration(0L)?.start()
                if (player.videoWidth > 0 && player.videoHeight > 0) {
                    videoView?.setVideoSize(player.videoWidth, player.videoHeight)
                    videoView?.requestLayout()
                }
                false
            }
            // Restarting on completion makes every video loop.
            videoView?.setOnCompletionListener {
                videoView?.start()
            }
            // Returning true marks the error as handled, so the video view shows no error dialog
            // of its own.
            videoView?.setOnErrorListener { _, _, _ ->
                videoView?.stopPlayback()
                true
            }
            videoView?.start()
        }
        val avatar: ImageView = child.findViewById(R.id.iv_avatar)
        startRotateAnimation(avatar)
    }

    /**
     * Makes sure the full video exists before acting. If it is already on disk, a wallpaper
     * request uses it at once and a download request only shows a toast. Otherwise a download
     * dialog tracks progress; on success the page is replayed from the new local file, then the
     * file is either added to the media store or passed to updateVideoWallpaper.
     */
    private fun unlockFunc(isDownload: Boolean, id: String?, videoUrl: String, thumbVideoUrl: String) {
        val file: File = DownloadManager.getInstance().getFile(videoUrl, Environment.DIRECTORY_MOVIES)
        Log.d(TAG, "path: ${file.absolutePath} isExist: ${file.exists()}")
        if (file.exists()) {
            if (!isDownload) {
                updateVideoWallpaper(file)
            } else {
                showToast("目前已经是高清视频")
            }
        } else {
            Log.d(TAG, "videoUrl: $videoUrl")
            val dialog: DownloadDialog = DownloadDialog()
            downloadDialog = dialog
            dialog.show(supportFragmentManager, "download")
            DownloadManager.getInstance()
                .download(videoUrl, Environment.DIRECTORY_MOVIES, true, false) { status, data, progress, _, _ ->
                    runOnUiThread {
                        downloadDialog?.updateProgress(progress)
                        // Status 1 with a File result ends the download and -1 (failed) closes the
                        // dialog. Other callbacks just update the progress bar.
                        if (status == -1) downloadDialog?.dismissAllowingStateLoss()
                        if (status == 1 && data is File) {
                            Log.d(TAG, "file length: ${data.length()}")
                            downloadDialog?.dismissAllowingStateLoss()
                            Log.d(TAG, "file absolutePath: ${data.absolutePath}")
                            playVideo(videoUrl, thumbVideoUrl)
                            if (isDownload) {
                                toast("已下载到" + data.absolutePath, Toast.LENGTH_LONG)
                                // The file is registered under the media store's "_data" path
                                // column so gallery apps can list it.
                                val values: ContentValues = ContentValues()
                                values.put("_data", data.absolutePath)
                                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                            } else {
                                updateVideoWallpaper(data)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Saves the file path in FzPref first, then decides: a user with no effective privilege who
     * has not bought this item, while the ad gate is on, gets the unlock dialog; everyone else
     * goes straight to startWallPaper.
     */
    private fun updateVideoWallpaper(file: File) {
        FzPref.setVideoWpUrl(file.absolutePath)
        if (!UserHolder.hasEffectivePrivilege() && !wallpaperSource!!.haveBuyWall && adGateEnabled) {
            if (UserHolder.hasEffectivePrivilege()) {
                startWallPaper(this@DynamicDetailActivity)
                return
            }
            showUnlockDialog(wallpaperSource!!)
            return
        }
        startWallPaper(this@DynamicDetailActivity)
    }

    /**
     * The unlock dialog offers two paths: paying, which reports the pay click and starts login or
     * payment, and a video option, which goes straight to the wallpaper setup.
     */
    private fun showUnlockDialog(source: SourceListResult) {
        JlspDbHelper.showVideoUnlockDialog(this@DynamicDetailActivity, source, object : JlspDbHelper.VideoUnlockListener {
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
     * A user with userType 0 is sent to the login screen and any other user gets the payment
     * channel dialog; a stored user is required here.
     */
    private fun checkLoginAndPay(source: SourceListResult) {
        if (UserHolder.getUser()!!.userType == 0) {
            startActivity(Intent(this@DynamicDetailActivity, LoginActivity::class.java))
        } else {
            showMemberPayDialog(source)
        }
    }

    /**
     * Both channels order the same productId and orderTypeId taken from the item.
     */
    private fun showMemberPayDialog(source: SourceListResult) {
        val dialog: PayChannelDialog = PayChannelDialog.newInstance()
        dialog.wechatCallback = {
            wechatPay(source.productId, source.orderTypeId)
        }
        dialog.alipayCallback = {
            aliPay(source.productId, source.orderTypeId)
        }
        dialog.show(supportFragmentManager, "PayDialog")
    }

    /**
     * Creates a WeChat order and opens WeChat with the signed request. Nothing happens when the
     * API object is missing, and a missing WeChat app only shows a toast. payFrom is set to 1 so
     * that WechatPayReceiver in this activity acts on the result broadcast.
     */
    private fun wechatPay(productId: Int, orderTypeId: Int) {
        val wxApi: IWXAPI? = FzApp.instance.wxApi
        if (wxApi != null) {
            if (wxApi.isWXAppInstalled) {
                addRequest(
                    PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "WECHAT").subscribe({ bean: PayBean? ->
                        if (bean != null) {
                            if (bean.code == 0) {
                                bean.data?.let { data ->
                                    FzPref.setAlreadyInitiatePayment(true)
                                    orderId = data.orderId
                                    orderPayType = "WECHAT"
                                    FzPref.setUnpaidType("WECHAT")
                                    FzApp.instance.payFrom = 1
                                    data.body?.let { body ->
                                        val json: JSONObject = JSONObject(body)
                                        val appId: String = json.getString("appid")
                                        val partnerId: String = json.getString("partnerid")
                                        val prepayId: String = json.getString("prepayid")
                                        val nonceStr: String = json.getString("noncestr")
                                        val timeStamp: String = json.getString("timestamp")
                                        val packageStr: String = json.getString("package")
                                        val sign: String = json.getString("sign")
                                        Log.d(TAG, "appid: $appId timestamp: $timeStamp")
                                        val req: PayReq = PayReq()
                                        req.appId = appId
                                        req.partnerId = partnerId
                                        req.prepayId = prepayId
                                        req.nonceStr = nonceStr
                                        req.timeStamp = timeStamp
                                        req.packageValue = packageStr
                                        req.sign = sign
                                        FzApp.instance.wxApi?.sendReq(req)
                                    }
                                }
                            } else {
                                toast("微信支付异常: ${bean.code}")
                            }
                        }
                    }, { throwable: Throwable ->
                        Log.d(TAG, "微信支付接口调用失败: ${throwable.message}")
                    })
                )
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    /**
     * Creates an Alipay order. PayTask.payV2 blocks until the user finishes, so it runs on a new
     * thread and hands its result map to payHandler, which handles it on the main thread. Nonzero
     * codes show a toast and request errors are only logged.
     */
    private fun aliPay(productId: Int, orderTypeId: Int) {
        if (!PackageUtils.isAlipayInstalled(this@DynamicDetailActivity)) {
            toast("请先安装支付宝")
            return
        }
        addRequest(
            PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "ALIPAY").subscribe({ bean: PayBean? ->
                if (bean != null) {
                    if (bean.code == 0) {
                        bean.data?.let { data ->
                            FzPref.setAlreadyInitiatePayment(true)
                            orderId = data.orderId
                            orderPayType = "ALIPAY"
                            FzPref.setUnpaidType("ALIPAY")
                            data.body?.let { orderInfo ->
                                Thread {
                                    val result: Map<String, String> =
                                        PayTask(this@DynamicDetailActivity).payV2(orderInfo, true)
                                    val message: Message = Message()
                                    message.what = sdkPayFlag
                                    message.obj = result
                                    payHandler.sendMessage(message)
                                }.start()
                            }
                        }
                    } else {
                        toast("支付宝支付异常: ${bean.code}")
                    }
                }
            }, { throwable: Throwable ->
                Log.d(TAG, "支付宝支付接口调用失败: ${throwable.message}")
            })
        )
    }

    /**
     * Reports that the user applied this wallpaper; the result is only logged.
     */
    private fun reportWallpaperUse(wallType: Int, wallId: String, cateId: String) {
        addRequest(
            PicRepo.wpUseReport(wallType, wallId, cateId).subscribe({ bean: BaseBean ->
                if (bean.errorCode == 0) {
                    Log.d(TAG, "上报成功: ")
                } else {
                    Log.d(TAG, "上报错误: ")
                }
            }, { throwable: Throwable ->
                Log.d(TAG, "上报异常: ${throwable.message}")
            })
        )
    }

    /**
     * Reports a detail view of the entry video and, on errorCode 0, records in ReportPref that the
     * report was sent.
     */
    private fun reportDataNew(picId: String, wallType: Int) {
        addRequest(
            PicRepo.dataReportNew(picId, wallType).subscribe({ bean: ReportBean ->
                if (bean.errorCode == 0) {
                    ReportPref.setReportDtDetail(true)
                    Log.d(TAG, "上报成功: ")
                } else {
                    Log.d(TAG, "上报错误: ")
                }
            }, { throwable: Throwable ->
                Log.d(TAG, "上报异常: ${throwable.message}")
            })
        )
    }

    /**
     * Clears the current wallpaper, then opens the system live wallpaper preview with
     * VideoWallpaperService preselected. The setup flag in FzApp is set before launch, and the
     * result returns to onActivityResult under requestCodeWallpaper. A device without such a
     * screen only gets an error toast.
     */
    private fun setDynamicWallpaper() {
        @Suppress("DEPRECATION")
        clearWallpaper()
        val intent: Intent = Intent()
        intent.action = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER"
        if (intent.resolveActivity(packageManager) != null) {
            FzApp.instance.setEnterWallpaperSetup(true)
            intent.putExtra(
                "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                ComponentName(this@DynamicDetailActivity, VideoWallpaperService::class.java)
            )
            startActivityForResult(intent, requestCodeWallpaper)
        } else {
            showToast("设置异常")
        }
    }

    /**
     * Either reset flag forces the chooser and clears both flags. Otherwise, if the active
     * wallpaper service matches the named service, lock-screen mode shows a tip dialog whose
     * confirm opens the chooser, and desktop mode only sends the app's wallpaper broadcast and
     * reports success. Any other live wallpaper, or none, opens the chooser.
     */
    private fun startWallPaper(context: Context) {
        if (FzPref.isWallpaperReset() || FzPref.isLockWallpaperReset()) {
            setDynamicWallpaper()
            FzPref.setWallpaperReset(false)
            FzPref.setLockWallpaperReset(false)
        } else {
            val wpm: WallpaperManager = WallpaperManager.getInstance(context)
            val i: WallpaperInfo? = wpm.wallpaperInfo
            if (i != null) {
                if ("com.welsatec.leapwpfun.utils.wallpaper.VideoWallpaperService" == i.serviceName) {
                    Log.d(TAG, "当前壁纸服务已经在运行: ")

                    if (pendingMode == modeFirst) {
                        val dialog: WallpaperTipDialog = WallpaperTipDialog.newInstance()
                        dialog.onConfirm = {
                            setDynamicWallpaper()
                        }
                        dialog.show(supportFragmentManager, "WallpaperTipDialog")
                    } else {
                        val intent: Intent = Intent()
                        intent.action = AppConstants.getWallpaperAction()
                        intent.putExtra(AppConstants.getWallpaperParamKey(), AppConstants.getWallpaperRequestCode())
                        context.sendBroadcast(intent)
                        showToast("设置成功")
                    }
                } else {
                    setDynamicWallpaper()
                }
            } else {
                setDynamicWallpaper()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    /**
     * Listens on the local broadcast bus for the WeChat pay action, which WechatPayReceiver checks
     * again on receipt.
     */
    private fun registerPayReceiver() {
        payReceiver = WechatPayReceiver()

        val intentFilter: IntentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")

        LocalBroadcastManager.getInstance(this@DynamicDetailActivity)
            .registerReceiver(payReceiver!!, intentFilter)
    }

    private fun unregisterPayReceiver() {
        payReceiver?.let { data ->
            LocalBroadcastManager.getInstance(this@DynamicDetailActivity).unregisterReceiver(data)
        }
    }

    /**
     * Records the playback position and pauses only when the video is playing.
     */
    override fun onPause() {
        super.onPause()
        videoView?.let { data ->
            if (data.isPlaying) {
                Log.d(TAG, "onPause isPlaying: ${data.isPlaying}")

                this@DynamicDetailActivity.savedPosition = data.currentPosition

                data.pause()
            }
        }
    }

    /**
     * Resumes the current video only when the network is available, then refreshes the user info
     * so privilege changes made elsewhere take effect.
     */
    override fun onResume() {
        super.onResume()
        videoView?.let { data ->
            if (NetworkUtils.isNetworkAvailable(this@DynamicDetailActivity)) {
                data.start()
            }
        }

        refreshUserInfo()
    }

    /**
     * Without a network connection only a toast is shown and no page is requested.
     */
    private fun loadVideos(refresh: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(this@DynamicDetailActivity)) {
            showToast("网络异常，请检查设置后重试")
            return
        }

        requestSourceList(refresh)
    }

    /**
     * Loads one page of the category. The first request uses the page stored for this category and
     * keeps it in initialPage. Each response drops the entry video, replaces the list on refresh
     * (shuffled) or appends otherwise, and advances pageIndex past initialPage. After the first
     * response a random start page is stored for the next visit and paging continues from page 2,
     * or 3 when the first was 2. Example: stored page 4 loads pages 4, 2, 3, then 5.
     */
    private fun requestSourceList(refresh: Boolean) {
        category?.id?.let { id: String ->
            if (refresh) {
                pageIndex = 1
            }
            if (isFirstLoad) {
                pageIndex = FzPref.getVideoDetailCount(id)
                initialPage = pageIndex
            }
            addRequest(
                PicRepo.getSourceList(id, category!!.wallType, pageIndex, pageSize, 3)
                    .subscribe({ bean: SourceListBean? ->
                        bean?.result?.let { videos ->
                            if (refresh) {
                                Collections.shuffle(videos)
                            }
                            val size: Int = videos.size
                            if (size > 0) {
                                // The entry video is already shown first, so drop its duplicate
                                firstSource?.id?.let { firstId ->
                                    val iterator = videos.iterator()
                                    while (iterator.hasNext()) {
                                        if (iterator.next().id == firstId) {
                                            iterator.remove()
                                        }
                                    }
                                }
                            }
                            if (refresh) {
                                adapter?.setList(null)
                                adapter?.setList(videos)
                            } else if (size > 0) {
                                adapter?.addData(videos)
                            }
                            pageIndex++
                            if (pageIndex == initialPage) {
                                pageIndex++
                            }
                            // Paging stays open while the next page is within totalPages and this
                            // page was full; otherwise it ends, except after the first response,
                            // which never ends paging.
                            if (pageIndex <= bean.totalPages && size >= pageSize) {
                                adapter?.loadMoreModule?.loadMoreComplete()
                            } else if (!isFirstLoad) {
                                adapter?.loadMoreModule?.loadMoreEnd()
                            }
                            adapter?.loadMoreModule?.isEnableLoadMore = true
                            if (isFirstLoad) {
                                isFirstLoad = false
                                FzPref.setVideoDetailCount(id, randomPage(FzPref.getVideoDetailCount(id), bean.totalPages))
                                pageIndex = if (initialPage == 2) 3 else 2
                            }
                        }
                    }, {
                        // On a request error load-more is re-enabled so further scrolling can
                        // retry.
                        adapter?.loadMoreModule?.isEnableLoadMore = true
                    })
            )
        }
    }

    /**
     * Loads draw feed ads into drawAds for buildVideoList. The accepted size is the screen size
     * divided by density, in dp, so a 1080 by 2340 px screen at density 3 asks for 360 by 780.
     */
    private fun loadDrawAd() {
        if (drawAdEnabled && !UserHolder.hasEffectivePrivilege()) {
            "xk_dt_list_draw_code".toAdConfig { config: AdConfig? ->
                config?.toAdInfo()?.let { param ->
                    adParam = param
                    val width: Float = getScreenWidth(this@DynamicDetailActivity) / density()
                    val height: Float =
                        getScreenHeight(this@DynamicDetailActivity) / density()
                    val adSlot: AdSlot = AdSlot.Builder().setCodeId(param.codeId).setSupportDeepLink(true)
                        .setExpressViewAcceptedSize(width, height).setAdCount(param.adCount).build()
                    val adNative: TTAdNative = TtAdInitializer.getAdManager(param.appId).createAdNative(FzApp.instance)
                    adNative.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                        override fun onError(code: Int, message: String?) {
                            Log.d(TAG, "draw ad error: $code $message")
                        }

                        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                            ads?.let { drawAds.addAll(it) }
                        }
                    })
                }
            }
        }
    }

    /**
     * Loads an ad batch, then requests the page whether the ad load fails or succeeds; on success
     * drawAdIndex restarts at 0 before the request.
     */
    private fun firstLoad(isRefresh: Boolean) {
        "xk_dt_list_draw_code".toAdConfig { config: AdConfig? ->
            config?.toAdInfo()?.let { param ->
                adParam = param
                val width: Float = getScreenWidth(this@DynamicDetailActivity) / density()
                val height: Float =
                    getScreenHeight(this@DynamicDetailActivity) / density()
                val adSlot: AdSlot = AdSlot.Builder().setCodeId(param.codeId).setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(width, height).setAdCount(param.adCount).build()
                val adNative: TTAdNative = TtAdInitializer.getAdManager(param.appId).createAdNative(FzApp.instance)
                adNative.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                    override fun onError(code: Int, message: String?) {
                        Log.d(TAG, "draw ad error: $code $message")
                        requestSourceList(isRefresh)
                    }

                    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                        ads?.let { drawAds.addAll(it) }
                        drawAdIndex = 0
                        requestSourceList(isRefresh)
                    }
                })
            }
        }
    }

    // Inserts an ad placeholder after every four videos and fills it with a loaded draw ad
    private fun buildVideoList(reset: Boolean, videos: ArrayList<SourceListResult>) {
        // Example: 10 videos form chunks of 4, 4 and 2, giving 13 items with placeholders at
        // indices 4, 9 and 12.
        val list: ArrayList<SourceListResult> = ArrayList()
        for (sub in videos.chunked(4)) {
            val adResult: SourceListResult = SourceListResult()
            adResult.isAd = true
            list.addAll(sub)
            list.add(adResult)
        }
        // While ads remain, placeholders take them in order; a placeholder reached after the
        // supply runs out is removed and another ad load starts.
        if (drawAds.size > 0 && drawAdIndex < drawAds.size) {
            val removeList: ArrayList<SourceListResult> = arrayListOf()
            for (item: SourceListResult in list) {
                if (item.isAd && drawAdIndex < drawAds.size && item.drawAd == null) {
                    item.drawAd = drawAds[drawAdIndex]
                    drawAdIndex++
                } else {
                    if (item.isAd && drawAdIndex >= drawAds.size && item.drawAd == null) {
                        removeList.add(item)
                        loadDrawAd()
                    }
                }
                if (removeList.size > 0) {
                    list.removeAll(removeList)
                }
            }
        } else {
            // With no ads available every placeholder is removed, as long as at least one video is
            // in the list.
            val removeList: ArrayList<SourceListResult> = arrayListOf()
            if (list.size > 0) {
                for (item: SourceListResult in list) {
                    if (item.isAd) {
                        removeList.add(item)
                    }
                }
            }
            if (removeList.size < list.size) {
                list.removeAll(removeList)
            }
        }
        // reset replaces the adapter contents, otherwise the items are appended; another ad load
        // follows in either case.
        if (reset) {
            adapter?.setList(list)
        } else {
            adapter?.addData(list)
        }
        loadDrawAd()
    }

    /**
     * Binds one page per item. Each page's video_layout gets exactly one child: the rendered ad
     * view for ad items, or a new CustomVideoView for videos, which playVideo later finds as child
     * 0. As an inner class it uses the activity's requests, toasts and result.
     */
    inner class VideoAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            Log.d(TAG, "convert isAd: ${item.isAd}")
            val adView: View
            if (item.isAd) {
                // Ad items must carry a drawAd; the ad may interrupt video playback and is
                // rendered again on each bind.
                adView = item.drawAd!!.expressAdView
                item.drawAd!!.setCanInterruptVideoPlay(true)
                item.drawAd!!.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                        Log.d(TAG, "draw ad clicked")
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        Log.d(TAG, "draw ad show")
                    }

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        Log.d(TAG, "draw ad render fail: $code $msg")
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        Log.d(TAG, "draw ad render success")
                    }
                })
                item.drawAd!!.render()
            } else {

                // A new video view is created on every bind, full width and centered, with its
                // height taken from the video.
                val videoView: CustomVideoView =
                    CustomVideoView(this@DynamicDetailActivity)
                val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER
                videoView.setLayoutParams(layoutParams)
                adView = videoView

                Log.d(TAG, "headimgurl: ${item.headimgurl}")

                // The cover in img_thumb stays over the video until playVideo's info listener
                // hides it.
                GlideHelper.with(holder.itemView.context).load(item.coverUrl)
                    .into(holder.getView<ImageView>(R.id.img_thumb))

                val avatar: ImageView = holder.getView<ImageView>(R.id.iv_avatar)
                // Without headimgurl the avatar keeps whatever image the reused view already had.
                item.headimgurl?.let { data ->
                    GlideHelper.with(avatar.context).load(data).placeholder(R.drawable.ic_default_avatar)
                        .error(R.drawable.ic_default_avatar)
                        .transform(MultiTransformation(CircleCrop())).into(avatar)
                }

                val animationView: LottieAnimationView =
                    holder.getView<LottieAnimationView>(R.id.animationView)
                animationView.setAnimation("like.json")
                val rlLike: RelativeLayout = holder.getView<RelativeLayout>(R.id.rlLike)
                val ivLike: IconFontTextView = holder.getView<IconFontTextView>(R.id.ivLike)
                val tvLikeCount: TextView = holder.getView<TextView>(R.id.tv_like_count)

                tvLikeCount.text = formatCount(item.collectNum)

                val picVip: ImageView = holder.getView<ImageView>(R.id.pic_vip)
                val tvBought: TextView = holder.getView<TextView>(R.id.tv_bought)
                val tvUsedCount: TextView = holder.getView<TextView>(R.id.tv_used_count)

                // The use count is shown above its label, separated by a line break.
                tvUsedCount.text = formatCount(item.useNum) + "\n人喜欢"

                // Toggles the collect state at once: the count and colour change before the server
                // call, and the call is made only for items with both id and cateId. While the
                // like animation plays the button is not clickable; the listener added here makes
                // it clickable again at the end.
                rlLike.setOnClickListener {
                    if (item.isCollect) {
                        MobTracker.trackEvent(
                            holder.itemView.context, "dynamic_cancel_collect"
                        )
                        val itemId: String? = item.id
                        if (itemId != null) {
                            item.collectNum = item.collectNum - 1
                            tvLikeCount.text = formatCount(item.collectNum)
                            item.cateId?.let { cateId -> collectPic(item.wallType, itemId, cateId, false) }
                        }
                        animationView.visibility = View.INVISIBLE
                        ivLike.setTextColor(
                            resources.getColor(
                                R.color.white
                            )
                        )
                    } else {
                        MobTracker.trackEvent(
                            holder.itemView.context, "dynamic_collect"
                        )
                        val itemId: String? = item.id
                        if (itemId != null) {
                            item.collectNum = item.collectNum + 1
                            tvLikeCount.text = formatCount(item.collectNum)
                            item.cateId?.let { cateId -> collectPic(item.wallType, itemId, cateId, true) }
                        }
                        animationView.visibility = View.VISIBLE
                        animationView.addAnimatorListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                rlLike.isClickable = true
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }

                            override fun onAnimationRepeat(animation: Animator?) {
                            }
                        })
                        animationView.playAnimation()
                        rlLike.isClickable = false
                        ivLike.setTextColor(
                            resources.getColor(
                                R.color.color_FF0041
                            )
                        )
                    }
                    // The flag flips after either branch, so the next tap takes the other branch.
                    item.isCollect = !item.isCollect
                }

                // Sets the like colour from the item state, since page views are reused between
                // items.
                if (item.isCollect) {
                    ivLike.setTextColor(
                        resources.getColor(
                            R.color.color_FF0041
                        )
                    )
                } else {
                    ivLike.setTextColor(
                        resources.getColor(
                            R.color.white
                        )
                    )
                }

                // The VIP mark is hidden for useAccess 1 or when the general switch is off; the
                // bought label shows only for a bought item while the switch is on.
                picVip.visibility =
                    if (item.useAccess == 1 || !isGeneralSwitchOn) View.GONE else View.VISIBLE
                tvBought.visibility =
                    if (!item.haveBuyWall || !isGeneralSwitchOn) View.GONE else View.VISIBLE

                holder.getView<TextView>(R.id.tvTitle).text = item.title

                // Tags flow in rows with 10 dp spacing, and at most the first four comma-separated
                // keywords are shown, so "a,b,c,d,e" shows a, b, c and d. They are added to the
                // adapter's backing list before it is attached, so no change notification is
                // needed.
                val rvTag: RecyclerView = holder.getView<RecyclerView>(R.id.rvTag)
                val padding: Int = (density() * 10f).toInt()
                rvTag.setLayoutManager(
                    FlowLayoutManager(
                        RecyclerView.VERTICAL, padding, padding
                    )
                )
                val tagAdapter: TagAdapter = TagAdapter()
                tagAdapter.setOnTagClickListener { keyword: String ->
                    Log.d(TAG, "tag click: $keyword")
                }
                val list: MutableList<String> = tagAdapter.tags()
                val keywords: List<String> =
                    item.keywords?.split(",")?.toMutableList()?.take(4) ?: ArrayList()
                list.addAll(keywords)
                rvTag.setAdapter(tagAdapter)

                // The icon shows the guide image of the app's main popup, if there is one.
                val iconShell: ImageView = holder.getView<ImageView>(R.id.icShell)
                GlideHelper.with(context)
                    .load(FzApp.instance.getMainPop()?.guideImage).into(iconShell)

                iconShell.setDebouncedClickListener {
                    Log.d(TAG, "shell click")
                }
            }
            // Clearing first keeps a single child in the container when a page is rebound; an
            // exception, for example when the ad view is still attached elsewhere, is only
            // printed.
            try {
                holder.getView<FrameLayout>(R.id.video_layout).removeAllViews()
                holder.getView<FrameLayout>(R.id.video_layout).addView(adView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sends the collect or uncollect to the server; on errorCode 0 it shows a toast and sets
         * RESULT_OK so the activity that opened this one sees the change. Errors are only logged.
         */
        private fun collectPic(wallType: Int, id: String, cateId: String, status: Boolean) {
            addRequest(
                PicRepo.collectPic(wallType, id, cateId, status).subscribe({ baseBean: BaseBean? ->
                    if (baseBean != null && baseBean.errorCode == 0) {
                        if (status) {
                            toast("收藏成功")
                        } else {
                            toast("取消收藏")
                        }
                        setResult(RESULT_OK)
                    }
                }, { throwable: Throwable ->
                    Log.d(TAG, "收藏 取消收藏失败: ${throwable.message}")
                })
            )
        }

        /**
         * RecyclerView adapter over a list of keyword strings; tapping a tag passes its text to
         * the stored callback.
         */
        inner class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

            private val tags: ArrayList<String> = arrayListOf()

            private var onTagClick: ((String) -> Unit)? = null

            /**
             * Returns the live backing list, not a copy; changes made after the adapter is
             * attached need a notify call to appear.
             */
            fun tags(): ArrayList<String> {
                return tags
            }

            fun tagClickListener(): ((String) -> Unit)? {
                return onTagClick
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
                val inflate: ItemTagBinding =
                    ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return TagViewHolder(inflate)
            }

            /**
             * The click listener captures this position's text, so a tap reports the tag that was
             * bound.
             */
            override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
                val tagText: String = tags[position]
                val binding: ItemTagBinding = holder.binding()
                binding.tv.text = tagText

                binding.tv.setDebouncedClickListener {
                    onTagClick?.invoke(tagText)
                }
            }

            override fun getItemCount(): Int {
                return tags.size
            }

            fun setOnTagClickListener(callback: ((String) -> Unit)?) {
                onTagClick = callback
            }

            inner class TagViewHolder(itemDetailBinding: ItemTagBinding) :
                RecyclerView.ViewHolder(itemDetailBinding.root) {

                private val binding: ItemTagBinding = itemDetailBinding

                fun binding(): ItemTagBinding {
                    return binding
                }
            }
        }
    }

    /**
     * Acts only on the WeChat pay action and only while payFrom is 1, which wechatPay sets.
     * errCode 0 counts as success and checks the order status; -2 is a cancel that also reports
     * the pay status; -1, any other code, or a missing extra read as 100 is a failure.
     */
    inner class WechatPayReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: ${intent.action}")
            val action = intent.action
            if (action == "com.welsatec.coolfun.wechat.pay" && FzApp.instance.payFrom == 1) {
                when (intent.getIntExtra("errCode", 100)) {
                    -2 -> {
                        reportPayStatus()
                        toast("取消支付", Toast.LENGTH_LONG)
                        MobTracker.trackPayFail(this@DynamicDetailActivity)
                    }

                    -1 -> {
                        toast("支付异常", Toast.LENGTH_LONG)
                        MobTracker.trackPayFail(this@DynamicDetailActivity)
                    }

                    0 -> {
                        toast("支付成功", Toast.LENGTH_LONG)
                        MobTracker.trackPaySucc(this@DynamicDetailActivity)
                        getOrderStatus { loadUserInfo() }
                    }

                    else -> {
                        toast("支付异常", Toast.LENGTH_LONG)
                        MobTracker.trackPayFail(this@DynamicDetailActivity)
                    }
                }
            }
        }
    }

    companion object {
        // Reloads the user info for the pay callbacks of this package (PaySuccessCallback).
        fun fetchUserInfoStatic(activity: DynamicDetailActivity) = activity.loadUserInfo()
    }
}
