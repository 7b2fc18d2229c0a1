/*
 * Shows a horizontally paged list of picture templates with a matching thumbnail strip, and turns
 * the chosen template into a cropped picture after access checks and, when needed, payment. The
 * item passed in the intent is shown first. More items of its category are fetched page by page
 * and appended, with the current item removed from each page. Tapping save asks for storage
 * permission, then either gets the template's foreground image and opens a photo picker whose pick
 * goes to a cropper, or routes to a pay or unlock flow. WeChat results arrive through a local
 * broadcast and Alipay results through a Handler message; both success paths confirm the order,
 * refresh user info and reload the current item, which `sourceResult` holds for scrolling, thumb
 * taps, payment and saving alike.
 */
package com.welsatec.coolfun.ui.main.template

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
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
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.config.ReportPref
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.AlipayResult
import com.welsatec.coolfun.http.bean.BaseBean
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.UnlockDialog
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.utils.NetworkUtils
import com.welsatec.coolfun.utils.PayUtils
import com.welsatec.coolfun.utils.formatUseNum
import com.welsatec.coolfun.utils.isVipUser
import com.welsatec.coolfun.utils.showMessage
import com.welsatec.coolfun.widget.SmoothLinearLayoutManager
import com.google.gson.Gson
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import c6.PayStats
import g6.PayDialog
import h2.j
import d7.RoundedTransform
import p5.ImageLoader
import t7.PhotoPicker
import a7.PhotoConfig
import v5.ActivityTemplateDetailBinding
import v6.PicViewModel
import w5.PictureHelper
import x6.Analytics
import x6.ActivityChecks
import x6.DateHelper
import x6.PicCropper
import y6.VideoDownloader
import e6.singleClick
import org.json.JSONObject
import java.io.File

class TemplateDetailActivity : BaseActivity() {
    /**
     * Absolute path of the template foreground file. It is set before the picker starts and read
     * in onActivityResult, both for the crop call and for the success screen.
     */
    private var picFilePath: String? = null
    private var unlockDialog: UnlockDialog?= null
    /**
     * The item currently shown. Scroll-idle, thumb taps and the post-payment refetch replace it,
     * and the save button and both payment success paths read it.
     */
    private var sourceResult: SourceListResult? = null
    /**
     * Category from the intent. loadSourceList needs its id and wallType and loads nothing while
     * it is null.
     */
    private var category: CategoryData?=null
    /**
     * One-item list holding the current item, used to seed both adapters. onCreate builds it and
     * fetchWallpaperById clears and refills it.
     */
    private var resultList:ArrayList<SourceListResult>? = null

    /**
     * Forwarded to the crop success screen, but only when it is non-empty.
     */
    private var fromType: String?=null

    private var mainAdapter: TemplatePicAdapter? = null
    private var thumbLayoutManager: LinearLayoutManager? = null
    private var thumbAdapter: ThumbAdapter? = null
    /**
     * Request code for the photo picker; onActivityResult matches it to start cropping the picked
     * photo.
     */
    private val REQUEST_CODE_PICK = 101

    /**
     * Next page to request. loadSourceList increments it after every non-null result, and both
     * refresh and fetchWallpaperById reset it to 1.
     */
    private var page: Int = 1
    private val pageSize: Int = 10

    private var payReceiver: PayResultReceiver? = null
    /**
     * Passed unchanged as the sort argument of getSourceList.
     */
    private var sortType: Int = 1
    /**
     * The what value that tags Alipay results sent from the pay thread to payHandler.
     */
    private val payMsgWhat = 1


    /**
     * Receives the WeChat pay outcome through LocalBroadcastManager. It is registered in onCreate
     * and removed in onDestroy, so results only land while this screen exists.
     */
    inner class PayResultReceiver(): BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            val ctx = this@TemplateDetailActivity
            Log.d(ctx.getTAG(), "action: $intent.action")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // Acts only when the app-wide pay state is 1, which startWechatPay sets before
                    // sending the request. In any other state the broadcast is ignored.
                    val isPaySuccess = FzApp.holder.get().payState() == 1
                    if (isPaySuccess){
                        // A missing extra yields 100. That matches neither ERR_OK nor
                        // ERR_USER_CANCEL, so it falls into the error branch.
                        val errCode = intent.getIntExtra("errCode", 100)
                        when (errCode) {
                            BaseResp.ErrCode.ERR_OK -> {
                                ctx.toast("支付成功", Toast.LENGTH_LONG)
                                Analytics.recordPaySuccess(ctx)
                                PayStats.instance.reportPaySuccess()
                                // The order status is confirmed first. User info and the current
                                // item are reloaded only once the listener fires.
                                ctx.getOrderStatus(object : BaseActivity.PayResultListener {
                                    override fun onPayFinished() {
                                        ctx.refreshUserInfo()
                                        // A second user info refresh two seconds later, posted on
                                        // payHandler, so it runs on the thread that handler is
                                        // bound to.
                                        ctx.payHandler.postDelayed({
                                            Log.d(
                                                ctx.getTAG(),
                                                "支付成功后，延迟两个秒后，再次获取用户信息: "
                                            )
                                            ctx.refreshUserInfo()
                                        }, 2000)

                                        // Reloads the paid item from the server and rebuilds both
                                        // lists around it.
                                        ctx.sourceResult?.let {
                                            ctx.fetchWallpaperById(it)
                                        }
                                        // Marks the result for the caller; the activity itself
                                        // stays open.
                                        ctx.setResult(Activity.RESULT_OK)
                                    }
                                })
                            }
                            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                // Only cancellation also reports the pay status. Other error codes
                                // just toast and record a failure.
                                ctx.reportPayStatus()
                                ctx.toast("取消支付", Toast.LENGTH_LONG)
                                Analytics.recordPayFailed(ctx)
                                PayStats.instance.reportPayFail()
                            }
                            else -> {
                                ctx.toast("支付异常", Toast.LENGTH_LONG)
                                Analytics.recordPayFailed(ctx)
                                PayStats.instance.reportPayFail()
                            }
                        }
                    }
                }
                else -> {}
            }
        }

    }

    /**
     * Built as a field initializer, so it binds to the Looper of the thread that creates the
     * activity. The Alipay worker thread posts here, and results are handled there rather than on
     * the worker.
     */
    @SuppressLint("HandlerLeak")
    inner class PayHandler:Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                payMsgWhat ->{
                    // The message object is the Map returned by PayTask.payV2 in startAlipayPay,
                    // and AlipayResult wraps it to read the status fields.
                    val payResult = AlipayResult(msg.obj as Map<String, String>)
                    val rawResult = payResult.result
                    val resultStatus = payResult.resultStatus
                    // "9000" is the success path, as its log says. It follows the same
                    // confirm-then-refresh sequence as the WeChat receiver.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.d(getTAG(), "支付宝支付成功: ")

                        // Clears the stored pay type on success. The WeChat success path leaves it
                        // set.
                        FzPref.instance.setPayType("")
                        toast("支付成功")
                        Analytics.recordPaySuccess(this@TemplateDetailActivity)
                        PayStats.instance.reportPaySuccess()
                        getOrderStatus(object : BaseActivity.PayResultListener {
                            override fun onPayFinished() {
                                refreshUserInfo()

                                payHandler.postDelayed({
                                    Log.d(
                                        getTAG(),
                                        "支付成功后，延迟两个秒后，再次获取用户信息: "
                                    )
                                    refreshUserInfo()
                                }, 2000)
                                sourceResult?.let {
                                    fetchWallpaperById(it)
                                }
                                setResult(Activity.RESULT_OK)
                            }
                        })


                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // Only the "6001" status also reports the pay status. Any other status
                        // just counts as a failure.
                        reportPayStatus()
                        toast("支付失败")
                        Analytics.recordPayFailed(this@TemplateDetailActivity)
                        PayStats.instance.reportPayFail()
                    } else {
                        toast("支付失败")
                        Analytics.recordPayFailed(this@TemplateDetailActivity)
                        PayStats.instance.reportPayFail()
                    }
                }
            }
        }
    }

    private val payHandler = PayHandler()

    /**
     * Request code matched in onRequestPermissionsResult to route the answer to
     * permissionCallback.
     */
    private val PERMISSION_REQUEST_CODE = 666
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode){
            PERMISSION_REQUEST_CODE->{
                // An interrupted request delivers empty arrays and counts as denied
                if (permissions.isNotEmpty() && grantResults.isNotEmpty()
                    && permissions[0] == "android.permission.WRITE_EXTERNAL_STORAGE" && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.d(getTAG(), "读写权限获取成功: ")
                    // Completes the callback stored by requestStoragePermission. Only the first
                    // permission and its first result are checked.
                    permissionCallback?.onPermissionResult(true)
                }else{
                    Log.d(getTAG(), "读写权限获取失败: ")
                    showMessage(this, "文件权限获取失败")
                    permissionCallback?.onPermissionResult(false)
                }
            }
        }
    }

    private val viewModel:PicViewModel by viewModels()

    /**
     * Inflated once on first access. getBinding returns this same instance for the activity's
     * lifetime.
     */
    private val bindingLazy by lazy {
        ActivityTemplateDetailBinding.inflate(
            LayoutInflater.from(
                this
            )
        )
    }
    override fun getBinding(): ActivityTemplateDetailBinding = bindingLazy

    private val currDateLazy by lazy {
       DateHelper.currentDateStr()
    }
    private val currDateStr:String get() = currDateLazy

    private val pictureHelperLazy by lazy {
        PictureHelper(this)
    }
    private val pictureHelper:PictureHelper get() = pictureHelperLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getBinding().ivBack.setOnClickListener(this::onBackClick)
        Analytics.initActivity(this)
        // The receiver is registered before any payment can start and is removed in onDestroy.
        registerPayReceiver()
        // Both adapters are created here, before the intent is read, so the o1 calls below reach
        // non-null adapters.
        initMainRecycler()
        initThumbRecycler()

        // Category must be read before the result block, because loadSourceList returns early
        // without it.
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
        }

        if (intent.getSerializableExtra("result") != null) {
            sourceResult = intent.getSerializableExtra("result") as SourceListResult
            // Reports the opened item's id and wallType. Nothing happens when the id is null.
            sourceResult?.id?.let {
                //埋点上报当前壁纸id
                reportData(it, sourceResult!!.wallType)
            }
            // The opened item becomes index 0 of both lists. loadSourceList(false) then appends
            // page 1 of the category, with this item filtered out.
            resultList = arrayListOf<SourceListResult>().apply {
                add(sourceResult!!)
            }
            mainAdapter?.o1(null)
            mainAdapter?.o1(resultList)
            thumbAdapter?.o1(null)
            thumbAdapter?.o1(resultList)
            loadSourceList(false)
        }

        if (intent.getStringExtra("fromType") != null) {
            fromType = intent.getStringExtra("fromType")
        }

        // Save flow: record the click, ensure storage permission, report the use, then let
        // handleCropRequest choose between crop, pay and unlock. A denied permission ends the flow
        // silently.
        getBinding().tvSave.singleClick {


            Analytics.init(this)
            Analytics.track(this, false, "pic_template_click")


            requestStoragePermission(object:PermissionCallback{
                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        sourceResult?.let {result->
                            //模板点击跳转
                            reportWallpaperUse(result.wallType, result.id!!, result.cateId!!)

                            handleCropRequest(result)

                        }
                    }
                }

            })
        }

        activeReport()

        showEnterDetailCpAd()

        // Set to false before observing, so the first value delivered to the observer does not
        // trigger a refresh. Only a later true reloads user info and the current item.
        viewModel.payStatus.value = false
        viewModel.payStatus.observe(this){status->
            Log.d(getTAG(), "payStatus: $status")
            if (status){

                refreshUserInfo()
                sourceResult?.let {
                    fetchWallpaperById(it)
                }
            }
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the pay receiver after the base teardown.
        unregisterPayReceiver()
    }


    private fun onBackClick(view: View?) {
        finish()
    }

    /**
     * Moves the highlight. For example, from selected 0 to position 3 it sets selectedPosition to
     * 3, rebinds items 0 and 3 so the border moves, and scrolls the strip so item 3 sits at the
     * start. It returns early when that position is already selected or the adapter is null.
     */
    private fun updateThumbSelection(position: Int){
        var lastPosition:Int = -1
        thumbAdapter?.let {
            lastPosition = it.selectedPosition
            if (lastPosition == position) {
                return
            }
            thumbAdapter?.selectedPosition = position
            thumbAdapter?.notifyItemChanged(lastPosition)
            thumbAdapter?.notifyItemChanged(position)
            thumbLayoutManager?.scrollToPositionWithOffset(position, 0)
        }

    }

    /**
     * Despite its name, it scrolls the main pager list rvMain and puts the item at the left edge.
     */
    private fun scrollThumbTo(position: Int){
        val mainLayoutManager = getBinding().rvMain.layoutManager as LinearLayoutManager
        mainLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Reloads one item by id and restarts both lists around it. Nothing happens when the id is
     * null, and error responses are only logged.
     */
    private fun fetchWallpaperById(result: SourceListResult) {
        Log.d(getTAG(), "支付成功的壁纸id: ${result.id}")
        result.id?.let {id->
            val disposable = PicRepo.getWallpaperByIds(id, 1, 5)
                    .subscribe(
                            {bean->
                                if (bean != null && bean.errorCode == 0) {
                                    bean.result?.let {
                                        // Takes the first entry of the response as the new current
                                        // item.
                                        this.sourceResult = it[0]

                                        Log.d(getTAG(), "refresh: ${sourceResult?.haveBuyWall}")

                                        // Resets to a one-item list with selection 0 and both
                                        // lists scrolled to the start. It then reloads from page
                                        // 1, so the rest of the category fills in after the item.
                                        resultList?.clear()
                                        resultList?.add(sourceResult!!)
                                        mainAdapter?.o1(null)
                                        mainAdapter?.o1(resultList)
                                        thumbAdapter?.selectedPosition = 0
                                        thumbAdapter?.o1(null)
                                        thumbAdapter?.o1(resultList)
                                        scrollThumbTo(0)
                                        thumbLayoutManager?.scrollToPositionWithOffset(0, 0)

                                        page = 1
                                        loadSourceList(false)

                                    }
                                }
                            }, {
                        Log.d(getTAG(), "getWallpaperList: ${it.message}")
                    }
                    )
            // Like every request here, the subscription is handed to addRequest.
            addRequest(disposable)
        }
    }


    private fun registerPayReceiver() {
        payReceiver = PayResultReceiver()
        val filter = IntentFilter()
        filter.addAction("com.welsatec.coolfun.wechat.pay")
        // Registered with the local broadcast manager, so it only receives broadcasts sent inside
        // this app.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(payReceiver!!, filter)
    }

    /**
     * Fire-and-forget usage report. Its results are only logged and never affect the save flow.
     */
    private fun reportWallpaperUse(type: Int, id: String, categoryId: String) {
        val disposable = PicRepo.wpUseReport(type, id, categoryId)
                .subscribe(
                        {
                            if (it.errorCode == 0) {
                                Log.d(getTAG(), "上报成功: ")
                            } else {
                                Log.d(getTAG(), "上报错误: ")
                            }
                        }, {
                    Log.d(getTAG(), "上报异常: ${it.message}")

                }
                )
        addRequest(disposable)
    }

    /**
     * Only a response with errorCode 0 sets the reported flag in ReportPref. Failures and
     * exceptions are only logged.
     */
    private fun reportData(id: String, wallpaperType: Int) {
        val disposable = PicRepo.dataReportNew(id, wallpaperType)
            .subscribe(
                {
                    if (it.errorCode == 0) {
                        ReportPref.instance.setReported(true)
                        Log.d(getTAG(), "上报成功: ")
                    } else {
                        Log.d(getTAG(), "上报错误: ")
                    }
                }, {
                    Log.d(getTAG(), "上报异常: ${it.message}")

                }
            )
        addRequest(disposable)
    }

    /**
     * Holds only the latest callback. A second request made before the first answer replaces it.
     */
    private var permissionCallback:PermissionCallback? = null
    /**
     * Answers at once when the permission is already granted. Otherwise it stores the callback and
     * lets onRequestPermissionsResult answer later.
     */
    private fun requestStoragePermission(v: PermissionCallback){
        Log.d(
            getTAG(),
            "requestPermission: ${
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            }"
        )
        this.permissionCallback = v
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                PERMISSION_REQUEST_CODE
            )
        } else {
            v.onPermissionResult(true)
        }
    }


    /**
     * Single-method callback for the permission outcome; true means write access was granted.
     */
    interface PermissionCallback{
        fun onPermissionResult(granted: Boolean)
    }



    /**
     * Both buttons start an order for the same productId and orderTypeId of the given item; only
     * the payment channel differs.
     */
    private fun showMemberPayDialog(result: SourceListResult) {
            val payDialog = PayDialog.newInstance()
            payDialog.setOnWechatPay {
                startWechatPay(result.productId, result.orderTypeId)
            }

            payDialog.setOnAlipayPay {
                Log.d(getTAG(), "showMemberPayDialog: ")
                startAlipayPay(result.productId, result.orderTypeId)
            }
            payDialog.show(supportFragmentManager, "PayDialog")
    }


    /**
     * The money button pays for the item the dialog hands back and also fires payClickActive. The
     * video button crops the original item b.
     */
    private fun showPayChoice(b:SourceListResult) {
        JlspDbHelper.showChoice(this, b, object : JlspDbHelper.PayChoiceListener {
            override fun moneyClick(
                sourceResult: SourceListResult
            ) {
                payClickActive()
                Log.d(getTAG(), "moneyClick: ${b.orderTypeId} ${sourceResult.orderTypeId}")

                checkLoginAndPay(sourceResult)
            }

            override fun videoClick() {
                downloadAndCrop(b)
            }
        })
    }


    private fun unregisterPayReceiver() {
        // The null check covers the case where registration never ran.
        if (payReceiver!= null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver!!)
        }
    }


    /**
     * Parses the stored user info JSON. A userType of 0 opens the login screen instead of paying;
     * any other value opens the pay dialog.
     */
    private fun checkLoginAndPay(result: SourceListResult) {
        if (Gson().fromJson(FzPref.instance.userInfoJson(), UserInfoResult::class.java).userType == 0) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(result)
        }
    }


    /**
     * Creates a WeChat order on the server and hands the signed request to the WeChat app. The
     * outcome arrives later through PayResultReceiver. Returns silently when no WeChat API object
     * exists, and only toasts when WeChat is not installed.
     */
    private fun startWechatPay(product: Int, orderType: Int) {
        val wxapi = FzApp.holder.get().wxApi() ?: return
        if (wxapi.isWXAppInstalled) {
            val disposable = PayRepo.pay(product, orderType, FzPref.instance.userId(), "WECHAT")
                    .subscribe(
                            { bean ->
                                when(bean){
                                    // A null response, or a null data field below, is ignored
                                    // without a message.
                                    null->{}
                                    else->{
                                        when(bean.code){
                                            0->{
                                                when(val payResult = bean.data){
                                                    null->{}
                                                    else->{

                                                        // The pay flag, order id, pay type and pay state 1
                                                        // are all stored before the body is parsed, so
                                                        // getOrderStatus and PayResultReceiver can find them
                                                        // later. A null body stops here with that state
                                                        // already set.
                                                        FzPref.instance.setPayFlag(true)
                                                        setOrderId(payResult.orderId)
                                                        setOrderPayType("WECHAT")
                                                        FzPref.instance.setPayType("WECHAT")
                                                        FzApp.holder.get().setPayState(1)
                                                        val body = payResult.body ?: return@subscribe

                                                        // The body is a JSON object whose fields are copied
                                                        // one to one into PayReq. getString throws if any of
                                                        // them is missing.
                                                        val jsonObject = JSONObject(body)

                                                        val appId = jsonObject.getString("appid")
                                                        val partnerId = jsonObject.getString("partnerid")
                                                        val prepayId = jsonObject.getString("prepayid")
                                                        val nonceStr = jsonObject.getString("noncestr")
                                                        val timeStamp = jsonObject.getString("timestamp")
                                                        val packageStr = jsonObject.getString("package")
                                                        val sign = jsonObject.getString("sign")

                                                        Log.d(
                                                                getTAG(),
                                                                "appid: $appId partnerid:$partnerId " +
                                                                        "timestamp:$timeStamp packageStr:$packageStr"
                                                        )


                                                        val request = PayReq()
                                                        request.appId = appId
                                                        request.partnerId = partnerId
                                                        request.prepayId = prepayId
                                                        request.nonceStr = nonceStr
                                                        request.timeStamp = timeStamp
                                                        request.packageValue = packageStr
                                                        request.sign = sign
                                                        val wxApi = FzApp.holder.get().wxApi()
                                                        // sendReq hands over to the WeChat app; nothing
                                                        // waits for a result here.
                                                        wxApi?.sendReq(request)


                                                    }
                                                }
                                            }
                                            else->{
                                                // Any non-zero server code is shown in the toast.
                                                toast("微信支付异常: ${bean.code}")
                                            }
                                        }
                                    }
                                }
                            },{
                        Log.d(getTAG(), "微信支付接口调用失败: ${it.message}")
                    }
                    )
            addRequest(disposable)
        } else {
            toast("请先安装微信客户端")
        }
    }



    /**
     * Same order creation as the WeChat path, but the signed order string is passed to Alipay's
     * PayTask, and the app-wide pay state is not set to 1.
     */
    private fun startAlipayPay(product: Int, orderType: Int) {
        if (PayUtils.isAlipayInstalled(this).not()) {
            toast("请先安装支付宝")
            return
        }

        val disposable = PayRepo.pay(product, orderType, FzPref.instance.userId(), "ALIPAY")
                .subscribe(
                        { bean ->
                            when(bean){
                                null->{ }
                                else->{
                                    when(bean.code){
                                        0->{
                                            when(val payResult = bean.data){
                                                null->{}
                                                else->{

                                                    FzPref.instance.setPayFlag(true)
                                                    setOrderId(payResult.orderId)
                                                    setOrderPayType("ALIPAY")

                                                    FzPref.instance.setPayType("ALIPAY")

                                                    // A null body ends the flow after the order state
                                                    // has been stored.
                                                    val body = payResult.body
                                                    if (body != null) {
                                                        // payV2 blocks until the user finishes in Alipay, so
                                                        // it runs on a new thread. Its result Map goes to
                                                        // payHandler, tagged with payMsgWhat.
                                                        val runnable = Runnable {
                                                            val alipay = PayTask(this@TemplateDetailActivity)
                                                            val result = alipay.payV2(body, true)

                                                            val msg = Message()
                                                            msg.what = payMsgWhat
                                                            msg.obj = result
                                                            payHandler.sendMessage(msg)
                                                        }


                                                        val payThread = Thread(runnable)
                                                        payThread.start()
                                                    }


                                                }
                                            }
                                        }
                                        else->{
                                            toast("支付宝支付异常: ${bean.code}")
                                        }
                                    }
                                }
                            }

                        },{
                    Log.d(getTAG(), "支付宝支付接口调用失败: ${it.message}")
                }
                )
        addRequest(disposable)
    }

    /**
     * Main pager. PagerSnapHelper snaps to one item per page. Each time scrolling settles, the
     * first fully visible item becomes sourceResult and the thumb highlight follows.
     */
    private fun initMainRecycler() {
        val layoutManager = SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        getBinding().rvMain.layoutManager = layoutManager
        getBinding().rvMain.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = getBinding().rvMain.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition = lm.findFirstCompletelyVisibleItemPosition()
                    Log.d(getTAG(), "onScrollStateChanged: $firstVisibleItemPosition")
                    // The position is -1 when no item is completely visible, for example when the
                    // list is empty. The old current item is then kept.
                    if (firstVisibleItemPosition < 0) {
                        return
                    }
                    sourceResult = mainAdapter?.data?.get(firstVisibleItemPosition)

                    updateThumbSelection(firstVisibleItemPosition)
                }
            }
        })

        mainAdapter = TemplatePicAdapter(R.layout.item_template_detail_pic)
        PagerSnapHelper().attachToRecyclerView(getBinding().rvMain)
        getBinding().rvMain.adapter = mainAdapter

        // Collect taps in the adapter call collectWallpaper.
        mainAdapter?.collectListener = this::collectWallpaper
    }

    /**
     * Thumb strip. A tap selects the item and scrolls the main pager to it.
     */
    private fun initThumbRecycler() {
        thumbLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        getBinding().rvThumb.layoutManager = thumbLayoutManager
        thumbAdapter = ThumbAdapter(R.layout.item_template_thumb_pic)
        getBinding().rvThumb.adapter = thumbAdapter

        thumbAdapter?.setOnItemClickListener(this::onThumbClick)
    }

    private fun onThumbClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Ignores taps on the already selected thumb. Otherwise it changes the current item, the
        // highlight and the pager position, in that order.
        if (thumbAdapter!!.selectedPosition == position) {
            return
        }

        sourceResult = thumbAdapter?.data?.get(position)
        updateThumbSelection(position)
        scrollThumbTo(position)
    }

    /**
     * Fetches the next page of the category and appends it to both lists, or replaces both lists
     * when refresh is true. Errors go to logLoadError.
     */
    private fun loadSourceList(refresh: Boolean) {
        if (NetworkUtils.isNetworkAvailable(this).not()) {
            toast("网络异常，请检查设置后重试")
            return
        }
        // Without a category nothing loads, and page stays unchanged.
        val categoryId = category?.id ?: return

        if (refresh) {
            page = 1
        }
        val disposable = PicRepo.getSourceList(categoryId, category!!.wallType, page, pageSize, sortType)
                .subscribe(
                        { sourceListBean ->
                            sourceListBean?.let {
                                Log.d(
                                        getTAG(),
                                        "totalPages: ${it.totalPages} totalSize: ${it.totalSize}"
                                )
                                if (sourceListBean.result != null) {
                                    sourceListBean.result?.let { photos ->
                                        val size = photos.size
                                        // size is taken before the duplicate is removed, so a page
                                        // that holds only the current item still counts as
                                        // non-empty.
                                        if (size > 0) {
                                            //去重
                                            sourceResult?.id?.let { id ->
                                                val photosIterator = photos.iterator()
                                                while (photosIterator.hasNext()) {
                                                    if (photosIterator.next().id == id) {
                                                        photosIterator.remove()
                                                    }
                                                }
                                            }
                                        }

                                        // Refresh replaces both lists with this page, which no
                                        // longer holds the current item. Otherwise a non-empty
                                        // page is appended to both lists.
                                        if (refresh) {

                                            mainAdapter?.o1(null)
                                            mainAdapter?.o1(photos)
                                            thumbAdapter?.o1(null)
                                            thumbAdapter?.o1(photos)
                                        }else{
                                            if (size > 0) {
                                                mainAdapter?.u(photos)
                                                thumbAdapter?.u(photos)
                                            }
                                        }
                                        // Advances after any non-null result, even an empty page.
                                        page++
                                    }
                                }
                            }

                        },
                        {
                            logLoadError(it)
                        }
                )
        addRequest(disposable)
    }

    private fun logLoadError(it: Throwable) {
        Log.d(getTAG(), "load: ")
    }



    /**
     * Sends a toggle the adapter has already shown. On error the item's flag and count are rolled
     * back: collecting at count 5 shows 6, and a failure sets it back to 5 and uncollected.
     */
    private fun collectWallpaper(type: Int, id: String, categoryId: String, status: Boolean) {

        val disposable = PicRepo.collectPic(type, id, categoryId, status)
                .subscribe(
                        {
                            onCollectResult(status, it)
                        }, {
                    logCollectError(it)
                    mainAdapter?.let { adapter ->
                        val index = adapter.data.indexOfFirst { item -> item.id == id }
                        if (index >= 0) {
                            val item = adapter.data[index]
                            item.isCollect = !status
                            item.collectNum = if (status) item.collectNum - 1 else item.collectNum + 1
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
                )
        addRequest(disposable)
    }

    private fun onCollectResult(status: Boolean, it: BaseBean?) {
        // Success toasts and marks the result. A null response or non-zero errorCode keeps the
        // optimistic state, with no message.
        if (it != null && it.errorCode == 0) {
            if (status) {
                toast("收藏成功")
            } else {
                toast("取消收藏")
            }
            setResult(Activity.RESULT_OK)
        }
    }

    private fun logCollectError(it: Throwable) {
        Log.d(getTAG(), "collect: ${it.message}")
    }


    /**
     * Handles two chains. The picker result starts cropping against the template file, and request
     * code 69 with RESULT_OK opens the success screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(getTAG(), "onActivityResult requestCode: $requestCode resultCode: $resultCode")


        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK) {
                // Ends handling when there is no data or no result list.
                val resultPhotos: ArrayList<Photo> = data?.getParcelableArrayListExtra(
                        "keyOfEasyPhotosResult"
                ) ?: return

                // Only the first selected photo is used.
                val photo = resultPhotos[0]
                Log.d(getTAG(), "picFilePath: $picFilePath")
                // Nothing is cropped when no template path was recorded.
                picFilePath?.let { file ->
                    PicCropper.instance.startCrop(
                            file,
                            false,
                            true,
                            photo.uri,
                            this
                    )
                }

                Log.d(getTAG(),
                        "onActivityResult: [图片名称]：" + photo.name
                                + " [宽]：" + photo.width
                                + " [高]：" + photo.height
                                + " [文件大小,单位bytes]：" + photo.size
                                + " [日期，时间戳，毫秒]：" + photo.time
                                + " [图片地址]：" + photo.path
                                + " [图片类型]：" + photo.type
                                + " [是否选择原图]：" + photo.selectedOriginal
                                + " [视频时长]：" + photo.duration
                )


            } else if (requestCode == 69) {
                // RESULT_OK under request code 69 counts as a saved picture.
                toast("保存成功")

                // The success screen always receives picFilePath; fromType is added only when it
                // is non-empty.
                val jumpIntent:Intent?
                if (TextUtils.isEmpty(fromType)){
                    jumpIntent = Intent(this, TemplatePicCropSuccActivity::class.java)
                            .putExtra("picFilePath", picFilePath)

                }else{
                    jumpIntent = Intent(this, TemplatePicCropSuccActivity::class.java)
                            .putExtra("fromType", fromType)
                            .putExtra("picFilePath", picFilePath)
                }
                startActivity(jumpIntent)
            } else if (requestCode == 96) {
                toast("保存失败")
            }

        } else if (requestCode == 69 && resultCode == 96) {
            // Request code 69 with result code 96 counts as a failed save.
            toast("保存失败")
        }
    }

    /**
     * Decides how the save proceeds. With ads disabled, or for a VIP user or a bought item, the
     * template is cropped directly. Otherwise useAccess 1 opens the pay-or-video choice, 2 and 3
     * open the VIP-or-buy dialog, and any other value does nothing.
     */
    private fun handleCropRequest(result: SourceListResult) {
        if (isAdEnabled()) {
            //是否是会员或者已购买
            if (isVipUser() || result.haveBuyWall){
                downloadAndCrop(result)
            }else {
                if (isAdEnabled()) {
                    when (result.useAccess) {
                        1 -> {
                            showPayChoice(result)

                        }
                        2, 3 -> {
                            if ((isVipUser() || result.haveBuyWall).not()) {
                                val vipBuyDialog = VipOrBuyDialog.newInstance(result)
                                // Both buttons lead to the same login check and pay dialog, for
                                // the item the dialog returns.
                                vipBuyDialog.setOnVipClick {
                                    payClickActive()
                                    checkLoginAndPay(it)
                                }
                                vipBuyDialog.setOnBuyClick {
                                    payClickActive()
                                    checkLoginAndPay(it)
                                }
                                vipBuyDialog.show(supportFragmentManager, "vip_or_buy")
                            }else{
                                downloadAndCrop(result)
                            }
                        }
                    }
                }else{
                    downloadAndCrop(result)
                }
            }
        }else{
            downloadAndCrop(result)
        }
    }

    /**
     * picFilePath has to be set before the picker starts, because onActivityResult reads it when
     * the pick returns.
     */
    private fun downloadAndCrop(result: SourceListResult) {
        // A null or empty foreground URL stops the flow with a toast.
        if (TextUtils.isEmpty(result.mainCutPicUrl)) {
            toast("缺少模板裁剪前景图")
            return
        }
        // Files go to the public DCIM directory. When the file returned by downloadSync exists,
        // the picker opens at once.
        val file = VideoDownloader.instance().downloadSync(
            result.mainCutPicUrl,
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
        )

        Log.d(getTAG(), "isExist: ${file.exists()}")
        if (file.exists()) {
            picFilePath = file.absolutePath
            PhotoPicker.with(this, false, false, PhotoConfig.get())
                .setCrop(true)
                .setGif(false)
                .setCompress(false)
                .start(REQUEST_CODE_PICK)
        } else {
            //下载模板
            showLoading(false)
            VideoDownloader.instance().downloadAsync(
                result.mainCutPicUrl,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path,
                true
            ) { status, path, progress, readBytes, totalBytes ->
                if (status == 1 && path is File) {
                    runOnUiThread {
                        dismissLoading()
                    }
                    // The path is recorded before the picker opens, the same as in the
                    // existing-file branch.
                    picFilePath = path.absolutePath
                    Log.d(getTAG(), "absolutePath: ${path.absoluteFile.absolutePath}")
                    PhotoPicker.with(this, false, false, PhotoConfig.get())
                        .setCrop(true)
                        .setGif(false)
                        .setCompress(false)
                        .start(REQUEST_CODE_PICK)
                }
            }

        }
    }


    /**
     * Binds one full-size page per item, with title, like count, collect button and access badges.
     * Collect taps update the item in place and report through collectListener.
     */
    inner class TemplatePicAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId) {
        var collectListener: ((Int, String, String, Boolean) -> Unit)? = null

        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            val iv = holder.getView<ImageView>(R.id.iv)
            val tvTitle = holder.getView<TextView>(R.id.tvTitle)
            val ivAvatar = holder.getView<ImageView>(R.id.ivAvatar)
            val tvUsedCount = holder.getView<TextView>(R.id.tv_used_count)
            val btnCollect = holder.getView<ImageView>(R.id.btnCollect)
            val picVip = holder.getView<ImageView>(R.id.pic_vip)
            val tvBought = holder.getView<TextView>(R.id.tv_bought)
            // Image loads are skipped when ActivityChecks.isValid rejects the context; text and
            // badges still bind.
            if (ActivityChecks.isValid(holder.itemView.context)) {
                item.oriImage?.let {
                    // The corner radius is 10 times the system display density, for example 30 px
                    // at a density of 3.0.
                    ImageLoader.with(holder.itemView.context).load(it)
                        .transform(
                            RoundedTransform(
                                holder.itemView.context,
                                Resources.getSystem().displayMetrics.density * 10,
                                true, true, false, false
                            )
                        ).into(iv)
                }
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl).transform(j()).into(ivAvatar)
            }
            tvTitle.text = item.title
            // A null or empty title hides the view.
            tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (item.isCollect) {
                btnCollect.setImageResource(R.drawable.ic_collect_1)
            } else {
                btnCollect.setImageResource(R.drawable.ic_collect_0)
            }
            tvUsedCount.text = formatUseNum(item.useNum) + "人喜欢"
            // The toggle is optimistic: count, icon and isCollect change at once, and
            // collectWallpaper rolls them back if the request fails.
            btnCollect.singleClick {
                if (item.isCollect) {
                    Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
                    // The count changes and the listener fires only when the item has an id. The
                    // icon and flag toggle regardless, and cateId is asserted non-null.
                    item.id?.let { id ->
                        item.collectNum = item.collectNum - 1
                        collectListener?.invoke(item.wallType, id, item.cateId!!, false)
                    }
                    btnCollect.setImageResource(R.drawable.ic_collect_0)
                } else {
                    Analytics.onEvent(holder.itemView.context, "dynamic_collect")
                    item.id?.let { id ->
                        item.collectNum = item.collectNum + 1
                        collectListener?.invoke(item.wallType, id, item.cateId!!, true)
                    }
                    btnCollect.setImageResource(R.drawable.ic_collect_1)
                }
                item.isCollect = !item.isCollect
            }
            // The VIP badge shows for any useAccess other than 1, and the bought badge for bought
            // items, both only while ads are enabled.
            picVip.visibility = if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
            tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Thumb strip adapter. selectedPosition marks the highlighted item, and updateThumbSelection
     * rebinds the old and new positions when it changes.
     */
    inner class ThumbAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId) {
        /**
         * Starts at 0, matching the opened item that onCreate places first.
         */
        var selectedPosition: Int = 0

        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            val ivBorder = holder.getView<ImageView>(R.id.iv_border)
            val ivThumb = holder.getView<ImageView>(R.id.iv_thumb)
            val picVip = holder.getView<ImageView>(R.id.pic_vip)
            val tvBought = holder.getView<TextView>(R.id.tv_bought)
            item.oriImage?.let {
                ImageLoader.with(holder.itemView.context).load(it).into(ivThumb)
            }
            // Compared with the holder's adapter position; a resource id of 0 clears the border
            // image.
            if (selectedPosition == holder.adapterPosition) {
                ivBorder.setImageResource(R.drawable.template_thmub_selected)
            } else {
                ivBorder.setImageResource(0)
            }
            // Same badge rules as the main pager items.
            picVip.visibility = if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
            tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        }
    }


}
