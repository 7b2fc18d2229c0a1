/*
 * Shows one wallpaper set taken from CondomListFragment.sourceFlow: a two-column grid of
 * thumbnails, a like count, a collect toggle, and buttons that either apply the set as wallpaper
 * or hand it to the face service. Each value the flow emits rebinds the whole screen, and
 * sourceResult keeps the latest one. Setting the set passes through setWpOrFace, which shows a
 * VIP, buy or unlock dialog unless payment is off, the user is VIP or the set is already bought.
 * Payment runs through the WeChat or Alipay SDK. A confirmed order marks the set bought and writes
 * it back into sourceFlow. The pay receiver is registered in onCreate and removed in onDestroy.
 */
package com.welsatec.coolfun.ui.main.f_condom

import android.annotation.SuppressLint
import android.app.Activity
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
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isPayEnabled
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.AlipayResult
import com.welsatec.coolfun.http.bean.PayResult
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.UnlockDialog
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.ui.main.f_face.QingService
import com.welsatec.coolfun.ui.permission.PermissionActivity
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.utils.AppUtils
import com.welsatec.coolfun.utils.UriUtils
import com.welsatec.coolfun.utils.formatCount
import com.welsatec.coolfun.utils.isVip
import com.welsatec.coolfun.utils.wallpaper.LiveWallpaperView
import com.tencent.mm.opensdk.modelpay.PayReq
import databinding.ActivityCondomContentBinding
import databinding.ItemCondomContentBinding
import decoration.SpaceItemDecoration
import download.VideoCacheManager
import ext.onSingleClick
import kotlinx.coroutines.launch
import org.json.JSONObject
import paydialog.MemberPayDialog
import picture.PictureHelper
import setwallpaper.WallpaperSetter
import util.Analytics
import util.DateHelper
import viewmodel.ThemeViewModel
import java.io.File

class CondomContentActivity : BaseActivity() {
    /**
     * Message code the Alipay worker thread uses to post its result; handleMessage only handles
     * messages with this code.
     */
    private val payMessageWhat = 1
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, which
     * is the main thread for an activity field. It receives Alipay results and also runs the
     * delayed user-info refresh after a WeChat payment.
     */
    private val alipayHandler = AlipayHandler()
    /**
     * Passed as the first argument of setWpOrFace and startPermissionForService to pick the
     * download-and-apply path; faceMode picks the PermissionActivity path.
     */
    private val wallpaperMode = 1
    private val faceMode = 2
    /**
     * Set by the download callback and read right after it is set, to save the cached path and
     * apply the file.
     */
    private var downloadedFile: File? = null
    /**
     * Latest set from sourceFlow. The payment success paths set haveBuyWall on this same object
     * and publish it again, and collectWallpaper's error handler compares its id before rolling
     * back.
     */
    private var sourceResult: SourceListResult? = null
    private val viewModel: ThemeViewModel by viewModels()
    override val binding: ActivityCondomContentBinding by lazy {
        ActivityCondomContentBinding.inflate(LayoutInflater.from(this))
    }
    private val currDateStr by lazy { DateHelper.getYearMonthDay() }
    private var unlockDialog: UnlockDialog? = null
    /**
     * Used only to look up a local unlock record for sets with useAccess 1.
     */
    private val pictureHelper by lazy { PictureHelper(this) }
    /**
     * onActivityResult matches this code to learn whether WallpaperSetter applied the wallpaper.
     */
    private val wallpaperRequestCode = 107
    /**
     * Kept so that unregisterPayReceiver removes the same instance that was registered.
     */
    private var payReceiver: PayResultReceiver? = null

    /**
     * Grid adapter whose list is replaced as a whole on every emission of sourceFlow, followed by
     * notifyDataSetChanged.
     */
    class Adapter : RecyclerView.Adapter<Adapter.ItemViewHolder>() {
        var data = ArrayList<SourceListResult.CondomChild>()
        var clickListener: ((index: Int, child: SourceListResult.CondomChild) -> Unit)? = null

        class ItemViewHolder(val binding: ItemCondomContentBinding) : RecyclerView.ViewHolder(binding.root)


        /**
         * The position and item are captured when the row is bound. A click reports them to
         * clickListener, which opens the detail screen at that index.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, pos: Int) {
            val item = data[pos]
            val binding = holder.binding

            Glide.with(binding.root)
                .load(item.thumbUrl)
                .into(binding.ivThumb)

            holder.itemView.onSingleClick {
                clickListener?.invoke(pos, item)
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ItemViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)

            val binding = ItemCondomContentBinding.inflate(layoutInflater, parent, false)

            val viewHolder =
                ItemViewHolder(
                    binding
                )

            return viewHolder
        }
    }


    /**
     * Only a RESULT_OK for wallpaperRequestCode records the applied wallpaper and shows a toast.
     * Other results, such as request 10096 from the face path, are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")

        if (requestCode == wallpaperRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                FzPref.setWallpaperApplied(true)
                toast("设置成功")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered first so that WeChat payment broadcasts reach this screen for its whole
        // lifetime, until onDestroy.
        registerPayReceiver()

        // 关闭
        binding.btnBack.onSingleClick {
            onBackPressed()
        }

        val adapter = Adapter()

        binding.recyclerView.run {
            layoutManager = GridLayoutManager(this@CondomContentActivity, 2)
            addItemDecoration(SpaceItemDecoration(14f))
            this.adapter = adapter

            // The index is the position inside comboPicsUrl, and the item is passed as the
            // "source" extra. The listener is set before any data arrives.
            adapter.clickListener = { index, item ->
                startActivity(
                    Intent(this@CondomContentActivity, CondomDetailActivity::class.java)
                        .putExtra("condomIndex", index)
                        .putExtra("source", item)
                )
            }
        }

        // A null emission closes the screen. Any other value overwrites sourceResult and rebinds
        // every view and click listener, so only the latest set is acted on.
        lifecycleScope.launch {
            CondomListFragment.sourceFlow
                .collect { result ->
                    if (result == null) {
                        finish()
                        return@collect
                    }
                    sourceResult = result

                    Log.d(TAG, "id: ${sourceResult?.id} haveBuy: ${sourceResult?.haveBuyWall}")

                    binding.run {
                        result.let {
                            tvCount.text =
                                "该套装包含以下" + (result.comboPicsUrl.size) + "张壁纸"

                            // The VIP badge is hidden for useAccess 1 or when payment is disabled.
                            // For example, useAccess 2 with payment enabled shows it.
                            picVip.visibility =
                                if (result.useAccess == 1 || !isPayEnabled()) View.GONE else View.VISIBLE
                            // The bought label needs both a purchase and payment enabled. The
                            // payment success paths set the same visibility directly.
                            tvBought.visibility =
                                if (result.haveBuyWall && isPayEnabled()) View.VISIBLE else View.GONE

                            Glide.with(this@CondomContentActivity)
                                .load(result.headimgurl)
                                .into(ivAvatar)

                            if (result.isCollect) {
                                btnCollect.setImageResource(R.drawable.ic_collect_1)
                            } else {
                                btnCollect.setImageResource(R.drawable.ic_collect_0)
                            }

                            tvLikeNum.text = formatCount(result.useNum) + "人喜欢"

                            // Optimistic toggle: the count and icon change at once and the request
                            // follows. For example, with collectNum 10 and isCollect false, a
                            // click makes it 11, sends true, and flips isCollect to true. With a
                            // null id only the icon and flag change, and no request is sent. A
                            // null cateId throws at the !! operator.
                            btnCollect.onSingleClick {
                                result.apply {
                                    if (isCollect) {
                                        id?.let {
                                            collectNum -= 1

                                            collectWallpaper(
                                                wallType,
                                                it,
                                                cateId!!,
                                                false
                                            )
                                        }
                                        btnCollect.setImageResource(R.drawable.ic_collect_0)
                                    } else {
                                        id?.let {
                                            collectNum += 1

                                            collectWallpaper(
                                                wallType,
                                                it,
                                                cateId!!,
                                                true
                                            )
                                        }
                                        btnCollect.setImageResource(R.drawable.ic_collect_1)
                                    }
                                    // The flag flips after the request is sent, so
                                    // collectWallpaper's error handler finds the new state and can
                                    // restore the old one.
                                    isCollect = !isCollect
                                }

                            }

                            adapter.data.clear()
                            adapter.data.addAll(result.comboPicsUrl)
                            adapter.notifyDataSetChanged()

                            // Full-size image URLs in the same order as the thumbnails. Both set
                            // buttons pass this list on.
                            val originalImageList = result.comboPicsUrl.map { it.oriImage }

                            // The use report is sent before any pay gating, so it goes out even if
                            // a pay dialog follows. A null id or cateId throws at the !! operator.
                            btnSetFace.onSingleClick {
                                // 上报
                                reportWallpaperUse(result.wallType, result.id!!, result.cateId!!)

                                setWpOrFace(faceMode, result, originalImageList)
                            }

                            // Same flow as the face button, but with wallpaperMode, which leads to
                            // download and apply.
                            btnSetPaper.onSingleClick {
                                // 上报
                                reportWallpaperUse(result.wallType, result.id!!, result.cateId!!)
                                setWpOrFace(wallpaperMode, result, originalImageList)
                            }
                        }
                    }

                }
        }

        activeReport()

        // Forced to false before observing, so the first value the observer receives does nothing.
        // Only a later true runs the purchase update below.
        viewModel.payStatus().value = false

        viewModel.payStatus()
            .observe(this) { payStatus: Boolean ->
                Log.d(TAG, "payStatus: $payStatus")
                if (payStatus) {

                    // refreshUserInfo comes from BaseActivity and reloads the user's state after a
                    // purchase.
                    refreshUserInfo()

                    // The updated result is written back to sourceFlow and the bought label is
                    // shown directly.
                    sourceResult?.let {
                        it.haveBuyWall = true
                        CondomListFragment.sourceFlow.value = it
                        binding.tvBought.visibility = if (isPayEnabled()) View.VISIBLE else View.GONE
                    }
                }
            }
    }

    private fun loadWallpaperAfterPay(serialNumber: SourceListResult) {
        Log.d(TAG, "支付成功的壁纸id: ${serialNumber.id}")

        serialNumber.id?.let {
            val disposable = PicRepo.getWallpaperByIds(it, 1, 5)
                .subscribe({
                    if (it?.errorCode == 0) {
                        it.result?.let { sourceList ->

                            CondomListFragment.sourceFlow.value = sourceList[0]
                        }
                    }
                }, {
                    Log.d(TAG, "getWallpaperList: ${it.message}")
                })

            addRequest(disposable)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so no pay broadcast reaches a destroyed screen after this
        // point.
        unregisterPayReceiver()
    }

    /**
     * LocalBroadcastManager only delivers broadcasts sent inside this process, and the action
     * string must match the one the sender uses.
     */
    private fun registerPayReceiver() {
        payReceiver = PayResultReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, intentFilter)
    }

    private fun unregisterPayReceiver() {
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    /**
     * Fire-and-forget usage report: both success and failure are only logged. addRequest hands the
     * disposable to BaseActivity.
     */
    private fun reportWallpaperUse(wallType: Int, wallId: String, cateId: String) {
        val disposable = PicRepo.wpUseReport(wallType, wallId, cateId)
            .subscribe({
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

    /**
     * Acts only when the pay scene is 2, which payWechat sets just before it launches WeChat, so
     * broadcasts from other scenes are ignored. A missing errCode extra defaults to 100 and lands
     * in the else branch.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: $intent.action")

            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    if (FzApp.getInstance().getPayScene() == 2) {
                        when (intent.getIntExtra("errCode", 100)) {
                            // 支付成功
                            0 -> {
                                toast("支付成功", Toast.LENGTH_LONG)

                                // 打点
                                Analytics.paySuccess(this@CondomContentActivity)

                                // 取获取订单状态，看真实是不是支付成功
                                getOrderStatus(object : BaseActivity.OrderStatusCallback {
                                    override fun onSuccess() {
                                        refreshUserInfo()

                                        // alipayHandler serves here only as a main-thread handler.
                                        // It runs a second refresh 2000 ms later, after the first
                                        // one made right away.
                                        alipayHandler.postDelayed({
                                            Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                            refreshUserInfo()
                                        }, 2000)

                                        // Marks the set bought locally, publishes it so the
                                        // collector rebinds, and shows the bought label without
                                        // waiting.
                                        sourceResult?.let {
                                            it.haveBuyWall = true
                                            CondomListFragment.sourceFlow.value = it
                                            binding.tvBought.visibility = if (isPayEnabled()) View.VISIBLE else View.GONE
                                        }

                                        // Lets the screen that opened this one see RESULT_OK once
                                        // payment is confirmed.
                                        setResult(Activity.RESULT_OK)
                                    }
                                })
                            }

                            // 支付异常
                            -1 -> {
                                toast("支付异常", Toast.LENGTH_LONG)

                                // 打点
                                Analytics.payFail(this@CondomContentActivity)

                            }

                            // 取消支付
                            -2 -> {
                                // Only the cancel branch also calls reportPayStatus; the -1 and
                                // else branches only show a toast and log the failure.
                                reportPayStatus()

                                toast("取消支付", Toast.LENGTH_LONG)

                                // 打点
                                Analytics.payFail(this@CondomContentActivity)
                            }

                            else -> {
                                toast("支付异常", Toast.LENGTH_LONG)

                                // 打点
                                Analytics.payFail(this@CondomContentActivity)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the WeChat API object is null, and only shows a toast when WeChat is not
     * installed. Otherwise the server creates the order, and its JSON body supplies the PayReq
     * fields.
     */
    private fun payWechat(productId: Int, orderType: Int) {
        val wxapi = FzApp.getInstance().getWxApi()

        wxapi?.let {
            val checkInstall = wxapi.isWXAppInstalled

            if (checkInstall) {
                val disposable =
                    PayRepo.pay(productId, orderType, FzPref.getSessionId(), "WECHAT")
                        .subscribe({
                            if (it != null) {
                                if (it.code == 0) {
                                    it.data?.let { result: PayResult ->
                                        // 是壁纸支付
                                        FzPref.setWallpaperPay(true)
                                        // The order id and pay type are stored before WeChat
                                        // opens, ahead of any result the receiver later handles.
                                        setOrderId(result.orderId)
                                        setOrderPayType("WECHAT")
                                        FzPref.setPayType("WECHAT")

                                        // Must be set before sendReq, or PayResultReceiver skips
                                        // the resulting broadcast.
                                        FzApp.getInstance().setPayScene(2)

                                        // 调起微信支付
                                        result.body?.let {
                                            // org.json's getString throws when a key is missing,
                                            // which stops the flow before sendReq.
                                            val json = JSONObject(it)

                                            val appId: String = json.getString("appid")
                                            val partnerId: String = json.getString("partnerid")
                                            val prepayId: String = json.getString("prepayid")
                                            val nonceStr: String = json.getString("noncestr")
                                            val timeStamp: String = json.getString("timestamp")
                                            val packageStr: String = json.getString("package")
                                            val sign: String = json.getString("sign")

                                            Log.d(
                                                TAG,
                                                "appid: $appId partnerid:$partnerId prepayid:$prepayId noncestr:$nonceStr timestamp:$timeStamp packageStr:$packageStr sign:$sign"
                                            )

                                            // 调起微信支付，保存在 REQ 这个对象里面
                                            val request = PayReq()
                                            request.appId = appId
                                            request.partnerId = partnerId
                                            request.prepayId = prepayId
                                            request.nonceStr = nonceStr
                                            request.timeStamp = timeStamp
                                            request.packageValue = packageStr
                                            request.sign = sign

                                            FzApp.getInstance().getWxApi()?.sendReq(request)
                                        }

                                    }
                                } else {
                                    toast("微信支付异常: ${it.code}")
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
     * Alipay's PayTask.payV2 blocks until the user finishes, so it runs on a new thread. Its
     * result map is posted to alipayHandler with payMessageWhat to get back to the main thread.
     */
    private fun payAlipay(productId: Int, orderType: Int) {
        val checkInstall = AppUtils.isAlipayInstalled(this)

        if (checkInstall) {
            val disposable =
                PayRepo.pay(productId, orderType, FzPref.getSessionId(), "ALIPAY")
                    .subscribe({
                        if (it != null) {
                            if (it.code == 0) {
                                it.data?.let { result: PayResult ->
                                    // 是壁纸支付
                                    FzPref.setWallpaperPay(true)
                                    setOrderId(result.orderId)
                                    setOrderPayType("ALIPAY")
                                    FzPref.setPayType("ALIPAY")

                                    // 调起支付宝支付
                                    result.body?.let {
                                        val task = Runnable {
                                            val alipay = PayTask(this@CondomContentActivity)
                                            val result = alipay.payV2(it, true)
                                            val msg = Message()
                                            msg.what = payMessageWhat
                                            msg.obj = result
                                            alipayHandler.sendMessage(msg)
                                        }

                                        Thread(task).start()
                                    }
                                }
                            } else {
                                toast("支付宝支付异常: ${it.code}")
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

    /**
     * Wraps the result map in AlipayResult and branches on its resultStatus string.
     */
    @SuppressLint("HandlerLeak")
    inner class AlipayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                payMessageWhat -> {
                    @Suppress("UNCHECKED_CAST")
                    val alipayResultMap = msg.obj as Map<String, String>

                    val payResult = AlipayResult(alipayResultMap)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus

                    // The "9000" branch clears the stored pay type, shows a toast, logs success,
                    // and then, like the WeChat path, updates the screen only after the order
                    // status check confirms.
                    if (resultStatus == "9000") {
                        Log.d(TAG, "支付宝支付成功: ")
                        FzPref.setPayType("")
                        toast("支付成功")

                        // 打点
                        Analytics.paySuccess(this@CondomContentActivity)

                        // 获取订单状态，看真实是不是支付成功
                        getOrderStatus(object : BaseActivity.OrderStatusCallback {
                            override fun onSuccess() {
                                refreshUserInfo()

                                alipayHandler.postDelayed({
                                    Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                    refreshUserInfo()
                                }, 2000)

                                sourceResult?.let {
                                    it.haveBuyWall = true
                                    CondomListFragment.sourceFlow.value = it
                                    binding.tvBought.visibility = if (isPayEnabled()) View.VISIBLE else View.GONE
                                }

                                setResult(Activity.RESULT_OK)
                            }
                        })
                    } else if (resultStatus == "6001") {
                        reportPayStatus()

                        toast("支付失败")

                        // 打点
                        Analytics.payFail(this@CondomContentActivity)
                    } else {
                        toast("支付失败")

                        // 打点
                        Analytics.payFail(this@CondomContentActivity)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Reads the stored user info JSON with Gson. userType 0 opens LoginActivity instead of a pay
     * dialog, so the user must sign in and press again.
     */
    private fun showMemberPayOrLogin(sourceResult: SourceListResult) {
        // 如果账号未登录去登陆
        val userInfo = Gson().fromJson(FzPref.getUserInfo(), UserInfoResult::class.java)
        if (userInfo.userType == 0) {
            // 跳转到登陆页面
            startActivity(Intent(this@CondomContentActivity, LoginActivity::class.java))
        } else {
            showMemberPayDialog(sourceResult)
        }
    }

    /**
     * Success shows a toast and sets RESULT_OK. A non-zero errorCode leaves the optimistic state
     * in place. A network error rolls it back only if sourceResult is still the same set: for
     * example, a failed request to collect turns collectNum 11 back into 10, sets isCollect to
     * false and shows ic_collect_0.
     */
    private fun collectWallpaper(wallType: Int, wallId: String, cateId: String, isCollect: Boolean) {
        val disposable = PicRepo.collectPic(wallType, wallId, cateId, isCollect)
            .subscribe({
                if (it?.errorCode == 0) {
                    if (isCollect) {
                        toast("收藏成功")
                    } else {
                        toast("取消收藏")
                    }

                    setResult(Activity.RESULT_OK)
                }
            }, {
                // on error the local collect state is restored
                sourceResult?.let { r ->
                    if (r.id == wallId) {
                        if (isCollect) {
                            r.collectNum -= 1
                        } else {
                            r.collectNum += 1
                        }
                        r.isCollect = !isCollect
                        binding.btnCollect.setImageResource(if (isCollect) R.drawable.ic_collect_0 else R.drawable.ic_collect_1)
                    }
                }
            })

        addRequest(disposable)
    }

    /**
     * Both pay buttons use the productId and orderTypeId of the set passed in.
     */
    private fun showMemberPayDialog(sourceResult: SourceListResult) {
        // 支付方式, 微信支付宝
        MemberPayDialog.newInstance().apply {
            // 微信支付
            setWechatClick {
                payWechat(sourceResult.productId, sourceResult.orderTypeId)
            }

            // 支付宝支付
            setAlipayClick {
                payAlipay(sourceResult.productId, sourceResult.orderTypeId)
            }
        }.show(supportFragmentManager, "PayDialog")
    }

    /**
     * The useAccess parameter holds wallpaperMode or faceMode, not result.useAccess. The action
     * runs directly when payment is off, the user is VIP, or the set is bought. Otherwise
     * useAccess 2 or 3 opens VipOrBuyDialog, and useAccess 1 checks for a local unlock record. For
     * example, a non-VIP user with an unbought useAccess 3 set sees the dialog. Any other
     * useAccess value does nothing.
     */
    private fun setWpOrFace(
        useAccess: Int,
        result: SourceListResult,
        originalImageList: List<String>,
    ) {
        Log.d(TAG, "setWpOrFace: ${result.haveBuyWall}")

        if (isPayEnabled()) {
            if (!isVip() && !result.haveBuyWall) {
                if (isPayEnabled()) {
                    // useAccess:    1单片付费，2vip会员，3vip会员和单片付费
                    if (result.useAccess == 2 || result.useAccess == 3) {
                        if (!isVip() && !result.haveBuyWall) {
                            // 会员或者单片付费的dialog
                            VipOrBuyDialog.newInstance(result)
                                .apply {
                                    // Both dialog choices do the same thing here: they log the pay
                                    // click and go to login or the pay dialog with the set the
                                    // dialog hands back.
                                    setSubVip {
                                        payClickActive()
                                        showMemberPayOrLogin(it)
                                    }

                                    setBuySingle {
                                        payClickActive()
                                        showMemberPayOrLogin(it)
                                    }
                                }
                                .show(supportFragmentManager, "vip_or_buy")
                        } else {
                            startPermissionForService(useAccess, result, originalImageList)
                        }
                    } else if (result.useAccess == 1) {
                        // 先检测是否已解锁
                        val order = pictureHelper.findUnlockRecord(result.id!!)

                        if (order == null) {
                            showJlspPayDialog(useAccess, result, originalImageList)
                        } else {
                            startPermissionForService(useAccess, result, originalImageList)
                        }
                    }
                } else {
                    startPermissionForService(useAccess, result, originalImageList)
                }
            } else {
                startPermissionForService(useAccess, result, originalImageList)
            }
        } else {
            startPermissionForService(useAccess, result, originalImageList)
        }
    }

    private fun showJlspPayDialog(
        useAccess: Int,
        result: SourceListResult,
        originalImageList: List<String>
    ) {
        // The money choice goes to login or payment. The video choice goes straight on to set the
        // wallpaper or face, with no further check in this method.
        JlspDbHelper.showUnlockDialog(
            this,
            result,
            object : JlspDbHelper.PicUnlockListener {
                override fun moneyClick(sourceResult: SourceListResult) {
                    payClickActive()

                    showMemberPayOrLogin(sourceResult)
                }

                override fun videoClick() {
                    startPermissionForService(useAccess, result, originalImageList)
                }
            }
        )
    }

    /**
     * wallpaperMode downloads and applies the set. faceMode stores the list in QingService and
     * opens PermissionActivity with serviceType 14 under request code 10096. Any other value does
     * nothing.
     */
    private fun startPermissionForService(
        useAccess: Int,
        result: SourceListResult,
        originalImageList: List<String>
    ) {
        // set wallpaper
        if (useAccess == wallpaperMode) {
            // download then apply.
            downloadOriginalImage(result, originalImageList)
        } else if (useAccess == faceMode) {
            QingService.setImageList(originalImageList)

            startActivityForResult(
                Intent(this, PermissionActivity::class.java)
                    .putExtra("serviceType", 14),
                10096
            )
        }
    }

    private fun downloadOriginalImage(
        result: SourceListResult,
        originalImageList: List<String>
    ) {

        // The whole URL list is stored, but only the first image is downloaded and applied below.
        FzPref.setComboImageList(originalImageList)

        // The cache is keyed by the first image's URL. If a file from an earlier download still
        // exists, it is applied without downloading again.
        val currFilePath = FzPref.getDownloadPath(result.comboPicsUrl[0].oriImage)
        val currFile = File(currFilePath)
        if (currFile.exists()) {

            applyWallpaperFile(currFile)
        } else {
            // 展示下载中进度条
            showProgressDialog()

            // Status 1 counts as done: it closes the progress dialog and turns the result into a
            // File, either directly or through UriUtils when it is a Uri. Other statuses are only
            // logged, and the dialog stays open.
            VideoCacheManager.getInstance().download(
                result.comboPicsUrl[0].oriImage,
                this,
                Environment.DIRECTORY_DOWNLOADS
            ) { i, o, j, currentDownProgress, totalProgress ->
                Log.d(
                    TAG,
                    "download currentDownProgress: $currentDownProgress totalProgress: $totalProgress status: $i"
                )

                if (i == 1) {
                    // 下载完成关闭进度条
                    hideProgressDialog()


                    if (o is File) {
                        downloadedFile = o

                        Log.d(TAG, "file filePath: " + o.absolutePath)
                    } else if (o is Uri) {
                        val filePath = UriUtils.getFilePath(this, o)
                        Log.d(TAG, "uri filePath: $filePath")

                        downloadedFile = File(filePath)


                    }

                    // 应用下载后的文件路径
                    downloadedFile?.let {
                        // Saving the path lets the next call find the file and skip the download.
                        FzPref.saveDownloadPath(result.comboPicsUrl[0].oriImage,
                            it.absolutePath)

                        applyWallpaperFile(it)
                    }
                }
            }
        }
    }

    /**
     * Records an image (not video) wallpaper at this path, marks the wallpaper as changed, and
     * resets the index to the first combo image, which is the one applied. A running live
     * wallpaper is cleared before WallpaperSetter starts, and its result returns to
     * onActivityResult.
     */
    private fun applyWallpaperFile(file: File) {

        FzPref.setWallpaperPath(file.absolutePath)
        FzPref.setVideoWallpaper(false)
        FzPref.setImageWallpaper(true)

        FzApp.getInstance().setWallpaperChanged(true)

        // The first-use date is written only once, when none is stored yet.
        if (FzPref.getFirstUseDate().isEmpty()) {
            FzPref.setFirstUseDate(DateHelper.getYearMonthDay())
        }
        FzPref.setWallpaperIndex(0)

        val liveWallpaperRunning = LiveWallpaperView.isRunning(this)

        Log.d(TAG, "liveWallpaperRunning: $liveWallpaperRunning")

        if (liveWallpaperRunning) {
            clearWallpaper()
        }

        WallpaperSetter.startSetWallpaper(this, wallpaperRequestCode)
    }
}
