/*
 * Shows one wallpaper set taken from CondomListFragment.resultFlow in a two-column grid. It lets
 * the user collect the set, and applies the set as the wallpaper or through the face setting flow
 * once the access rules allow. Each non-null emission of the flow rebinds the header, the grid and
 * every button listener, and a null emission closes the screen. checkVipAndDispatch decides
 * access: it either proceeds to dispatchSetAction or opens unlock, VIP-or-buy or payment dialogs.
 * WeChat results arrive as a local broadcast to PayResultReceiver, and Alipay results are posted
 * to PayHandler from a worker thread. Both success paths mark the set bought and push it back into
 * resultFlow.
 */
package com.welsatec.fz.ui.main.f_condom

import android.annotation.SuppressLint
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
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.storage.db.PictureDbHelper
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.AlipayResult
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
import com.welsatec.fz.utils.formatCount
import com.welsatec.fz.utils.wallpaper.LiveWallpaperView
import com.welsatec.fz.utils.wallpaper.WallpaperLauncher
import com.tencent.mm.opensdk.modelpay.PayReq
import databinding.ActivityCondomBinding
import databinding.ItemCondomBinding
import decoration.SpaceItemDecoration
import kotlinx.coroutines.launch
import org.json.JSONObject
import viewmodel.PayStatusViewModel
import java.io.File

class CondomContentActivity : BaseActivity() {

    /**
     * Action codes carried from the button listeners through checkVipAndDispatch to
     * dispatchSetAction, which does nothing for any other value.
     */
    private val actionSetPaper = 1
    private val actionSetFace = 2
    /**
     * Request code for WallpaperLauncher.launch; onActivityResult reacts only to this code paired
     * with RESULT_OK.
     */
    private val setWallpaperRequestCode = 107
    override val binding: ActivityCondomBinding by lazy {
        ActivityCondomBinding.inflate(LayoutInflater.from(this))
    }
    private val viewModel by viewModels<PayStatusViewModel>()
    /**
     * Latest set received from resultFlow, null until the first non-null emission. The payment
     * success paths, the buy dialog dismissal and the collect failure rollback all read it.
     */
    private var source: SourceListResult? = null
    /**
     * Written by the download callback from either a File or a Uri, then applied and remembered by
     * path.
     */
    private var downloadedFile: File? = null
    private val currDateStr by lazy { DateUtils.getYearMonthDay() }
    /**
     * Used only in the useAccess 1 branch: a stored record for the set's id lets the action
     * proceed without unlock options.
     */
    private val pictureHelper by lazy { PictureDbHelper(this) }
    private var unlockDialog: UnlockDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any payment can start so a WeChat result broadcast reaches this
        // screen; onDestroy unregisters it.
        registerPayReceiver()
        binding.btnBack.setDebouncedClickListener { onBackPressed() }
        val adapter = Adapter()
        binding.rvWallpapers.layoutManager = GridLayoutManager(this, 2)
        binding.rvWallpapers.addItemDecoration(SpaceItemDecoration(14f))
        binding.rvWallpapers.adapter = adapter
        // Opens the detail screen with the tapped picture's position in the set and the picture
        // itself.
        adapter.onItemClick = { index, childItem ->
            startActivity(
                Intent(this, CondomDetailActivity::class.java)
                    .putExtra("condomIndex", index)
                    .putExtra("source", childItem)
            )
        }
        // Collects while the activity's lifecycle scope lives. Every emission replaces the click
        // listeners, so they always act on the set from the latest emission.
        lifecycleScope.launch {
            CondomListFragment.resultFlow.collect {
                // A null value means there is no set to show, so the screen closes instead of
                // binding.
                if (it == null) {
                    finish()
                } else {
                    source = it
                    Log.d(TAG, "id: ${it.id} haveBuy: ${it.haveBuyWall}")
                    binding.tvComboCount.text =
                        "该套装包含以下" + it.comboPicsUrl.size + "张壁纸"
                    // The VIP badge needs useAccess other than 1 and the general switch on. For
                    // example, useAccess 2 with the switch on shows it, and useAccess 1 hides it.
                    binding.picVip.visibility =
                        if (it.useAccess != 1 && isGeneralSwitchOn) View.VISIBLE else View.GONE
                    // The bought label follows haveBuyWall, and it too shows only with the general
                    // switch on.
                    binding.tvBought.visibility =
                        if (it.haveBuyWall && isGeneralSwitchOn) View.VISIBLE else View.GONE
                    Glide.with(this@CondomContentActivity).load(it.headimgurl).into(binding.ivHead)

                    if (it.isCollect) {
                        binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
                    } else {
                        binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
                    }
                    binding.tvLikeCount.text = "${formatCount(it.useNum)}人喜欢"
                    // Flips the collected state optimistically: the icon and count change before
                    // the server answers, and collectPic restores them if the request fails. The
                    // request is sent only when the set has an id, but the icon and isCollect flip
                    // either way.
                    binding.btnCollect.setDebouncedClickListener {
                        if (it.isCollect) {
                            it.id?.let { id ->
                                it.collectNum -= 1
                                collectPic(it.wallType, id, it.cateId!!, false)
                            }
                            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
                        } else {
                            it.id?.let { id ->
                                it.collectNum += 1
                                collectPic(it.wallType, id, it.cateId!!, true)
                            }
                            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
                        }
                        // The rollback in collectPic's failure handler applies only when isCollect
                        // equals the value sent, which holds once this toggle has run.
                        it.isCollect = !it.isCollect
                    }
                    // Replaces the grid contents with this set's pictures and redraws the whole
                    // list.
                    adapter.data.clear()
                    adapter.data.addAll(it.comboPicsUrl)
                    adapter.notifyDataSetChanged()

                    // Original image addresses of the set's pictures in list order; both set
                    // actions receive this list.
                    val imgList = it.comboPicsUrl.map { it.oriImage }
                    // Use is reported before access is checked, so the report is sent even if the
                    // user then leaves an unlock or buy dialog without proceeding.
                    binding.btnSetFace.setDebouncedClickListener {
                        reportWallpaperUse(it.wallType, it.id!!, it.cateId!!)
                        checkVipAndDispatch(actionSetFace, it, imgList)
                    }
                    binding.btnSetPaper.setDebouncedClickListener {
                        reportWallpaperUse(it.wallType, it.id!!, it.cateId!!)
                        checkVipAndDispatch(actionSetPaper, it, imgList)
                    }
                }
            }
        }
        activeReport()
        // Reset to false before observing, so the first value the observer receives is false and
        // does not run the purchase handling.
        viewModel.payStatus.value = false
        viewModel.payStatus.observe(this, Observer { payStatus ->
            Log.d(TAG, "payStatus: $payStatus")
            // A true value refreshes the user and marks the current set bought, the same steps the
            // Alipay and WeChat success paths take.
            if (payStatus) {
                refreshUserInfo()
                source?.run {
                    haveBuyWall = true
                    // The same source object is written back to resultFlow with haveBuyWall set;
                    // the flow emits nothing for the same object, so the bought label is shown here.
                    CondomListFragment.resultFlow.value = this
                    binding.tvBought.visibility = if (isGeneralSwitchOn) View.VISIBLE else View.GONE
                }
            }
        })
    }

    /**
     * 检查Vip权限或执行解锁
     */
    private fun checkVipAndDispatch(action: Int, res: SourceListResult, imgList: List<String>) {
        Log.d(TAG, "setWpOrFace: ${res.haveBuyWall}")
        // With the general switch off, every action goes straight through. With it on, a valid
        // privilege or an earlier purchase also goes through. Otherwise useAccess picks the path:
        // 1 checks the local picture record, 2 and 3 open the VIP-or-buy dialog, and any other
        // value does nothing.
        if (isGeneralSwitchOn) {
            if (UserHolder.hasEffectivePrivilege() || res.haveBuyWall) {
                dispatchSetAction(action, res, imgList)
            } else if (isGeneralSwitchOn) {
                when (res.useAccess) {
                    1 -> {
                        // A stored record for this id counts as unlocked; without one, the unlock
                        // options are offered.
                        if (pictureHelper.getPicture(res.id!!) == null) {
                            showUnlockOptions(action, res, imgList)
                        } else {
                            dispatchSetAction(action, res, imgList)
                        }
                    }
                    2, 3 -> {
                        if (UserHolder.hasEffectivePrivilege() || res.haveBuyWall) {
                            dispatchSetAction(action, res, imgList)
                        } else {
                            val buyDialog = VipOrBuyDialog.newInstance(res)
                            // On every dismissal, bought or not, the set is fetched again by id,
                            // so a purchase made in the dialog reaches the screen through
                            // resultFlow.
                            buyDialog.onDismiss = {
                                source?.let { loadPaidWallpaper(it) }
                            }
                            buyDialog.show(supportFragmentManager, "vip_or_buy")
                        }
                    }
                }
            } else {
                dispatchSetAction(action, res, imgList)
            }
        } else {
            dispatchSetAction(action, res, imgList)
        }
    }

    private fun dispatchSetAction(action: Int, res: SourceListResult, imgList: List<String>) {
        // Wallpaper applies only the first picture of the set, while the face action takes the
        // whole list.
        if (action == actionSetPaper) {
            downloadAndSetWallpaper(res, imgList)
        } else if (action == actionSetFace) {
            startFaceSetting(imgList)
        }
    }

    private fun showUnlockOptions(action: Int, res: SourceListResult, imgList: List<String>) {
        // The money choice leads to login or payment. The video choice runs the requested action
        // directly from the listener.
        JlspDbHelper.showPicUnlockDialog(this, res, object : JlspDbHelper.PicUnlockListener {
            override fun moneyClick(sourceListResult: SourceListResult) {
                payClickActive()
                checkLoginOrShowPayDialog(sourceListResult)
            }

            override fun videoClick() {
                dispatchSetAction(action, res, imgList)
            }
        })
    }

    private fun downloadAndSetWallpaper(res: SourceListResult, imgList: List<String>) {
        // The whole list is cached first, even though only the first picture is downloaded and
        // applied here.
        FzPref.updateCachedList(imgList)
        // The preference keyed by the first picture's address holds the local path of an earlier
        // download. An existing file at that path is reused, and anything else starts a new
        // download.
        val filePath = FzPref.getStringPref(res.comboPicsUrl[0].oriImage)
        val file = File(filePath)
        if (file.exists()) {
            applyWallpaperFile(file)
        } else {
            showProgressDialog()
            // Downloads the first picture into the public Downloads directory while a progress
            // dialog shows. The callback reports status, the result as a File or a Uri, and
            // progress.
            DownloadManager.getInstance().download(
                res.comboPicsUrl[0].oriImage,
                this,
                Environment.DIRECTORY_DOWNLOADS
            ) { status, file, _, currentDownProgress, totalProgress ->
                Log.d(TAG, "download currentDownProgress: $currentDownProgress totalProgress: $totalProgress status: $status")
                // Status 1 (finished) applies the file and -1 (failed) only hides the progress
                // dialog. Other statuses are just logged.
                if (status == 1) {
                    hideProgressDialog()
                    // A Uri is first resolved to a filesystem path. A result of any other type
                    // leaves downloadedFile as it was.
                    if (file is File) {
                        downloadedFile = file
                        Log.d(TAG, "file filePath: " + file.absolutePath)
                    } else if (file is Uri) {
                        val filePath = UriPathUtils.getPath(this, file)
                        Log.d(TAG, "uri filePath: $filePath")
                        downloadedFile = File(filePath)
                    }
                    downloadedFile?.run {
                        // Stores the path under the picture's address so the next call finds the
                        // file and skips the download.
                        FzPref.putStringPref(res.comboPicsUrl[0].oriImage, absolutePath)
                        applyWallpaperFile(this)
                    }
                } else if (status == -1) hideProgressDialog()
            }
        }
    }

    private fun startFaceSetting(imgList: List<String>) {
        // The list is handed to QingService before the permission screen opens.
        QingService.updateFaceList(imgList)
        startActivityForResult(
            Intent(this, PermissionActivity::class.java).putExtra("serviceType", 14),
            10096
        )
    }

    private fun applyWallpaperFile(file: File) {
        // Records the file as the static wallpaper and switches the stored mode from live to
        // static. Also resets the set's current index to 0 before the system picker is opened.
        FzPref.setStaticWpUrl(file.absolutePath)
        FzPref.setLiveWallpaper(false)
        FzPref.setStaticWallpaper(true)
        FzApp.instance.setEnterWallpaperSetup(true)
        // The auto-update date is written only when none is stored, so an existing date is kept.
        if (FzPref.getAutoUpdateStaticWpDate().isEmpty()) {
            FzPref.setAutoUpdateStaticWpDate(DateUtils.getYearMonthDay())
        }
        FzPref.setCondomCurrUseIndex(0)
        val liveWallpaperRunning = LiveWallpaperView.isKeepAlive(this)
        Log.d(TAG, "liveWallpaperRunning: $liveWallpaperRunning")
        // When the keep-alive check reports the live wallpaper running, the current wallpaper is
        // cleared before the picker is launched.
        if (liveWallpaperRunning) {
            clearWallpaper()
        }

        WallpaperLauncher.launch(this, setWallpaperRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")
        // Only a confirmed result from the launcher turns on auto-switching and shows success; a
        // cancelled picker changes nothing.
        if (requestCode == setWallpaperRequestCode && resultCode == RESULT_OK) {
            FzPref.setOpenAutoSwitchWp(true)
            toast("设置成功")
        }
    }


    private fun checkLoginOrShowPayDialog(res: SourceListResult) {
        // userType 0 sends the user to the login screen instead of payment. No payment dialog
        // follows, so the choice has to be made again afterwards.
        if (UserHolder.getUser()!!.userType == 0) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        showMemberPayDialog(res)
    }

    private fun showMemberPayDialog(res: SourceListResult) {
        // Both channels start an order with the set's productId and orderTypeId.
        val payDialog = PayChannelDialog.newInstance()
        payDialog.wechatCallback = {
            payByWechat(res.productId, res.orderTypeId)
        }
        payDialog.alipayCallback = {
            payByAlipay(res.productId, res.orderTypeId)
        }
        payDialog.show(supportFragmentManager, "PayDialog")
    }

    private fun loadPaidWallpaper(res: SourceListResult) {
        Log.d(TAG, "支付成功的壁纸id: ${res.id}")
        // Fetches the set by id with the arguments 1 and 5 and pushes the first result into
        // resultFlow, which rebinds the whole screen with fresh data. Errors are only logged, and
        // a null id skips the request.
        res.id?.run {
            addRequest(PicRepo.getWallpaperByIds(this, 1, 5)
                .subscribe({
                    if (it != null && it.errorCode == 0 && it.result != null) {
                        CondomListFragment.resultFlow.value = it.result!![0]
                    }
                }, { Log.d(TAG, "getWallpaperList: ${it.message}") }))
        }
    }

    private fun payByWechat(productId: Int, orderType: Int) {
        // Without a WeChat API instance the call returns without any message.
        val wxApi = FzApp.instance.wxApi ?: return
        if (wxApi.isWXAppInstalled) {
            addRequest(PayRepo.pay(productId, orderType, FzPref.getReportInfoUnionid(), "WECHAT")
                .subscribe({
                    if (it == null) return@subscribe
                    // A non-zero code is shown in a toast and stops the flow, before any order
                    // state is stored.
                    if (it.code != 0) {
                        toast("微信支付异常: ${it.code}")
                        return@subscribe
                    }
                    val data = it.data ?: return@subscribe
                    // orderId and orderPayType are fields of the base activity. They are set here,
                    // before the payment app opens.
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = data.orderId
                    orderPayType = "WECHAT"
                    FzPref.setUnpaidType("WECHAT")
                    // PayResultReceiver acts on a WeChat broadcast only when tempCount is 2, which
                    // is set here.
                    FzApp.instance.tempCount = 2
                    data.body?.run {
                        // The order body is a JSON object whose fields are copied into a PayReq;
                        // getString throws JSONException for a missing key.
                        val json = JSONObject(this)
                        val appid = json.getString("appid")
                        val partnerid = json.getString("partnerid")
                        val prepayid = json.getString("prepayid")
                        val noncestr = json.getString("noncestr")
                        val timestamp = json.getString("timestamp")
                        val packageValue = json.getString("package")
                        val sign = json.getString("sign")
                        Log.d(
                            TAG,
                            "appid: $appid partnerid:$partnerid timestamp:$timestamp packageStr:$packageValue"
                        )
                        val req = PayReq().apply {
                            this.appId = appid
                            this.partnerId = partnerid
                            this.prepayId = prepayid
                            this.nonceStr = noncestr
                            this.timeStamp = timestamp
                            this.packageValue = packageValue
                            this.sign = sign
                        }
                        // The outcome comes back later as a broadcast carrying errCode, handled by
                        // the receiver registered in onCreate.
                        FzApp.instance.wxApi?.run { sendReq(req) }
                    }
                }, {
                    Log.d(TAG, "微信支付接口调用失败: ${it.message}")
                })
            )
        } else {
            toast("请先安装微信客户端")
        }
    }

    private fun payByAlipay(productId: Int, orderType: Int) {
        // Stops before any order is created when the Alipay app is not installed.
        if (!PackageUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }
        addRequest(PayRepo.pay(productId, orderType, FzPref.getReportInfoUnionid(), "ALIPAY")
            .subscribe({
                if (it == null) return@subscribe
                if (it.code != 0) {
                    toast("支付宝支付异常: ${it.code}")
                    return@subscribe
                }
                val data = it.data ?: return@subscribe
                FzPref.setAlreadyInitiatePayment(true)
                orderId = data.orderId
                orderPayType = "ALIPAY"
                FzPref.setUnpaidType("ALIPAY")
                data.body?.run {
                    // payV2 blocks until the user finishes, so it runs on a new thread. Its result
                    // map is posted to payHandler, which was created with the activity on the main
                    // thread and so handles it there.
                    Thread {
                        val payTask = PayTask(this@CondomContentActivity)
                        val map = payTask.payV2(this, true)
                        val msg = Message()
                        msg.what = payMessageWhat
                        msg.obj = map
                        payHandler.sendMessage(msg)
                    }.start()
                }
            }, {
                Log.d(TAG, "支付宝支付接口调用失败: ${it.message}")
            }))
    }

    private fun collectPic(wallType: Int, id: String, cateId: String, isCollect: Boolean) {
        // A successful answer shows a toast and sets RESULT_OK. On failure, the shown state is
        // restored only if the current set has the same id and still holds the requested state, so
        // a later toggle or a different set is left untouched.
        addRequest(
            PicRepo.collectPic(wallType, id, cateId, isCollect)
                .subscribe({
                    if (it != null && it.errorCode == 0) {
                        if (isCollect) toast("收藏成功") else toast("取消收藏")
                        setResult(RESULT_OK)
                    }
                }, {
                    Log.d(TAG, "collectPic: ${it.message}")
                    source?.let { s ->
                        if (s.id == id && s.isCollect == isCollect) {
                            s.isCollect = !isCollect
                            s.collectNum += if (isCollect) -1 else 1
                            binding.btnCollect.setImageResource(
                                if (isCollect) R.drawable.ic_collect_0 else R.drawable.ic_collect_1
                            )
                        }
                    }
                })
        )
    }

    private fun reportWallpaperUse(wallType: Int, id: String, cateId: String) {
        // Reports use of the set. The outcome is only logged and never holds back the action that
        // follows.
        addRequest(
            PicRepo.wpUseReport(wallType, id, cateId)
                .subscribe({
                    if (it.errorCode == 0) {
                        Log.d(TAG, "上报成功: ")
                    } else {
                        Log.d(TAG, "上报错误: ")
                    }
                }, {
                    Log.d(TAG, "上报异常: ${it.message}")
                })
        )
    }

    private var payResultReceiver: PayResultReceiver? = null
    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this app arrive.
     */
    private fun registerPayReceiver() {
        payResultReceiver = PayResultReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(payResultReceiver!!, intentFilter)
    }

    private fun unregisterPayReceiver() {
        payResultReceiver?.run {
            LocalBroadcastManager.getInstance(this@CondomContentActivity)
                .unregisterReceiver(this)
        }
    }

    /**
     * Tags the Alipay result message; PayHandler ignores messages with any other what.
     */
    private val payMessageWhat = 1
    /**
     * Besides Alipay results, the WeChat success path uses it to schedule the delayed second user
     * refresh on the main thread.
     */
    private val payHandler = PayHandler()

    @SuppressLint("HandlerLeak")
    inner class PayHandler : Handler() {
        //处理返回消息
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == payMessageWhat) {
                val payResult =
                    AlipayResult(msg.obj as Map<String, String>)
                val resultInfo = payResult.result //支付返回结果
                // Only 9000 and 6001 have their own handling. Only the cancel case also calls
                // reportPayStatus, and every other status is a plain failure.
                when (payResult.resultStatus) {
                    "9000" -> {
                        //代表支付成功
                        Log.d(TAG, "支付宝支付成功: ")
                        // Clears the unpaid channel that payByAlipay stored as ALIPAY before
                        // paying.
                        FzPref.setUnpaidType("")
                        toast("支付成功")
                        MobTracker.trackPaySucc(this@CondomContentActivity)
                        // The block passed to getOrderStatus refreshes the user at once and again
                        // after 2000 ms. It then marks the current set bought, re-emits it and
                        // sets RESULT_OK.
                        getOrderStatus {
                            refreshUserInfo()
                            postDelayed({
                                Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                refreshUserInfo()
                            }, 2 * 1000)
                            source?.run {
                                haveBuyWall = true
                                CondomListFragment.resultFlow.value = this
                                binding.tvBought.visibility = if (isGeneralSwitchOn) View.VISIBLE else View.GONE
                            }
                            setResult(RESULT_OK)
                        }

                    }
                    "6001" -> {
                        //代表支付取消
                        reportPayStatus()
                        toast("支付失败")
                        MobTracker.trackPayFail(this@CondomContentActivity)
                    }
                    else -> {
                        toast("支付失败")
                        MobTracker.trackPayFail(this@CondomContentActivity)
                    }
                }
            }
        }
    }

    /**
     * 微信支付回调接收
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: ${intent}.action")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // The broadcast is ignored unless tempCount is 2, the value payByWechat sets
                    // just before opening WeChat.
                    if (FzApp.instance.tempCount != 2) return
                    // A missing errCode defaults to 100 and falls into the else branch as an
                    // error.
                    val errCode = intent.getIntExtra("errCode", 100)
                    // 0, -1 and -2 are treated as success, error and cancel. As on the Alipay
                    // path, only the cancel also calls reportPayStatus.
                    when (errCode) {
                        0 -> {
                            toast("支付成功", Toast.LENGTH_LONG)
                            MobTracker.trackPaySucc(this@CondomContentActivity)
                            getOrderStatus {
                                refreshUserInfo()
                                // payHandler serves here only as a main-thread Handler for the
                                // second, delayed refresh.
                                payHandler.postDelayed({
                                    Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                    refreshUserInfo()
                                }, 2 * 1000)
                                source?.run {
                                    haveBuyWall = true
                                    CondomListFragment.resultFlow.value = this
                                    binding.tvBought.visibility = if (isGeneralSwitchOn) View.VISIBLE else View.GONE
                                }
                                setResult(RESULT_OK)
                            }

                        }
                        -1 -> {
                            toast("支付异常", Toast.LENGTH_LONG)
                            MobTracker.trackPayFail(this@CondomContentActivity)
                        }
                        -2 -> {
                            reportPayStatus()
                            toast("取消支付", Toast.LENGTH_LONG)
                            MobTracker.trackPayFail(this@CondomContentActivity)
                        }
                        else -> {
                            toast("支付异常", Toast.LENGTH_LONG)
                            MobTracker.trackPayFail(this@CondomContentActivity)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the WeChat receiver registered in onCreate.
        unregisterPayReceiver()
    }


    /**
     * The activity replaces data wholesale and calls notifyDataSetChanged, and onItemClick
     * receives the bound position and item.
     */
    class Adapter : RecyclerView.Adapter<Adapter.Holder>() {

        var data = ArrayList<SourceListResult.CondomChild>()
        var onItemClick: ((Int, SourceListResult.CondomChild) -> Unit)? = null

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = data[position]
            holder.binding.apply {
                // Each thumbnail load is tied to the item's root view through Glide.
                Glide.with(root).load(item.thumbUrl).into(ivThumb)
            }
            // The listener is set again on every bind, so it carries the position and item of the
            // current binding.
            holder.itemView.setDebouncedClickListener {
                onItemClick?.invoke(position, item)
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemCondomBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return Holder(binding)
        }

        class Holder(val binding: ItemCondomBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
