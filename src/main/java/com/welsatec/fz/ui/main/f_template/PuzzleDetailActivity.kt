/*
 * Shows the puzzle templates of one category as a horizontally snapping pager, with a thumbnail
 * strip kept in step, and lets the user combine their own photos with a template's foreground
 * image. The intent supplies a seed item and its category: the seed alone fills both lists, and
 * loadSourceList then appends pages of that category with the seed filtered out. The save button
 * reports the use and calls routeSourceAction, which either opens an unlock or payment dialog or
 * calls cutPrePic. cutPrePic downloads the foreground into DCIM when needed and opens the
 * EasyPhotos album, and onActivityResult passes the photos on to GestureImageActivity and then
 * PuzzleSuccActivity. WeChat results arrive by local broadcast and Alipay results through a
 * main-thread Handler; after a successful payment the current item is reloaded, which rebuilds
 * both lists from page 1.
 */
package com.welsatec.fz.ui.main.f_template

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.config.ReportPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.storage.db.PictureDbHelper
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.http.bean.ReportBean
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.UnlockDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.download.DownloadManager
import com.welsatec.fz.utils.formatCount
import com.welsatec.fz.widget.RoundedBitmapTransformation
import com.welsatec.fz.widget.SmoothLinearLayoutManager
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tencent.mm.opensdk.modelpay.PayReq

import ui.binding.PuzzleDetailBinding
import image.loader.GlideImageLoader
import viewmodel.PayStatusViewModel

import org.json.JSONObject

import java.io.File

class PuzzleDetailActivity : BaseActivity() {

    /**
     * Request codes tell onActivityResult which step has returned: 101 comes back from the
     * EasyPhotos album started in cutPrePic, and 102 from GestureImageActivity.
     */
    private val requestEditCode = 101
    private val requestSaveCode = 102

    /**
     * Only forwarded to PuzzleSuccActivity; when it is null or empty, the success intent is built
     * without it.
     */
    private var fromType: String? = null
    private var category: CategoryData? = null
    /**
     * The item that the save button, the pay dialogs and the post-payment reload act on. It is
     * replaced when the pager settles, when a thumbnail is tapped and when loadWallpaperDetail
     * returns.
     */
    private var currentResult: SourceListResult? = null
    /**
     * Holds the single item that seeds both adapters, first from the intent and again after
     * loadWallpaperDetail; later pages are added through the adapters.
     */
    private var resultList: ArrayList<SourceListResult>? = null
    private var unlockDialog: UnlockDialog? = null
    /**
     * Local path of the template foreground file. It is set before the album opens, then passed as
     * bgPicPath to GestureImageActivity and as picFilePath to PuzzleSuccActivity.
     */
    private var picFilePath: String? = null

    private var mainAdapter: PuzzlePicAdapter? = null
    private var mainLayoutManager: LinearLayoutManager? = null
    private var thumbAdapter: ThumbAdapter? = null
    private var payReceiver: PayResultReceiver? = null
    /**
     * Next page to request. It starts at 1, is reset to 1 on a refresh and after
     * loadWallpaperDetail, and is incremented after every response that has a result list, even an
     * empty one.
     */
    private var pageNum = 1
    private val pageSize = 10
    /**
     * Sent with every source list request but never reassigned in this class, so it stays 1.
     */
    private var curPage = 1

    private val currDateStr by lazy {
        DateUtils.getYearMonthDay()
    }

    private val payStatusViewModel by viewModels<PayStatusViewModel>()

    private val pictureHelper by lazy {
        PictureDbHelper(this)
    }

    override val binding: PuzzleDetailBinding by lazy {
        PuzzleDetailBinding.inflate(LayoutInflater.from(this))
    }

    private fun onBackClicked(view: View?) {
        finish()
    }

    /**
     * 支付状态发生改变
     */
    private fun onPayStatusChanged(payStatus: Boolean?) {
        // A null or false status is ignored. Only true refreshes the user and reloads
        // currentResult, which rebuilds both lists around that item.
        Log.d(TAG, "payStatus: $payStatus")
        if (payStatus == true) {
            refreshUserInfo()
            currentResult?.let {
                loadWallpaperDetail(it)
            }
        }
    }

    // ==================== 工具方法 ====================

    private fun selectThumb(position: Int) {
        // Returns early if the strip is not built yet or the position is already selected. This
        // also stops the pager listener and the thumbnail click from notifying the same rows
        // twice.
        val adapter = thumbAdapter ?: return
        val oldPosition = adapter.selectedPosition
        if (oldPosition == position) return
        // Both the old and the new row are redrawn, because ThumbAdapter.convert draws the border
        // by comparing selectedPosition with each row's adapter position.
        adapter.selectedPosition = position
        adapter.notifyItemChanged(oldPosition)
        adapter.notifyItemChanged(position)
        // mainLayoutManager is the thumbnail strip's layout manager (see initThumbRv), so this
        // line scrolls the strip, not the pager.
        mainLayoutManager?.scrollToPositionWithOffset(position, 0)
    }

    private fun scrollThumbTo(position: Int) {
        // Scrolls rvMain, the large pager, so that the page at position is aligned to the start
        // edge with zero offset.
        val layoutManager = binding.rvMain.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both lists are initialised before the intent is read, because the seed item is pushed
        // straight into mainAdapter and thumbAdapter, which stay null until initMainRv and
        // initThumbRv have run.
        super.onCreate(savedInstanceState)

        // 返回
        binding.btnBack.setOnClickListener {
            onBackClicked(it)
        }

        // 事件上报
        MobTracker.trackEnterAllDetail(this)

        // 绑定支付广播
        registerPayReceiver()

        // 初始化主列表
        initMainRv()
        // 初始化模板列表
        initThumbRv()

        // 分类信息
        if (intent.getSerializableExtra("category") != null) {
            // Without a category, loadSourceList returns at its cateId check, and the screen shows
            // only the seed item.
            category = intent.getSerializableExtra("category") as CategoryData
        }

        // 壁纸信息
        if (intent.getSerializableExtra("result") != null) {
            // Without a result extra, nothing is reported, both lists stay empty and no page is
            // requested.
            currentResult = intent.getSerializableExtra("result") as SourceListResult
            currentResult?.let {
                // 上报
                it.id?.let { id -> reportData(id, it.wallType) }
                // 拼装
                resultList = arrayListOf(it)
                // Clearing with null before setting the one-item list makes each adapter drop any
                // earlier rows first.
                mainAdapter?.setList(null)
                mainAdapter?.setList(resultList)

                thumbAdapter?.setList(null)
                thumbAdapter?.setList(resultList)

                // 加载列表
                loadSourceList(false)
            }
        }

        if (intent.getStringExtra("fromType") != null) {
            fromType = intent.getStringExtra("fromType")
        }

        // 保存
        binding.tvSave.setDebouncedClickListener {
            // The save tap records tracking events and then asks for permission through
            // BaseActivity. A denial does nothing further.
            MobTracker.trackUseFunc(this)
            MobTracker.logEvent(this, false, "puzzle_template_click")
            requestPermission(object : BaseActivity.PermissionCallback {
                override fun onResult(granted: Boolean) {
                    if (granted) {
                        // The !! on id and cateId throws if the current item lacks either value.
                        // Otherwise the use is reported before routing, whatever the route
                        // decides.
                        currentResult?.let {
                            // 上报
                            reportWallpaperUse(
                                it.wallType,
                                it.id!!,
                                it.cateId!!,
                            )
                            // 使用方式
                            routeSourceAction(it)
                        }
                    }
                }
            })
        }

        // 活跃
        activeReport()
        // 显示广告
        showEnterDetailCpAd()

        // The value is set to false before observing, so the first delivered value triggers no
        // reload. Only a later true refreshes the user and reloads the item.
        payStatusViewModel.payStatus.value = false
        payStatusViewModel.payStatus.observe(this) {
            onPayStatusChanged(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    // ==================== 壁纸详情 ====================

    private fun loadWallpaperDetail(result: SourceListResult) {
        // Refetches the current item by id so that purchase flags such as haveBuyWall are up to
        // date. A null id sends no request, and the arguments 1 and 5 are passed through
        // unchanged.
        Log.d(TAG, "支付成功的壁纸id: ${result.id}")
        result.id?.let { id ->
            val subscribe = PicRepo.getWallpaperByIds(id, 1, 5).subscribe({
                onWallpaperLoaded(it)
            }, {
                onWallpaperLoadError(it)
            })
            addRequest(subscribe)
        }
    }

    private fun onWallpaperLoaded(bean: SourceListBean?) {
        // Only errorCode 0 with a non-null result is used. Any other response, or an error, leaves
        // the screen as it was.
        if (bean != null && bean.errorCode == 0) {
            bean.result?.let {
                // An empty result list makes it[0] throw. Otherwise the first entry becomes the
                // current item.
                currentResult = it[0]
                Log.d(TAG, "refresh: ${currentResult?.haveBuyWall}")
                // The lists are rebuilt around the fresh item with the selection back at 0, so the
                // seed is again the first page and the highlighted thumbnail.
                resultList?.clear()
                currentResult?.let { result ->
                    resultList?.add(result)
                }
                mainAdapter?.setList(null)
                mainAdapter?.setList(resultList)

                thumbAdapter?.selectedPosition = 0
                thumbAdapter?.setList(null)
                thumbAdapter?.setList(resultList)

                // Resetting to page 1 refetches the category from its start, and the fresh item is
                // filtered out of each page in onSourceListLoaded.
                pageNum = 1
                loadSourceList(false)
            }
        }
    }

    private fun onWallpaperLoadError(throwable: Throwable) {
        Log.d(TAG, "getWallpaperList: ${throwable.message}")
    }

    // ==================== 支付广播 ====================

    private fun registerPayReceiver() {
        // The receiver instance is kept so that onDestroy unregisters the same object.
        // LocalBroadcastManager only delivers broadcasts sent through it inside this process.
        payReceiver = PayResultReceiver()
        val filter = IntentFilter()
        filter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, filter)
    }

    // ==================== 壁纸使用上报 ====================

    private fun reportWallpaperUse(wallType: Int, wallId: String, cate: String) {
        // Fire-and-forget: the outcome is only logged, and the save flow continues without waiting
        // for it.
        val single = PicRepo.wpUseReport(wallType, wallId, cate)
            .subscribe({
                onUseReportResult(it)
            }, {
                onUseReportError(it)
            })
        addRequest(single)
    }

    private fun onUseReportResult(result: BaseBean) {
        if (result.errorCode == 0) {
            Log.d(TAG, "上报成功: ")
        } else {
            Log.d(TAG, "上报错误: ")
        }
    }

    private fun onUseReportError(throwable: Throwable) {
        Log.d(TAG, "上报异常: ${throwable.message}")
    }

    // ==================== 数据上报 ====================

    private fun reportData(id: String, wallType: Int) {
        // Reported once per seed item from onCreate; a successful answer also sets the app-report
        // flag in ReportPref.
        val single = PicRepo.dataReportNew(id, wallType)
            .subscribe({
                onDataReportResult(it)
            }, {
                onDataReportError(it)
            })
        addRequest(single)
    }

    private fun onDataReportResult(result: ReportBean) {
        if (result.errorCode == 0) {
            ReportPref.setReportApp(true)
            Log.d(TAG, "上报成功: ")
        } else {
            Log.d(TAG, "上报错误: ")
        }
    }

    private fun onDataReportError(throwable: Throwable) {
        Log.d(TAG, "上报异常: ${throwable.message}")
    }

    // ==================== 支付 ====================

    private fun showMemberPayDialog(info: SourceListResult) {
        // 创建和显示对话框的
        val bottomDialogFragment = PayChannelDialog.newInstance()
        // The callbacks capture info, so the order is created for the item the dialog was opened
        // with, even if currentResult changes meanwhile.
        bottomDialogFragment.wechatCallback = { createWechatOrder(info.productId, info.orderTypeId) }
        bottomDialogFragment.alipayCallback = { createAlipayOrder(info.productId, info.orderTypeId) }
        bottomDialogFragment.show(supportFragmentManager, "PayDialog")
    }

    // ==================== 解锁 ====================

    private fun handleUnlockChoice(info: SourceListResult) {
        // The money choice tracks the click and then goes through the login check; the video
        // choice goes straight to cutPrePic with the original item.
        JlspDbHelper.showPicUnlockDialog(this, info, object : JlspDbHelper.PicUnlockListener {
            override fun moneyClick(result: SourceListResult) {
                payClickActive()
                checkLoginAndPay(result)
            }

            override fun videoClick() {
                cutPrePic(info)
            }
        })
    }

    // ==================== 生命周期 ====================

    private fun unregisterPayReceiver() {
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    // 微信支付
    private fun createWechatOrder(productId: Int, typeId: Int) {
        // Returns silently when the app-level WeChat API object is missing, and shows a toast when
        // the WeChat client is not installed.
        val wxApi = FzApp.instance.wxApi ?: return
        if (!wxApi.isWXAppInstalled) {
            toast("请先安装微信客户端")
            return
        }
        // Creates the server order on the WECHAT channel; the answer carries the signed client
        // parameters in data.body.
        val single = PayRepo.pay(productId, typeId, FzPref.getReportInfoUnionid(), "WECHAT")
            .subscribe({
                onWechatPayResult(it)
            }, {
                onWechatPayError(it)
            })
        addRequest(single)
    }

    private fun onWechatPayResult(result: PayBean?) {
        // 拉起微信支付
        if (result != null) {
            if (result.code == 0) {
                result.data?.let {
                    // The pending-payment markers are stored before the client is launched, so
                    // they exist even if the user leaves during payment.
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = it.orderId
                    orderPayType = "WECHAT"
                    FzPref.setUnpaidType("WECHAT")
                    // PayResultReceiver acts only while tempCount is 1; this line is the only
                    // place in this class that sets it.
                    FzApp.instance.tempCount = 1
                    val body = it.body
                    if (body != null) {
                        // All seven keys are read with getString, which throws if any is missing,
                        // so a body with missing keys never reaches sendReq.
                        val jsonObject = JSONObject(body)
                        val appId = jsonObject.getString("appid")
                        val partnerId = jsonObject.getString("partnerid")
                        val prepayId = jsonObject.getString("prepayid")
                        val nonceStr = jsonObject.getString("noncestr")
                        val timeStamp = jsonObject.getString("timestamp")
                        val packageValue = jsonObject.getString("package")
                        val sign = jsonObject.getString("sign")

                        Log.d(
                            TAG,
                            "appid: $appId " +
                                    "partnerid:$partnerId " +
                                    "prepayid:$prepayId " +
                                    "noncestr:$nonceStr " +
                                    "timestamp:$timeStamp " +
                                    "packageStr:$packageValue " +
                                    "sign:$sign"
                        )

                        // Each JSON key maps to the PayReq field of the same meaning; the key
                        // package goes into packageValue.
                        val request = PayReq()
                        request.appId = appId
                        request.partnerId = partnerId
                        request.prepayId = prepayId
                        request.nonceStr = nonceStr
                        request.timeStamp = timeStamp
                        request.packageValue = packageValue
                        request.sign = sign
                        // 获取IWXAPI微信开放接口对象

                        val wxApi = FzApp.instance.wxApi
                        // sendReq only hands the request to the WeChat client. The outcome comes
                        // back later as the broadcast handled by PayResultReceiver.
                        if (wxApi != null) {
                            wxApi.sendReq(request)
                        }
                    }
                }
            } else {
                // A non-zero code shows it in a toast; a null response does nothing at all.
                toast("微信支付异常: ${result.code}")
            }
        }
    }

    private fun onWechatPayError(throwable: Throwable) {
        Log.d(TAG, "微信支付接口调用失败: ${throwable.message}")
    }

    // 支付宝支付
    private fun createAlipayOrder(productId: Int, typeId: Int) {
        // Without the Alipay app installed, only a toast is shown and no order is created.
        if (!PackageUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }
        val single = PayRepo.pay(productId, typeId, FzPref.getReportInfoUnionid(), "ALIPAY")
            .subscribe({
                onAlipayPayResult(it)
            }, {
                onAlipayPayError(it)
            })
        addRequest(single)
    }

    // 启动支付宝
    private fun onAlipayPayResult(it: PayBean?) {
        // 拉起支付宝支付
        if (it != null) {
            if (it.code == 0) {
                it.data?.let {
                    // Same markers as the WeChat path, but tempCount is not touched, since Alipay
                    // results come through alipayHandler, not the broadcast.
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = it.orderId
                    orderPayType = "ALIPAY"
                    FzPref.setUnpaidType("ALIPAY")
                    // 获取订单体
                    val orderBody = it.body
                    if (orderBody != null) {
                        // 发起请求
                        Thread {
                            // payV2 blocks until the user finishes in Alipay, so it runs on a new
                            // thread. The result map is posted to alipayHandler to get back onto
                            // the main thread.
                            val alipay = PayTask(this)
                            val result = alipay.payV2(orderBody, true)
                            val msg = Message().apply {
                                // payWhat tags the message so that AlipayHandler can tell it apart
                                // from anything else posted to it.
                                what = payWhat
                                obj = result
                            }
                            alipayHandler.sendMessage(msg)
                        }.start()
                    }
                }
            } else {
                // A non-zero order code only shows a toast with the code; a null response does
                // nothing.
                toast("支付宝支付异常: ${it.code}")
            }
        }
    }

    private fun onAlipayPayError(throwable: Throwable) {
        Log.d(TAG, "支付宝支付接口调用失败: ${throwable.message}")
    }

    // 支付完成异步通知
    private val payWhat = 1

    /**
     * Created while the activity is constructed on the main thread, so Handler() binds to the main
     * looper. PayResultReceiver also uses it for its delayed refresh.
     */
    private val alipayHandler = AlipayHandler()

    /**
     * Handles Alipay results on the main thread. Only messages tagged payWhat are handled: msg.obj
     * is cast to the result map, and AlipayResult exposes its resultStatus.
     */
    @SuppressLint("HandlerLeak")
    inner class AlipayHandler : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == payWhat) {
                @Suppress("UNCHECKED_CAST")
                val payResult = AlipayResult(msg.obj as Map<String, String>)
                @Suppress("UNUSED_VARIABLE") val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    Log.d(TAG, "支付宝支付成功: ")
                    // Success clears the unpaid marker first; the failure branches below leave it
                    // in place.
                    FzPref.setUnpaidType("")
                    toast("支付成功")
                    MobTracker.trackPaySucc(this@PuzzleDetailActivity)
                    // After the order status check completes, the user is refreshed at once and
                    // again 2000 ms later, the current item is reloaded, and RESULT_OK tells the
                    // caller that something changed.
                    getOrderStatus(object : BaseActivity.OrderStatusListener {
                        override fun onComplete() {
                            refreshUserInfo()
                            // Inside this inner Handler, the unqualified postDelayed resolves to
                            // the handler itself, so the second refresh runs on the main looper.
                            postDelayed({
                                Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                refreshUserInfo()
                            }, 2 * 1000)
                            currentResult?.let { loadWallpaperDetail(it) }
                            this@PuzzleDetailActivity.setResult(Activity.RESULT_OK)
                        }
                    })
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // Status 6001 also calls reportPayStatus before the failure toast; every other
                    // non-9000 status only shows the toast and tracks the failure.
                    reportPayStatus()
                    toast("支付失败")
                    MobTracker.trackPayFail(this@PuzzleDetailActivity)
                } else {
                    toast("支付失败")
                    MobTracker.trackPayFail(this@PuzzleDetailActivity)
                }
            }
        }
    }

    private fun checkLoginAndPay(result: SourceListResult) {
        // The !! throws if UserHolder holds no user. userType 0 opens the login screen instead of
        // the pay dialog, and the user has to tap save again afterwards.
        val user = UserHolder.getUser()!!
        if (user.userType == 0) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(result)
        }
    }

    // ==================== 收藏 ====================

    // isCollection 为 true 收藏，false 取消收藏
    private fun collect(wallType: Int, wallId: String, category: String, isCollection: Boolean) {
        // The adapter has already flipped isCollect and collectNum before this call. Success only
        // shows a toast; an error undoes the flip.
        val single = PicRepo.collectPic(wallType, wallId, category, isCollection)
            .subscribe({
                onCollectResult(isCollection, it)
            }, {
                // Rollback only touches rows with this id whose isCollect still equals the
                // requested state, so a row the user toggled back meanwhile is left alone.
                // Example: count 5, collect tapped makes it true and 6; on failure, true matches,
                // so it becomes false and 5.
                mainAdapter?.data?.forEachIndexed { index, item ->
                    if (item.id == wallId && item.isCollect == isCollection) {
                        item.isCollect = !isCollection
                        item.collectNum = if (isCollection) item.collectNum - 1 else item.collectNum + 1
                        mainAdapter?.notifyItemChanged(index)
                    }
                }
                onCollectError(it)
            })
        addRequest(single)
    }

    private fun onCollectResult(isCollection: Boolean, result: BaseBean?) {
        if (result != null) {
            // A non-zero errorCode is ignored, with no toast and no rollback; only success sets
            // RESULT_OK for the caller.
            if (result.errorCode == 0) {
                if (isCollection) {
                    toast("收藏成功")
                } else {
                    toast("取消收藏")
                }
                setResult(Activity.RESULT_OK)
            }
        }
    }

    private fun onCollectError(throwable: Throwable) {
        Log.d(TAG, "收藏异常: ${throwable.message}")
    }

    // ==================== 功能路由 ====================

    private fun routeSourceAction(info: SourceListResult) {
        // cutPrePic runs directly when the general switch is off, the user has a valid privilege
        // or the item is bought. Otherwise useAccess decides: 1 opens the unlock choice, 2 or 3
        // the VIP-or-buy dialog, and any other value does nothing.
        if (isGeneralSwitchOn) {
            if (!UserHolder.hasEffectivePrivilege() && !info.haveBuyWall) {
                if (isGeneralSwitchOn) {
                    when (info.useAccess) {
                        1 -> handleUnlockChoice(info)
                        2, 3 -> {
                            if (!UserHolder.hasEffectivePrivilege() && !info.haveBuyWall) {
                                // Dismissing the dialog reloads currentResult, not info, so a
                                // purchase made inside it shows up as bought on the current page.
                                VipOrBuyDialog.newInstance(info).apply {
                                    onDismiss = {
                                        currentResult?.let { loadWallpaperDetail(it) }
                                    }
                                    show(supportFragmentManager, "vip_or_buy")
                                }
                            } else {
                                cutPrePic(info)
                            }
                        }
                    }
                } else {
                    cutPrePic(info)
                }
            } else {
                cutPrePic(info)
            }
        } else {
            cutPrePic(info)
        }
    }

    private fun cutPrePic(info: SourceListResult) {
        // Without a foreground URL there is nothing to compose onto, so the flow stops with a
        // toast.
        if (TextUtils.isEmpty(info.mainCutPicUrl)) {
            toast("缺少模板裁剪前景图")
            return
        }

        // The foreground is kept under the public DCIM directory, and getFile gives the local file
        // used for this URL there.
        val dir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).path

        val file = DownloadManager.getInstance().getFile(info.mainCutPicUrl, dir)
        Log.d(TAG, "isExist: ${file.exists()}")
        // An existing file is reused and no download starts. Its path is stored before the album
        // opens so that onActivityResult can pass it on.
        if (file.exists()) {
            picFilePath = file.absolutePath
            // The album allows up to 4 photos, with the puzzle menu on and the cleaning menu and
            // GIFs off. Its result returns to onActivityResult with requestEditCode.
            EasyPhotos.createAlbum(
                this,
                false,
                false,
                GlideImageLoader.getInstance()
            ).setCount(4).setPuzzleMenu(true)
                .setCleanMenu(false).setGif(false)
                .start(requestEditCode)
        } else {
            showLoading(false)
            // Only callback code 1 carrying a File continues; -1 (failed) only dismisses the
            // loading view. Other codes are ignored. Dismissing is posted to the UI thread.
            DownloadManager.getInstance()
                .download(info.mainCutPicUrl, dir, true) { code, obj, arg, current, total ->
                    when (code) {
                        1 -> {
                            if (obj is File) {
                                runOnUiThread {
                                    dismissLoading()
                                }
                                // picFilePath is set from the downloaded file before the album
                                // opens, just as in the existing-file branch.
                                picFilePath = obj.absolutePath
                                Log.d(TAG, "absolutePath: ${obj.absoluteFile.absolutePath}")
                                EasyPhotos.createAlbum(
                                    this@PuzzleDetailActivity,
                                    false,
                                    false,
                                    GlideImageLoader.getInstance()
                                ).setCount(4).setPuzzleMenu(true)
                                    .setCleanMenu(false).setGif(false)
                                    .start(requestEditCode)
                            }
                        }
                        -1 -> runOnUiThread { dismissLoading() }
                    }
                }
        }
    }

    // ==================== 可滚动 ViewPager ====================

    private fun initMainRv() {
        // A horizontal layout plus the PagerSnapHelper below make each swipe settle on exactly one
        // page.
        val layoutManager = SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvMain.layoutManager = layoutManager
        binding.rvMain.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only when scrolling stops is the first fully visible page taken as the current
                // item, and its thumbnail is then selected.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = binding.rvMain.layoutManager as LinearLayoutManager
                    val firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                    Log.d(TAG, "onScrollStateChanged: ${firstCompletelyVisibleItemPosition}")
                    // -1 means no page is fully visible, for example while the layout is still
                    // settling, so the current item is kept.
                    if (firstCompletelyVisibleItemPosition >= 0) {
                        currentResult = mainAdapter?.data?.get(firstCompletelyVisibleItemPosition)
                        selectThumb(firstCompletelyVisibleItemPosition)
                    }
                }
            }
        })
        mainAdapter = PuzzlePicAdapter(R.layout.item_puzzle_detail_pic)
        PagerSnapHelper().attachToRecyclerView(binding.rvMain)
        binding.rvMain.adapter = mainAdapter
        // Collect taps from pager rows are routed to collect, which sends the request and rolls
        // back on failure.
        mainAdapter?.onCollectListener = { wallType, wallId, category, isCollection ->
            collect(wallType, wallId, category, isCollection)
        }
    }

    /**
     * Binds each item as one full page: rounded image, round avatar, title hidden when empty, a
     * count label and a collect toggle. The VIP and bought badges show only while
     * isGeneralSwitchOn is true.
     */
    inner class PuzzlePicAdapter(id: Int) : BaseQuickAdapter<SourceListResult, BaseViewHolder>(id) {

        /**
         * Receives wallType, the item id, cateId and the new collect state after the tap.
         */
        var onCollectListener: ((Int, String, String, Boolean) -> Unit)? = null

        override fun convert(holder: BaseViewHolder, info: SourceListResult) {

            val iv = holder.getView<ImageView>(R.id.iv)
            val tvName = holder.getView<TextView>(R.id.tvTitle)
            val ivAvatar = holder.getView<ImageView>(R.id.ivAvatar)
            val usedCount = holder.getView<TextView>(R.id.tv_used_count)
            val like = holder.getView<ImageView>(R.id.btnCollect)
            val picVip = holder.getView<View>(R.id.pic_vip)
            val tvBought = holder.getView<View>(R.id.tv_bought)

            // Images are loaded only while the row's context passes isContextValid; text, icons
            // and badges are bound either way.
            if (ContextUtils.isContextValid(holder.itemView.context)) {
                info.oriImage?.let {
                    GlideHelper.with(holder.itemView.context)
                        .load(it)
                        .transform(
                            RoundedBitmapTransformation(
                                holder.itemView.context,
                                Resources.getSystem().displayMetrics.density * 10,
                                true,
                                true,
                                false,
                                false
                            )
                        )
                        .into(iv)
                }
                Glide.with(holder.itemView.context)
                    .load(info.headimgurl)
                    .transform(CircleCrop())
                    .into(ivAvatar)
            }

            tvName.text = info.title
            // A null or empty title hides the view, so it takes no space, instead of showing blank
            // text.
            tvName.visibility = if (info.title.isNullOrEmpty()) View.GONE else View.VISIBLE

            if (info.isCollect) {
                like.setImageResource(R.drawable.ic_collect_1)
            } else {
                like.setImageResource(R.drawable.ic_collect_0)
            }

            // The label shows useNum through formatCount. Collect taps change collectNum, so they
            // do not alter this label.
            val formatNum = formatCount(info.useNum)
            usedCount.text = "${formatNum}人喜欢"

            // The icon and isCollect flip at once, before the server answers. With a null id, no
            // request is sent and the count does not change, but the icon and flag still flip. A
            // null cateId throws.
            like.setDebouncedClickListener {
                if (info.isCollect) {
                    MobTracker.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
                    info.id?.let {
                        info.collectNum = info.collectNum - 1
                        if (onCollectListener != null) {
                            onCollectListener!!.invoke(info.wallType, it, info.cateId!!, false)
                        }
                    }
                    like.setImageResource(R.drawable.ic_collect_0)
                } else {
                    MobTracker.trackEvent(holder.itemView.context, "dynamic_collect")
                    info.id?.let {
                        info.collectNum = info.collectNum + 1
                        if (onCollectListener != null) {
                            onCollectListener!!.invoke(info.wallType, it, info.cateId!!, true)
                        }
                    }
                    like.setImageResource(R.drawable.ic_collect_1)
                }
                info.isCollect = !info.isCollect
            }

            // The VIP badge shows for every useAccess other than 1, the value routeSourceAction
            // sends to the unlock choice.
            picVip.visibility = if (info.useAccess != 1 && isGeneralSwitchOn) {
                View.VISIBLE
            } else {
                View.GONE
            }

            tvBought.visibility = if (info.haveBuyWall && isGeneralSwitchOn) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    // ==================== 模板缩略图 ====================

    private fun initThumbRv() {
        // This layout manager belongs to the thumbnail strip despite its name; selectThumb uses it
        // to scroll the strip.
        mainLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvThumb.layoutManager = mainLayoutManager
        thumbAdapter = ThumbAdapter(R.layout.item_puzzle_thumb_pic)
        binding.rvThumb.adapter = thumbAdapter
        // Tapping a different thumbnail makes its item current, marks it, and scrolls the pager to
        // it. Tapping the selected thumbnail does nothing.
        thumbAdapter?.setOnItemClickListener { _, _, position ->
            if (thumbAdapter!!.selectedPosition != position) {
                currentResult = thumbAdapter?.data?.get(position)
                selectThumb(position)
                scrollThumbTo(position)
            }
        }
    }

    /**
     * Binds the small thumbnail strip: image, a border only on selectedPosition, and the same VIP
     * and bought badges as the pager.
     */
    inner class ThumbAdapter(id: Int) : BaseQuickAdapter<SourceListResult, BaseViewHolder>(id) {

        /**
         * Starts at 0 to match the seed item, which is always first after seeding or reloading.
         */
        var selectedPosition: Int = 0

        override fun convert(holder: BaseViewHolder, info: SourceListResult) {

            val ivBorder = holder.getView<ImageView>(R.id.iv_border)
            val ivThumb = holder.getView<ImageView>(R.id.iv_thumb)
            val picVip = holder.getView<View>(R.id.pic_vip)
            val tvBought = holder.getView<View>(R.id.tv_bought)

            info.oriImage?.let {
                GlideHelper.with(holder.itemView.context)
                    .load(it)
                    .into(ivThumb)
            }

            // The border drawable is cleared with resource 0 on every unselected row, so recycled
            // views do not keep an old highlight.
            if (selectedPosition == holder.adapterPosition) {
                ivBorder.setImageResource(R.drawable.template_thmub_selected)
            } else {
                ivBorder.setImageResource(0)
            }

            picVip.visibility = if (info.useAccess != 1 && isGeneralSwitchOn) {
                View.VISIBLE
            } else {
                View.GONE
            }

            tvBought.visibility = if (info.haveBuyWall && isGeneralSwitchOn) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    // ==================== 数据获取 ====================

    private fun loadSourceList(refreshAdapter: Boolean) {
        // Without a network, only a toast is shown and pageNum stays unchanged.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("网络异常，请检查设置后重试")
            return
        }

        // Both calls in this class pass false, and without a category no page is ever requested.
        val cateId = category?.id ?: return

        // A refresh starts again from page 1 and replaces the rows instead of appending to them.
        if (refreshAdapter) {
            pageNum = 1
        }

        // category was just checked through cateId. pageNum, pageSize 10 and curPage are sent as
        // they stand.
        val single = PicRepo.getSourceList(cateId, category!!.wallType, pageNum, pageSize, curPage)
            .subscribe({
                onSourceListLoaded(refreshAdapter, it)
            }, {
                onSourceListError(it)
            })
        addRequest(single)
    }

    private fun onSourceListLoaded(refreshAdapter: Boolean, result: SourceListBean?) {
        if (result != null) {
            Log.d(
                TAG,
                "totalPages: ${result.totalPages} totalSize: ${result.totalSize}"
            )
            if (result.result != null) {
                val results = result.result
                if (results != null) {
                    val resultSize = results.size

                    if (resultSize > 0) {
                        // The seed item is already at the front of both lists, so entries with the
                        // same id as the current item are removed from each page. Example: page
                        // [a, b, c] with current b gives [a, c].
                        currentResult?.id?.let {
                            val iterator = results.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                if (next.id == it) {
                                    iterator.remove()
                                }
                            }
                        }
                    }

                    // A refresh replaces both lists with the page. Otherwise the page is appended
                    // to both, but only if the server returned at least one entry.
                    if (refreshAdapter) {
                        mainAdapter?.setList(null)
                        mainAdapter?.setList(results)

                        thumbAdapter?.setList(null)
                        thumbAdapter?.setList(results)
                    } else {
                        if (resultSize > 0) {
                            mainAdapter?.addData(results)

                            thumbAdapter?.addData(results)
                        }
                    }
                    // Advanced after any response with a result list, so the next call asks for
                    // the following page.
                    pageNum++
                }
            }
        }
    }

    /**
     * Errors are only logged; pageNum is not advanced.
     */
    private fun onSourceListError(throwable: Throwable) {
        Log.d(TAG, "load: ")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")
        // Canceled or failed returns are ignored at both steps, so no success screen appears.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestEditCode) {
                if (data != null) {
                    // The photos come back under the EasyPhotos result key, and their Uris are
                    // collected in the order they were returned.
                    val resultPhotos = data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (resultPhotos != null) {
                        val uris = ArrayList<Uri>()
                        if (resultPhotos.size > 0) {
                            for (photo in resultPhotos) {
                                uris.add(photo.uri)
                            }

                            // GestureImageActivity opens only when at least one photo was picked
                            // and a foreground path is known; it returns with requestSaveCode.
                            picFilePath?.let {
                                startActivityForResult(
                                    Intent(this, GestureImageActivity::class.java)
                                        .putExtra("bgPicPath", it)
                                        .putParcelableArrayListExtra(
                                            "uriList",
                                            uris
                                        ),
                                    requestSaveCode
                                )
                            }
                        }
                    }
                }
            } else if (requestCode == requestSaveCode) {
                toast("保存成功")
                // fromType is only added when it is non-empty; picFilePath is always passed.
                if (TextUtils.isEmpty(fromType)) {
                    startActivity(
                        Intent(
                            this,
                            PuzzleSuccActivity::class.java
                        ).putExtra("picFilePath", picFilePath)
                    )
                } else {
                    startActivity(
                        Intent(
                            this,
                            PuzzleSuccActivity::class.java
                        ).putExtra("fromType", fromType)
                            .putExtra("picFilePath", picFilePath)
                    )
                }
            }
        }
    }

    /**
     * Handles the WeChat result broadcast, but only while tempCount is 1. errCode 0 follows the
     * same path as an Alipay success; -1, -2 and any other code show a toast and track a failure,
     * and -2 also calls reportPayStatus.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: ${intent.action}")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    if (FzApp.instance.tempCount == 1) {
                        // A missing errCode defaults to 100, which falls into the else branch and
                        // is treated as a payment error.
                        val errCode = intent.getIntExtra("errCode", 100)
                        when (errCode) {
                            0 -> {
                                toast("支付成功", Toast.LENGTH_LONG)
                                MobTracker.trackPaySucc(this@PuzzleDetailActivity)
                                getOrderStatus(object : BaseActivity.OrderStatusListener {
                                    override fun onComplete() {
                                        refreshUserInfo()
                                        // alipayHandler is reused here as a main-thread handler
                                        // for the second user refresh 2000 ms after success.
                                        alipayHandler.postDelayed({
                                            Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                            refreshUserInfo()
                                        }, 2 * 1000)
                                        currentResult?.let { loadWallpaperDetail(it) }
                                        this@PuzzleDetailActivity.setResult(Activity.RESULT_OK)
                                    }
                                })
                            }

                            -1 -> {
                                toast("支付异常", Toast.LENGTH_LONG)
                                MobTracker.trackPayFail(this@PuzzleDetailActivity)
                            }

                            -2 -> {
                                // Only this code, whose toast says the payment was cancelled,
                                // calls reportPayStatus, just as status 6001 does on the Alipay
                                // path.
                                reportPayStatus()
                                toast("取消支付", Toast.LENGTH_LONG)
                                MobTracker.trackPayFail(this@PuzzleDetailActivity)
                            }

                            else -> {
                                toast("支付异常", Toast.LENGTH_LONG)
                                MobTracker.trackPayFail(this@PuzzleDetailActivity)
                            }
                        }
                    }
                }
            }
        }
    }
}
