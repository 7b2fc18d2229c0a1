/*
 * Shows one theme's images in three sections and puts applying the theme behind an access check,
 * with Alipay and WeChat purchase flows. The SourceListResult from the launching intent is split
 * by moduleType into three adapters. Every item click and the apply button go through checkAccess
 * and dispatchAccessCheck, which opens ThemeApplyActivity, a buy dialog, or an unlock dialog that
 * can lead to login or the pay-channel dialog. A payment first creates an order through
 * PayRepo.pay. The Alipay result comes back through AlipayHandler on the main thread, and the
 * WeChat result through a local broadcast to WechatPayReceiver. Both success paths call
 * getOrderStatus with a callback that refreshes the user and sets haveBuyWall; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.welsatec.fz.ui.main.f_theme

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PackageUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import decoration.SpaceItemDecoration
import ui.binding.ActivityThemeContentBinding
import ui.binding.ItemComboBinding
import databinding.ItemThemeWidget2Binding
import databinding.ItemThemeWidgetBinding
import ui.binding.ThemeLaunchItemBinding
import org.json.JSONObject
import viewmodel.PayStatusViewModel

class ThemeContentActivity : BaseActivity() {
    override val binding: ActivityThemeContentBinding by lazy {
        ActivityThemeContentBinding.inflate(layoutInflater)
    }
    private val viewModel: PayStatusViewModel by viewModels()

    /**
     * Message tag shared by the Alipay worker thread and AlipayHandler; the handler ignores
     * messages with any other what value.
     */
    private val payMessageWhat = 1
    /**
     * Created with the activity, so the no-argument Handler binds to the main looper, where both
     * the Alipay result and the delayed user refresh run.
     */
    private val payHandler = AlipayHandler()

    /**
     * Assigned in onCreate before any other use and later passed whole to ThemeApplyActivity. Its
     * haveBuyWall flag is what later access checks read.
     */
    private lateinit var sourceResult: SourceListResult

    /**
     * Kept so that onDestroy can unregister the same instance; it stays null until
     * registerWechatReceiver runs.
     */
    private var payReceiver: WechatPayReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast is non-null, so a launch without a "result" extra throws here.
        sourceResult = intent?.getSerializableExtra("result") as SourceListResult

        binding.ivBack.setOnClickListener(::onBackClick)
        // Registered before any payment can start, so the WeChat result broadcast has a listener.
        registerWechatReceiver()
        binding.rvSec1.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvSec2.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The third section is a four-column grid; the first two scroll horizontally.
        binding.rvSec3.layoutManager = GridLayoutManager(this, 4)
        binding.rvSec1.addItemDecoration(SpaceItemDecoration(12f))
        binding.rvSec2.addItemDecoration(SpaceItemDecoration(12f))
        binding.rvSec3.addItemDecoration(SpaceItemDecoration(12f))

        // Section one shows comboPicsUrl items with moduleType 5. Tapping any item opens the apply
        // screen at position 0 once access is granted.
        binding.rvSec1.adapter = ThumbAdapter().apply {
            val result = sourceResult
            result.comboPicsUrl.filter { it.moduleType == 5 }.run {
                // The data is filled before the adapter is attached, so no change notification is
                // needed.
                data.addAll(this)
            }
            clickCallback = {
                onAccessChecked {
                    startApply(0)
                }
            }
            // A section with no matching items hides its whole layout.
            binding.layoutSec1.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Section two shows preview items with moduleType 1 to 4 and opens position 1. If
        // previewPicsUrl is null the let block is skipped, so no click callback is set and
        // layoutSec2 keeps the visibility from its layout.
        binding.rvSec2.adapter = PreviewAdapter().apply {
            val result = sourceResult
            result.previewPicsUrl?.let { previewPics ->
                previewPics.filter { it.moduleType in listOf(1, 2, 3, 4) }.run {
                    data.addAll(this)
                }
                clickCallback = {
                    onAccessChecked {
                        startApply(1)
                    }
                }
                binding.layoutSec2.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }
        // Section three shows comboPicsUrl items with moduleType 6 and opens position 2.
        binding.rvSec3.adapter = SectionAdapter().apply {
            val result = sourceResult
            result.comboPicsUrl.filter { it.moduleType == 6 }.run {
                data.addAll(this)
            }
            clickCallback = {
                onAccessChecked {
                    startApply(2)
                }
            }
            binding.layoutSec3.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
        }

        binding.btnApply.setOnClickListener(::onBuyClick)

        // Reset to false before observing, so the first value the observer receives is false,
        // which onPayStatusChanged ignores.
        viewModel.payStatus.value = false
        viewModel.payStatus.observe(this) {
            onPayStatusChanged(it)
        }

        activeReport()

        showEnterDetailCpAd()
    }

    override fun onDestroy() {
        super.onDestroy()

        unregisterWechatReceiver()
    }

    private fun onAccessChecked(action: () -> Unit) {
        checkAccess { action() }
    }

    /**
     * The position index 0, 1 or 2 matches the section that was tapped, and the full result
     * travels with it.
     */
    private fun startApply(position: Int) {
        this.startActivity(Intent(this, ThemeApplyActivity::class.java)
            .putExtra("result", sourceResult)
            .putExtra("position", position))
    }

    /**
     * Alipay flow: check the app is installed, create a server order, record it as unpaid, then
     * run the SDK with the returned order string.
     */
    private fun payAlipay(productId: Int, orderTypeId: Int) {
        if (!PackageUtils.isAlipayInstalled(this@ThemeContentActivity)) {
            toast("请先安装支付宝")
            return
        }

        PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "ALIPAY")
            .subscribe({
                if (it != null) {
                    if (it.code == 0) {
                        val result = it.data
                        if (result != null) {
                            // The order id, channel and unpaid type are stored before the SDK
                            // opens, so they are already set when the result arrives.
                            FzPref.setAlreadyInitiatePayment(true)
                            orderId = result.orderId
                            orderPayType = "ALIPAY"
                            FzPref.setUnpaidType("ALIPAY")

                            // PayTask.payV2 blocks until the user finishes, so it runs on a new
                            // thread and hands its result map to payHandler. A null body leaves
                            // the recorded order with no SDK call.
                            result.body?.let { pv ->
                                Thread {
                                    // 调用 payV2 函数获取支付信息
                                    val res = PayTask(this@ThemeContentActivity).payV2(pv, true)
                                    val msg = Message()
                                    msg.what = payMessageWhat
                                    msg.obj = res
                                    payHandler.sendMessage(msg)
                                }.start()
                            }
                        }
                    } else {
                        // Non-zero business codes are shown to the user with the code.
                        toast("支付宝支付异常: ${it.code}")
                    }
                }
            }, {
                // A request failure is only logged; the user gets no message.
                Log.d(TAG, "支付宝支付接口调用失败: ${it.message}")
            }).also {
                // The subscription is handed to addRequest from BaseActivity.
                addRequest(it)
            }
    }

    private fun checkLoginThenPay(result: SourceListResult) {
        // The !! throws if UserHolder holds no user.
        val userInfo = UserHolder.getUser()!!
        // 用户类型 0 表示未登录
        if (userInfo.userType == 0) {
            // Nothing here resumes the purchase after login, so the user has to tap again.
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(result)
        }
    }

    private fun checkAccess(action: () -> Unit) {
        val source = sourceResult

        // Allowed access reports the use and then runs the action. A buy requirement opens
        // VipOrBuyDialog, and an unlock requirement opens the unlock dialog.
        dispatchAccessCheck(source, {
            // The !! on id and cateId throws if either is null.
            reportWallUse(it.wallType, it.id!!, it.cateId!!)
            action()
        }, {
            VipOrBuyDialog.newInstance(it).run {
                // Any dismissal sets haveBuyWall, so the next dispatchAccessCheck returns allowed
                // at the haveBuyWall step.
                onDismiss = {
                    sourceResult.haveBuyWall = true
                }
                show(supportFragmentManager, "vip_or_buy")
            }
        }, {
            // Only the video choice in this dialog runs the action, and this path calls
            // reportWallUse nowhere.
            showDbSourceDialog(it) {
                action()
            }
        })
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * The apply button behaves like a tap in section one and opens position 0.
     */
    private fun onBuyClick(view: View) {
        checkAccess {
            startApply(0)
        }
    }

    private fun onPayStatusChanged(it: Boolean) {
        Log.d(TAG, "payStatus: $it")

        // Only true does anything: it refreshes the user and marks the wall as bought.
        if (it) {
            refreshUserInfo()
            val result = sourceResult
            result.haveBuyWall = true
        }
    }

    private fun registerWechatReceiver() {
        payReceiver = WechatPayReceiver()

        val filter = IntentFilter().apply {
            // The action string must match the one in WechatPayReceiver. LocalBroadcastManager
            // delivers it only inside this process.
            addAction("com.welsatec.coolfun.wechat.pay")
        }

        val localBroadcastManager = LocalBroadcastManager.getInstance(this)

        localBroadcastManager.registerReceiver(
            payReceiver!!, filter
        )
    }

    private fun reportWallUse(wallType: Int, id: String, cateId: String) {
        // The outcome is only logged, and the subscription goes to addRequest like the payment
        // calls.
        PicRepo.wpUseReport(wallType, id, cateId)
            .subscribe({
                if (it.errorCode == 0) {
                    Log.d(TAG, "上报成功: ")
                } else {
                    Log.d(TAG, "上报错误: ")
                }
            }, {
                Log.d(TAG, "上报异常: ${it.message}")
            }).also {
                addRequest(it)
            }
    }

    private fun showDbSourceDialog(result: SourceListResult, action: () -> Unit) {
        JlspDbHelper.showPicUnlockDialog(this@ThemeContentActivity, result, object : JlspDbHelper.PicUnlockListener {
            // The paid choice first calls payClickActive, then sends the user to login or to the
            // pay dialog.
            override fun moneyClick(item: SourceListResult) {
                payClickActive()
                checkLoginThenPay(item)
            }

            override fun videoClick() {
                action()
            }
        })
    }

    private fun showMemberPayDialog(result: SourceListResult) {
        // Both channels buy the same productId and orderTypeId from the result.
        PayChannelDialog.newInstance().run {
            wechatCallback = {
                payWechat(result.productId, result.orderTypeId)
            }

            alipayCallback = {
                payAlipay(result.productId, result.orderTypeId)
            }

            show(supportFragmentManager, "PayDialog")
        }
    }

    private fun unregisterWechatReceiver() {
        // Does nothing if registerWechatReceiver never created a receiver.
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this@ThemeContentActivity)
                .unregisterReceiver(it)
        }
    }

    private fun payWechat(productId: Int, orderTypeId: Int) {
        // With no WeChat API object the method returns without any message.
        val wxApi = FzApp.instance.wxApi ?: return
        if (!wxApi.isWXAppInstalled) {
            toast("请先安装微信客户端")
            return
        }

        PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "WECHAT")
            .subscribe({
                val bean = it
                if (bean != null) {
                    if (bean.code == 0) {
                        val result = bean.data
                        if (result != null) {
                            FzPref.setAlreadyInitiatePayment(true)
                            orderId = result.orderId
                            orderPayType = "WECHAT"
                            FzPref.setUnpaidType("WECHAT")

                            // Marks a WeChat payment as pending. WechatPayReceiver only acts while
                            // tempCount is 1, and nothing in this file sets it back.
                            FzApp.instance.tempCount = 1

                            result.body?.let { body ->
                                val jsonObject = JSONObject(body)
                                val appId = jsonObject.getString("appid")
                                val partnerId = jsonObject.getString("partnerid")
                                val prepayId = jsonObject.getString("prepayid")
                                val nonceStr = jsonObject.getString("noncestr")
                                val timestamp = jsonObject.getString("timestamp")
                                val packageStr = jsonObject.getString("package")
                                val sign = jsonObject.getString("sign")

                                Log.d(
                                    TAG,
                                    "appid: $appId partnerid:$partnerId timestamp:$timestamp packageStr:$packageStr"
                                )

                                val payReq = PayReq()
                                payReq.appId = appId
                                payReq.partnerId = partnerId
                                payReq.prepayId = prepayId
                                payReq.nonceStr = nonceStr
                                payReq.timeStamp = timestamp
                                payReq.packageValue = packageStr
                                payReq.sign = sign

                                // The result returns later as a broadcast to WechatPayReceiver,
                                // not through this call.
                                FzApp.instance.wxApi?.sendReq(payReq)
                            }
                        }
                    } else {
                        toast("微信支付异常: ${bean.code}")
                    }
                }
            }, {
                Log.d(TAG, "微信支付接口调用失败: ${it.message}")
            }).also {
                addRequest(it)
            }
    }

    /**
     * Checks run in a fixed order, and the first match wins. A null info does nothing. If the
     * general switch is off, the user has a privilege, or the wall is already bought, the action
     * is allowed. Otherwise useAccess decides.
     */
    private fun dispatchAccessCheck(info: SourceListResult?,
                                    onAllowed: (SourceListResult) -> Unit,
                                    onNeedBuy: (SourceListResult) -> Unit,
                                    onNeedUnlock: ((SourceListResult) -> Unit)? = null) {
        info ?: return

        if (!isGeneralSwitchOn) {
            onAllowed(info)
            return
        }

        if (UserHolder.hasEffectivePrivilege()) {
            onAllowed(info)
            return
        }
        if (info.haveBuyWall) {
            onAllowed(info)
            return
        }

        when(info.useAccess) {
            // When onNeedUnlock is set, invoke returns Unit, so the elvis branch is skipped. When
            // it is null, the safe call yields null and onAllowed runs. For example, useAccess 1
            // with no unlock handler is allowed.
            1-> onNeedUnlock?.invoke(info) ?: onAllowed(info)
            // Values 2 and 3 need a purchase. Any other value, such as 0, runs none of the three
            // callbacks.
            2, 3-> onNeedBuy(info)
            else->{}
        }
    }

    inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: $intent.action")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // Ignores broadcasts unless payWechat has marked a pending payment with
                    // tempCount 1.
                    if (FzApp.instance.tempCount == 1) {
                        // A missing errCode defaults to 100, which falls into the generic failure
                        // branch.
                        val errCode: Int = intent.getIntExtra("errCode", 100)
                        when (errCode) {
                            // These are the WeChat SDK result codes: 0 is success, -1 is a general
                            // error and -2 is user cancel.
                            0 -> {
                                toast("支付成功", 1)
                                MobTracker.trackPaySucc(this@ThemeContentActivity)

                                getOrderStatus(PayOrderStatusCallback(this@ThemeContentActivity))
                            }
                            -1 -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@ThemeContentActivity)
                            }
                            -2 -> {
                                // Only a cancel calls reportPayStatus; the other failures only
                                // toast and track.
                                reportPayStatus()
                                toast("取消支付", 1)
                                MobTracker.trackPayFail(this@ThemeContentActivity)
                            }
                            else -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@ThemeContentActivity)
                            }
                        }
                    }
                }
            }
        }

        /**
         * After the order status check, it refreshes the user now and again 2000 ms later through
         * payHandler. It then marks the wall bought and sets RESULT_OK for the caller.
         */
        inner class PayOrderStatusCallback(private val activity: ThemeContentActivity) :
            BaseActivity.OrderStatusListener {
            override fun onComplete() {
                activity.refreshUserInfo()
                // 支付成功后，延迟两个秒后，再次获取用户信息
                activity.payHandler.postDelayed({
                    Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                    activity.refreshUserInfo()
                }, 2000)
                activity.sourceResult.haveBuyWall = true
                activity.setResult(RESULT_OK)
            }
        }
    }

    @SuppressLint("HandlerLeak")
    inner class AlipayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The what check matches the Message built in payAlipay.
            if (msg.what == payMessageWhat) {
                val resultObj = msg.obj

                @Suppress("UNCHECKED_CAST")
                val map = resultObj as Map<String, String>
                val payResult = AlipayResult(map)
                payResult.getResult()

                val resultStatus = payResult.resultStatus

                // 判断 resultStatus 为 9000 则代表支付成功
                if (resultStatus == "9000") {
                    Log.d(TAG, "支付宝支付成功: ")
                    // Clears the unpaid type that payAlipay set before opening the SDK.
                    FzPref.setUnpaidType("")

                    toast("支付成功")
                    MobTracker.trackPaySucc(this@ThemeContentActivity)
                    getOrderStatus(AlipayOrderStatusCallback(this@ThemeContentActivity, payHandler))
                } else if (resultStatus == "6001") {
                    reportPayStatus()
                    toast("支付失败")
                    MobTracker.trackPayFail(this@ThemeContentActivity)
                } else {
                    toast("支付失败")
                    MobTracker.trackPayFail(this@ThemeContentActivity)
                }
            }
        }

        /**
         * Same steps as PayOrderStatusCallback, but the delayed refresh uses the handler passed
         * in.
         */
        inner class AlipayOrderStatusCallback(
            private val activity: ThemeContentActivity,
            private val handler: Handler
        ) : BaseActivity.OrderStatusListener {
            override fun onComplete() {
                activity.refreshUserInfo()
                // 支付成功后，延迟两个秒后，再次获取用户信息
                handler.postDelayed({
                    Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                    activity.refreshUserInfo()
                }, 2000)
                activity.sourceResult.haveBuyWall = true
                activity.setResult(RESULT_OK)
            }
        }
    }

    /**
     * All three adapters share one shape: a list filled by the activity and one click callback
     * that ignores which item was tapped.
     */
    class ThumbAdapter : RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder>() {
        var data = ArrayList<SourceListResult.CondomChild>()
        var clickCallback: (() -> Unit) ?= null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemComboBinding.inflate(inflater, parent, false)
            return ThumbViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
            val model = data[position]
            val context = holder.itemView.context
            Glide.with(context)
                .load(model.thumbUrl)
                .transform(RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivCover)
            holder.itemView.setOnClickListener {
                clickCallback?.invoke()
            }
        }

        class ThumbViewHolder(val binding: ItemComboBinding)
            : RecyclerView.ViewHolder(binding.root)
    }

    class PreviewAdapter : RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {
        var data = ArrayList<SourceListResult.CondomChild>()
        var clickCallback: (() -> Unit) ?= null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // View type 1 inflates the widget layout and any other type inflates the second
            // layout. onBindViewHolder casts to match, so both methods must use the same
            // moduleType test.
            val binding = if (viewType == 1) {
                ItemThemeWidgetBinding.inflate(inflater, parent, false)
            } else {
                ItemThemeWidget2Binding.inflate(inflater, parent, false)
            }
            return PreviewViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun getItemViewType(position: Int): Int {
            val model = data[position]
            // moduleType 3 or 4 maps to type 1; 1 and 2 map to type 2.
            return if (model.moduleType == 3 || model.moduleType == 4) {
                1
            } else {
                2
            }
        }

        override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
            val model = data[position]
            val context = holder.itemView.context
            if (model.moduleType == 3 || model.moduleType == 4) {
                // The cast holds because getItemViewType used the same moduleType test when the
                // holder was created.
                val binding = holder.binding as ItemThemeWidgetBinding
                Glide.with(context)
                    .load(model.detailUrl)
                    .transform(RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt()))
                    .into(binding.ivCover)
            } else {
                val binding = holder.binding as ItemThemeWidget2Binding
                Glide.with(context)
                    .load(model.detailUrl)
                    .transform(RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt()))
                    .into(binding.ivCover)
            }
            holder.itemView.setOnClickListener {
                clickCallback?.invoke()
            }
        }

        /**
         * Holds the generic ViewBinding because the layout type depends on the view type.
         */
        class PreviewViewHolder(val binding: ViewBinding)
            : RecyclerView.ViewHolder(binding.root)
    }

    class SectionAdapter : RecyclerView.Adapter<SectionAdapter.SectionViewHolder>() {
        var data = ArrayList<SourceListResult.CondomChild>()
        var clickCallback: (() -> Unit) ?= null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ThemeLaunchItemBinding.inflate(inflater, parent, false)
            return SectionViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
            val model = data[position]
            val context = holder.itemView.context
            // The grid items load detailUrl; the section one thumbnails load thumbUrl instead.
            Glide.with(context)
                .load(model.detailUrl)
                .transform(RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivPic)
            holder.itemView.setOnClickListener {
                clickCallback?.invoke()
            }
        }

        class SectionViewHolder(val binding: ThemeLaunchItemBinding)
            : RecyclerView.ViewHolder(binding.root)
    }
}
