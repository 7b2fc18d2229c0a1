/*
 * Shows one item's detail image, passed in the intent, and lets the user apply it as a static
 * wallpaper or start a face-setting flow. When the general switch is on, both actions can be gated
 * by privilege, purchase or unlock checks. The current SourceListResult comes from
 * CondomListFragment.resultFlow, which onCreate collects, and each emission rebinds the two
 * buttons. Purchases go through PayRepo: WeChat results arrive as a local broadcast to
 * PayResultReceiver, and Alipay results arrive through payHandler after payV2 runs on a worker
 * thread. On success, both paths set haveBuyWall on the current item and write it back to the
 * flow. Downloaded images are cached in FzPref as a map from image URL to local path.
 */
package com.welsatec.fz.ui.main.f_condom

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.storage.db.PictureDbHelper
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.UnlockDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.f_face.QingService
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.UriPathUtils
import com.welsatec.fz.utils.download.DownloadManager
import com.welsatec.fz.utils.wallpaper.LiveWallpaperView
import com.welsatec.fz.utils.wallpaper.WallpaperLauncher
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.launch
import viewmodel.PayStatusViewModel
import org.json.JSONObject
import java.io.File
import ui.binding.CondomDetailBinding

class CondomDetailActivity : BaseActivity() {

    override val binding: CondomDetailBinding by lazy { CondomDetailBinding.inflate(LayoutInflater.from(this)) }

    private val currDateStr by lazy { DateUtils.getYearMonthDay() }

    /**
     * Latest item taken from resultFlow. It is null until the first emission, and the pay-success
     * paths and the dismiss callback of VipOrBuyDialog set haveBuyWall on it.
     */
    private var source: SourceListResult? = null
    /**
     * Position in source.comboPicsUrl. It selects the image URL to download and the cache key, and
     * it is saved with setCondomCurrUseIndex; it defaults to 0 when the extra is missing.
     */
    private var condomIndex: Int = 0

    /**
     * Set by the download callback from either a File or a Uri result, then cached and applied.
     */
    private var downloadedFile: File? = null

    private val pictureHelper by lazy { PictureDbHelper(this) }

    private var unlockDialog: UnlockDialog? = null

    private var payResultReceiver: PayResultReceiver? = null

    /**
     * Action codes that travel through checkVipAndDispatch and showUnlockOptions down to
     * dispatchSetAction.
     */
    private val setPaperAction = 1
    private val setFaceAction = 2

    /**
     * Passed to WallpaperLauncher; onActivityResult shows the success toast only for this code.
     */
    private val setWallpaperRequestCode = 107

    /**
     * Tags the Alipay result messages that the worker thread in onAlipayPayBean sends to
     * payHandler.
     */
    private val payMessageWhat = 1

    // 支付宝支付成功或失败的回调Handler
    @Suppress("DEPRECATION")
    private val payHandler: Handler = object : Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // this runs there and not on the payment thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == payMessageWhat) {
                // obj is the map returned by payV2 and posted in onAlipayPayBean.
                @Suppress("UNCHECKED_CAST") val map =
                    msg.obj as Map<String, String>

                val payResult = AlipayResult(map)

                // 支付宝返回此次支付结果及加签
                payResult.result

                // 获取支付结果
                val resultStatus = payResult.resultStatus

                // 判断resultStatus 为9000则代表支付成功

                if (resultStatus == "9000") {
                    //支付宝支付成功的回调

                    Log.d(TAG, "支付宝支付成功: ")
                    // Clears the unpaid type that onAlipayPayBean set to "ALIPAY" once the order
                    // reports success.
                    FzPref.setUnpaidType("")
                    toast("支付成功")
                    MobTracker.trackPaySucc(this@CondomDetailActivity)
                    refreshUserInfo()
                    // User info is refreshed now and once more after 2000 ms through
                    // refreshUserInfoDelayed.
                    payHandler.postDelayed({ refreshUserInfoDelayed() }, 2000)
                    // Marks the current item as bought and writes it back to
                    // CondomListFragment.resultFlow, so later checks in checkVipAndDispatch skip
                    // the purchase path.
                    source?.apply {
                        haveBuyWall = true
                        CondomListFragment.resultFlow.value = this
                    }
                    // The caller gets RESULT_OK when this screen finishes after a successful
                    // purchase.
                    setResult(RESULT_OK)
                } else if (resultStatus == "6001") {
                    // Only this status calls reportPayStatus; every other non-9000 status just
                    // toasts and tracks a failure.
                    reportPayStatus()
                    toast("支付失败")
                    MobTracker.trackPayFail(this@CondomDetailActivity)
                } else {
                    //支付宝支付失败的回调
                    toast("支付失败")
                    MobTracker.trackPayFail(this@CondomDetailActivity)
                }

            }
        }
    }

    private fun refreshUserInfoDelayed() {
        Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
        refreshUserInfo()
    }

    /**
     * Its payStatus is observed in onCreate; a true value has the same effect as a successful
     * purchase.
     */
    private val viewModel by viewModels<PayStatusViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        condomIndex = intent?.getIntExtra("condomIndex", 0) ?: 0
        Log.d(TAG, "condomIndex: $condomIndex")
        // The serializable "source" extra is required. Without it the activity finishes and
        // returns before any view binding or receiver registration.
        val soItem = (intent?.getSerializableExtra("source") ?: run {
            finish()
            return
        }) as SourceListResult.CondomChild
        Log.d(TAG, "onCreate: ${soItem.wallpaperId} ${soItem.detailUrl}")

        binding.btnBack.setDebouncedClickListener {
            onBackPressed()
        }

        Glide.with(this).load(soItem.detailUrl).into(binding.ivDetail)
        // Registered before any payment can start and unregistered in onDestroy.
        registerPayReceiver()

        // The collector runs in lifecycleScope, so it stops when the activity is destroyed.
        lifecycleScope.launch {
            val flow = CondomListFragment.resultFlow
            flow.collect { item ->
                if (item == null) {
                    finish()
                }
                source = item
                // Original-image URLs of every combo picture. If source or comboPicsUrl is null,
                // the buttons keep whatever listener an earlier emission gave them.
                val picUrlList = source?.comboPicsUrl?.map { it.oriImage }
                source?.let { innerItem ->
                    picUrlList?.let { list ->
                        binding.btnSetPaper.setDebouncedClickListener {
                            // Each click reports the use before the access check runs, and id and
                            // cateId are force-unwrapped.
                            reportWallpaperUse(source!!.wallType, source!!.id!!, source!!.cateId!!)
                            checkVipAndDispatch(setPaperAction, innerItem, list)
                        }

                        binding.btnSetFace.setDebouncedClickListener {
                            reportWallpaperUse(source!!.wallType, source!!.id!!, source!!.cateId!!)
                            // Only the face action receives soItem from the intent, because
                            // dispatchSetAction needs it for startFaceSetting.
                            checkVipAndDispatch(setFaceAction, innerItem, list, soItem)
                        }
                    }
                }
            }
        }

        // Reset to false before observing, so the first delivered value does nothing and only a
        // later true refreshes the user and marks the item bought.
        viewModel.payStatus.value = false
        viewModel.payStatus.observe(this) {
            Log.d(TAG, "payStatus: $it")
            if (it) {
                refreshUserInfo()
                source?.apply {
                    haveBuyWall = true
                    CondomListFragment.resultFlow.value = this
                }
            }
        }
    }

    /**
     * Only the wallpaper request code with RESULT_OK shows a toast; the 10096 result from
     * startFaceSetting is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: ${requestCode} resultCode: ${resultCode}")

        if (requestCode == setWallpaperRequestCode && resultCode == RESULT_OK) {
            // 设置成功的逻辑
            toast("设置成功")
        }
    }

    /**
     * Fetches the item again by id with arguments 1 and 5, and replaces source with the first
     * entry of a successful result.
     */
    private fun refreshWallpaper(item: SourceListResult) {
        Log.d(TAG, "支付成功的壁纸id: ${item.id}")
        item.id?.let { id ->
            addRequest(PicRepo.getWallpaperByIds(id, 1, 5).subscribe({
                if (it != null && it.errorCode == 0) {
                    it.result?.let { list ->
                        source = list[0]
                        Log.d(TAG, "refresh: ${source?.haveBuyWall}")
                    }
                }
            }, {
                Log.d(TAG, "getWallpaperList: ${it.message}")
            }))
        }
    }

    /**
     * Reports that a wallpaper was used. The server response is only logged and never blocks
     * setting the wallpaper.
     */
    private fun reportWallpaperUse(wallType: Int, wallId: String, cateId: String) {
        addRequest(PicRepo.wpUseReport(wallType, wallId, cateId).subscribe({
            if (it.errorCode == 0) {
                Log.d(TAG, "上报成功: ")
            } else {
                Log.d(TAG, "上报错误: ")
            }
        }, {
            Log.d(TAG, "上报异常: ${it.message}")
        }))
    }

    /**
     * FzPref maps each image URL to a local file path. For example, on the first call for URL U
     * the lookup finds no file, so U is downloaded to Downloads and U→path is stored; the next
     * call finds the file and applies it without a download.
     */
    private fun downloadAndSetWallpaper(item: SourceListResult, picUrlList: List<String>) {
        FzPref.updateCachedList(picUrlList)
        val cachedUrl = FzPref.getStringPref(item.comboPicsUrl[condomIndex].oriImage)
        val cachedFilePath = File(cachedUrl)
        if (cachedFilePath.exists()) {
            applyWallpaperFile(condomIndex, cachedFilePath)
        } else {
            showProgressDialog()
            DownloadManager.getInstance().download(item.comboPicsUrl[condomIndex].oriImage, this, Environment.DIRECTORY_DOWNLOADS) { status, obj1, extra, currentDownProgress, totalProgress ->
                Log.d(TAG, "downloadApk currentDownProgress: ${currentDownProgress} totalProgress: $totalProgress status: $status")
                // Status 1 is treated as completion and -1 only dismisses the progress dialog; any
                // other status only logs progress.
                if (status == 1) {
                    hideProgressDialog()

                    // The download can yield a File or a Uri; a Uri is turned into a path with
                    // UriPathUtils before it is cached.
                    if (obj1 is File) {
                        downloadedFile = obj1
                        Log.d(TAG, "file filePath: ${downloadedFile?.absolutePath}")
                    } else if (obj1 is Uri) {
                        val uri = obj1
                        val uriFilePath = UriPathUtils.getPath(this, uri)
                        Log.d(TAG, "uri filePath: $uriFilePath")
                        downloadedFile = File(uriFilePath)
                    }

                    downloadedFile?.let { file ->
                        FzPref.putStringPref(item.comboPicsUrl[condomIndex].oriImage, file.absolutePath)
                        applyWallpaperFile(condomIndex, file)
                    }
                } else if (status == -1) hideProgressDialog()
            }
        }
    }

    /**
     * Decision order: with the switch off, or when the user has a privilege or has bought the
     * item, the action runs directly. Otherwise useAccess 1 shows the unlock choices, 2 or 3 shows
     * VipOrBuyDialog, and any other value does nothing.
     */
    private fun checkVipAndDispatch(
        action: Int, item: SourceListResult, picUrlList: List<String>, condomItem: SourceListResult.CondomChild? = null
    ) {
        if (!isGeneralSwitchOn) {
            dispatchSetAction(action, item, picUrlList, condomItem)
        } else {
            if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                dispatchSetAction(action, item, picUrlList, condomItem)
            } else {
                if (isGeneralSwitchOn) {
                    if (item.useAccess == 1) {
                        showUnlockOptions(action, item, picUrlList, condomItem)
                    } else if (item.useAccess == 2 || item.useAccess == 3) {
                        if (UserHolder.hasEffectivePrivilege() || item.haveBuyWall) {
                            dispatchSetAction(action, item, picUrlList, condomItem)
                        } else {
                            val dialog = VipOrBuyDialog.newInstance(item)
                            // When the dialog is dismissed, the current source is marked bought
                            // and published to resultFlow.
                            dialog.onDismiss = {
                                source?.apply {
                                    haveBuyWall = true
                                    CondomListFragment.resultFlow.value = this
                                }
                            }
                            dialog.show(supportFragmentManager, "vip_or_buy")
                        }
                    }
                } else {
                    dispatchSetAction(action, item, picUrlList, condomItem)
                }
            }
        }
    }

    /**
     * The money choice records the click and goes to login or payment. The video choice runs the
     * action directly with the same arguments.
     */
    private fun showUnlockOptions(action: Int, item: SourceListResult, picUrlList: List<String>, condomItem: SourceListResult.CondomChild? = null) {
        JlspDbHelper.showPicUnlockDialog(this, item, object : JlspDbHelper.PicUnlockListener {
            override fun moneyClick(item: SourceListResult) {
                payClickActive()
                checkLoginOrShowPayDialog(item)
            }

            override fun videoClick() {
                dispatchSetAction(action, item, picUrlList, condomItem)
            }
        })
    }

    /**
     * A user whose userType is 0 is sent to login, and the pay dialog does not open in that case.
     * getUser must not return null here.
     */
    private fun checkLoginOrShowPayDialog(item: SourceListResult) {
        if (UserHolder.getUser()!!.userType == 0) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(item)
        }
    }

    /**
     * Both channels charge the item's productId and orderTypeId.
     */
    private fun showMemberPayDialog(item: SourceListResult) {
        val payBottomSheetFragment = PayChannelDialog.newInstance()
        payBottomSheetFragment.wechatCallback = {
            payByWechat(item.productId, item.orderTypeId)
        }
        payBottomSheetFragment.alipayCallback = {
            payByAlipay(item.productId, item.orderTypeId)
        }
        payBottomSheetFragment.show(supportFragmentManager, "PayDialog")
    }

    /**
     * Returns without feedback when the WeChat API object is absent, and shows a toast when the
     * client is not installed.
     */
    private fun payByWechat(productId: Int, orderType: Int) {
        val wxApi = FzApp.instance.wxApi
        if (wxApi == null) return
        if (wxApi.isWXAppInstalled()) {
            addRequest(PayRepo.pay(productId, orderType, FzPref.getReportInfoUnionid(), "WECHAT").subscribe(this::onWechatPayBean, this::onWechatPayError))
        } else {
            toast("请先安装微信客户端")
        }
    }

    /**
     * A code of 0 means the order was created. The order id and type are recorded, and the unpaid
     * type is marked WECHAT before the client is opened.
     */
    private fun onWechatPayBean(it: PayBean?) {
        if (it != null) {
            if (it.code == 0) { // code 为 0 表示业务请求成功
                it.data?.let { wxPayData ->
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = wxPayData.orderId
                    orderPayType = "WECHAT"
                    FzPref.setUnpaidType("WECHAT")

                    // PayResultReceiver acts on a WeChat result only while tempCount equals this
                    // value.
                    FzApp.instance.tempCount = 3

                    wxPayData.body?.let { body ->
                        val bodyObj = JSONObject(body)
                        val appId = bodyObj.getString("appid")
                        val partnerid = bodyObj.getString("partnerid")
                        val prepayid = bodyObj.getString("prepayid")
                        val noncestr = bodyObj.getString("noncestr")
                        val timestamp = bodyObj.getString("timestamp")
                        val packageStr = bodyObj.getString("package")
                        val sign = bodyObj.getString("sign")
                        Log.d(
                            TAG,
                            "appid: $appId partnerid:$partnerid prepayid:$prepayid noncestr:$noncestr timestamp:$timestamp packageStr:$packageStr sign:$sign"
                        )

                        val req = PayReq()
                        req.appId = appId
                        req.partnerId = partnerid
                        req.prepayId = prepayid
                        req.nonceStr = noncestr
                        req.timeStamp = timestamp
                        req.packageValue = packageStr
                        req.sign = sign
                        // The payment outcome returns through the local broadcast handled by
                        // PayResultReceiver.
                        FzApp.instance.wxApi?.sendReq(req)
                    }
                }
            } else {
                toast("微信支付异常: ${it.code}")
            }
        }
    }

    private fun onWechatPayError(it: Throwable) {
        Log.d(TAG, "微信支付接口调用失败: ${it.message}")
    }

    /**
     * Mirrors payByWechat, but checks for the Alipay app and uses the ALIPAY channel.
     */
    private fun payByAlipay(productId: Int, orderType: Int) {
        if (PackageUtils.isAlipayInstalled(this)) {
            addRequest(PayRepo.pay(productId, orderType, FzPref.getReportInfoUnionid(), "ALIPAY").subscribe(this::onAlipayPayBean, this::onAlipayError))
        } else {
            toast("请先安装支付宝")
        }
    }

    private fun onAlipayPayBean(it: PayBean?) {
        if (it != null) {
            if (it.code == 0) { // code 为 0 表示业务请求成功
                it.data?.let { aliPayData ->
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = aliPayData.orderId
                    orderPayType = "ALIPAY"
                    FzPref.setUnpaidType("ALIPAY")

                    // payV2 blocks until the payment UI returns, so it runs on a new thread, and
                    // the result map is posted to payHandler for handling.
                    aliPayData.body?.let { body ->
                        val runnable = Runnable {
                            // 构造PayTask 对象
                            val alipay = PayTask(this@CondomDetailActivity)
                            // 调用支付接口，获取支付结果
                            val result: MutableMap<String?, String?> = alipay.payV2(
                                body, /* 支付宝支付订单信息 */
                                true
                            )

                            val msg = Message()
                            msg.what = payMessageWhat
                            msg.obj = result
                            payHandler.sendMessage(msg)
                        }

                        val payThread = Thread(runnable)
                        payThread.start()
                    }
                }
            } else {
                toast("支付宝支付异常: ${it.code}")
            }
        }
    }

    private fun onAlipayError(it: Throwable) {
        Log.d(TAG, "支付宝支付接口调用失败: ${it.message}")
    }

    /**
     * Stores the image in QingService.currentFace and enables the face switch, then opens
     * PermissionActivity with serviceType 3 to continue the setup.
     */
    private fun startFaceSetting(item: SourceListResult.CondomChild) {
        QingService.currentFace = item.oriImage
        FzPref.setWefaceSwitch(true)

        val permissionIntent = Intent(this, PermissionActivity::class.java).putExtra("serviceType", 3)
        startActivityForResult(permissionIntent, 10096)
    }

    /**
     * A face action needs a non-null condomItem; only the face button supplies one.
     */
    private fun dispatchSetAction(action: Int, item: SourceListResult, picUrlList: List<String>, condomItem: SourceListResult.CondomChild? = null) {
        if (action == setPaperAction) {
            downloadAndSetWallpaper(item, picUrlList)
        } else if (action == setFaceAction) {
            startFaceSetting(condomItem!!)
        }
    }

    /**
     * Writes the static-wallpaper prefs, clears a running live wallpaper, then launches the system
     * wallpaper setter with request code 107.
     */
    private fun applyWallpaperFile(index: Int, cachedFilePath: File) {
        FzPref.setStaticWpUrl(cachedFilePath.absolutePath)
        FzPref.setLiveWallpaper(false)
        FzPref.setStaticWallpaper(true)
        FzApp.instance.setEnterWallpaperSetup(true)
        // The auto-update date is only set when none exists, so an earlier date is kept.
        if (FzPref.getAutoUpdateStaticWpDate().isEmpty()) FzPref.setAutoUpdateStaticWpDate(DateUtils.getYearMonthDay())
        FzPref.setCondomCurrUseIndex(index)

        // When the live wallpaper is running it is cleared first, so the static image can take its
        // place.
        val liveWallpaperRunning = LiveWallpaperView.isKeepAlive(this)
        Log.d(TAG, "liveWallpaperRunning: $liveWallpaperRunning")

        if (liveWallpaperRunning) {
            clearWallpaper()
        }

        WallpaperLauncher.launch(this, setWallpaperRequestCode)
    }

    private fun registerPayReceiver() {
        payResultReceiver = PayResultReceiver()
        val payIntentFilter = IntentFilter()
        // This action string must match the one used by whatever broadcasts the WeChat payment
        // result.
        payIntentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver!!, payIntentFilter)
    }

    /**
     * Does nothing when the receiver was never created, for example when onCreate finished early
     * for lack of the source extra.
     */
    private fun unregisterPayReceiver() {
        payResultReceiver?.apply {
            LocalBroadcastManager.getInstance(this@CondomDetailActivity).unregisterReceiver(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    /**
     * Handles WeChat payment results for this screen and applies the same success steps as
     * payHandler.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: $intent.action")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // Ignores results unless tempCount is 3, the value onWechatPayBean sets before
                    // sending the request.
                    if (FzApp.instance.tempCount == 3) {
                        // A missing errCode defaults to 100 and falls into the else branch.
                        when (intent.getIntExtra("errCode", 100)) {
                            0 -> {
                                toast("支付成功", 1)
                                MobTracker.trackPaySucc(this@CondomDetailActivity)
                                refreshUserInfo()
                                payHandler.postDelayed({ refreshUserInfoDelayed() }, 2000)
                                source?.apply {
                                    haveBuyWall = true
                                    CondomListFragment.resultFlow.value = this
                                }
                                setResult(RESULT_OK)

                            }

                            -1 -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@CondomDetailActivity)
                            }

                            -2 -> {
                                // Like the Alipay 6001 branch, this cancel case also calls
                                // reportPayStatus.
                                reportPayStatus()
                                toast("取消支付", 1)
                                MobTracker.trackPayFail(this@CondomDetailActivity)
                            }

                            else -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@CondomDetailActivity)
                            }
                        }
                    }
                }
            }
        }
    }

}
