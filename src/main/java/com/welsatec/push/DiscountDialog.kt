/*
 * Shows a coupon offer taken from PushManager.discount and lets the user buy it with WeChat Pay or
 * Alipay. onViewCreated binds the offer texts, registers PayReceiver and starts two collectors on
 * PushManager.messageFlow: one writes each message into the expiry sentence, the other closes the
 * dialog on an empty message unless paying is set. A buy click opens PayChannelDialog, whose
 * callbacks request an order from PayRepo and then start the matching payment SDK. The WeChat
 * result arrives as a local broadcast and the Alipay result arrives through payHandler. On success
 * both paths query the order status, then dismiss, cancel PushManager.job, emit an empty message
 * and set the shared payStatus to true.
 */
package com.welsatec.push

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.http.bean.DiscountBean
import com.welsatec.fz.http.bean.DiscountPaperBean
import com.welsatec.fz.http.bean.OrderStatusBean
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargePicDetailActivity
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_template.PuzzleDetailActivity
import com.welsatec.fz.ui.main.f_template.TemplateDetailActivity
import com.welsatec.fz.ui.pay.MemberActivity
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.density
import com.tencent.mm.opensdk.modelpay.PayReq
import com.welsatec.storage.db.VipDb
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import viewmodel.PayStatusViewModel
import org.json.JSONObject
import ui.binding.CouponDialogBinding

class DiscountDialog : BaseDialog() {
    /**
     * Message code that runAlipayPay puts on its message and payHandler matches in its when.
     */
    private val payResultWhat = 1

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog.
     * runAlipayPay posts here from its worker thread, so the Alipay result is handled on that
     * looper rather than on the worker.
     */
    private val payHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                payResultWhat -> {
                    // msg.obj is the map that PayTask.payV2 returned in runAlipayPay.
                    val result: Map<String, String> = msg.obj as Map<String, String>
                    val payResult = AlipayResult(result)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // Only resultStatus "9000" takes the success path. Every other status,
                    // including a user cancel, dismisses the dialog with the failure toast.
                    if (resultStatus == "9000") {
                        Log.d(LogTag.TAG, "支付宝支付成功: ")
                        // Clearing the stored unpaid type records that no payment is left pending.
                        FzPref.setUnpaidType("")
                        showToastWithDuration("支付成功", Toast.LENGTH_LONG)
                        // Cleanup runs only inside the listener, that is, after the order-status
                        // reply arrives. If payType is empty, fetchOrderStatus does nothing and
                        // the dialog stays open.
                        fetchOrderStatus(object : OrderStatusListener {
                            override fun onPaySucceeded() {
                                dismissAllowingStateLoss()
                                // Cancelling the job and emitting an empty string sends the same
                                // signal that both messageFlow collectors react to. The emit runs
                                // in GlobalScope, so it is not tied to the lifecycleScope that
                                // dismissal ends.
                                PushManager.job?.cancel()
                                GlobalScope.launch {
                                    PushManager.messageFlow.emit("")
                                }
                                // The view model is activity-scoped, so this success flag is
                                // visible to the host activity.
                                viewModel.payStatus.value = true
                            }
                        })
                    } else {
                        dismissAllowingStateLoss()
                        showToast("支付失败")
                    }
                }
            }
        }
    }

    /**
     * Shared with the host activity through activityViewModels; both payment success paths write
     * payStatus here.
     */
    private val viewModel: PayStatusViewModel by activityViewModels()

    /**
     * Callback that fetchOrderStatus hands to onOrderStatusResult once the order query returns.
     */
    interface OrderStatusListener {
        fun onPaySucceeded();
    }

    private var orderTypeId = 1

    /**
     * Set to true when a payment channel is chosen. It goes back to false on a pay API error or a
     * non-zero response code. While true, an empty flow message closes only the channel picker,
     * not this dialog.
     */
    private var paying = false

    /**
     * Filled from a successful pay response. fetchOrderStatus checks payType and sends both values
     * to the order query.
     */
    private var orderId: String? = null
    private var payType: String? = null

    /**
     * Kept so that onDestroyView can unregister the same instance.
     */
    private var payReceiver: PayReceiver? = null

    lateinit var binding: CouponDialogBinding

    /**
     * Kept so that an empty flow message can dismiss the channel picker.
     */
    private var payDialog: PayChannelDialog? = null

    /**
     * Each flow message is placed, in red, between the fixed prefix and suffix of the expiry
     * sentence. An empty message leaves an empty span there. Collection lasts until lifecycleScope
     * is cancelled.
     */
    private fun buildExpireTime() {
        lifecycleScope.launch {
            PushManager.messageFlow.collect {
                val builder = SpannableStringBuilder()
                builder.append(SpannableString("当前优惠券将于"))
                val span = SpannableString(it)
                span.setSpan(
                    ForegroundColorSpan(0xffff4b4b.toInt()),
                    0,
                    span.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(span)
                builder.append(SpannableString("后失效"))
                binding.tvExpireTime.text = builder
            }
        }
    }

    /**
     * The discount fraction is shown in tenths with no decimals, for example 0.8 → 8.0 → "8". The
     * number is drawn at 36 times the screen density, that is, 36dp in pixels.
     */
    private fun showDiscountText(discount: Float) {
        val builder = SpannableStringBuilder()
        builder.append(SpannableString("送"))
        val discountText = String.format("%.0f", discount * 10)
        val span = SpannableString(discountText)
        span.setSpan(
            AbsoluteSizeSpan((36 * density()).toInt()),
            0,
            span.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(span)
        builder.append(SpannableString("折优惠券"))
        binding.tvTitle.text = builder
    }

    /**
     * A code of 0 with a true status logs success, and a product type of 1 also stores today's
     * date as a VIP record. The listener is called for every reply that reaches this method,
     * whatever its code or status.
     */
    private fun onOrderStatusResult(
        orderStatusListener: OrderStatusListener,
        it: OrderStatusBean
    ) {
        if (it.code == 0) {
            val status = it.data
            if (status != null) {
                if (status.status) {
                    Log.d(LogTag.TAG, "订单支付成功: ")
                    // Reads PushManager.discount at the time of the reply, not the item that
                    // onViewCreated bound.
                    if (PushManager.discount?.productType == 1) VipDb(hostContext).saveVip(DateUtils.getYearMonthDay())
                } else {
                    Log.d(LogTag.TAG, "订单支付失败: ")
                }
            }
        } else {
            Log.d(LogTag.TAG, "获取订单状态失败 错误码: ${it.code}")
        }
        orderStatusListener.onPaySucceeded()
    }

    /**
     * Errors are only logged. The listener is not called, so the dialog stays open.
     */
    private fun onOrderStatusError(it: Throwable) {
        Log.d(LogTag.TAG, "获取订单状态接口异常: ")
    }

    companion object {
        /**
         * The arguments Bundle stays empty; the dialog's content comes from PushManager.discount.
         */
        fun newInstance(): DiscountDialog {
            val args = Bundle()
            val page = DiscountDialog()
            page.arguments = args
            return page
        }
    }

    /**
     * Receives the WeChat payment result that is broadcast through LocalBroadcastManager under the
     * action it is registered for.
     */
    inner class PayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(LogTag.TAG, "action: $intent.action")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // Any non-zero tempCount makes the broadcast ignored. onWechatPayResult resets
                    // tempCount to 0 just before it sends the WeChat request.
                    if (FzApp.instance.tempCount != 0) {
                        return
                    }
                    // A missing extra defaults to 100, which falls into the else branch with the
                    // error toast.
                    val errCode = intent.getIntExtra("errCode", 100)
                    // 0 follows the same success path as Alipay's 9000. -1, -2 and all other codes
                    // dismiss the dialog, each with its own toast.
                    when (errCode) {
                        0 -> run {
                            FzPref.setUnpaidType("")
                            showToastWithDuration("支付成功", Toast.LENGTH_LONG)
                            fetchOrderStatus(object : OrderStatusListener {
                                override fun onPaySucceeded() {
                                    dismissAllowingStateLoss()
                                    PushManager.job?.cancel()
                                    GlobalScope.launch {
                                        PushManager.messageFlow.emit("")
                                    }
                                    viewModel.payStatus.value = true
                                }
                            })
                        }
                        -1 -> {
                            dismissAllowingStateLoss()
                            showToastWithDuration("支付异常", Toast.LENGTH_LONG)
                        }
                        -2 -> {
                            dismissAllowingStateLoss()
                            showToastWithDuration("取消支付", Toast.LENGTH_LONG)
                        }
                        else -> {
                            dismissAllowingStateLoss()
                            showToastWithDuration("支付异常", Toast.LENGTH_LONG)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * A null id does nothing. Otherwise the product's source info is fetched, and a null response
     * or a non-zero errorCode also does nothing. On success, wallType picks the detail activity,
     * which receives the item as the "result" extra. Any wallType not listed opens nothing.
     */
    private fun jumpToSource(productId: Int?) {
        when (productId?.toInt()) {
            null -> {}
            else -> {
                lifecycleScope.launch {
                    // return@launch leaves only this coroutine when the API returns null.
                    val resp: DiscountPaperBean = PicRepo.pictureApi.getWallpapaerInfoByProductId("$productId") ?: return@launch
                    when (resp.errorCode) {
                        0 -> {
                            val item: SourceListResult = resp.result
                            when (item.wallType) {
                                // All of these wallType values open the same detail screen.
                                1, 4, 5, 6, 7, 10, 13 -> {
                                    val intent = Intent(hostContext, PicDetailActivity2::class.java)
                                    intent.putExtra("result", item)
                                    startActivity(intent)
                                }
                                2 -> {
                                    val intent = Intent(hostContext, DynamicDetailActivity::class.java)
                                    intent.putExtra("result", item)
                                    startActivity(intent)
                                }
                                3 -> {
                                    val intent = Intent(hostContext, ChargePicDetailActivity::class.java)
                                    intent.putExtra("result", item)
                                    startActivity(intent)
                                }
                                9 -> {
                                    val intent = Intent(hostContext, TemplateDetailActivity::class.java)
                                    intent.putExtra("result", item)
                                    startActivity(intent)
                                }
                                11 -> {
                                    val intent = Intent(hostContext, PuzzleDetailActivity::class.java)
                                    intent.putExtra("result", item)
                                    startActivity(intent)
                                }
                                12 -> {
                                    val intent = Intent(hostContext, AvatarDIYDetailActivity::class.java)
                                    intent.putExtra("result", item)
                                    startActivity(intent)
                                }
                                else -> {}
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Product type 1 opens MemberActivity and type 5 jumps to the product's source. Other types do
     * nothing, and this dialog stays open in every case.
     */
    private fun onDiscountItemClick(
        item: DiscountBean,
        dialog: DiscountDialog,
        it: View,
    ) {
        when (item.productType) {
            1 -> {
                startActivity(Intent(dialog.hostContext, MemberActivity::class.java))
            }
            5 -> {
                dialog.jumpToSource(item.productId)
            }
            else -> {}
        }
    }

    /**
     * Every click creates a new PayChannelDialog and replaces the stored reference. Each callback
     * sets paying before it starts the order request, so an empty flow message arriving during the
     * request does not close this dialog.
     */
    private fun onBuyClick(
        dialog: DiscountDialog,
        item: DiscountBean,
        it: View,
    ) {
        dialog.lifecycleScope.launch {
            dialog.payDialog = PayChannelDialog.newInstance()
            dialog.payDialog!!.wechatCallback = {
                dialog.paying = true
                dialog.payWithWechat(item.productId, item.orderTypeId)
            }
            dialog.payDialog!!.alipayCallback = {
                dialog.paying = true
                dialog.payWithAlipay(item.productId, item.orderTypeId)
            }
            // Showing it in childFragmentManager ties the picker's lifetime to this dialog.
            dialog.payDialog!!.show(dialog.childFragmentManager, "PayDialog")
        }
    }

    private fun onCloseClick(
        dialog: DiscountDialog,
        it: View,
    ) {
        dialog.dismissAllowingStateLoss()
    }

    /**
     * Called from onViewCreated only after a discount is known to exist.
     */
    private fun registerPayReceiver() {
        payReceiver = PayReceiver()
        val filter = IntentFilter()
        filter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(hostContext).registerReceiver(payReceiver!!, filter)
    }

    /**
     * The null check covers the case where onViewCreated dismissed early and never registered a
     * receiver.
     */
    private fun unregisterPayReceiver() {
        if (payReceiver != null) {
            Log.d(LogTag.TAG, "unregisterPayReceiver: ")
            LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(payReceiver!!)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val dm = Resources.getSystem().displayMetrics
                val attributes = window.attributes
                attributes.gravity = Gravity.CENTER
                attributes.width = -1
                attributes.height = -1
                window.attributes = attributes
                window.setWindowAnimations(R.style.splash_dialog_style)
                window.setLayout(dm.widthPixels, window.attributes.height)
                window.setBackgroundDrawable(ColorDrawable(0))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // binding is lateinit, so reading it before this line throws.
        binding = CouponDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Pairs with the registration in onViewCreated, so no broadcast reaches a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unregisterPayReceiver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no discount, the dialog closes at once and skips receiver registration and binding.
        val item = PushManager.discount ?: run {
            dismissAllowingStateLoss()
            return
        }
        registerPayReceiver()

        // Product type 1 is labelled as membership and every other type as content. The label is
        // reused in the description and the original-price texts.
        val contentName = if (item.productType == 1) {
            "会员"
        } else {
            "内容"
        }

        showDiscountText(item.discount)
        binding.tvDesc.text = "仅限于当前$contentName"
        binding.btnJump.setOnClickListener { onDiscountItemClick(item, this, it) }
        binding.tvOriginPrice.text = "当前${contentName}价格：${item.originAmount}元"
        binding.tvDiscountPrice.text = "优惠后价格：${item.couponAmount}元"
        binding.btnOK.text = "立即捡漏 ${item.couponAmount}元"
        binding.btnOK.setOnClickListener { onBuyClick(this, item, it) }
        binding.btnCancel.setOnClickListener { onCloseClick(this, it) }
        // This starts the first of two independent collectors on messageFlow.
        buildExpireTime()
        // An empty message means the discount is over; close unless a payment is in progress
        lifecycleScope.launch {
            PushManager.messageFlow.collect {
                if (it.isEmpty()) {
                    // The channel picker is closed on every empty message, even while a payment is
                    // in progress.
                    payDialog?.dismissAllowingStateLoss()
                    if (!paying) {
                        Log.w(LogTag.TAG, "收到空消息，关闭dialog")
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * On code 0 with data, the method stores the order id and "WECHAT" and persists the
     * pending-payment flags. It then builds a PayReq from the fields of the JSON body and sends it
     * through wxApi. A non-zero code clears paying and shows the code in a toast.
     */
    private fun onWechatPayResult(
        dialog: DiscountDialog,
        it: PayBean?
    ) {
        if (it != null) {
            when (it.code) {
                0 -> {
                    val data = it.data
                    if (data != null) {
                        dialog.orderId = data.orderId
                        dialog.payType = "WECHAT"
                        FzPref.setAlreadyInitiatePayment(true)
                        FzPref.setUnpaidType(dialog.payType!!)
                        // Resetting tempCount lets PayReceiver act on the result broadcast that
                        // follows.
                        FzApp.instance.tempCount = 0
                        val body = data.body
                        if (body != null) {
                            // org.json getString throws when a key is absent, so all seven keys
                            // must be present in the body.
                            val jsonObject = JSONObject(body)
                            val appId = jsonObject.getString("appid")
                            val partnerId = jsonObject.getString("partnerid")
                            val prepayid = jsonObject.getString("prepayid")
                            val nonceStr = jsonObject.getString("noncestr")
                            val timeStamp = jsonObject.getString("timestamp")
                            val packageStr = jsonObject.getString("package")
                            val sign = jsonObject.getString("sign")
                            Log.d(
                                LogTag.TAG,
                                "appid: $appId" +
                                    " partnerid:$partnerId" +
                                    " prepayid:$prepayid" +
                                    " noncestr:$nonceStr" +
                                    " timestamp:$timeStamp" +
                                    " packageStr:$packageStr" +
                                    " sign:$sign"
                            )
                            val req = PayReq()
                            req.appId = appId
                            req.partnerId = partnerId
                            req.prepayId = prepayid
                            req.nonceStr = nonceStr
                            req.timeStamp = timeStamp
                            req.packageValue = packageStr
                            req.sign = sign
                            // If wxApi is null, no request is sent and nothing else happens.
                            FzApp.instance.wxApi?.sendReq(req)
                        }
                    }
                }
                else -> {
                    dialog.paying = false
                    dialog.showToast("微信支付异常: ${it.code}")
                }
            }
        }
    }

    /**
     * Clearing paying lets an empty flow message close the dialog again.
     */
    private fun onWechatPayError(
        dialog: DiscountDialog,
        it: Throwable
    ) {
        dialog.paying = false
        Log.d(LogTag.TAG, "微信支付接口调用失败: ${it.message}")
    }

    /**
     * Runs on the thread started in onAlipayPayResult. The map returned by payV2 is wrapped in a
     * Message with payResultWhat and sent to payHandler.
     */
    private fun runAlipayPay(dialog: DiscountDialog, body: String) {
        val alipay = PayTask(dialog.hostActivity)
        val result = alipay.payV2(body, true)
        val msg = Message()
        msg.what = dialog.payResultWhat
        msg.obj = result
        dialog.payHandler.sendMessage(msg)
    }

    /**
     * Mirrors onWechatPayResult with "ALIPAY". It does not touch tempCount, and it hands the order
     * body to the Alipay SDK on a new thread.
     */
    private fun onAlipayPayResult(
        dialog: DiscountDialog,
        it: PayBean?
    ) {
        if (it != null) {
            when (it.code) {
                0 -> {
                    val data = it.data
                    if (data != null) {
                        dialog.orderId = data.orderId
                        dialog.payType = "ALIPAY"
                        FzPref.setAlreadyInitiatePayment(true)
                        FzPref.setUnpaidType(dialog.payType!!)
                        val body = data.body
                        if (body != null) {
                            Thread {
                                runAlipayPay(dialog, body)
                            }.start()
                        }
                    }
                }
                else -> {
                    dialog.paying = false
                    dialog.showToast("支付宝支付异常: ${it.code}")
                }
            }
        }
    }

    /**
     * Clearing paying lets an empty flow message close the dialog again.
     */
    private fun onAlipayPayError(
        dialog: DiscountDialog,
        it: Throwable
    ) {
        dialog.paying = false
        Log.d(LogTag.TAG, "支付宝支付接口调用失败: ${it.message}")
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so the query only runs after a pay response
     * has set payType. The subscription goes to addDisposable.
     */
    fun fetchOrderStatus(orderStatusListener: OrderStatusListener) {
        if (!TextUtils.isEmpty(payType)) {
            val unionId = FzPref.getReportInfoUnionid()
            val disposable = PayRepo.getOrderStatus(unionId, payType!!, orderId!!)
                .subscribe({
                    onOrderStatusResult(orderStatusListener, it)
                }, {
                    onOrderStatusError(it)
                })
            addDisposable(disposable)
        }
    }

    /**
     * Launching in lifecycleScope, whose dispatcher is the main thread, lets Rx callbacks and the
     * receiver call this method. A null message shows nothing.
     */
    fun showToast(msg: String?) {
        lifecycleScope.launch {
            msg?.let {
                Toast.makeText(hostContext, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Same as showToast, but the caller chooses the toast duration.
     */
    fun showToastWithDuration(msg: String?, duration: Int) {
        lifecycleScope.launch {
            msg?.let {
                Toast.makeText(hostContext, it, duration).show()
            }
        }
    }

    /**
     * If wxApi is null, the method does nothing, shows no toast and leaves paying as the click set
     * it.
     */
    fun payWithWechat(productId: Int, orderTypeId: Int) {
        this.orderTypeId = orderTypeId
        FzApp.instance.wxApi?.let {
            // When WeChat is not installed, only a toast is shown and no order is requested.
            if (it.isWXAppInstalled) {
                val disposable = PayRepo.pay(
                    productId,
                    orderTypeId,
                    FzPref.getReportInfoUnionid(),
                    "WECHAT"
                ).subscribe({
                    onWechatPayResult(this, it)
                }, {
                    onWechatPayError(this, it)
                })
                addDisposable(disposable)
            } else {
                showToast("请先安装微信客户端")
            }
        }
    }

    /**
     * When Alipay is not installed, the method returns before any order is requested.
     */
    fun payWithAlipay(productId: Int, orderTypeId: Int) {
        this.orderTypeId = orderTypeId
        if (!PackageUtils.isAlipayInstalled(hostContext)) {
            showToast("请先安装支付宝")
            return
        }
        val disposable = PayRepo.pay(
            productId,
            orderTypeId,
            FzPref.getReportInfoUnionid(),
            "ALIPAY"
        ).subscribe({
            onAlipayPayResult(this, it)
        }, {
            onAlipayPayError(this, it)
        })
        addDisposable(disposable)
    }
}
