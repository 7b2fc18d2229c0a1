/*
 * Shows a category's avatar templates as a horizontally paged list with a matching thumbnail
 * strip, and turns the shown template into an avatar. It downloads the template's foreground cut
 * image, lets the user pick a photo, and passes both to a crop step. The intent supplies a
 * starting template, which is shown alone at position 0; pages from the category are then appended
 * with that template filtered out. currentResult marks the shown template: paging, thumbnail taps
 * and post-payment reloads rewrite it, and the save button acts on it. Gated templates route
 * through unlock, membership or purchase dialogs; WeChat and Alipay results both end by
 * re-fetching the template so its purchase flag updates.
 */
package com.welsatec.fz.ui.main.f_avatar

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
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
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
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
import com.welsatec.fz.utils.AvatarUploader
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
import databinding.ActivityAvatarDiyDetailBinding
import image.loader.GlideImageLoader
import org.json.JSONObject
import viewmodel.PayStatusViewModel
import java.io.File

class AvatarDIYDetailActivity : BaseActivity() {
    /**
     * Request code given to the album picker in prepareCropPic; onActivityResult matches it to
     * read the chosen photo and start the crop.
     */
    private val cropRequestCode = 101
    /**
     * Lazy, so inflation waits until first access, after the activity has a context that
     * LayoutInflater.from can use.
     */
    override val binding: ActivityAvatarDiyDetailBinding by lazy {
        ActivityAvatarDiyDetailBinding.inflate(
            LayoutInflater.from(
                this
            )
        )
    }

    //item 列表参数
    private var page = 1
    /**
     * Page size sent to getSourceList; page starts at 1 and onSourceListLoaded advances it after
     * every non-null response.
     */
    private val pageSize = 10
    /**
     * Passed unchanged as the sort argument of getSourceList; nothing in this class changes it.
     */
    private var sortType = 1
    /**
     * Category read from the intent; while it is null, loadSourceList returns early, so only the
     * single starting template is shown.
     */
    private var category: CategoryData? = null
    /**
     * The template the save button, the payment refresh and the purchase dialog act on; paging the
     * main list or tapping a thumbnail replaces it.
     */
    private var currentResult: SourceListResult? = null
    private val currDateStr: String by lazy { DateUtils.getCurrentDate() }

    //列表
    private var resultList: ArrayList<SourceListResult>? = null
    /**
     * Absolute path of the downloaded foreground image, set in prepareCropPic before the album
     * opens; onActivityResult reads it both to start the crop and to pass it to the success
     * screen, so it has to be set before the picker returns.
     */
    private var picFilePath: String? = null
    private var unlockDialog: UnlockDialog? = null

    //pic 列表
    private var picAdapter: AvatarDIYPicAdapter? = null

    //缩略图列表
    private var thumbLayoutManager: LinearLayoutManager? = null
    /**
     * Holds the same items in the same order as picAdapter, since every setList or addData call
     * updates both; a position in one therefore names the same template in the other.
     */
    private var thumbAdapter: AvatarDIYThumbAdapter? = null

    //支付状态
    private var payReceiver: PayResultReceiver? = null
    /**
     * Message.what tag for Alipay results that runAlipayTask posts from its worker thread to
     * PayHandler.
     */
    private val payMsgWhat = 1
    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler binds
     * to the main Looper and handleMessage and postDelayed callbacks run there.
     */
    private val payHandler = PayHandler()
    /**
     * Its payStatus LiveData is reset and observed in onCreate; a true value triggers
     * onPayStatusChanged's refresh.
     */
    private val viewModel: PayStatusViewModel by viewModels()

    //数据库
    private val pictureHelper: PictureDbHelper by lazy { PictureDbHelper(this) }
    /**
     * Optional origin marker from the intent, forwarded to the success screen only when non-empty.
     */
    private var fromType: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 返回
        binding.btnBack.setOnClickListener { onBackClick(it) }

        // 关闭
        binding.btnBack.setOnClickListener { onCloseClick(it) }

        // Analytics for entering the DIY avatar detail screen.
        MobTracker.trackEnterDiyAvatar(this)
        MobTracker.trackEnterAllDetail(this)
        // Registered before any payment can start so the WeChat result broadcast reaches
        // PayResultReceiver; onDestroy unregisters it.
        registerPayReceiver()
        // The adapters are created in these two init calls, so they must run before the intent
        // data below is pushed into picAdapter and thumbAdapter; otherwise the null-safe setList
        // calls would do nothing.
        initMainRecycler()
        initThumbRecycler()

        // 数据载入
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData?
        }

        if (intent.getSerializableExtra("result") != null) {
            // The starting template becomes the only item in both lists; loadSourceList(false)
            // then appends the rest of the category's page with this template removed, so it stays
            // at position 0.
            currentResult = intent.getSerializableExtra("result") as SourceListResult?
            val id = currentResult!!.id
            if (id != null) {
                // A view is reported only when the starting template has an id.
                reportView(id, currentResult!!.wallType)
            }
            resultList = ArrayList<SourceListResult>()
            resultList!!.add(currentResult!!)
            picAdapter?.setList(null)
            picAdapter?.setList(resultList)
            thumbAdapter?.setList(null)
            thumbAdapter?.setList(resultList)
            loadSourceList(false)
        }

        if (intent.getStringExtra("fromType") != null) {
            fromType = intent.getStringExtra("fromType")
        }

        // 生成头像
        val btnUseDiyAvatar = binding.tvSave
        // Save flow: once every requested permission is granted, the use report is sent and
        // cropPic decides whether the template needs unlocking; if any permission is denied,
        // nothing further happens.
        btnUseDiyAvatar.setDebouncedClickListener {
            MobTracker.trackUseFunc(this)
            MobTracker.logEvent(this, false, "avatar_diy_click")
            requestPermission(object : BaseActivity.PermissionCallback {
                override fun onResult(allGranted: Boolean) {
                    if (allGranted) {
                        currentResult?.let {
                            //使用上报
                            reportWallpaperUse(it.wallType, it.id!!, it.cateId!!)

                            cropPic(it)
                        }
                    }
                }
            })
        }

        // 支付状态
        activeReport()
        // Set to false before observing so the observer's first delivery is false, which
        // onPayStatusChanged only logs.
        viewModel.payStatus.value = false
        viewModel.payStatus.observe(this) { aBoolean -> onPayStatusChanged(aBoolean) }
        showEnterDetailCpAd()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    /**
     * 支付状态变化后刷新用户信息和当前壁纸
     */
    private fun onPayStatusChanged(payStatus: Boolean) {
        Log.d(TAG, "payStatus: $payStatus")
        // Only true triggers a refresh: the user info is reloaded and the current template is
        // re-fetched so its purchase state is current.
        if (payStatus) {
            refreshUserInfo()
            currentResult?.let { loadWallpaperDetail(it) }
        }
    }

    /**
     * Moves the highlight border: both the old and the new row are rebound so convert redraws
     * them, then the strip scrolls the new row to its left edge. For example, going from 2 to 5
     * rebinds rows 2 and 5. It returns early when the adapter is missing or the position is
     * unchanged.
     */
    private fun selectThumb(newPos: Int) {
        val adapter = thumbAdapter ?: return
        val oldPos = adapter.selectedPosition
        if (oldPos == newPos) return
        adapter.selectedPosition = newPos
        adapter.notifyItemChanged(oldPos)
        adapter.notifyItemChanged(newPos)
        thumbLayoutManager?.scrollToPositionWithOffset(newPos, 0)
    }

    /**
     * Scrolls the main picture list rvPic, not the thumbnail strip, so the item at pos sits at its
     * start; the thumbnail tap handler uses it to bring the pager to the tapped template.
     */
    private fun scrollThumbTo(pos: Int) {
        val layoutManager = binding.rvPic.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(pos, 0)
    }

    /**
     * 刷新单张壁纸（支付成功后）
     *
     * @param result
     */
    private fun loadWallpaperDetail(result: SourceListResult) {
        // Re-fetches one template by id so fields such as haveBuyWall reflect a finished purchase;
        // a template with a null id is not fetched.
        Log.d(TAG, "支付成功的壁纸id: " + result.id)
        result.id?.let {
            val subscribe = PicRepo.getWallpaperByIds(it,1,5)
                .subscribe(
                    { wallpaperResult -> onWallpaperDetailLoaded(wallpaperResult) },
                    { throwable -> onWallpaperDetailError(throwable) })
            addRequest(subscribe)
        }
    }

    private fun onWallpaperDetailLoaded(result: SourceListBean?) {
        // Only errorCode 0 with a non-null result is applied: the first returned template becomes
        // currentResult, both lists shrink to that one item and both scroll to it.
        if (result != null && result.errorCode == 0) {
            result.result?.let { resultlist ->
                currentResult = resultlist[0]
                Log.d(TAG, "refresh: " + currentResult?.haveBuyWall)
                resultList?.clear()
                resultList?.add(currentResult!!)
                picAdapter?.setList(null)
                picAdapter?.setList(resultList)
                thumbAdapter?.selectedPosition = 0
                thumbAdapter?.setList(null)
                thumbAdapter?.setList(resultList)
                scrollThumbTo(0)
                thumbLayoutManager?.scrollToPositionWithOffset(0, 0)
                // The lists now hold only the refreshed template, so paging restarts at 1 and the
                // category is appended again with that template filtered out.
                page = 1
                loadSourceList(false)
            }
        }
    }

    private fun onWallpaperDetailError(throwable: Throwable) {
        Log.d(TAG, "getWallpaperList: " + throwable.message)
    }

    private fun onWallpaperLoadError(throwable: Throwable) {
        Log.d(TAG, "load: ")
    }

    //注册支付广播
    private fun registerPayReceiver() {
        // Listens for the WeChat pay action through LocalBroadcastManager, so only broadcasts sent
        // inside this app process reach the receiver.
        payReceiver = PayResultReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, intentFilter)
    }

    /**
     * 壁纸使用上报
     *
     * @param wallType
     * @param wallId
     * @param cateId
     */
    private fun reportWallpaperUse(wallType: Int, wallId: String, cateId: String) {
        // Reports that the template was used; the outcome is only logged and does not block the
        // crop flow that follows.
        val disposable = PicRepo.wpUseReport(wallType, wallId, cateId)
            .subscribe(
                { baseBean -> onUseReportSuccess(baseBean) },
                { throwable -> onUseReportError(throwable) })
        addRequest(disposable)
    }

    private fun onUseReportSuccess(baseBean: BaseBean) {
        if (baseBean.errorCode == 0) {
            Log.d(TAG, "上报成功: ")
        } else {
            Log.d(TAG, "上报错误: ")
        }
    }

    private fun onUseReportError(throwable: Throwable) {
        Log.d(TAG, "上报异常: " + throwable.message)
    }

    /**
     * 浏览上报
     *
     * @param wallId
     * @param wallType
     */
    private fun reportView(wallId: String, wallType: Int) {
        // Reports a view of the template; success also sets the ReportPref detail flag.
        val disposable = PicRepo.dataReportNew(wallId, wallType)
            .subscribe(
                { baseBean -> onViewReportResult(baseBean) },
                { throwable -> onViewReportError(throwable) })
        addRequest(disposable)
    }

    private fun onViewReportResult(report: ReportBean) {
        if (report.errorCode == 0) {
            // The flag is set only when the server returns errorCode 0.
            ReportPref.setReportJtDetail(true)
            Log.d(TAG, "上报成功: ")
        } else {
            Log.d(TAG, "上报错误: ")
        }
    }

    private fun onViewReportError(throwable: Throwable) {
        Log.d(TAG, "上报异常: " + throwable.message)
    }

    /**
     * Lets the user choose a payment channel; each callback creates a server order for the
     * template's productId and orderTypeId in that channel.
     */
    private fun showMemberPayDialog(result: SourceListResult) {
        val dialog = PayChannelDialog.newInstance()
        dialog.wechatCallback = {
            payWithWechat(result.productId, result.orderTypeId)
        }
        dialog.alipayCallback = {
            payWithAlipay(result.productId, result.orderTypeId)
        }

        dialog.show(supportFragmentManager, "PayDialog")
    }

    private fun handleUnlockChoice(result: SourceListResult) {
        // In the unlock dialog, the paid choice goes through the login check to the payment
        // dialog, while the video choice goes straight to prepareCropPic with no payment step in
        // this class.
        JlspDbHelper.showPicUnlockDialog(this, result, object : JlspDbHelper.PicUnlockListener {
            override fun moneyClick(sourceListResult: SourceListResult) {
                payClickActive()
                checkLoginAndPay(sourceListResult)
            }

            override fun videoClick() {
                prepareCropPic(result)
            }
        })
    }

    /**
     * Handles three request codes, only when resultCode is RESULT_OK. cropRequestCode carries the
     * picked photo and starts the crop; 69 shows the success toast and opens the success screen;
     * 96 shows the failure toast. Any other code, or a cancelled result, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")
        if (resultCode == RESULT_OK) {
            if (requestCode == cropRequestCode) {
                data?.let { d ->
                    d.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")?.let { photos ->
                        val photo = photos[0]
                        Log.d(TAG, "picFilePath: $picFilePath")
                        // The crop needs both the foreground file path and the picked photo's uri;
                        // when picFilePath is null the crop is not started and only the log below
                        // runs.
                        picFilePath?.let { filePath ->
                            AvatarUploader.startCrop(
                                filePath,
                                false,
                                false,
                                photo.uri,
                                this
                            )
                        }
                        Log.d(
                            TAG,
                            "onActivityResult: [图片名称]：${photo.name}" +
                                    " [宽]：${photo.width}" + " [高]：${photo.height}" +
                                    " [文件大小,单位bytes]：${photo.size}" + " [日期，时间戳，毫秒]：${photo.time}" +
                                    " [图片地址]：${photo.path}" + " [图片类型]：${photo.type}" +
                                    " [是否选择原图]：${photo.selectedOriginal}" +
                                    " [视频时长]：${photo.duration}"
                        )
                    }
                }
            } else if (requestCode == 69) {
                toast("保存成功")
                // Both branches open the success screen with picFilePath; fromType is added only
                // when it is non-empty.
                if (TextUtils.isEmpty(fromType)) {
                    startActivity(
                        Intent(
                            this,
                            AvatarDIYCropSuccActivity::class.java
                        ).putExtra("picFilePath", picFilePath)
                    )
                } else {
                    startActivity(
                        Intent(this, AvatarDIYCropSuccActivity::class.java)
                            .putExtra("fromType", fromType)
                            .putExtra("picFilePath", picFilePath)
                    )
                }
            } else if (requestCode == 96) {
                toast("保存失败")
            }
        }
    }

    private fun unregisterPayReceiver() {
        // Null-checked because the receiver exists only after registerPayReceiver has run.
        payReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
    }

    /**
     * 微信支付
     *
     * @param productId
     * @param orderTypeId
     */
    private fun payWithWechat(productId: Int, orderTypeId: Int) {
        // Nothing happens when wxApi is null; when WeChat is not installed a toast asks for it.
        // Otherwise an order is created on the server for the "WECHAT" channel with the stored
        // unionid.
        val api = FzApp.instance.wxApi
        if (api != null) {
            if (api.isWXAppInstalled()) {
                val disposable = PayRepo.pay(
                    productId,
                    orderTypeId,
                    FzPref.getReportInfoUnionid(),
                    "WECHAT"
                )
                    .subscribe(
                        { payBean -> onWechatPayResponse(payBean) },
                        { throwable -> onWechatPayError(throwable) })
                addRequest(disposable)
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    /**
     * On code 0 with data, records the pending order (orderId, orderPayType, unpaid type) and sets
     * tempCount to 1, then builds a PayReq from the body JSON and sends it to WeChat. A null bean
     * is ignored, and a non-zero code shows a toast.
     */
    private fun onWechatPayResponse(bean: PayBean?) {
        if (bean != null) {
            if (bean.code == 0) {
                val data = bean.data
                if (data != null) {
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = data.orderId
                    orderPayType = "WECHAT"
                    FzPref.setUnpaidType("WECHAT")
                    // PayResultReceiver acts on the result broadcast only while tempCount is 1, so
                    // this marks the next WeChat result as belonging to an order started here.
                    FzApp.instance.tempCount = 1
                    data.body?.let { body ->
                        val jsonObject = JSONObject(body)
                        val appId = jsonObject.getString("appid")
                        val partnerId = jsonObject.getString("partnerid")
                        val prepayId = jsonObject.getString("prepayid")
                        val nonceStr = jsonObject.getString("noncestr")
                        val timeStamp = jsonObject.getString("timestamp")
                        val packageStr = jsonObject.getString("package")
                        val sign = jsonObject.getString("sign")
                        Log.d(
                            TAG,
                            "appid: $appId" +
                                    " partnerid:$partnerId" +
                                    " prepayid:$prepayId" +
                                    " noncestr:$nonceStr" +
                                    " timestamp:$timeStamp" +
                                    " packageStr:$packageStr" +
                                    " sign:$sign"
                        )
                        val request = PayReq().apply {
                            this.appId = appId
                            this.partnerId = partnerId
                            this.prepayId = prepayId
                            this.nonceStr = nonceStr
                            this.timeStamp = timeStamp
                            this.packageValue = packageStr
                            this.sign = sign
                        }
                        // sendReq hands the request to the WeChat app; the outcome returns later
                        // as the local broadcast handled by PayResultReceiver.
                        FzApp.instance.wxApi?.sendReq(request)
                    }
                }
            } else {
                toast("微信支付异常: " + bean.code)
            }
        }
    }

    private fun onWechatPayError(throwable: Throwable) {
        Log.d(TAG, "微信支付接口调用失败: " + throwable.message)
    }

    /**
     * 支付宝支付
     *
     * @param productId
     * @param orderTypeId
     */
    private fun payWithAlipay(productId: Int, orderTypeId: Int) {
        // The Alipay app is checked before any order is created, so no server order exists when it
        // is missing.
        if (!PackageUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }

        val disposable = PayRepo.pay(
            productId,
            orderTypeId,
            FzPref.getReportInfoUnionid(),
            "ALIPAY"
        )
            .subscribe(
                { payBean -> onAlipayPayResponse(payBean) },
                { throwable -> onAlipayPayError(throwable) })
        addRequest(disposable)
    }

    /**
     * Same order bookkeeping as the WeChat path but without tempCount. The body is the signed
     * order string, and payV2 runs on a new thread because the Alipay SDK blocks until its payment
     * flow finishes and must not run on the main thread.
     */
    private fun onAlipayPayResponse(bean: PayBean?) {
        if (bean != null) {
            if (bean.code == 0) {
                val data = bean.data
                if (data != null) {
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = data.orderId
                    orderPayType = "ALIPAY"
                    FzPref.setUnpaidType("ALIPAY")
                    data.body?.let { body ->
                        val runnable = Runnable { runAlipayTask(body) }
                        val thread = Thread(runnable)
                        thread.start()
                    }
                }
            } else {
                toast("支付宝支付异常: " + bean.code)
            }
        }
    }

    /**
     * Runs on the worker thread started above: payV2 returns the result map, which is wrapped in a
     * Message tagged payMsgWhat and posted to payHandler so the UI work happens on the main
     * thread.
     */
    private fun runAlipayTask(orderInfo: String) {
        val alipay = PayTask(this)
        // The second argument asks the SDK to show its own loading indicator during payment.
        val result = alipay.payV2(orderInfo, true)
        val msg = Message()
        msg.what = payMsgWhat
        msg.obj = result
        payHandler.sendMessage(msg)
    }

    private fun onAlipayPayError(throwable: Throwable) {
        Log.d(TAG, "支付宝支付接口调用失败: " + throwable.message)
    }

    /**
     * 登录判断
     *
     * @param result
     */
    private fun checkLoginAndPay(result: SourceListResult) {
        // Users with userType 0 are sent to login instead of paying; nothing resumes the payment
        // afterwards, so they must choose it again. getUser()!! throws when no user is held.
        if (UserHolder.getUser()!!.userType == 0) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        } else {
            showMemberPayDialog(result)
        }
    }

    /**
     * 收藏
     *
     * @param wallType
     * @param wallId
     * @param cateId
     * @param isCollect
     */
    private fun collect(wallType: Int, wallId: String, cateId: String, isCollect: Boolean) {
        // The adapter has already flipped the item's state and count before this call; on network
        // error revertCollect undoes that, while a server response goes to onCollectResult.
        val disposable = PicRepo.collectPic(wallType, wallId, cateId, isCollect)
            .subscribe(
                { baseBean -> onCollectResult(isCollect, baseBean) },
                { throwable ->
                    onCollectError(throwable)
                    revertCollect(wallId, isCollect)
                })
        addRequest(disposable)
    }

    /**
     * 收藏/取消收藏回调
     *
     * @param baseBean
     */
    private fun onCollectResult(isCollect: Boolean, baseBean: BaseBean?) {
        // Only errorCode 0 shows a toast and sets RESULT_OK for the caller; a non-zero code leaves
        // the adapter's flipped state as it is.
        if (baseBean != null && baseBean.errorCode == 0) {
            if (isCollect) {
                toast("收藏成功")
            } else {
                toast("取消收藏")
            }
            setResult(RESULT_OK)
        }
    }

    private fun onCollectError(throwable: Throwable) {
    }

    /**
     * Finds the first item with this id in picAdapter's data and undoes the click: isCollect
     * returns to its earlier value and collectNum moves back. For example, collecting from a count
     * of 7 shows 8, and a failure brings it back to 7. Unknown ids and a missing adapter are
     * ignored.
     */
    private fun revertCollect(wallId: String, isCollect: Boolean) {
        val data = picAdapter?.data ?: return
        val pos = data.indexOfFirst { it.id == wallId }
        if (pos < 0) return
        val item = data[pos]
        item.isCollect = !isCollect
        item.collectNum += if (isCollect) -1 else 1
        picAdapter?.notifyItemChanged(pos)
    }

    /**
     * 开始图片裁剪
     */
    private fun cropPic(result: SourceListResult) {
        // With the general switch off, and for privileged users or bought templates, the crop
        // starts at once. Otherwise useAccess decides: 1 opens the unlock dialog, and 2 or 3 opens
        // the VIP-or-buy dialog.
        if (isGeneralSwitchOn) {
            if (UserHolder.hasEffectivePrivilege() || result.haveBuyWall) {
                prepareCropPic(result)
            } else {
                if (isGeneralSwitchOn) {
                    // For useAccess values other than 1, 2 and 3, nothing happens.
                    when (result.useAccess) {
                        1 -> handleUnlockChoice(result)
                        2, 3 -> {
                            if (UserHolder.hasEffectivePrivilege() || result.haveBuyWall) {
                                prepareCropPic(result)
                            } else {
                                VipOrBuyDialog.newInstance(result).apply {
                                    // Closing the dialog re-fetches currentResult so a purchase
                                    // made in it shows in haveBuyWall.
                                    onDismiss = {
                                        currentResult?.let { loadWallpaperDetail(it) }
                                    }
                                }.show(supportFragmentManager, "vip_or_buy")
                            }
                        }
                    }
                } else {
                    prepareCropPic(result)
                }
            }
        } else {
            prepareCropPic(result)
        }
    }

    /**
     * 准备裁剪前景图
     */
    private fun prepareCropPic(result: SourceListResult) {
        // Needs the template's mainCutPicUrl. The file for that URL in the public DCIM directory
        // is reused when it exists; otherwise it is downloaded first, with a loading indicator
        // shown until the download succeeds or fails.
        if (TextUtils.isEmpty(result.mainCutPicUrl)) {
            toast("缺少模板裁剪前景图")
        } else {
            val downloadFile = DownloadManager.getInstance().getFile(result.mainCutPicUrl,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path)
            Log.d(TAG, "isExist: " + downloadFile.exists())
            if (downloadFile.exists()) {
                // The path is stored before the album opens because onActivityResult reads it when
                // the photo comes back.
                picFilePath = downloadFile.absolutePath
                EasyPhotos.createAlbum(
                    this,
                    false,
                    false,
                    GlideImageLoader.getInstance()
                ).setCamera(true).setGif(false).setCleanMenu(false)
                    .start(cropRequestCode)
            } else {
                showLoading(false)
                DownloadManager.getInstance().download(
                    result.mainCutPicUrl,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path,
                    true
                ) { what, data, taskId, total, current ->
                    // 下载得到文件后打开相册
                    if (what == 1 && data is File) {
                        // Dismissal is wrapped in runOnUiThread so it reaches the main thread
                        // whichever thread delivers the callback.
                        runOnUiThread { dismissLoadingOnUi() }
                        val file = data
                        picFilePath = file.absolutePath
                        Log.d(TAG, "absolutePath: " + file.absoluteFile.absolutePath)
                        EasyPhotos.createAlbum(
                            this,
                            false,
                            false,
                            GlideImageLoader.getInstance()
                        ).setCamera(true).setGif(false).setCleanMenu(false)
                            .start(cropRequestCode)
                    } else if (what == -1) runOnUiThread { dismissLoadingOnUi() }
                }
            }
        }
    }

    private fun dismissLoadingOnUi() {
        dismissLoading()
    }

    /**
     * 主 pic 列表 adapter
     */
    inner class AvatarDIYPicAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId, null) {
        /**
         * Set in initMainRecycler to call collect(wallType, wallId, cateId, isCollect).
         */
        var collectCallback: ((Int, String, String, Boolean) -> Unit)? = null

        override fun convert(helper: BaseViewHolder, item: SourceListResult) {
            val ivPic = helper.getView<ImageView>(R.id.iv)
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)
            val tvViewNum = helper.getView<TextView>(R.id.tv_used_count)
            val btnCollect = helper.getView<ImageView>(R.id.btnCollect)
            val vipPic = helper.getView<View>(R.id.pic_vip)
            val vipLabel = helper.getView<View>(R.id.tv_bought)

            // load wallpaper image
            if (ContextUtils.isContextValid(helper.itemView.context)) {
                item.oriImage?.let { imgUrl ->
                    GlideHelper.with(helper.itemView.context)
                        .load(imgUrl)
                        .transform(
                            RoundedBitmapTransformation(
                                helper.itemView.context,
                                10 * Resources.getSystem().displayMetrics.density,
                                true,
                                true,
                                false,
                                false
                            )
                        )
                        .into(ivPic)
                }

                Glide.with(helper.itemView.context)
                    .load(item.headimgurl)
                    .transform(CircleCrop())
                    .into(ivAvatar)
            }
            tvTitle.text = item.title
            tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (item.isCollect) {
                btnCollect.setImageResource(R.drawable.ic_collect_1)
            } else {
                btnCollect.setImageResource(R.drawable.ic_collect_0)
            }
            // The label shows useNum, while the collect click changes collectNum.
            tvViewNum.text = formatCount(item.useNum) + "人喜欢"
            // set collect listener
            btnCollect.setDebouncedClickListener {
                if (item.isCollect) {
                    MobTracker.trackEvent(helper.itemView.context, "dynamic_cancel_collect")
                    item.id?.let {
                        item.collectNum -= 1
                        // cateId!! throws when the item has no category id.
                        collectCallback?.invoke(item.wallType,
                            it,
                            item.cateId!!,
                            false)
                    }
                    btnCollect.setImageResource(R.drawable.ic_collect_0)
                } else {
                    MobTracker.trackEvent(helper.itemView.context, "dynamic_collect")
                    item.id?.let {
                        item.collectNum += 1
                        collectCallback?.invoke(item.wallType,
                            it,
                            item.cateId!!,
                            true)
                    }
                    btnCollect.setImageResource(R.drawable.ic_collect_1)
                }
                // Flipped after the request is started; the callback has already received the new
                // state explicitly.
                item.isCollect = !item.isCollect
            }
            // The VIP badge is hidden for useAccess 1 or when the general switch is off; the
            // bought label shows only when haveBuyWall is true and the switch is on.
            vipPic.visibility =
                if (item.useAccess == 1 || !isGeneralSwitchOn) View.GONE else View.VISIBLE
            vipLabel.visibility =
                if (!item.haveBuyWall || !isGeneralSwitchOn) View.GONE else View.VISIBLE
        }
    }

    /**
     * Thumbnail strip; selectedPosition marks the row that gets the highlight border.
     */
    inner class AvatarDIYThumbAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId, null) {
        var selectedPosition = 0

        override fun convert(helper: BaseViewHolder, item: SourceListResult) {
            val ivBorder = helper.getView<ImageView>(R.id.iv_border)
            val ivThumb = helper.getView<ImageView>(R.id.iv_thumb)
            val vipPic = helper.getView<View>(R.id.pic_vip)
            val vipLabel = helper.getView<View>(R.id.tv_bought)

            item.oriImage?.let { imgUrl ->
                GlideHelper.with(helper.itemView.context)
                    .load(imgUrl)
                    .into(ivThumb)
            }

            // Compared with the holder's current adapter position; setImageResource(0) clears the
            // border on every other row.
            if (selectedPosition == helper.adapterPosition) {
                ivBorder.setImageResource(R.drawable.template_thmub_selected)
            } else {
                ivBorder.setImageResource(0)
            }

            vipPic.visibility =
                if (item.useAccess == 1 || !isGeneralSwitchOn) View.GONE else View.VISIBLE
            vipLabel.visibility =
                if (!item.haveBuyWall || !isGeneralSwitchOn) View.GONE else View.VISIBLE
        }
    }

    /**
     * 微信支付结果广播
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        /**
         * Handles the WeChat pay action only while tempCount is 1. errCode defaults to 100 when
         * absent, which falls into the else branch. 0 runs the success path; -2 also calls
         * reportPayStatus; -1 and other codes only toast and track failure.
         */
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: " + intent.action)
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    if (FzApp.instance.tempCount == 1) {
                        val errCode = intent.getIntExtra("errCode", 100)
                        when (errCode) {
                            0 -> {
                                toast("支付成功", 1)
                                MobTracker.trackPaySucc(this@AvatarDIYDetailActivity)
                                // After the order status check completes, user info is refreshed
                                // now and again 2000 ms later, the template is re-fetched for its
                                // new purchase state, and RESULT_OK is set.
                                this@AvatarDIYDetailActivity.getOrderStatus(object : BaseActivity.OrderStatusListener {
                                    override fun onComplete() {
                                        refreshUserInfo()
                                        payHandler.postDelayed({
                                            Log.d(
                                                TAG,
                                                "支付成功后，延迟两个秒后，再次获取用户信息: "
                                            )
                                            refreshUserInfo()
                                        }, 2000)
                                        val result = currentResult
                                        if (result != null) {
                                            loadWallpaperDetail(result)
                                        }
                                        setResult(RESULT_OK)
                                    }
                                })
                            }
                            -1 -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@AvatarDIYDetailActivity)
                            }
                            -2 -> {
                                reportPayStatus()
                                toast("取消支付", 1)
                                MobTracker.trackPayFail(this@AvatarDIYDetailActivity)
                            }
                            else -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@AvatarDIYDetailActivity)
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    inner class PayHandler : Handler() {
        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                payMsgWhat -> {
                    // msg.obj is the Map returned by payV2, hence the unchecked cast.
                    val payResult = AlipayResult(msg.obj as Map<String, String>)
                    payResult.result
                    val resultStatus = payResult.resultStatus
                    // "9000" clears the unpaid type and runs the same success path as WeChat;
                    // "6001" also calls reportPayStatus before the failure toast; any other status
                    // only shows the failure toast and tracks failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.d(TAG, "支付宝支付成功: ")
                        FzPref.setUnpaidType("")
                        toast("支付成功")
                        MobTracker.trackPaySucc(this@AvatarDIYDetailActivity)
                        this@AvatarDIYDetailActivity.getOrderStatus(object : BaseActivity.OrderStatusListener {
                            override fun onComplete() {
                                refreshUserInfo()
                                this@PayHandler.postDelayed({
                                    Log.d(
                                        TAG,
                                        "支付成功后，延迟两个秒后，再次获取用户信息: "
                                    )
                                    refreshUserInfo()
                                }, 2000)
                                val result = currentResult
                                if (result != null) {
                                    loadWallpaperDetail(result)
                                }
                                setResult(RESULT_OK)
                            }
                        })
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        reportPayStatus()
                        toast("支付失败")
                        MobTracker.trackPayFail(this@AvatarDIYDetailActivity)
                    } else {
                        toast("支付失败")
                        MobTracker.trackPayFail(this@AvatarDIYDetailActivity)
                    }
                }
            }
        }
    }

    /**
     * PagerSnapHelper snaps to one item per page. When scrolling stops, the first completely
     * visible item becomes currentResult and its thumbnail is highlighted; a position of -1, when
     * no item is fully visible, is skipped.
     */
    private fun initMainRecycler() {
        val layoutManager =
            SmoothLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvPic.layoutManager = layoutManager
        binding.rvPic.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = binding.rvPic.layoutManager as LinearLayoutManager
                    val firstVisible = lm.findFirstCompletelyVisibleItemPosition()
                    Log.d(TAG, "onScrollStateChanged: $firstVisible")
                    if (firstVisible >= 0) {
                        // The same index is valid in the thumbnail list because both adapters hold
                        // the same items in the same order.
                        currentResult = picAdapter?.data?.get(firstVisible)
                        selectThumb(firstVisible)
                    }
                }
            }
        })
        picAdapter = AvatarDIYPicAdapter(R.layout.item_avatar_diy_detail_pic)
        PagerSnapHelper().attachToRecyclerView(binding.rvPic)
        binding.rvPic.adapter = picAdapter
        picAdapter?.collectCallback = { wallType, wallId, cateId, isCollect ->
            collect(wallType, wallId, cateId, isCollect)
        }
    }

    /**
     * A tap on the already selected thumbnail is ignored; any other tap sets currentResult, moves
     * the highlight and scrolls the main list to that template.
     */
    private fun initThumbRecycler() {
        thumbLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvThumb.layoutManager = thumbLayoutManager
        thumbAdapter = AvatarDIYThumbAdapter(R.layout.item_avatar_diy_thumb_pic)
        binding.rvThumb.adapter = thumbAdapter
        thumbAdapter?.setOnItemClickListener { _, _, position ->
            if (thumbAdapter!!.selectedPosition == position) return@setOnItemClickListener
            currentResult = thumbAdapter?.data?.get(position)
            selectThumb(position)
            scrollThumbTo(position)
        }
    }

    /**
     * With no network a toast is shown, and with no category nothing is loaded. isRefresh restarts
     * at page 1; every call in this class passes false, so pages are appended.
     */
    private fun loadSourceList(isRefresh: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("网络异常，请检查设置后重试")
            return
        }
        val cateId = category?.id ?: return
        if (isRefresh) {
            page = 1
        }
        val subscribe = PicRepo.getSourceList(cateId, category!!.wallType, page, pageSize, sortType)
            .subscribe(
                { result -> onSourceListLoaded(isRefresh, result) },
                { throwable -> onWallpaperLoadError(throwable) })
        addRequest(subscribe)
    }

    /**
     * Drops the current template from each page because it already sits at position 0. For
     * example, a page [A, B, C] with B current appends [A, C].
     */
    private fun onSourceListLoaded(isRefresh: Boolean, result: SourceListBean?) {
        if (result == null) {
            return
        }
        Log.d(TAG, "totalPages: " + result.totalPages + " totalSize: " + result.totalSize)
        if (result.result == null) {
            return
        }
        val photos = result.result!!
        val listSize = photos.size
        // listSize is taken before the removal, so a page holding only the current template still
        // counts as non-empty and appends nothing.
        if (listSize > 0) {
            val currentId = currentResult?.id
            if (currentId != null) {
                val photosIterator = photos.iterator()
                while (photosIterator.hasNext()) {
                    val wallpaper = photosIterator.next()
                    if (wallpaper.id == currentId) {
                        photosIterator.remove()
                    }
                }
            }
        }
        // A refresh replaces both lists; otherwise both are appended to only when the page had
        // items.
        if (isRefresh) {
            picAdapter?.setList(null)
            picAdapter?.setList(photos)
            thumbAdapter?.setList(null)
            thumbAdapter?.setList(photos)
        } else if (listSize > 0) {
            picAdapter?.addData(photos)
            thumbAdapter?.addData(photos)
        }
        // The page number advances after every non-null response, including one whose result list
        // is null or empty.
        page++
    }

}
