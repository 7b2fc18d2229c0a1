/*
 * Shows a vertically paged feed of wallpaper and skin items: it opens on the item passed in the
 * launching intent, then appends pages fetched from PicRepo for the passed category, with ad
 * placeholders between items when draw ads are enabled and the user is not VIP. Every action
 * button first goes through requestStoragePermission. It then takes the item at position, reports
 * its use, and either applies the picture directly or gates it behind an unlock, VIP or payment
 * dialog. applyPicture reuses a local file recorded in FzPref or calls downloadPicture, which
 * records the path and passes it to setWallpaperByType; that method either calls WallpaperUtils or
 * configures QingService and opens PermissionActivity. Payments are created through PayRepo and
 * finished in WeChat, whose result comes back to PayResultReceiver, or in Alipay, whose result is
 * posted to payHandler. When PicViewModel reports a true pay status, currentPic is marked as
 * bought.
 */
package com.welsatec.coolfun.ui.main.bz

import adsdk.AdHandle
import adsdk.TTAdManagerHolder
import android.Manifest
import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.getAdConfig
import com.welsatec.coolfun.ad.getDrawAdMode
import com.welsatec.coolfun.ad.isAdOpen
import com.welsatec.coolfun.ad.isDrawAdOpen
import com.welsatec.coolfun.ad.toAdParam
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.config.ReportPref
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.AdConfig
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.BaseBean
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.SourceListBean
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.ui.main.face.QingService
import com.welsatec.coolfun.ui.permission.PermissionActivity
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.utils.InstallUtils
import com.welsatec.coolfun.utils.NetworkUtils
import com.welsatec.coolfun.utils.UriUtils
import com.welsatec.coolfun.utils.formattedNum
import com.welsatec.coolfun.utils.getDensity
import com.welsatec.coolfun.utils.getScreenHeight
import com.welsatec.coolfun.utils.getScreenWidth
import com.welsatec.coolfun.utils.isVip
import com.welsatec.coolfun.utils.showToast
import com.welsatec.coolfun.widget.FlowLayoutManager
import com.welsatec.coolfun.widget.IconFontTextView
import com.tencent.mm.opensdk.modelpay.PayReq
import common.Analytics
import common.ContextUtils
import common.OnPreventDoubleClickListener
import common.ScreenUtils
import databinding.ActivityPicDetail2Binding
import databinding.ItemTagBinding
import dialog.GuideDialog
import dialog.PayDialog
import download.VideoDownloader
import gallery.GalleryUtils
import glide.GlideApp
import h2.h_2
import h2.j_2
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import org.json.JSONObject
import viewext.clicks
import viewmodel.PicViewModel
import wallpaper.WallpaperUtils

/**
 * PicDetailAdapter and PayResultReceiver are inner classes, so they read and write this activity's
 * fields (position, currentPic, the binding) directly rather than through arguments.
 */
class PicDetailActivity2 : BaseActivity() {
    /**
     * Holds the callback from the latest requestStoragePermission call. onRequestPermissionsResult
     * invokes it once the user answers, and a newer request replaces it, so only the most recent
     * action continues.
     */
    private var permissionCallback: PermissionCallback? = null
    /**
     * Created in registerPayReceiver during onCreate and passed to unregisterPayReceiver in
     * onDestroy; it is null before registration.
     */
    private var payReceiver: PayResultReceiver? = null
    private var adapter: PicDetailAdapter? = null

    /**
     * Seeded in onCreate with the intent's item, so the feed shows that item before any page has
     * arrived.
     */
    private var results: ArrayList<SourceListResult>? = null
    private var category: CategoryData? = null
    /**
     * Index of the item that every action button acts on, read as adapter?.P()[position];
     * downloadPicture also rebinds this row once a file is saved.
     */
    private var position = 0

    //广告开关
    private var adEnabled = false

    //绘制广告
    private var drawAdEnabled = false

    //上一个页面传递过来的数据
    private var source: SourceListResult? = null

    //当前点击的图片
    private var currentPic: SourceListResult? = null

    //已保存的文件
    private var savedFile: File? = null

    //已使用的缓存广告下标
    private var adIndex = 0

    //广告位参数
    private var adParam: AdHandle? = null

    //分类 ID
    private var categoryId: String? = ""

    //每页数据量
    private val pageSize = 12

    //页码
    private var currentPage = 1
    /**
     * Page requested on the first load, read from FzPref for the category; later loads step over
     * it so that page is not fetched twice.
     */
    private var firstPage = 1
    /**
     * True until the first successful page response. While it is true, loadSourceList starts from
     * firstPage; afterwards it resets currentPage to 2, or to 3 when firstPage is 2.
     */
    private var firstLoad = true
    private var maxPageNum = 0

    private val albumRequestCode = 998

    //存储权限请求
    private val storageRequestCode = 999

    //查看原图
    private val viewOriginalType = 0

    //设置锁屏壁纸
    private val lockScreenType = 1

    //设置桌面壁纸
    private val desktopType = 2

    //皮肤与来电秀
    private val skinType = 3

    /**
     * setWallpaperByType has no branch for 4, so a call with this type does nothing there.
     */
    private val homeScreenType = 4

    /**
     * Cached draw ads that addAdsToList hands out in order through adIndex. As a
     * CopyOnWriteArrayList it can be iterated and read by index without
     * ConcurrentModificationException even if it changes at the same time.
     */
    private var drawAds = CopyOnWriteArrayList<TTNativeExpressAd>()

    //支付宝调用返回信息
    private val alipayMessageWhat = 1

    //支付宝回调Handler
    private val payHandler = AlipayResultHandler(this)

    //viewModel
    private val viewModel: PicViewModel by viewModels()

    /**
     * Inflated on the first getBinding() call; every later call, including those from the adapter,
     * reuses the same binding instance.
     */
    private val bindingLazy = lazy {
        ActivityPicDetail2Binding.inflate(LayoutInflater.from(this))
    }

    override fun getBinding(): ActivityPicDetail2Binding = bindingLazy.value

    /**
     * Shows GuideDialog only while FzPref.isGuideShown() is false. The dismiss handler is empty,
     * and this method never sets the flag itself.
     */
    private fun showGuideIfNeeded() {
        if (FzPref.isGuideShown().not()) {
            GuideDialog().apply {
                setOnDismiss {

                }
            }.show(supportFragmentManager, "GuideDialog")
        }
    }

    /**
     * When offline it shows a toast and makes no request; otherwise it passes refresh unchanged to
     * loadSourceList. Both onCreate and the load-more listener come through here.
     */
    private fun refreshWithNetworkCheck(refresh: Boolean) {
        if (!NetworkUtils.isConnected(this)) {
            showToast("网络异常，请检查设置后重试")
            return
        }
        loadSourceList(refresh)
    }

    /**
     * Fetches one page of pageSize items for the category and hands it to the adapter. Along the
     * way it shuffles the page on refresh, removes the intent's item, and adds ad placeholders for
     * non-VIP users when adEnabled is set. Returns silently when category or its id is null.
     */
    private fun loadSourceList(refresh: Boolean) {
        val currentCategory = category ?: return
        val id = currentCategory.id ?: return
        categoryId = id
        if (refresh) currentPage = 1
        // On the first load, the stored page for this category overrides both the default page 1
        // and the reset done for a refresh.
        if (firstLoad) {
            firstPage = FzPref.getCategoryPage(id)
            currentPage = firstPage
        }
        // The subscription is passed to addRequest at the end of the method. The first lambda
        // given to D5 receives the page; the second lambda runs on failure.
        val disposable = PicRepo.getSourceList(
            id,
            currentCategory.wallType,
            currentPage,
            pageSize,
            3,
        ).D5({ bean: SourceListBean? ->
            bean ?: return@D5
            // A null bean or a null result ends the callback before any paging field changes, so
            // currentPage is not advanced.
            val list = bean.result ?: return@D5
            //随机打乱数据
            if (refresh) Collections.shuffle(list)
            //防止重复
            val dataCount = list.count()
            if (dataCount > 0) {
                // Removes the intent's item from each fetched page by id, because it is already
                // first in the feed. The step is skipped when the source has no id.
                val sourceId = source?.id
                if (sourceId != null) {
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (item.id == sourceId) iterator.remove()
                    }
                }
            }
            //广告占位
            if (refresh) {
                adapter?.o1(null)
                if (adEnabled) {
                    // VIP users never get placeholders, even when adEnabled is true.
                    if (isVip()) adapter?.o1(list)
                    else addAdsToList(true, list)
                } else adapter?.o1(list)
            } else {
                // For a later page, an empty response passes nothing to the adapter.
                if (dataCount > 0) {
                    if (adEnabled) {
                        if (isVip()) adapter?.u(list)
                        else addAdsToList(false, list)
                    } else adapter?.u(list)
                }
            }
            // Moves past the page just loaded and steps over firstPage if it lands there. Example
            // with firstPage 5: after page 4 loads, currentPage becomes 5 and then 6.
            currentPage += 1
            if (currentPage == firstPage) ++currentPage
            // j0()?.z() runs when the next page number is within totalPages and this page was
            // full; otherwise j0()?.C() runs, except during the first load. Example with
            // totalPages 10 and firstPage 3: currentPage becomes 4, 4 is at most 10, the page had
            // 12 items, so the first branch runs.
            if (currentPage <= bean.totalPages && dataCount >= pageSize) adapter?.j0()?.z()
            else if (!firstLoad) adapter?.j0()?.C()
            adapter?.j0()?.H(true)
            // After the first page, a random page in 1..totalPages is stored for the next visit.
            // Paging then continues from 2, or from 3 when page 2 was the one just shown, and
            // firstPage is stepped over when reached.
            if (firstLoad) {
                firstLoad = false
                val random = bean.totalPages.randomPage()
                FzPref.setCategoryPage(id, random)
                currentPage = if (firstPage == 2) 3 else 2
            }
        }) {
            // On failure only j0()?.H(true) runs. currentPage is unchanged, so the next load-more
            // asks for the same page again.
            adapter?.j0()?.H(true)
        }
        addRequest(disposable)
    }

    /**
     * 每 4 条数据后插入一个广告占位，有缓存广告时填入，缓存不足时去掉占位并加载广告
     */
    private fun addAdsToList(refresh: Boolean, list: ArrayList<SourceListResult>) {
        // Builds a new list with a placeholder after each group of four items, including the last
        // partial group. For example, 10 items give 4, ad, 4, ad, 2, ad, which is 13 entries.
        val newList = ArrayList<SourceListResult>()
        for (chunk in list.chunked(4)) {
            Log.d(TAG, "addAdData: ")
            val adItem = SourceListResult()
            adItem.isAd = true
            newList.addAll(chunk)
            newList.add(adItem)
        }
        // Unused cached ads exist while adIndex < drawAds.size. Placeholders are filled in list
        // order, and adIndex only ever increases, so each cached ad is handed out once.
        if (drawAds.size > 0 && adIndex < drawAds.size) {
            val removeList = ArrayList<SourceListResult>()
            for (item in newList) {
                // Example with 3 cached ads, adIndex 2 and three placeholders: the first
                // placeholder gets drawAds[2] and adIndex becomes 3. The other two placeholders
                // are dropped, and loadDrawAd runs once for each of them.
                if (item.isAd && adIndex < drawAds.size && item.drawAd == null) {
                    item.drawAd = drawAds[adIndex]
                    adIndex++
                    Log.d(TAG, "cachedAds: ")
                } else if (item.isAd && adIndex >= drawAds.size && item.drawAd == null) {
                    removeList.add(item)
                    loadDrawAd()
                }
            }
            if (removeList.size > 0) newList.removeAll(removeList)
        } else {
            // With no unused cached ad, every placeholder is removed. For an empty input both
            // lists are empty, and the size check skips the removal.
            val removeList = ArrayList<SourceListResult>()
            if (newList.size > 0) {
                for (item in newList) {
                    if (item.isAd) removeList.add(item)
                }
            }
            if (removeList.size < newList.size) newList.removeAll(removeList)
        }
        // A refresh passes the result to o1 and a later page passes it to u, the same split as the
        // path without ads in loadSourceList.
        if (refresh) adapter?.o1(newList)
        else adapter?.u(newList)
        // Starts one more ad load after every call, whether or not the cache ran out.
        loadDrawAd()
    }

    /**
     * 加载绘制广告
     */
    private fun loadDrawAd() {
        "dd_dt_list_draw_code".getAdConfig { config: AdConfig? ->
            if (config != null) {
                // Nothing loads when getAdConfig gives no config or toAdParam returns null.
                // adParam keeps the last valid parameters.
                val drawAdParam = config.toAdParam()
                if (drawAdParam != null) {
                    adParam = drawAdParam
                    //ad 基础配置
                    val screenWidth = ScreenUtils.getScreenWidthDp(this)
                    val screenHeight = ScreenUtils.getScreenHeightDp(this, this)
                    // The ad native object is created from the application instance, not from this
                    // activity. Results go to DrawAdListener, which receives this activity.
                    val adSlot =
                        AdSlot.Builder()
                            .setCodeId(drawAdParam.codeId) //广告位id
                            .setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(screenWidth, screenHeight) //期望模板广告view的size,单位dp
                            .setAdCount(drawAdParam.adCount)
                            .build()
                    //创建TTAdNative对象
                    val ttAdNative = TTAdManagerHolder.get(drawAdParam.appId).createAdNative(FzApp.instance)
                    //加载广告，并设置回调
                    ttAdNative.loadExpressDrawFeedAd(adSlot, DrawAdListener(this))
                }
            }
        }
    }

    /**
     * Picks a page in 1..this. For 5, nextInt(5) gives 0..4, and adding 1 gives 1..5. A total of 0
     * or below is raised to 1, which always gives page 1.
     */
    private fun Int.randomPage(): Int {
        return Random.nextInt(coerceAtLeast(1)) + 1
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Reports that an item was used. Success, an error code and a failure are only logged, so the
     * action that called it continues either way.
     */
    private fun reportWallpaperUse(
        wallType: Int,
        picId: String,
        cateId: String
    ) {
        val disposable = PicRepo.wpUseReport(
            wallType,
            picId,
            cateId,
        ).D5({
            if (it.errorCode == 0) {
                Log.d(TAG, "上报成功: ")
            } else {
                Log.d(TAG, "上报错误: ")
            }
        }, {
            Log.d(TAG, "上报异常: ${it.message}")
        })
        addRequest(disposable)
    }

    private fun dataReport(
        picId: String,
        wallType: Int
    ) {
        val disposable = PicRepo.dataReportNew(
            picId,
            wallType,
        ).D5({
            if (it.errorCode == 0) {
                // Unlike reportWallpaperUse, a successful response also records
                // ReportPref.setDataReported(true). onCreate sends it once for the intent's item
                // when that item has an id.
                ReportPref.setDataReported(true)
                Log.d(TAG, "上报成功: ")
            } else {
                Log.d(TAG, "上报错误: ")
            }
        }, {
            Log.d(TAG, "上报异常: ${it.message}")
        })
        addRequest(disposable)
    }

    /**
     * Downloads currentPic's original image and records where it was saved. For viewOriginalType
     * it then shows a toast; for any other type it applies the file through setWallpaperByType.
     * currentPic and its oriImage must be non-null, and every caller sets currentPic just before.
     * currentPosition is the adapter row rebound afterwards.
     */
    private fun downloadPicture(
        currentPosition: Int,
        what: Int
    ) {
        Log.d(
            TAG,
            "savePicture picId: ${currentPic?.id} thumbUrl: ${currentPic?.thumbUrl} " +
                    "detailUrl: ${currentPic?.detailUrl} oriImage: ${currentPic?.oriImage}"
        )
        // The progress dialog is hidden only inside a status 1 callback.
        showProgressDialog()
        // wallType 6 items, VIP users and bought items are saved to the public Downloads
        // directory. All other items take the second branch, which saves into Pictures.
        if (currentPic!!.wallType == 6 || isVip() || currentPic!!.haveBuyWall) {
            //动态壁纸下载保存源文件
            VideoDownloader.getInstance().downloadToPublic(
                currentPic!!.oriImage!!,
                this,
                Environment.DIRECTORY_DOWNLOADS
            ) { status, file, _, currentDownProgress, totalProgress ->
                Log.d(
                    TAG,
                    "download currentDownProgress: $currentDownProgress totalProgress: $totalProgress status: $status"
                )
                // Only status 1 is acted on; progress updates and other statuses are only logged.
                if (status == 1) {
                    hideProgressDialog()
                    // The downloader may report either a File or a Uri. A Uri is turned into a
                    // path with UriUtils and then wrapped in a File.
                    if (file is File) {
                        savedFile = file
                        Log.d(TAG, "file filePath: ${file.absolutePath}")
                    } else if (file is Uri) {
                        val filePath = UriUtils.getPath(this, file)
                        Log.d(TAG, "uri filePath: $filePath")
                        savedFile = File(filePath)
                    }
                    // Copied into a local val so the null check and smart cast hold for the rest
                    // of the block.
                    val saved = savedFile
                    if (saved != null) {
                        // Maps the remote URL to the local path. applyPicture, viewOriginal and
                        // convert then find the file later instead of downloading it again.
                        FzPref.saveLocalPath(currentPic!!.oriImage!!, saved.absolutePath)
                        // Rebinding the row makes convert load the local file and change the
                        // original-image label to "已下载".
                        adapter?.notifyItemChanged(currentPosition)
                        // The media scan runs only on Android 10 (Q) and below.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            GalleryUtils.scanFile(
                                this,
                                saved
                            )
                        }
                        if (what == viewOriginalType) showToast("查看原图成功")
                        else setWallpaperByType(saved.absolutePath, what)
                    }
                }
            }
        } else VideoDownloader.getInstance()
            .download(
                currentPic!!.oriImage!!,
                Environment.DIRECTORY_PICTURES,
                true,
                false
            ) { status, file, _, currentDownProgress, totalProgress ->
                Log.d(
                    TAG,
                    "download currentDownProgress: $currentDownProgress totalProgress: $totalProgress status: $status"
                )
                // This branch acts only when a File arrives, and the dialog is hidden inside that
                // check.
                if (status == 1) {
                    if (file is File) {
                        hideProgressDialog()
                        savedFile = file
                        FzPref.saveLocalPath(
                            currentPic!!.oriImage!!,
                            file.absolutePath
                        )
                        adapter?.notifyItemChanged(currentPosition)
                        if (what == viewOriginalType) showToast("查看原图成功")
                        else setWallpaperByType(file.absolutePath, what)
                    }
                }
            }
    }

    /**
     * Uses the cached local file when it exists and otherwise downloads it for the row at
     * position. Items without oriImage are ignored.
     */
    private fun applyPicture(result: SourceListResult, what: Int) {
        result.oriImage?.let {
            // The stored path is checked with exists(), so a mapping that points to a deleted file
            // leads to a fresh download.
            val imagePath = FzPref.getLocalPath(it)
            val imageFile = File(imagePath)
            if (imageFile.exists()) {
                setWallpaperByType(imageFile.absolutePath, what)
            } else {
                downloadPicture(position, what)
            }
        }
    }

    /**
     * Unlock dialog used for useAccess 1. The money option goes to payClickActive and
     * checkLoginAndPay; the video option calls downloadPicture directly with the same action type.
     */
    private fun showPayOrVideoDialog(result: SourceListResult, what: Int) {
        JlspDbHelper.showUnlockDialog(
            this,
            result,
            object : JlspDbHelper.OnUnlockListener {
                override fun moneyClick(sourceListResult: SourceListResult) {
                    payClickActive()
                    checkLoginAndPay(sourceListResult)
                }

                override fun videoClick() {
                    downloadPicture(position, what)
                }
            }
        )
    }

    /**
     * Both buttons send the item's productId and orderTypeId to PayRepo; the channel is fixed by
     * the button chosen.
     */
    private fun showMemberPayDialog(result: SourceListResult) {
        PayDialog.newInstance().apply {
            setOnWechatPay {
                payWechat(
                    result.productId,
                    result.orderTypeId
                )
            }
            setOnAlipay {
                payAlipay(
                    result.productId,
                    result.orderTypeId
                )
            }
        }.show(supportFragmentManager, "PayDialog")
    }

    /**
     * Both options run payClickActive and then checkLoginAndPay with the item the dialog passes
     * back.
     */
    private fun showVipDialog(result: SourceListResult) {
        VipOrBuyDialog.newInstance(result).apply {
            setOnVipClick { payClickActive(); checkLoginAndPay(it) }
            setOnBuyClick { payClickActive(); checkLoginAndPay(it) }
        }.show(supportFragmentManager, "vip_or_buy")
    }

    /**
     * Registers on LocalBroadcastManager, not the system broadcast, for the single pay action that
     * PayResultReceiver handles.
     */
    private fun registerPayReceiver() {
        payReceiver = PayResultReceiver()
        val filter = IntentFilter().apply {
            addAction("com.welsatec.coolfun.wechat.pay")
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(payReceiver!!, filter)
    }

    /**
     * The null check lets onDestroy run even if registration never happened.
     */
    private fun unregisterPayReceiver() {
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                payReceiver!!
            )
        }
    }

    /**
     * Asks PayRepo for a WeChat order, stores orderId, the pay type and payScene 1, then builds a
     * PayReq from the order body and sends it. The result comes back through PayResultReceiver.
     */
    private fun payWechat(payGoodsId: Int, what: Int) {
        // Without a configured wxApi the method returns without any message.
        val iwxApi = FzApp.instance.wxApi ?: return
        if (!iwxApi.isWXAppInstalled) {
            toast("请先安装微信客户端")
            return
        }
        val disposable = PayRepo.pay(
            payGoodsId,
            what,
            FzPref.getUserId(),
            "WECHAT",
        ).D5({
            if (it != null) {
                if (it.code == 0) {
                    val data = it.data
                    if (data != null) {
                        FzPref.setPaying(true)
                        orderId = data.orderId
                        orderPayType = "WECHAT"
                        FzPref.setPayType("WECHAT")
                        // PayResultReceiver ignores the broadcast unless payScene is 1, so this
                        // must be set before sendReq.
                        FzApp.instance.payScene = 1
                        // The order body is a JSON object, and getString throws JSONException if
                        // any of the seven keys is missing.
                        data.body?.let { body ->
                            val jsonObject = JSONObject(body)
                            val appid = jsonObject.getString("appid")
                            val partnerid = jsonObject.getString("partnerid")
                            val prepayid = jsonObject.getString("prepayid")
                            val noncestr = jsonObject.getString("noncestr")
                            val timestamp = jsonObject.getString("timestamp")
                            val packageStr = jsonObject.getString("package")
                            val sign = jsonObject.getString("sign")
                            Log.d(
                                TAG,
                                "appid: $appid partnerid:$partnerid timestamp:$timestamp"
                            )
                            PayReq().apply {
                                this.appId = appid
                                this.partnerId = partnerid
                                this.prepayId = prepayid
                                this.nonceStr = noncestr
                                this.timeStamp = timestamp
                                this.packageValue = packageStr
                                this.sign = sign
                            }.also { payReq ->
                                FzApp.instance.wxApi?.sendReq(payReq)
                            }
                        }
                    }
                } else toast("微信支付异常: ${it.code}")
            }
        }) {
            Log.d(TAG, "微信支付接口调用失败: ${it.message}")
        }
        addRequest(disposable)
    }

    /**
     * Follows the same order flow as payWechat but with ALIPAY. The order body is passed unchanged
     * to PayTask.payV2, whose result map is posted to payHandler with what = alipayMessageWhat.
     */
    private fun payAlipay(payGoodsId: Int, what: Int) {
        if (!InstallUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }
        val disposable = PayRepo.pay(
            payGoodsId,
            what,
            FzPref.getUserId(),
            "ALIPAY",
        ).D5({
            if (it != null) {
                if (it.code == 0) {
                    val data = it.data
                    if (data != null) {
                        FzPref.setPaying(true)
                        orderId = data.orderId
                        orderPayType = "ALIPAY"
                        FzPref.setPayType("ALIPAY")
                        data.body?.let { orderInfo ->
                            val runnable = Runnable {
                                val alipay = PayTask(this)
                                val result = alipay.payV2(orderInfo, true)
                                Message().apply {
                                    this.what = alipayMessageWhat
                                    obj = result
                                    payHandler.sendMessage(this)
                                }
                            }
                            // payV2 blocks until the payment finishes, so it runs on its own
                            // thread and reports back only through the handler message.
                            Thread(runnable).start()
                        }
                    }
                } else toast("支付宝支付异常: ${it.code}")
            }
        }) {
            Log.d(TAG, "支付宝支付接口调用失败: ${it.message}")
        }
        addRequest(disposable)
    }

    /**
     * Reads the stored user info JSON with Gson. userType 0 opens LoginActivity instead of paying;
     * any other value opens the payment dialog.
     */
    private fun checkLoginAndPay(result: SourceListResult) {
        val userInfo = Gson().fromJson(
            FzPref.getUserInfo(),
            UserInfoResult::class.java
        )
        if (userInfo.userType == 0) startActivity(
            Intent(
                this,
                LoginActivity::class.java
            )
        )
        else showMemberPayDialog(result)
    }

    /**
     * 来电秀
     */
    private fun applyWallpaper() {
        // After permission is granted, takes the item at position, reports its use, sends an
        // analytics event for wallType 7 or 10, and applies it with skinType through the access
        // gate below.
        requestStoragePermission(object : PermissionCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    val list = adapter?.P()
                    if (list != null) {
                        val result = list[position]
                        currentPic = result
                        // Use is reported only for items with an id, and cateId must then be
                        // non-null as well.
                        if (result.id != null) {
                            reportWallpaperUse(
                                result.wallType,
                                result.id!!,
                                result.cateId!!
                            )
                        }
                        when (result.wallType) {
                            7 -> {
                                Analytics.reportEvent(
                                    this@PicDetailActivity2,
                                    false,
                                    "wechat_call_show_click"
                                )
                            }

                            10 -> {
                                Analytics.reportEvent(
                                    this@PicDetailActivity2,
                                    false,
                                    "qq_call_show_click"
                                )
                            }
                        }
                        // Access gate: with ads off, every item applies directly. With ads on, VIP
                        // users and bought items apply, useAccess 1 opens the unlock dialog, 2 or
                        // 3 opens the VIP dialog, and any other value applies.
                        if (isAdOpen()) {
                            if (isVip() || result.haveBuyWall) applyPicture(
                                result,
                                skinType
                            )
                            else {
                                when (currentPic!!.useAccess) {
                                    1 -> {
                                        showPayOrVideoDialog(
                                            result,
                                            skinType
                                        )
                                    }

                                    2, 3 -> {
                                        if (isVip() || result.haveBuyWall) applyPicture(
                                            result,
                                            skinType
                                        ) else showVipDialog(result)
                                    }

                                    else -> applyPicture(
                                        result,
                                        skinType
                                    )
                                }
                            }
                        } else applyPicture(result, skinType)
                    }
                } else showToast("未允许文件读写权限，无法设置桌面壁纸")
            }
        })
    }

    /**
     * 设置锁屏或桌面壁纸
     */
    private fun applyWallpaperWithType(what: Int) {
        // Same permission step and access gate as applyWallpaper, but it sends no type-specific
        // analytics and passes what (lockScreenType or desktopType) through to WallpaperUtils.
        requestStoragePermission(object : PermissionCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    val list = adapter?.P()
                    if (list != null) {
                        // position must be a valid index into the adapter's list here.
                        val result = list[position]
                        currentPic = result
                        if (result.id != null) {
                            reportWallpaperUse(
                                result.wallType,
                                result.id!!,
                                result.cateId!!
                            )
                        }
                        if (isAdOpen()) {
                            if (isVip() || result.haveBuyWall) applyPicture(result, what)
                            else {
                                when (currentPic!!.useAccess) {
                                    1 -> {
                                        showPayOrVideoDialog(result, what)
                                    }

                                    2, 3 -> {
                                        if (isVip() || result.haveBuyWall) applyPicture(result, what) else showVipDialog(result)
                                    }

                                    else -> applyPicture(result, what)
                                }
                            }
                        } else applyPicture(result, what)
                    }
                } else showToast("未允许文件读写权限，无法设置桌面壁纸")
            }
        })
    }

    /**
     * 查看原图
     */
    private fun viewOriginal() {
        // Fetches the original only when no local copy exists. When the file is already on disk,
        // nothing happens beyond the usage report, not even a toast.
        requestStoragePermission(object : PermissionCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    val list = adapter?.P()
                    if (list != null) {
                        val result = list[position]
                        currentPic = result
                        if (result.id != null) {
                            reportWallpaperUse(
                                result.wallType,
                                result.id!!,
                                result.cateId!!
                            )
                        }
                        result.oriImage?.let {
                            val imagePath = FzPref.getLocalPath(it)
                            val imageFile = File(imagePath)
                            if (!imageFile.exists()) {
                                if (isVip() || result.haveBuyWall) {
                                    applyPicture(result, viewOriginalType)
                                } else {
                                    // With ads on and an item that is neither VIP nor bought, only
                                    // useAccess 1, 2 and 3 lead anywhere; other values do nothing.
                                    if (isAdOpen()) {
                                        when (result.useAccess) {
                                            1 -> {
                                                showPayOrVideoDialog(result, viewOriginalType)
                                            }

                                            2, 3 -> {
                                                if (isVip() || result.haveBuyWall) applyPicture(
                                                    result,
                                                    viewOriginalType
                                                ) else showVipDialog(result)
                                            }
                                        }
                                    } else applyPicture(result, viewOriginalType)
                                }
                            }
                        }
                    }
                } else showToast("未允许文件读写权限，无法查看原图")
            }
        })
    }

    /**
     * 微信皮肤
     */
    private fun applyWechatSkin() {
        // The skin button and every row's shell icon both call this. After permission it sends
        // analytics by wallType, calls wechatClickActive for types 4 and 1, and applies with
        // skinType through the same gate as applyWallpaper.
        requestStoragePermission(object : PermissionCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    val list = adapter?.P()
                    if (list != null) {
                        val result = list[position]
                        currentPic = result
                        if (result.id != null) {
                            reportWallpaperUse(
                                result.wallType,
                                result.id!!,
                                result.cateId!!
                            )
                        }
                        when (result.wallType) {
                            5 -> {
                                Log.d(TAG, "点击QQ皮肤: ")
                                Analytics.reportEvent(this@PicDetailActivity2, false, "wechat_qq_click")
                            }

                            13 -> {
                                Log.d(TAG, "点击全局皮肤: ")
                                Analytics.reportEvent(this@PicDetailActivity2, false, "wechat_global_click")
                            }

                            4 -> {
                                Log.d("active_log", "从微信皮肤进入，点击微信皮肤: ")
                                wechatClickActive()
                                Analytics.reportSkinWechatFaceClick(this@PicDetailActivity2)
                                Analytics.reportWechatFaceClick(this@PicDetailActivity2)
                                Analytics.reportEvent(this@PicDetailActivity2, false, "wechat_face_click")
                            }

                            1 -> {
                                Log.d("active_log", "从静态壁纸进入，点击微信皮肤: ")
                                wechatClickActive()
                                Analytics.reportStaticWechatFaceClick(this@PicDetailActivity2)
                                Analytics.reportWechatFaceClick(this@PicDetailActivity2)
                                Analytics.reportEvent(this@PicDetailActivity2, false, "wechat_face_click")
                            }
                        }
                        if (isAdOpen()) {
                            if (isVip() || result.haveBuyWall) applyPicture(
                                result,
                                skinType
                            )
                            else {
                                when (currentPic!!.useAccess) {
                                    1 -> {
                                        showPayOrVideoDialog(
                                            result,
                                            skinType
                                        )
                                    }

                                    2, 3 -> {
                                        if (isVip() || result.haveBuyWall) applyPicture(
                                            result,
                                            skinType
                                        ) else showVipDialog(result)
                                    }

                                    else -> applyPicture(result, skinType)
                                }
                            }
                        } else applyPicture(result, skinType)
                    }
                } else showToast("未允许文件读写权限，无法设置桌面壁纸")
            }
        })
    }

    /**
     * Same ad request as loadDrawAd, but the results go to FirstLoadAdListener, which receives
     * refresh. In onCreate, non-VIP users with adEnabled reach this instead of
     * refreshWithNetworkCheck, so that branch makes no page request itself.
     */
    private fun loadFirstDrawAd(refresh: Boolean) {
        //加载第一个绘制广告
        "dd_dt_list_draw_code".getAdConfig { config: AdConfig? ->
            if (config != null) {
                val drawAdParam = config.toAdParam()
                if (drawAdParam != null) {
                    adParam = drawAdParam
                    //ad 基础配置
                    val screenWidth = ScreenUtils.getScreenWidthDp(this)
                    val screenHeight = ScreenUtils.getScreenHeightDp(this, this)
                    val adSlot =
                        AdSlot.Builder()
                            .setCodeId(drawAdParam.codeId) //广告位id
                            .setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(screenWidth, screenHeight) //期望模板广告view的size,单位dp
                            .setAdCount(drawAdParam.adCount)
                            .build()
                    //创建TTAdNative对象
                    val ttAdNative = TTAdManagerHolder.get(drawAdParam.appId).createAdNative(FzApp.instance)
                    //加载广告，并设置回调
                    ttAdNative.loadExpressDrawFeedAd(
                        adSlot,
                        FirstLoadAdListener(
                            this,
                            refresh
                        )
                    )
                }
            }
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE only when it is not already granted. If granted, the
     * callback runs at once; otherwise it runs later from onRequestPermissionsResult under
     * storageRequestCode.
     */
    private fun requestStoragePermission(callback: PermissionCallback) {
        permissionCallback = callback
        val checkPermission = ContextCompat.checkSelfPermission(
            this@PicDetailActivity2,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (checkPermission != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(
            this@PicDetailActivity2,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            storageRequestCode
        )
        else callback.onResult(true)
    }

    /**
     * Routes by action type. 0, 1 and 2 go to WallpaperUtils with what as its mode; skinType
     * configures QingService and opens PermissionActivity for result 10096; any other value is
     * ignored.
     */
    private fun setWallpaperByType(path: String, what: Int) {
        if (what == viewOriginalType || what == lockScreenType || what == desktopType) {
            WallpaperUtils.setWallpaper(
                this,
                path,
                what,
                object : WallpaperUtils.OnSetListener {
                    override fun failListener() {
                        showToast("设置失败")
                    }

                    override fun succListener() {
                        showToast("设置成功")
                    }
                })
        } else if (what == skinType) {
            // This wallType comes from the intent's result extra, the item the screen opened with,
            // not from currentPic.
            val wallType =
                (intent.getSerializableExtra("result") as SourceListResult?)?.wallType
            // serviceType starts at 10, and only the wallType 10 branch keeps it. For example,
            // wallType 5 stores the QQ skin path and sends 4, wallType 13 sends 13, and null or
            // unlisted types send 3.
            var serviceType = 10
            if (wallType == 1) {
                QingService.setWechatSkinPath(path)
                FzPref.setWechatSkinOpen(true)
                serviceType = 3
            } else if (wallType == 2 || wallType == 3) {
                serviceType = 3
            } else if (wallType == 4) {
                QingService.setWechatSkinPath(path)
                FzPref.setWechatSkinOpen(true)
                serviceType = 3
            } else if (wallType == 5) {
                QingService.setQqSkinPath(path)
                FzPref.setQqSkinOpen(true)
                serviceType = 4
            } else if (wallType == 13) {
                QingService.setGlobalSkinPath(path)
                FzPref.setGlobalSkinOpen(true)
                serviceType = 13
            } else if (wallType == 7) {
                QingService.setWechatCallShowPath(path)
                FzPref.setWechatCallShowOpen(true)
                serviceType = 7
            } else if (wallType == 10) {
                QingService.setQqCallShowPath(path)
                FzPref.setQqCallShowOpen(true)
            } else {
                serviceType = 3
            }
            // onActivityResult shows the success toast only when PermissionActivity returns
            // RESULT_OK for request 10096.
            startActivityForResult(
                Intent(
                    this,
                    PermissionActivity::class.java
                ).putExtra(
                    "serviceType",
                    serviceType
                ),
                10096
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode")
        if (requestCode == 10096 && resultCode == RESULT_OK) toast("设置成功")
    }

    /**
     * Order: set up the paged list and adapter, read the intent's result and category, adapt the
     * menu to the result's wallType, attach the action buttons, then start observing the pay
     * status.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBinding().ivBack.setOnClickListener { onBackClick(it) }
        registerPayReceiver()
        // adEnabled, which controls placeholders in the feed, needs draw-ad mode 1 on top of both
        // switches; drawAdEnabled needs only the switches.
        adEnabled = isAdOpen() && isDrawAdOpen() && getDrawAdMode() == 1
        drawAdEnabled = isAdOpen() && isDrawAdOpen()
        results = ArrayList()
        val layoutManager = LinearLayoutManager(this)
        getBinding().rvPic.layoutManager = layoutManager
        // PagerSnapHelper snaps to one item at a time, so the vertical list moves page by page.
        val pageHelper = PagerSnapHelper()
        pageHelper.attachToRecyclerView(getBinding().rvPic)
        getBinding().rvPic.addOnScrollListener(
            PagerScrollListener(
                pageHelper,
                layoutManager,
                this
            )
        )
        // Ad rows and picture rows share the item_pic_detail layout; convert hides the parts a row
        // does not use.
        adapter = PicDetailAdapter(R.layout.item_pic_detail)
        // Load-more always asks for the next page with refresh false.
        adapter!!.j0()?.setOnLoadMoreListener { refreshWithNetworkCheck(false) }
        getBinding().rvPic.adapter = adapter
        //上一次页面 传递过来的第一条数据
        if (intent.getSerializableExtra("result") != null) {
            val item = intent.getSerializableExtra("result") as SourceListResult
            source = item
            Analytics.reportDetailShow(this)
            when (source!!.wallType) {
                1 -> Analytics.reportStaticDetailShow(this)
                4 -> {
                    wechatDetailActive()
                    Analytics.reportWechatSkinDetailShow(this)
                }

                5 -> {
                    Analytics.reportQqSkinDetailShow(this)
                }

                6 -> {
                    Analytics.reportLiveDetailShow(this)
                }
            }
            if (source?.id != null) {
                dataReport(source!!.id!!, source!!.wallType)
            }
            results?.add(source!!)
            adapter?.o1(results)
        }
        if (intent.getSerializableExtra("category") != null) {
            val item = intent.getSerializableExtra("category") as CategoryData
            category = item
            // When the user is VIP or adEnabled is false, the first page is fetched directly;
            // otherwise only the first draw-ad load starts here.
            if (adEnabled) {
                if (isVip()) refreshWithNetworkCheck(false)
                else loadFirstDrawAd(false)
            } else refreshWithNetworkCheck(false)
        }
        maxPageNum = intent.getIntExtra("maxPageNum", 0)

        //根据不同类型，对页面展示做调整
        when ((intent.getSerializableExtra("result") as SourceListResult?)?.wallType) {
            // Types 4, 5 and 13 hide the lock and desktop buttons and restyle the skin button.
            // Type 6 swaps the menu for the download button. Types 7 and 10 show only the
            // call-show button. Any other type keeps the default layout.
            4 -> {
                getBinding().llLock.setVisibility(View.GONE)
                getBinding().llDesktop.setVisibility(View.GONE)
                getBinding().ivSkin.setImageResource(R.drawable.ic_wechat2)
                getBinding().tvSkin.setText("设置微信皮肤")
                getBinding().tvSkin.setTextColor(Color.parseColor("#FF00C800"))
            }

            5 -> {
                getBinding().llLock.setVisibility(View.GONE)
                getBinding().llDesktop.setVisibility(View.GONE)
                getBinding().ivSkin.setImageResource(R.drawable.ic_qq2)
                getBinding().tvSkin.setText("设置QQ皮肤")
                getBinding().tvSkin.setTextColor(Color.parseColor("#FF1EBCFD"))
            }

            13 -> {
                getBinding().llLock.setVisibility(View.GONE)
                getBinding().llDesktop.setVisibility(View.GONE)
                getBinding().ivSkin.setImageResource(R.drawable.ic_global2)
                getBinding().tvSkin.setText("设置全局皮肤")
                getBinding().tvSkin.setTextColor(Color.parseColor("#FF70E6D8"))
            }

            6 -> {
                getBinding().llMenu.setVisibility(View.GONE)
                getBinding().tvDownload.setVisibility(View.VISIBLE)
            }

            7 -> {
                getBinding().llLock.setVisibility(View.GONE)
                getBinding().llDesktop.setVisibility(View.GONE)
                getBinding().llSkin.setVisibility(View.GONE)
                getBinding().llCallShow.setVisibility(View.VISIBLE)
                getBinding().ivCallShow.setImageResource(R.drawable.ic_calling_wechat)
                getBinding().tvCallShow.setText("微信来电秀")
                getBinding().tvCallShow.setTextColor(Color.parseColor("#FF00C800"))
            }

            10 -> {
                getBinding().llLock.setVisibility(View.GONE)
                getBinding().llDesktop.setVisibility(View.GONE)
                getBinding().llSkin.setVisibility(View.GONE)
                getBinding().llCallShow.setVisibility(View.VISIBLE)
                getBinding().ivCallShow.setImageResource(R.drawable.ic_calling_qq)
                getBinding().tvCallShow.setText("QQ来电秀")
                getBinding().tvCallShow.setTextColor(Color.parseColor("#FF1EBCFD"))
            }
        }

        //查看原图
        getBinding().llOriginal.setOnClickListener(object : OnPreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.reportDetailClick(this@PicDetailActivity2)
                Analytics.reportOriginalClick(this@PicDetailActivity2)
                viewOriginal()
            }
        })

        //设置锁屏
        getBinding().llLock.setOnClickListener(object : OnPreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.reportSetWallpaperClick(this@PicDetailActivity2)
                Analytics.reportLockScreenClick(this@PicDetailActivity2)
                Analytics.reportDetailClick(this@PicDetailActivity2)
                Analytics.reportFunctionClick(this@PicDetailActivity2)
                applyWallpaperWithType(lockScreenType)
            }
        })

        //设置桌面
        getBinding().llDesktop.setOnClickListener(object : OnPreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.reportSetWallpaperClick(this@PicDetailActivity2)
                Analytics.reportDesktopClick(this@PicDetailActivity2)
                Analytics.reportDetailClick(this@PicDetailActivity2)
                Analytics.reportFunctionClick(this@PicDetailActivity2)
                applyWallpaperWithType(desktopType)
            }
        })

        //设置微信皮肤
        getBinding().llSkin.setOnClickListener(object : OnPreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.reportDetailClick(this@PicDetailActivity2)
                Analytics.reportFunctionClick(this@PicDetailActivity2)
                applyWechatSkin()
            }
        })

        //下载到本地
        getBinding().tvDownload.clicks {
            Analytics.reportDetailClick(this@PicDetailActivity2)
            Analytics.reportFunctionClick(this@PicDetailActivity2)
            Analytics.reportEvent(this@PicDetailActivity2, false, "avatar_download_click")
            // The download button reuses viewOriginal, so it also does nothing for items already
            // saved locally.
            viewOriginal()
        }

        //开通来电秀
        getBinding().llCallShow.clicks {
            Analytics.reportDetailClick(this@PicDetailActivity2)
            Analytics.reportFunctionClick(this@PicDetailActivity2)
            applyWallpaper()
        }

        showGuideIfNeeded()

        activeReport()
        showEnterDetailCpAd()
        // Reset to false before observing, so a true left over from earlier does not mark the
        // current item as bought on the first dispatch.
        viewModel.getPayStatus().value = false
        viewModel.getPayStatus().observe(this) {
            Log.d(TAG, "payStatus: $it")
            // On true, the user info is refreshed, currentPic is flagged as bought, and every row
            // is rebound so the badge and bought label update.
            if (it) {
                refreshUserInfo()
                currentPic?.haveBuyWall = true
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver registered in onCreate is released after super.onDestroy.
        unregisterPayReceiver()
    }

    /**
     * Only the first permission and its first result are checked. Empty arrays, as when the
     * request is interrupted, count as a denial and call the stored callback with false.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == storageRequestCode) {
            val permission = permissions.getOrNull(0)
            val result = grantResults.getOrNull(0)
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permission && result == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "读写权限获取成功: ")
                permissionCallback?.onResult(true)
            } else {
                Log.d(TAG, "读写权限获取失败: ")
                showToast("文件权限获取失败")
                permissionCallback?.onResult(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the user info every time the screen comes back, for example after
        // LoginActivity or a payment app.
        refreshUserInfo()
    }

    /**
     * A single-method callback, so each action passes its own continuation through the permission
     * request.
     */
    interface PermissionCallback {
        fun onResult(granted: Boolean)
    }

    /**
     * Binds each SourceListResult row. An ad placeholder shows its draw ad inside video_layout;
     * any other row loads the local file or detailUrl, or the wallType 6 image. Picture rows also
     * get the avatar, like control, counts, badges and tags.
     */
    inner class PicDetailAdapter(layoutResId: Int) : BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId),
        m3.e {
        /**
         * Physical screen width in pixels from system resources, read once and used to scale the
         * wallType 6 image.
         */
        private val screenWidth by lazy {
            Resources.getSystem().displayMetrics.widthPixels
        }

        /**
         * Collects or uncollects an item. On success it shows a toast and sets the activity result
         * to RESULT_OK; failures are only logged.
         */
        private fun collectPic(wallType: Int, id: String, cateId: String, collect: Boolean) {
            val disposable = PicRepo.collectPic(wallType, id, cateId, collect).D5({ bean: BaseBean? ->
                if (bean != null && bean.errorCode == 0) {
                    if (collect) toast("收藏成功")
                    else toast("取消收藏")
                    setResult(RESULT_OK)
                }
            }, {
                Log.d(TAG, "收藏 取消收藏失败: ${it.message}")
            })
            addRequest(disposable)
        }

        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            val imageView = holder.getView<ImageView>(R.id.img)
            val imageViewBg = holder.getView<ImageView>(R.id.imgBg)
            val imgAvatarView = holder.getView<ImageView>(R.id.img_avatar)
            val linearLayout = holder.getView<LinearLayout>(R.id.ll_like)
            val picInfoLayout = holder.getView<LinearLayout>(R.id.layoutPicInfo)
            val vipView = holder.getView<ImageView>(R.id.pic_vip)
            val vipUsedView = holder.getView<TextView>(R.id.tv_bought)
            val videoLayout = holder.getView<FrameLayout>(R.id.video_layout)
            // Clears any ad view left from an earlier bind, because the same holder can show ad
            // rows and picture rows.
            try {
                videoLayout.removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //广告占位数据
            if (item.isAd) {
                imageView.visibility = View.GONE
                imgAvatarView.visibility = View.GONE
                linearLayout.visibility = View.GONE
                picInfoLayout.visibility = View.GONE
                // drawAd is set on every placeholder that survives addAdsToList, which drops each
                // placeholder it could not fill.
                val expressAdView = item.drawAd!!.expressAdView
                item.drawAd!!.setCanInterruptVideoPlay(true)
                item.drawAd!!.setExpressInteractionListener(AdInteractionListener(this@PicDetailActivity2))
                item.drawAd!!.render() // 调用render开始渲染广告

                //添加到布局结构中进行展示
                try {
                    videoLayout.addView(expressAdView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Picture content is bound only when ContextUtils.isValid accepts the row's
                // context. The VIP badge, title, tags and shell icon below are set either way.
                if (ContextUtils.isValid(holder.itemView.context)) {
                    linearLayout.visibility = View.VISIBLE
                    picInfoLayout.visibility = View.VISIBLE
                    val path: String
                    when (item.wallType) {
                        // These types show img and type 6 shows img_avatar; other types leave both
                        // views as they were.
                        1, 2, 3, 4, 5, 7, 10, 13 -> {
                            imageView.visibility = View.VISIBLE
                            val imgUrl = item.oriImage
                            if (imgUrl != null) {
                                path = FzPref.getLocalPath(imgUrl)
                                val imageFile = File(path)
                                Log.d(TAG, "图片已存在: " + imageFile.exists())
                                if (imageFile.exists()) {
                                    // tvOriginal and ivOriginal belong to the activity binding,
                                    // not the row, so the row bound last decides their label.
                                    getBinding().tvOriginal.text = "已下载"
                                    getBinding().ivOriginal.setBackgroundResource(R.drawable.ic_original_pic_func)
                                    // Both branches size the image to the screen. The local file
                                    // is used when it exists, then detailUrl, and nothing loads
                                    // when detailUrl is null.
                                    val options = RequestOptions()
                                        .x(R.drawable.pic_list_default)
                                        .w0(R.drawable.pic_list_default)
                                        .l()
                                        .override(
                                            getScreenWidth(this@PicDetailActivity2),
                                            getScreenHeight(this@PicDetailActivity2)
                                        )
                                    GlideApp.with(this@PicDetailActivity2).load(imageFile).apply(options)
                                        .into(imageView)
                                } else {
                                    getBinding().tvOriginal.text = "下载原图"
                                    getBinding().ivOriginal.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                                    val smallUrl = item.detailUrl
                                    if (smallUrl != null) {
                                        val options = RequestOptions()
                                            .x(R.drawable.pic_list_default)
                                            .w0(R.drawable.pic_list_default)
                                            .l()
                                            .override(
                                                getScreenWidth(this@PicDetailActivity2),
                                                getScreenHeight(this@PicDetailActivity2)
                                            )
                                        GlideApp.with(this@PicDetailActivity2).load(smallUrl)
                                            .apply(options)
                                            .into(imageView)
                                    }
                                }
                            }
                        }

                        6 -> {
                            imgAvatarView.visibility = View.VISIBLE
                            Log.d(TAG, "convert: ${item.oriImage}")
                            val url = item.oriImage
                            if (url != null) {
                                path = FzPref.getLocalPath(url)
                                val file = File(path)
                                // tvDownload is also an activity-level view, so its text comes
                                // from whichever wallType 6 row was bound last.
                                if (file.exists()) getBinding().tvDownload.text = "已下载到本地"
                                else getBinding().tvDownload.text = "下载到本地"
                                GlideApp.with(imgAvatarView.context)
                                    .l()
                                    .load(url)
                                    .into(object : r2.e<Bitmap>() {
                                        override fun onResourceReady(resource: Bitmap, transition: s2.f<in Bitmap>?) {
                                            // Keeps the aspect ratio at full screen width. For
                                            // width 1080 and a 540 x 960 bitmap, the height is
                                            // 1080 / 540 * 960 = 1920.
                                            val imgHeight = screenWidth.toFloat() / resource.width * resource.height
                                            val params = imgAvatarView.getLayoutParams() as ConstraintLayout.LayoutParams
                                            // -1 is MATCH_PARENT.
                                            params.width = -1
                                            params.height = imgHeight.toInt()
                                            imgAvatarView.setLayoutParams(params)
                                            imgAvatarView.setImageBitmap(resource)
                                        }

                                        override fun onLoadCleared(placeholder: Drawable?) {
                                        }
                                    })
                            }
                        }
                    }

                    //加载头像
                    val avatarView = holder.getView<ImageView>(R.id.iv_avatar)
                    val avatarUrl = item.headimgurl
                    if (avatarUrl != null) {
                        val requestManager = GlideApp.with(avatarView.context)
                        requestManager.load(avatarUrl)
                            .w0(R.drawable.ic_default_avatar)
                            .x(R.drawable.ic_default_avatar)
                            .J0(MultiTransformation(h_2(), j_2()))
                            .into(avatarView)
                    }

                    //点赞
                    val animationView = holder.getView<LottieAnimationView>(R.id.animationView)
                    animationView.setAnimation("like.json")
                    val likeLayout = holder.getView<RelativeLayout>(R.id.rlLike)
                    val ivLike = holder.getView<IconFontTextView>(R.id.ivLike)
                    val likeCount = holder.getView<TextView>(R.id.tv_like_count)
                    likeCount.text = item.collectNum.formattedNum()
                    //使用次数
                    val usedCount = holder.getView<TextView>(R.id.tv_used_count)
                    usedCount.text = "${item.useNum.formattedNum()}\n人喜欢"
                    // Toggles collection optimistically: the count and colour change before
                    // collectPic answers, and isCollect flips at the end whether or not a request
                    // was sent.
                    likeLayout.setOnClickListener {
                        if (item.isCollect) {
                            Analytics.trackEvent(holder.itemView.context, "static_cancel_collect")
                            // An item without an id changes colour and state but keeps its count
                            // and sends no request.
                            item.id?.let {
                                item.collectNum -= 1
                                likeCount.text = item.collectNum.formattedNum()
                                collectPic(item.wallType, it, item.cateId!!, false)
                            }
                            animationView.visibility = View.INVISIBLE
                            ivLike.setTextColor(this@PicDetailActivity2.resources.getColor(R.color.white))
                        } else {
                            Analytics.trackEvent(holder.itemView.context, "static_collect")
                            item.id?.let {
                                item.collectNum += 1
                                likeCount.text = item.collectNum.formattedNum()
                                collectPic(item.wallType, it, item.cateId!!, true)
                            }
                            animationView.visibility = View.VISIBLE
                            animationView.e(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    likeLayout.isClickable = true
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationRepeat(animation: Animator) {
                                }
                            })
                            animationView.z()
                            // Taps are blocked while the like animation plays; the listener's
                            // onAnimationEnd makes the layout clickable again.
                            likeLayout.isClickable = false
                            ivLike.setTextColor(this@PicDetailActivity2.resources.getColor(R.color.color_FF0041))
                        }
                        item.isCollect = !item.isCollect
                    }
                    // The colour follows isCollect on every bind, so a reused view never keeps the
                    // previous row's colour.
                    if (item.isCollect) ivLike.setTextColor(this@PicDetailActivity2.resources.getColor(R.color.color_FF0041)) else ivLike.setTextColor(
                            this@PicDetailActivity2.resources.getColor(
                                    R.color.white
                            )
                    )
                }

                //VIP
                vipView.visibility = if ((item.useAccess != 1 && isAdOpen())) View.VISIBLE else View.GONE
                //已购买
                vipUsedView.visibility = if ((item.haveBuyWall && isAdOpen())) View.VISIBLE else View.GONE
                //标题
                val tvTitle = holder.getView<TextView>(R.id.tvTitle)
                tvTitle.text = item.title

                //标签
                val rvTag = holder.getView<RecyclerView>(R.id.rvTag)
                rvTag.layoutManager = FlowLayoutManager(
                    1,
                    (getDensity() * 10).toInt(),
                    (getDensity() * 10).toInt()
                )
                // The tag click listener is empty, so tapping a tag does nothing.
                val tagAdapter = TagAdapter().apply {
                    listener = {
                    }
                }
                tagAdapter.tags.apply {
                    // Keywords are split on commas, de-duplicated and capped at four. For example,
                    // "a,b,a,c,d,e" gives a, b, c, d; null keywords add nothing.
                    addAll(item.keywords?.split(",")?.distinct()?.take(4) ?: ArrayList())
                }
                rvTag.adapter = tagAdapter

                //微信皮肤
                val icShell = holder.getView<ImageView>(R.id.icShell)
                // The shell icon shows FzApp.instance.homePop?.guideImage. Tapping it runs
                // applyWechatSkin, which acts on the item at position rather than on this row.
                GlideApp.with(context)
                    .load(FzApp.instance.homePop?.guideImage).into(icShell)
                icShell.clicks {
                    applyWechatSkin()
                }
                // imgBg is visible only for wallType 13; INVISIBLE keeps its space in the layout.
                if (item.wallType == 13) imageViewBg.visibility = View.VISIBLE
                else imageViewBg.visibility = View.INVISIBLE
            }
        }

        /**
         * Resets img to the placeholder and clears its Glide request, so a load still in flight
         * cannot land on the reused view. Holders without img are skipped.
         */
        override fun onViewRecycled(holder: BaseViewHolder) {
            val imgView = holder.getViewOrNull<ImageView>(R.id.img)
            imgView?.let {
                val iView = holder.getView<ImageView>(R.id.img)
                iView.setImageResource(R.drawable.pic_list_default)
                GlideApp.with(iView).clear(iView)
            }
            super.onViewRecycled(holder)
        }

        inner class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {
            val tags = ArrayList<String>()

            override fun getItemCount() = tags.size

            var listener: ((String) -> Unit)? = null

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TagViewHolder(ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
                val tag = tags[position]
                holder.binding.tv.text = tag
                holder.binding.tv.clicks { listener?.invoke(tag) }
            }

            inner class TagViewHolder(val binding: ItemTagBinding) : RecyclerView.ViewHolder(binding.root)
        }
    }

    /**
     * Handles the local pay broadcast registered in registerPayReceiver, and only while
     * FzApp.instance.payScene is 1, as payWechat sets it.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            Log.d(TAG, "action: $intent.action")
            if (intent.action != null) {
                if ("com.welsatec.coolfun.wechat.pay" == intent.action) {
                    if (FzApp.instance.payScene == 1) {
                        // errCode defaults to 100 when missing, which falls to the else branch. 0
                        // shows success and checks the order through getOrderStatus. -1 and
                        // unlisted codes report a failure. -2 also calls reportPayStatus before
                        // the cancel toast.
                        when (intent.getIntExtra("errCode", 100)) {
                            0 -> {
                                toast("支付成功", 1)
                                Analytics.reportPaySuccess(this@PicDetailActivity2)
                                getOrderStatus(RefreshPaymentCallback(this@PicDetailActivity2))
                            }

                            -1 -> {
                                toast("支付异常", 1)
                                Analytics.reportPayFail(this@PicDetailActivity2)
                            }

                            -2 -> {
                                reportPayStatus()
                                toast("取消支付", 1)
                                Analytics.reportPayFail(this@PicDetailActivity2)
                            }

                            else -> {
                                toast("支付异常", 1)
                                Analytics.reportPayFail(this@PicDetailActivity2)
                            }
                        }
                    }
                }
            }
        }
    }
}
