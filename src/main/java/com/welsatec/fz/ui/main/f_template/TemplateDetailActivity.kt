/*
 * Shows a category's templates in a horizontally paged main list with a matching thumbnail strip,
 * and lets the user crop a picked photo with the selected template's foreground image. The item
 * passed in the intent is shown first and is the first selection. loadSourceList then appends
 * pages of the category, leaving out entries with that item's id. Scrolling the main list or
 * tapping a thumbnail updates selectedSource, which the save, pay and refetch paths all read.
 * Saving goes through cropPic, which either crops at once or opens an unlock, VIP-or-buy or
 * payment flow; WeChat results arrive by local broadcast and Alipay results through PayHandler.
 * cropMainPic gets the foreground file and opens the EasyPhotos album, and onActivityResult chains
 * the picked photo into UCrop and then into the success screen.
 */
package com.welsatec.fz.ui.main.f_template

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
import com.bumptech.glide.Glide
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
import com.welsatec.fz.http.bean.CategoryData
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
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.yalantis.ucrop.UCrop
import databinding.ActivityTemplateDetailBinding
import image.loader.GlideImageLoader
import org.json.JSONObject
import viewmodel.PayStatusViewModel
import java.io.File

class TemplateDetailActivity: BaseActivity() {
    /**
     * Lazy, so the layout is inflated on first access, when the activity already exists as a
     * context.
     */
    override val binding: ActivityTemplateDetailBinding by lazy {
        ActivityTemplateDetailBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Copied from the "fromType" extra; when non-empty it is forwarded to
     * TemplatePicCropSuccActivity after a successful crop.
     */
    private var fromType: String? = null
    /**
     * Category from the "category" extra; its id and wallType drive loadSourceList, and with no
     * category id no pages are ever requested.
     */
    private var category: CategoryData? = null
    /**
     * Item the user is on: set from the "result" extra, then replaced whenever the main list
     * settles, a thumbnail is tapped or refetchWallpaper succeeds.
     */
    private var selectedSource: SourceListResult? = null
    /**
     * Holds only the selected item, seeded in onCreate and rebuilt by refetchWallpaper; later
     * pages are added straight to the adapters, so this list does not mirror what they show.
     */
    private var sourceList: ArrayList<SourceListResult>? = null
    /**
     * Absolute path of the foreground file, set in cropMainPic before the album opens and read
     * again when the album and crop results come back.
     */
    private var picFilePath: String? = null

    //支付弹窗
    private var unlockDialog: UnlockDialog? = null
    private var picAdapter: TemplatePicAdapter? = null
    /**
     * Kept so highlightThumb can scroll the strip to the highlighted thumbnail.
     */
    private var thumbLayoutManager: LinearLayoutManager? = null
    private var thumbAdapter: ThumbAdapter? = null

    //支付广播
    private var payReceiver: PayResultReceiver? = null

    /**
     * Request code for the EasyPhotos album, matched in onActivityResult to start the crop.
     */
    private val easyPhotosRequestCode = 101
    private val currDateStr by lazy { DateUtils.getYearMonthDay() }
    /**
     * Next page to request; loadSourceList increments it after each response that has a result
     * list, and a refresh or refetchWallpaper puts it back to 1.
     */
    private var pageNo = 1
    /**
     * Page size and sort order are passed unchanged to PicRepo.getSourceList.
     */
    private val pageSize = 10
    private val sortType = 1

    /**
     * Observed in onCreate; a true value refreshes the user and refetches the selected item.
     */
    private val viewModel: PayStatusViewModel by viewModels()
    private val pictureHelper by lazy {
        PictureDbHelper(this)
    }

    /**
     * Receives the Alipay result from the worker thread started in startAlipay. The no-argument
     * Handler binds to the looper of the thread that builds the activity, so handleMessage runs on
     * that thread rather than the worker.
     */
    @SuppressLint("HandlerLeak")
    private inner class PayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // In this file only startAlipay sends messages, and it always uses payResultWhat.
            when (msg.what) {
                payResultWhat -> {
                    // msg.obj is the map returned by PayTask.payV2, which is why this cast holds
                    // for messages sent by startAlipay.
                    val payResult = AlipayResult(msg.obj as Map<String?, String?>)
                    payResult.result // result为支付宝同步通知中的数据，对签名进行验签的传入数据
                    if (payResult.resultStatus == "9000") { // resultStatus=9000代表支付成功
                        Log.d(TAG, "支付宝支付成功: ")
                        // The empty unpaid type replaces the "ALIPAY" value stored when the order
                        // was created.
                        FzPref.setUnpaidType("")
                        toast("支付成功")
                        MobTracker.trackPaySucc(this@TemplateDetailActivity)
                        //再次请求支付结果，看看状态
                        getOrderStatus(PayHandlerCallback(this@TemplateDetailActivity, this))
                    } else { // 其他状态值则为支付失败
                        // Only status 6001 also calls reportPayStatus; every other non-success
                        // status just shows the failure toast and tracks a failure.
                        if (payResult.resultStatus == "6001") {
                            reportPayStatus()
                            toast("支付失败")
                            MobTracker.trackPayFail(this@TemplateDetailActivity)
                        } else {
                            toast("支付失败")
                            MobTracker.trackPayFail(this@TemplateDetailActivity)
                        }
                    }
                }
            }
        }

        /**
         * Completion steps after a successful Alipay status check: refresh the user now and again
         * 2000 ms later, refetch the selected item, and return RESULT_OK to the caller.
         */
        inner class PayHandlerCallback(
            private val activity: TemplateDetailActivity,
            private val handler: PayHandler
        ) :
            BaseActivity.OrderStatusListener {
            override fun onComplete() {
                activity.refreshUserInfo()
                // 在这里使用 handler 来执行延迟操作
                handler.postDelayed({
                    Log.d(
                        activity.TAG,
                        "支付成功后，延迟两个秒后，再次获取用户信息: "
                    )
                    activity.refreshUserInfo()
                }, 2000)
                // Uses whichever item is selected when the check finishes, not an item captured
                // when the payment started.
                activity.selectedSource?.let {
                    activity.refetchWallpaper(it)
                }
                activity.setResult(RESULT_OK)
            }
        }
    }
    private val payHandler: PayHandler = PayHandler()
    /**
     * Message code that links the result posted by startAlipay to its branch in handleMessage.
     */
    private val payResultWhat = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.btnBack.setOnClickListener { finish() }

        MobTracker.trackEnterAllDetail(this)
        // Registered here, before the user can start a WeChat payment, and removed in onDestroy.
        registerPayReceiver()

        // The adapters must exist before the intent is read, because the passed-in item is put
        // into them straight away.
        initMainRv()
        initThumbRv()


        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
        }
        if (intent.getSerializableExtra("result") != null) {
            // The passed-in item becomes both the selection and the only entry, and a data report
            // is sent for it when it has an id.
            selectedSource = (intent.getSerializableExtra("result") as SourceListResult)
            selectedSource?.id?.let {
                reportData(it, selectedSource!!.wallType)
            }

            sourceList = java.util.ArrayList()
            sourceList?.add(selectedSource!!)

            // setList(null) followed by setList(list) clears each adapter and then refills it.
            picAdapter?.setList(null)
            picAdapter?.setList(sourceList)
            thumbAdapter?.setList(null)
            thumbAdapter?.setList(sourceList)

            // Appends the first page of the category; loadSourceList drops entries with the
            // selected id, so the passed-in item is not shown twice.
            loadSourceList(false)
        }
        if (intent.getStringExtra("fromType") != null) {
            fromType = intent.getStringExtra("fromType")
        }

        binding.tvSave.setDebouncedClickListener {
            MobTracker.trackUseFunc(this)
            MobTracker.logEvent(this, false, "pic_template_click")

            requestPermission(object : BaseActivity.PermissionCallback {
                override fun onResult(granted: Boolean) {
                    // Without permission, or with no selected item, nothing happens. Otherwise the
                    // use is reported before cropPic starts, whatever the crop or unlock flow then
                    // does.
                    if (!granted) return
                    val result = selectedSource ?: return
                    reportWallpaperUse(result.wallType, result.id!!, result.cateId!!)
                    cropPic(result)
                }
            })
        }

        activeReport()
        showEnterDetailCpAd()

        // Reset to false before observing, so the observer's first delivery of the current value
        // does not trigger a refetch.
        viewModel.payStatus.value = false
        //支付完成观察者
        viewModel.payStatus.observe(this) { payStatus: Boolean ->
            Log.d(TAG, "payStatus: $payStatus")
            if (payStatus == true) {
                refreshUserInfo()
                selectedSource?.let { refetchWallpaper(it) }
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the receiver that registerPayReceiver added, after the activity's own teardown.
        unregisterPayReceiver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")
        // A crop error only shows this toast; its result code is not RESULT_OK, so the block below
        // is skipped.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            toast("保存失败")
        }
        // Apart from a crop error, every result other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == easyPhotosRequestCode) {
                if (data != null) {
                    // EasyPhotos returns the picked photos under this key and only the first is
                    // used. picFilePath, the downloaded foreground file, is the crop source and
                    // the photo's uri goes in as headPhotoUri; when picFilePath is null, no crop
                    // starts.
                    val resultPhotos = data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    if (resultPhotos != null) {
                        val photo = resultPhotos[0]
                        Log.d(TAG, "picFilePath: $picFilePath")
                        picFilePath?.let { AvatarUploader.startCrop(it, isToDeleteOriginalFile = false, isUsePictureHead = true, headPhotoUri = photo.uri, activity = this) }
                        Log.d(
                            TAG,
                            "onActivityResult: " +
                                    "[图片名称]：" + photo.name + " " +
                                    "[宽]：" + photo.width + " " +
                                    "[高]：" + photo.height + " " +
                                    "[文件大小,单位bytes]：" + photo.size + " " +
                                    "[日期，时间戳，毫秒]：" + photo.time + " " +
                                    "[图片地址]：" + photo.path + " " +
                                    "[图片类型]：" + photo.type + " " +
                                    "[是否选择原图]：" + photo.selectedOriginal + " " +
                                    "[视频时长]：" + photo.duration
                        )
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A finished crop opens the success screen with the file path, adding fromType
                // only when the activity was started with a non-empty one.
                toast("保存成功")
                if (TextUtils.isEmpty(fromType)) {
                    startActivity(
                        Intent(this, TemplatePicCropSuccActivity::class.java)
                            .putExtra("picFilePath", picFilePath)
                    )
                } else {
                    startActivity(
                        Intent(this, TemplatePicCropSuccActivity::class.java)
                            .putExtra("fromType", fromType)
                            .putExtra("picFilePath", picFilePath)
                    )
                }
            } else if (requestCode == UCrop.RESULT_ERROR) {
                toast("保存失败")
            }

        }
    }

    //region ************************************* 支付回调 ******************************************

    private inner class PayResultReceiver internal constructor() : BroadcastReceiver() {
        /**
         * Handles the local broadcast that carries a WeChat pay result in the "errCode" extra;
         * when the extra is missing, the default 100 falls to the generic failure branch.
         */
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: " + intent + ".action")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // startWechatPay sets tempCount to 1 after it creates an order; broadcasts
                    // that arrive while tempCount holds any other value are ignored.
                    if (FzApp.instance.tempCount == 1) {
                        when (intent.getIntExtra("errCode", 100)) {
                            // Success checks the order status, a user cancel also calls
                            // reportPayStatus, and ERR_COMM or any other code shows the same
                            // "支付异常" toast.
                            BaseResp.ErrCode.ERR_OK -> {
                                toast("支付成功", 1)
                                MobTracker.trackPaySucc(this@TemplateDetailActivity)
                                getOrderStatus(PaySuccessCallback(this@TemplateDetailActivity))
                            }

                            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                reportPayStatus()
                                toast("取消支付", 1)
                                MobTracker.trackPayFail(this@TemplateDetailActivity)
                            }

                            BaseResp.ErrCode.ERR_COMM -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@TemplateDetailActivity)
                            }

                            else -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@TemplateDetailActivity)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same steps as PayHandlerCallback, but the delayed second refresh is posted on the
         * activity's payHandler.
         */
        inner class PaySuccessCallback(private val activity: TemplateDetailActivity) :
            BaseActivity.OrderStatusListener {
            override fun onComplete() {
                activity.refreshUserInfo()
                // 在这里使用 handler 来执行延迟操作
                payHandler.postDelayed({
                    Log.d(
                        TAG,
                        "支付成功后，延迟两个秒后，再次获取用户信息: "
                    )
                    activity.refreshUserInfo()
                }, 2000)
                activity.selectedSource?.let { activity.refetchWallpaper(it) }
                activity.setResult(RESULT_OK)
            }
        }
    }

    //endregion ******************************************************************************

    private fun registerPayReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent through it in this process, so the
        // sender of the WeChat result must use the same manager and this exact action.
        payReceiver = PayResultReceiver()
        val intentFilter = IntentFilter().apply {
            addAction("com.welsatec.coolfun.wechat.pay")
        }

        // 使用 LocalBroadcastManager 注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, intentFilter)
    }

    private fun unregisterPayReceiver() {
        // Does nothing if registerPayReceiver never ran.
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    //突出显示当前制定的缩略图
    private fun highlightThumb(position: Int) {
        // Moves the highlight by rebinding only the old and new rows, so ThumbAdapter.convert
        // redraws their borders, then scrolls the strip so the new row sits at the start. Example:
        // going from 2 to 5 rebinds rows 2 and 5, while a second call with 5 returns early.
        thumbAdapter?.let {
            val previousPosition: Int = it.selectedPosition
            if (previousPosition == position) {
                return
            }
            it.selectedPosition = position
            it.notifyItemChanged(previousPosition)
            it.notifyItemChanged(position)
            thumbLayoutManager?.scrollToPositionWithOffset(position, 0)
        }
    }

    //主图列表直接跳转到指定位置
    private fun scrollThumbTo(position: Int) {
        (binding.rvMain.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            position, 0
        )
    }

    /**
     * Fetches the item again by id. When errorCode is 0 and a result list comes back, its first
     * entry becomes the new selection, both adapters are rebuilt from it with the highlight at 0,
     * and the rest of the category is reloaded. Failures are only logged.
     */
    private fun refetchWallpaper(selectedSource: SourceListResult) {
        Log.d(TAG, "支付成功的壁纸id: " + selectedSource.id)
        selectedSource.id?.let {
            val rq = PicRepo.getWallpaperByIds(it, 1, 5)
                .subscribe({
                    if (it != null && it.errorCode == 0) {
                        val sourceListResult = it.result
                        if (sourceListResult != null) {
                            this.selectedSource = sourceListResult[0]
                            Log.d(TAG, "refresh: " + this.selectedSource?.haveBuyWall)
                            sourceList?.clear()
                            sourceList?.add(this.selectedSource!!)
                            thumbAdapter?.selectedPosition = 0
                            picAdapter?.setList(null)
                            picAdapter?.setList(sourceList)
                            thumbAdapter?.setList(null)
                            thumbAdapter?.setList(sourceList)
                            // pageNo is reset first because loadSourceList(false) appends: the
                            // category restarts at page 1 after the refreshed item instead of
                            // continuing where it was.
                            pageNo = 1
                            loadSourceList(false)
                        }
                    }
                }, {
                    Log.d(TAG, "getWallpaperList: " + it.message)
                })
            addRequest(rq)
        }
    }

    /**
     * Results of the usage report are only logged; nothing on screen depends on them.
     */
    private fun reportWallpaperUse(wallType: Int, wallId: String, cateId: String) {
        val rq = PicRepo.wpUseReport(wallType, wallId, cateId)
            .subscribe({
                if (it.errorCode == 0) {
                    Log.d(TAG, "上报成功: ")
                } else {
                    Log.d(TAG, "上报错误: ")
                }
            }, {
                Log.d(TAG, "上报异常: " + it.message)
            })
        addRequest(rq)
    }

    /**
     * Same pattern as reportWallpaperUse, except that a success also records
     * ReportPref.setReportJtDetail(true).
     */
    private fun reportData(wallId: String, wallType: Int) {
        val rq = PicRepo.dataReportNew(wallId, wallType)
            .subscribe({
                if (it.errorCode == 0) {
                    ReportPref.setReportJtDetail(true)
                    Log.d(TAG, "上报成功: ")
                } else {
                    Log.d(TAG, "上报错误: ")
                }
            }, {
                Log.d(TAG, "上报异常: " + it.message)
            })
        addRequest(rq)
    }

    /**
     * Both channels use the item's productId and orderTypeId; the dialog only chooses which pay
     * method to start.
     */
    private fun showMemberPayDialog(selectedSource: SourceListResult) {
        val dialog = PayChannelDialog.newInstance()
        dialog.wechatCallback = {
            startWechatPay(selectedSource.productId, selectedSource.orderTypeId)
        }
        dialog.alipayCallback = {
            Log.d(TAG, "showMemberPayDialog: ")
            startAlipay(selectedSource.productId, selectedSource.orderTypeId)
        }
        dialog.show(supportFragmentManager, "PayDialog")
    }

    /**
     * JlspDbHelper shows the unlock dialog. Its money option goes through payClickActive and the
     * login check, and its video option crops at once with the item passed in here.
     */
    private fun showPayOptions(item: SourceListResult) {
        //先显示我们的支付弹窗
        JlspDbHelper.showPicUnlockDialog(
            this,
            item,
            object : JlspDbHelper.PicUnlockListener {
                override fun moneyClick(selectedSource: SourceListResult) {
                    payClickActive()
                    Log.d(
                        TAG,
                        "moneyClick: " + item.orderTypeId + " " + selectedSource.orderTypeId
                    )
                    // Pays for the item the dialog hands back, which can differ from item; both
                    // orderTypeIds are logged above.
                    checkLoginThenPay(selectedSource)
                }

                override fun videoClick() {
                    cropMainPic(item)
                }
            })
    }

    /**
     * Does nothing when wxApi is null and shows a toast when WeChat is not installed. Otherwise it
     * creates a WECHAT order, stores its id and pay type, and sets tempCount to 1 so
     * PayResultReceiver will act. It then builds a PayReq from the fields of the JSON body and
     * sends it; the result arrives later as a local broadcast.
     */
    private fun startWechatPay(productId: Int, orderTypeId: Int) {
        val api: IWXAPI? = FzApp.instance.wxApi
        if (api != null) {
            if (api.isWXAppInstalled) {
                val rq = PayRepo.pay(
                    productId,
                    orderTypeId,
                    FzPref.getReportInfoUnionid(),
                    "WECHAT"
                )
                    .subscribe({
                        if (it != null) {
                            if (it.code == 0) {
                                val data = it.data
                                if (data != null) {
                                    FzPref.setAlreadyInitiatePayment(true)
                                    orderId = data.orderId
                                    orderPayType = "WECHAT"
                                    FzPref.setUnpaidType("WECHAT")
                                    FzApp.instance.tempCount = 1

                                    val body: String? = data.body
                                    if (body != null) {
                                        // Each getString throws if its key is missing, so the body
                                        // must carry all seven fields.
                                        val jsonObject = JSONObject(body)
                                        // 解析JSON字段
                                        val appId = jsonObject.getString("appid")
                                        val partnerId = jsonObject.getString("partnerid")
                                        val prepayId = jsonObject.getString("prepayid")
                                        val nonceStr = jsonObject.getString("noncestr")
                                        val timeStamp = jsonObject.getString("timestamp")
                                        val packageStr = jsonObject.getString("package") // 注意关键字
                                        val sign = jsonObject.getString("sign")
                                        Log.d(
                                            TAG, "appid: $appId partnerid:$partnerId prepayid:$prepayId noncestr:$nonceStr timestamp:$timeStamp packageStr:$packageStr sign:$sign"
                                        )
                                        val req = PayReq()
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
                                // A nonzero code is shown in a toast, while a null response or
                                // null data does nothing.
                                toast("微信支付异常: " + it.code)
                            }
                        }
                    }, {
                        Log.d(TAG, "微信支付接口调用失败: " + it.message)
                    })
                addRequest(rq)
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    private fun startAlipay(productId: Int, orderTypeId: Int) {
        // Needs the Alipay app. It creates an ALIPAY order and, when the body is non-null, runs
        // PayTask.payV2 on a new thread because that call blocks until the payment UI returns; the
        // result map is sent to payHandler.
        if (PackageUtils.isAlipayInstalled(this)) {
            val rq = PayRepo.pay(
                productId, orderTypeId, FzPref.getReportInfoUnionid(), "ALIPAY"
            )
                .subscribe({
                    if (it != null) {
                        if (it.code == 0) {
                            val data = it.data
                            if (data != null) {
                                FzPref.setAlreadyInitiatePayment(true)
                                orderId = data.orderId
                                orderPayType = "ALIPAY"
                                FzPref.setUnpaidType("ALIPAY")
                                val body = data.body
                                if (body != null) {
                                    val runnable = Runnable {
                                        val alipayTask = PayTask(this)
                                        val result = alipayTask.payV2(body, true)
                                        val msg = Message().apply {
                                            what = payResultWhat
                                            obj = result
                                        }
                                        payHandler.sendMessage(msg)
                                    }
                                    Thread(runnable).start()
                                }
                            }
                        } else {
                            toast("支付宝支付异常: " + it.code)
                        }
                    }
                }, {
                    Log.d(TAG, "支付宝支付接口调用失败: " + it.message)
                })
            addRequest(rq)
        } else {
            toast("请先安装支付宝")
        }
    }

    private fun checkLoginThenPay(selectedSource: SourceListResult) {
        // Requires a held user, because of the non-null assertion. userType 0 opens LoginActivity,
        // and nothing here resumes the payment afterwards; any other type opens the pay channel
        // dialog.
        val user = UserHolder.getUser()!!
        if (user.userType == 0) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(selectedSource)
        }
    }

    /**
     * Adds or cancels a favourite. On errorCode 0 it shows a toast and sets RESULT_OK for the
     * caller; errors reach an empty handler. The adapter has already flipped isCollect and
     * collectNum before this call.
     */
    private fun collect(
        wallType: Int, wallId: String, cateId: String, action: Boolean /* true:add, false:cancel*/
    ) {
        val rq = PicRepo.collectPic(wallType, wallId, cateId, action)
            .subscribe({
                if (it != null) {
                    if (it.errorCode == 0) {
                        if (action) {
                            toast("收藏成功")
                        } else {
                            toast("取消收藏")
                        }
                        setResult(RESULT_OK)
                    }
                }
            }, {})
        addRequest(rq)
    }

    /**
     * With the general switch off, an effective privilege or a bought item, the user crops at
     * once. Otherwise useAccess 1 opens the pay options, 2 or 3 opens VipOrBuyDialog, and any
     * other value does nothing. Example: switch on, no privilege, not bought, useAccess 3 leads to
     * VipOrBuyDialog.
     */
    private fun cropPic(result: SourceListResult) {
        //检测开关，开关关闭则直接跳转裁剪
        if (isGeneralSwitchOn) {
            //有会员权限或已购买该壁纸则直接跳转裁剪
            if (UserHolder.hasEffectivePrivilege() || result.haveBuyWall) {
                cropMainPic(result)
            } else {
                //按使用权限弹出对应的解锁弹窗
                if (isGeneralSwitchOn) {
                    when (result.useAccess) {
                        1 -> {
                            showPayOptions(result)
                        }

                        2, 3 -> {
                            if (UserHolder.hasEffectivePrivilege() || result.haveBuyWall) {
                                cropMainPic(result)
                            } else {
                                val dialog = VipOrBuyDialog.newInstance(result)
                                // When the dialog closes, the current selection is refetched, so a
                                // change to its bought state is reloaded.
                                dialog.onDismiss = {
                                    selectedSource?.let { refetchWallpaper(it) }
                                }
                                dialog.show(supportFragmentManager, "vip_or_buy")
                            }
                        }
                    }
                } else {
                    cropMainPic(result)
                }
            }
        } else {
            cropMainPic(result)
        }
    }

    /**
     * Needs mainCutPicUrl. The file for that url under the public DCIM directory is reused if it
     * exists; otherwise it is downloaded there behind a loading dialog that cannot be cancelled.
     * Both ways set picFilePath and open the EasyPhotos album with easyPhotosRequestCode.
     */
    private fun cropMainPic(result: SourceListResult) {
        if (TextUtils.isEmpty(result.mainCutPicUrl)) {
            toast("缺少模板裁剪前景图")
        } else {
            val dm = DownloadManager.getInstance()
            var file = dm.getFile(
                result.mainCutPicUrl,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
            )
            Log.d(TAG, "isExist: " + file.exists())
            if (file.exists()) {
                picFilePath = file.absolutePath
                EasyPhotos.createAlbum(this@TemplateDetailActivity, false, false, GlideImageLoader.getInstance()).setPuzzleMenu(true)
                    .setCleanMenu(false).setGif(false).start(easyPhotosRequestCode)
            } else {
                showLoading(cancelable = false)

                dm.download(
                    result.mainCutPicUrl,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path,
                    true
                ) { progress, data, total, currentLength, speed ->
                    if (progress == 1 && data is File) {
                        runOnUiThread {
                            dismissLoading()
                        }
                        picFilePath = data.absolutePath
                        Log.d(TAG, "absolutePath: ${data.absoluteFile.absolutePath}")
                        EasyPhotos.createAlbum(this@TemplateDetailActivity, false, false, GlideImageLoader.getInstance()).setPuzzleMenu(true)
                            .setCleanMenu(false).setGif(false).start(easyPhotosRequestCode)
                    } else if (progress == -1) runOnUiThread { dismissLoading() }
                }
            }
        }
    }

    /**
     * PagerSnapHelper makes the main list move one page at a time. When scrolling settles, the
     * first fully visible item becomes selectedSource and its thumbnail is highlighted.
     */
    private fun initMainRv() {
        val layoutManager = SmoothLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvMain.layoutManager = layoutManager
        binding.rvMain.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取第一个完全展示的Item的位置
                    val firstItemPosition =
                        (binding.rvMain.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    Log.d(TAG, "onScrollStateChanged: $firstItemPosition")
                    // The position is -1 when no item is fully visible; in that case the selection
                    // stays as it was.
                    if (firstItemPosition >= 0) {
                        selectedSource = picAdapter?.data?.get(firstItemPosition)
                        highlightThumb(firstItemPosition)
                    }
                }
            }
        })
        picAdapter = TemplatePicAdapter(R.layout.item_template_detail_pic)
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(binding.rvMain)
        binding.rvMain.adapter = picAdapter
        // Favourite taps on a page are passed on to collect.
        picAdapter?.onCollectListener = { type: Int, picId: String, cateId: String, action: Boolean ->
            collect(
                type, picId, cateId, action
            )
        }
    }

    private fun initThumbRv() {
        thumbLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvThumb.layoutManager = thumbLayoutManager
        thumbAdapter = ThumbAdapter(R.layout.item_template_thumb_pic)
        binding.rvThumb.adapter = thumbAdapter
        thumbAdapter?.setOnItemClickListener { _, _, position ->
            if (thumbAdapter!!.selectedPosition != position) {
                selectedSource = thumbAdapter?.data?.get(position)
                highlightThumb(position)
                // scrollThumbTo moves rvMain, the main list, so the large image follows the tapped
                // thumbnail.
                scrollThumbTo(position)
            }
        }
    }

    private fun loadSourceList(isRefresh: Boolean) {
        // Without a network it shows a toast and returns without requesting or advancing pageNo.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("网络异常，请检查设置后重试")
            return
        }

        category?.id?.let {
            // Only a refresh resets pageNo here; refetchWallpaper resets it itself before an
            // append.
            if (isRefresh) pageNo = 1

            // Requests page pageNo and drops any entry whose id equals the selected one. A refresh
            // then replaces both adapters, and otherwise a non-empty page is appended. Example:
            // page 1 returns 10 items including the selected one, 9 are appended, and pageNo
            // becomes 2.
            val rq = PicRepo.getSourceList(
                it, category!!.wallType, pageNo, pageSize, sortType
            )
                .subscribe({
                    if (it != null) {
                        Log.d(TAG, "totalPages: ${it.totalPages} totalSize: ${it.totalSize}")
                        if (it.result != null) {
                            val list = it.result
                            if (list != null) {
                                // listSize is taken before filtering, so a page whose only entry
                                // was the selected item still goes through addData, now empty.
                                val listSize = list.size
                                //去掉与当前选中项重复的数据
                                if (listSize > 0 && selectedSource != null) {
                                    val id: String? = selectedSource!!.id
                                    if (id != null) {
                                        val itr: MutableIterator<SourceListResult> = list.iterator()
                                        while (itr.hasNext()) {
                                            val result = itr.next()
                                            if (result.id == id) {
                                                itr.remove()
                                            }
                                        }
                                    }

                                }
                                if (isRefresh) {
                                    picAdapter?.setList(null)
                                    picAdapter?.setList(list)
                                    thumbAdapter?.setList(null)
                                    thumbAdapter?.setList(list)
                                } else if (listSize > 0) {
                                    picAdapter?.addData(list)
                                    thumbAdapter?.addData(list)
                                }
                                // Advances even when the page came back empty.
                                pageNo++
                            }
                        }

                    }
                }, {
                    Log.d(TAG, "load: ")
                })
            addRequest(rq)
        }

    }

    /**
     * Binds one main page: rounded image, circular avatar, title hidden when empty, favourite
     * icon, use count, and VIP or bought tags that show only while the general switch is on.
     */
    inner class TemplatePicAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId) {
        var onCollectListener: ((wallType: Int, wallId: String, cateId: String, action: Boolean) -> Unit)? =
            null

        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            val iv = holder.getView<ImageView>(R.id.iv)
            val tvTitle = holder.getView<TextView>(R.id.tvTitle)
            val ivAvatar = holder.getView<ImageView>(R.id.ivAvatar)
            val tvUsedCount = holder.getView<TextView>(R.id.tv_used_count)
            val btnCollect = holder.getView<ImageView>(R.id.btnCollect)
            val ivVip: ImageView = holder.getView(R.id.pic_vip)
            val tvBought: TextView = holder.getView(R.id.tv_bought)

            // Images load only while ContextUtils reports the view's context as valid; text and
            // icons are bound either way.
            if (ContextUtils.isContextValid(holder.itemView.context)) {
                item.oriImage?.let {
                    GlideHelper.with(holder.itemView.context).load(it)
                        .transform(
                            RoundedBitmapTransformation(
                                holder.itemView.context,
                                (10 * Resources.getSystem().displayMetrics.density),
                                true,
                                true,
                                false,
                                false
                            )
                        )
                        .into(iv)
                }
                Glide.with(holder.itemView.context).load(item.headimgurl)
                    .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop()).into(ivAvatar)
            }

            tvTitle.text = item.title
            if (item.title.isNullOrEmpty()) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
            }
            if (item.isCollect) {
                btnCollect.setImageResource(R.drawable.ic_collect_1)
            } else {
                btnCollect.setImageResource(R.drawable.ic_collect_0)
            }
            tvUsedCount.text = formatCount(item.useNum) + "人喜欢"

            // The click changes the bound item directly: the icon and isCollect flip at once,
            // collectNum moves by one, and the request goes out through onCollectListener. Without
            // an id, only the icon and the flag change.
            btnCollect.setDebouncedClickListener {
                if (item.isCollect) {
                    MobTracker.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
                    item.id?.let {
                        item.collectNum -= 1
                        onCollectListener?.invoke(item.wallType, it, item.cateId!!, false)
                    }
                    btnCollect.setImageResource(R.drawable.ic_collect_0)
                } else {
                    MobTracker.trackEvent(holder.itemView.context, "dynamic_collect")
                    item.id?.let {
                        item.collectNum += 1
                        onCollectListener?.invoke(item.wallType, it, item.cateId!!, true)
                    }
                    btnCollect.setImageResource(R.drawable.ic_collect_1)
                }
                // Flipped last, because the branch above reads the old value.
                item.isCollect = !item.isCollect
            }

            // The VIP tag marks any useAccess other than 1, the value that leads to the pay
            // options in cropPic.
            if (item.useAccess != 1 && isGeneralSwitchOn) {
                ivVip.visibility = View.VISIBLE
            } else {
                ivVip.visibility = View.GONE
            }

            if (item.haveBuyWall && isGeneralSwitchOn) {
                tvBought.visibility = View.VISIBLE
            } else {
                tvBought.visibility = View.GONE
            }
        }
    }

    /**
     * Thumbnail strip whose selectedPosition decides which row draws the selected border;
     * highlightThumb moves it and refetchWallpaper sets it back to 0.
     */
    inner class ThumbAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId) {
        var selectedPosition = 0
            set(position) {
                field = position
            }

        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            val ivBorder = holder.getView<ImageView>(R.id.iv_border)
            val ivThumb = holder.getView<ImageView>(R.id.iv_thumb)
            val vip_tag = holder.getView<ImageView>(R.id.pic_vip)
            val bought_tag = holder.getView<TextView>(R.id.tv_bought)

            item.oriImage?.let {
                GlideHelper.with(holder.itemView.context).load(it)
                    .into(ivThumb)
            }
            // Compared with the holder's adapter position, so only the row at selectedPosition
            // gets the border and every other row clears it with resource 0.
            if (selectedPosition == holder.adapterPosition) {
                ivBorder.setImageResource(R.drawable.template_thmub_selected)
            } else {
                ivBorder.setImageResource(0)
            }
            if (item.useAccess != 1 && isGeneralSwitchOn) {
                vip_tag.visibility = View.VISIBLE
            } else {
                vip_tag.visibility = View.GONE
            }

            if (item.haveBuyWall && isGeneralSwitchOn) {
                bought_tag.visibility = View.VISIBLE
            } else {
                bought_tag.visibility = View.GONE
            }
        }
    }

}
