/*
 * Shows the images of one SourceListResult in three lists and sends the user on to
 * ThemeApplyActivity once the access check allows it. Every list click and the use button go
 * through checkAccessThen. That call then does one of three things: it reports the use and
 * forwards, opens a VIP-or-buy dialog, or opens an unlock dialog. Purchases start in
 * startWechatPay or startAlipayPay. WeChat outcomes arrive as a local broadcast to
 * WechatPayReceiver, and Alipay outcomes arrive as a message to PayResultHandler. Both success
 * paths call getOrderStatus, and their callbacks set source.haveBuyWall to true, so later access
 * checks pass.
 */
package com.welsatec.coolfun.ui.main.f_theme

import analytics.Analytics
import android.annotation.SuppressLint
import android.app.Activity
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.databinding.ActivityThemeContentBinding
import com.welsatec.coolfun.databinding.ItemThemeComboBinding
import com.welsatec.coolfun.databinding.ItemThemeThumbBinding
import com.welsatec.coolfun.databinding.ItemThemeWidget2Binding
import com.welsatec.coolfun.databinding.ItemThemeWidgetBinding
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.AlipayResult
import com.welsatec.coolfun.http.bean.BaseBean
import com.welsatec.coolfun.http.bean.PayBean
import com.welsatec.coolfun.http.bean.PayResult
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.utils.AppUtils
import com.welsatec.coolfun.utils.isVip
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelpay.PayReq
import decoration.SpaceItemDecoration
import org.json.JSONObject
import paydialog.MemberPayDialog
import transform.RoundedCornersTransform
import viewmodel.ThemeViewModel

class ThemeContentActivity: BaseActivity() {

    /**
     * Set once in onCreate and changed only through haveBuyWall. Every access check and every
     * forward reads this same instance, so one completed payment unlocks all three sections and is
     * carried along to ThemeApplyActivity.
     */
    private lateinit var source: SourceListResult
    private val _binding by lazy {
        ActivityThemeContentBinding.inflate(layoutInflater)
    }

    private val viewModel by viewModels<ThemeViewModel>()
    /**
     * Non-null from onCreate onward; kept so unregisterPayReceiver removes the same instance that
     * was registered.
     */
    private var payReceiver: ThemeContentActivity.WechatPayReceiver? = null
    /**
     * The what-code on Alipay result messages; PayResultHandler ignores messages carrying any
     * other value.
     */
    private val payRequestCode: Int = 1
    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler binds
     * to the main looper. Alipay results posted from the worker thread, and the two-second delayed
     * refreshes, therefore run on the UI thread.
     */
    private val payHandler = PayResultHandler(this)
    override fun getBinding(): ActivityThemeContentBinding {
        return _binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching intent must carry a SourceListResult under "result"; the hard cast throws
        // if the extra is missing or has another type.
        source = this.intent.getSerializableExtra("result") as SourceListResult
        binding.btnBack.setOnClickListener(::onBackClick)
        //注册广播监听微信支付
        registerPayReceiver()
        binding.rvSec1.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvSec2.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Section 3 is a four-column grid, while sections 1 and 2 scroll horizontally; all three
        // get the same 12F spacing decoration.
        binding.rvSec3.layoutManager = GridLayoutManager(this, 4)

        binding.rvSec1.addItemDecoration(SpaceItemDecoration(12F))
        binding.rvSec2.addItemDecoration(SpaceItemDecoration(12F))
        binding.rvSec3.addItemDecoration(SpaceItemDecoration(12F))

        binding.rvSec1.adapter = ThumbAdapter().apply {
            // Only items whose moduleType is 5 go into section 1, and its layout is hidden when
            // none match. Any thumbnail click forwards with position 0, the same index the use
            // button sends.
            val list = source.comboPicsUrl.filter { it.moduleType == 5 }
            this.data.addAll(list)
            this.clickCallback = {
                checkAccessThen {
                    forwardToApply(0)
                }
            }
            binding.layoutSec1.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        }

        binding.rvSec2.adapter = PreviewAdapter().apply {
            // previewPicsUrl may be null. In that case the adapter stays empty, no click callback
            // is set, and layoutSec2 keeps whatever visibility the layout file gives it. Otherwise
            // only moduleTypes 1 to 4 are kept.
            val list = source.previewPicsUrl?.filter { it.moduleType in listOf(1, 2, 3, 4) }
            if (list != null) {
                this.data.addAll(list)
                this.clickCallback = {
                    checkAccessThen {
                        forwardToApply(1)
                    }
                }
                binding.layoutSec2.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
            }

        }

        binding.rvSec3.adapter = ComboAdapter().apply {
            // Section 3 takes only moduleType 6 items from comboPicsUrl and forwards with position
            // 2 when an item is clicked.
            val list = source.comboPicsUrl.filter { it.moduleType == 6 }
            this.data.addAll(list)
            this.clickCallback = {
                checkAccessThen {
                    forwardToApply(2)
                }

            }
            binding.layoutSec3.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        }

        // The use button goes through the same access gate as the section-1 thumbnails and opens
        // the apply screen at position 0.
        binding.btnUse.setOnClickListener {
            checkAccessThen {
                forwardToApply(0)
            }
        }

        // Seeding false before observing means the first value the observer sees is false, so the
        // user-info refresh and the haveBuyWall change only happen on a later true.
        viewModel.getPayStatus().value = false
        viewModel.getPayStatus().observe(this) { payStatus ->
            Log.d(getTAG(), "payStatus: ${payStatus}")
            if (payStatus == true) {
                refreshUserInfo()
                source.haveBuyWall = true
            }
        }
        activeReport()
        showEnterDetailCpAd()
    }

    /**
     * position is the section index (0, 1 or 2) chosen by the caller. The current source,
     * including any haveBuyWall set by a purchase, is sent along with it.
     */
    private fun forwardToApply(position: Int) {
        startActivity(Intent(this, ThemeApplyActivity::class.java)
            .putExtra("result", source)
            .putExtra("position", position))
    }

    private fun onBackClick(view: View?) {
        onBackPressed()
    }

    /**
     * Paired with registerPayReceiver in onCreate, so the receiver lives exactly as long as this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    /**
     * 注册广播
     */
    private fun registerPayReceiver() {
        //注册广播
        payReceiver = WechatPayReceiver()
        val filter = IntentFilter()
        filter.addAction("com.welsatec.coolfun.wechat.pay")
        // Registered through LocalBroadcastManager, so only in-process broadcasts with exactly
        // this action string reach WechatPayReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, filter)
    }

    /**
     * 解绑广播
     */
    private fun unregisterPayReceiver() {
        //注销广播
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    /**
     * 付款后接收通知并处理
     */
    inner class WechatPayReceiver : BroadcastReceiver() {
        /**
         * Runs on the main thread for each matching local broadcast. Because it is an inner class,
         * it can call the activity's toast, getOrderStatus and reportPayStatus directly.
         */
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(getTAG(), "action: $intent.action")
            when(intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // The scene is set to 1 in startWechatPay just before the request is sent.
                    // Broadcasts arriving when the app holds any other scene value are ignored
                    // here.
                    if (FzApp.getInstance().getWxPayScene() == 1) {
                        // With no errCode extra, the default 100 equals none of the ErrCode
                        // constants, so it falls into the else branch and counts as a failure.
                        val errCode = intent.getIntExtra("errCode", 100)
                        when(errCode) {
                            ErrCode.ERR_OK -> {
                                //支付成功
                                toast("支付成功", 1)
                                Analytics.reportPaySuccess(this@ThemeContentActivity)
                                // The order status is queried before the purchase is marked.
                                // WechatPayDoneCallback.onComplete does the unlocking only when
                                // getOrderStatus calls it back.
                                getOrderStatus(WechatPayDoneCallback(this@ThemeContentActivity))
                            }
                            ErrCode.ERR_COMM -> {
                                toast("支付异常", 1)
                                Analytics.reportPayFail(this@ThemeContentActivity)
                            }
                            ErrCode.ERR_USER_CANCEL -> {
                                //用户取消
                                reportPayStatus()
                                // Cancel is the only WeChat branch that also calls
                                // reportPayStatus, just as the Alipay 6001 branch does.
                                toast("取消支付", 1)
                                Analytics.reportPayFail(this@ThemeContentActivity)
                            }
                            else -> {
                                toast("支付异常", 1)
                                Analytics.reportPayFail(this@ThemeContentActivity)
                            }
                        }
                    }
                }
            }
        }
        /**
         * Unlocks the theme after a confirmed WeChat order. It refreshes user info at once and
         * again two seconds later on payHandler, sets source.haveBuyWall so checkAccess passes,
         * and marks the result RESULT_OK for the caller.
         */
        inner class WechatPayDoneCallback(private val activity: ThemeContentActivity) : BaseActivity.OrderStatusListener {
            override fun onComplete() {
                activity.refreshUserInfo()
                activity.payHandler.postDelayed({
                    refreshAfterDelay()
                }, 2000)
                activity.source.haveBuyWall = true
                activity.setResult(Activity.RESULT_OK)
            }

            private fun refreshAfterDelay() {
                //支付成功后，再次获取用户信息
                Log.d(activity.getTAG(),"支付成功后，延迟两个秒后，再次获取用户信息: ")
                activity.refreshUserInfo()
            }
        }
    }

    /**
     * Checks are tried in order and the first match wins. A null result does nothing; disabled
     * ads, VIP status or an earlier purchase allow access straight away. For example, with ads on,
     * no VIP and haveBuyWall false, useAccess 1 calls onNeedUnlock and useAccess 2 calls
     * onNeedVip.
     */
    private fun checkAccess(
        result: SourceListResult?,
        onAllowed: (SourceListResult) -> Unit,
        onNeedVip: (SourceListResult) -> Unit,
        onNeedUnlock: ((SourceListResult) -> Unit)? = null,
    ) {
        if (result == null) return

        if (!isAdEnabled()) {
            onAllowed(result); return
        }

        if (isVip()) {
            onAllowed(result); return
        }

        if (result.haveBuyWall) {
            onAllowed(result); return
        }

        // The when has no else branch, so any useAccess other than 1, 2 or 3 calls none of the
        // callbacks and the click does nothing. Value 1 falls back to onAllowed only when no
        // unlock callback is given.
        when (result.useAccess) {
            1 -> {
                if (onNeedUnlock != null) {
                    onNeedUnlock(result)
                } else {
                    onAllowed(result)
                }

            }
            2, 3 -> onNeedVip(result)
        }
    }

    /**
     * Supplies all three callbacks for source. Allowed access reports the use, then runs cb.
     * Needing VIP opens VipOrBuyDialog. Needing an unlock opens the purchase dialog, which can
     * itself run cb.
     */
    private fun checkAccessThen(cb: () -> Unit) {
        checkAccess(source,
            {
                // id and cateId are force-unwrapped, so a source without either throws here before
                // cb runs.
                reportWallUse(it.wallType, it.id!!, it.cateId!!)
                cb()
        },  {
            VipOrBuyDialog.newInstance(it).apply {
                // Both dialog buttons lead to the same login check and member pay dialog.
                setOnVipClick { checkLoginThenPay(it) }
                setOnBuyClick { checkLoginThenPay(it) }
                show(supportFragmentManager, "vip_or_buy")
            }
        },  {
           showPurchaseDialog(it, cb)
        })
    }

    /**
     * 检查用户登录状态
     */
    private fun checkLoginThenPay(result: SourceListResult) {
        // Reads the stored user-info JSON and looks only at userType. A value of 0 sends the user
        // to LoginActivity instead of paying; any other value opens the pay dialog.
        val userInfo = FzPref.getUserInfo()
        val userType = Gson().fromJson<UserInfoResult>(userInfo, UserInfoResult::class.java).userType
        if (userType == 0) {
            startActivity(
                Intent(this, LoginActivity::class.java)
            )
        } else {

            showMemberPayDialog(result)
        }

    }

    /**
     * The chosen product and order type from the source go unchanged to whichever payment method
     * the user picks.
     */
    private fun showMemberPayDialog(result: SourceListResult) {
        MemberPayDialog.newInstance().apply {
            setOnWechatPay {
                //微信支付
                startWechatPay(result.productId, result.orderTypeId)
            }
            setOnAlipay {
                startAlipayPay(result.productId, result.orderTypeId)
            }
        }.show(supportFragmentManager, "PayDialog")
    }

    /**
     * 微信支付
     */
    private fun startWechatPay(productId: Int, orderTypeId: Int) {
        // If the WeChat API object is null, nothing happens and no message is shown. A missing
        // WeChat app only produces a toast.
        val wxApi = FzApp.getInstance().getWxApi()
        if (wxApi != null) {
            if (wxApi.isWXAppInstalled) {
                val payDisp = PayRepo.pay(productId, orderTypeId, FzPref.getPayExtra(), "WECHAT")
                    .subscribe({ payBean: PayBean? ->
                        if (payBean != null) {
                            if (payBean.code == 0) {
                                val data = payBean.data
                                if (data != null) {
                                    // The pending flag, order id, pay type and scene are all
                                    // stored before the payment request is sent. WechatPayReceiver
                                    // and getOrderStatus rely on this state when the result
                                    // broadcast arrives.
                                    FzPref.setPayPending(true)
                                    setOrderId(data.orderId)
                                    setOrderPayType("WECHAT")
                                    FzPref.setPayType("WECHAT")
                                    //支付结果监听
                                    FzApp.getInstance().setWxPayScene(1)
                                    val body = data.body
                                    if (body != null) {
                                        // The body is a JSON object holding the signed request
                                        // fields. JSONObject.getString throws if any of the seven
                                        // keys is missing, and in that case no request is sent.
                                        val json = JSONObject(body)
                                        val appId = json.getString("appid")
                                        val partnerId = json.getString("partnerid")
                                        val prepayId = json.getString("prepayid")
                                        val nonceStr = json.getString("noncestr")
                                        val timeStamp = json.getString("timestamp")
                                        val packageStr = json.getString("package")
                                        val sign = json.getString("sign")
                                        Log.d(getTAG(), "appid: ${appId} partnerid:${partnerId} prepayid:${prepayId} noncestr:${nonceStr} timestamp:${timeStamp} packageStr:${packageStr} sign:${sign}")
                                        // PayReq is filled field by field from the server's
                                        // response and then handed to the WeChat API.
                                        val req = PayReq().apply {
                                            this.appId = appId
                                            this.partnerId = partnerId
                                            this.prepayId = prepayId
                                            this.nonceStr = nonceStr
                                            this.timeStamp = timeStamp
                                            this.packageValue = packageStr
                                            this.sign = sign
                                        }

                                        // The outcome comes back later as the
                                        // "com.welsatec.coolfun.wechat.pay" local broadcast handled
                                        // by WechatPayReceiver.
                                        FzApp.getInstance().getWxApi()?.sendReq(req)
                                    }
                                }
                            } else {
                                // A non-zero code shows the code in a toast. A null body or null
                                // data ends the flow with no message.
                                toast("微信支付异常: ${payBean.code}")
                            }
                        }
                    }, { err: Throwable ->
                        //支付失败或异常的处理
                        Log.d(getTAG(), "微信支付接口调用失败: ${err.message}")
                    })

                // The subscription is handed to addRequest, which keeps hold of the request.
                addRequest(payDisp)
            } else {
                toast("请先安装微信客户端")
            }

        }
    }

    /**
     * 支付宝支付
     */
    private fun startAlipayPay(productId: Int, orderTypeId: Int) {
        //先检测支付宝是否安装
        if (!AppUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }
        // Follows the same order-state steps as WeChat but sets no pay scene, because the Alipay
        // result comes back through payHandler instead of a broadcast.
        val payDisp = PayRepo.pay(productId, orderTypeId, FzPref.getPayExtra(), "ALIPAY")
            .subscribe({payBean: PayBean? ->
                if (payBean != null) {
                    if (payBean.code == 0) {
                        val data: PayResult? = payBean.data
                        if (data != null) {
                            FzPref.setPayPending(true)
                            setOrderId(data.orderId)
                            setOrderPayType("ALIPAY")
                            FzPref.setPayType("ALIPAY")
                            val body = data.body
                            if (body != null) {
                                val orderInfo = body

                                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a
                                // new thread. Its result map is posted to payHandler with
                                // payRequestCode, so it is handled on the main thread.
                                val payRunnable = Runnable {
                                    val alipay = PayTask(this)
                                    val result = alipay.payV2(orderInfo, true)

                                    val msg = Message()
                                    msg.what = payRequestCode
                                    msg.obj = result
                                    //发送消息处理支付结果
                                    payHandler.sendMessage(msg)
                                }

                                val payThread = Thread(payRunnable)
                                payThread.start()
                            }
                        }
                    } else {
                        toast("支付宝支付异常: ${payBean.code}")
                    }
                }
            }, { err: Throwable ->
                Log.d(getTAG(), "支付宝支付接口调用失败: ${err.message}")
            })

        addRequest(payDisp)
    }

    @SuppressLint("HandlerLeak")
    class PayResultHandler(private val activity: ThemeContentActivity): Handler() {

        /**
         * Turns the result map from the worker thread into an AlipayResult. Only resultStatus
         * picks the branch; resultInfo is read but not used.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == activity.payRequestCode) {
                // The unchecked cast relies on the worker thread always putting the payV2 result
                // map into msg.obj.
                val result = AlipayResult(msg.obj as Map<String, String>)
                val resultInfo: String? = result.result
                val resultStatus: String? = result.resultStatus

                when (resultStatus) {
                    "9000" -> {
                        Log.d(activity.getTAG(), "支付宝支付成功: ")
                        // Only the Alipay success path clears the stored pay type; the WeChat
                        // receiver leaves it unchanged.
                        FzPref.setPayType("") //清空支付类型
                        activity.toast("支付成功")
                        Analytics.reportPaySuccess(activity)
                        activity.getOrderStatus(AlipayPayDoneCallback(activity, this))
                    }
                    "6001" -> {
                        // Status 6001 differs from other failures only by the extra
                        // reportPayStatus call.
                        activity.reportPayStatus()
                        activity.toast("支付失败")
                        Analytics.reportPayFail(activity)
                    }
                    else -> {
                        activity.toast("支付失败")
                        Analytics.reportPayFail(activity)
                    }
                }
            }
        }

        /**
         * Same unlocking steps as WechatPayDoneCallback. It runs the delayed refresh on the given
         * handler, which is the activity's payHandler.
         */
        class AlipayPayDoneCallback(private val activity: ThemeContentActivity, private val handler: PayResultHandler) : BaseActivity.OrderStatusListener {
            override fun onComplete() {
                activity.refreshUserInfo()
                handler.postDelayed({
                    refreshAfterDelay()
                }, 2000)

                activity.source.haveBuyWall = true
                activity.setResult(Activity.RESULT_OK)
            }

            private fun refreshAfterDelay() {
                //支付成功后，再次获取用户信息
                Log.d(activity.getTAG(),"支付成功后，延迟两个秒后，再次获取用户信息: ")
                activity.refreshUserInfo()
            }
        }
    }


    /**
     * Shows section-2 previews with two row layouts. Every row shares one click callback, so which
     * item is clicked makes no difference to what happens.
     */
    class PreviewAdapter : RecyclerView.Adapter<PreviewAdapter.PreviewHolder>() {

        var data = arrayListOf<SourceListResult.CondomChild>()

        var clickCallback: (() -> Unit)? = null

        override fun getItemCount(): Int = data.size

        /**
         * moduleType 3 or 4 maps to view type 1 (ItemThemeWidgetBinding); anything else maps to 2
         * (ItemThemeWidget2Binding). onBindViewHolder casts the binding using the same split, so
         * the two mappings must stay in step or the cast throws.
         */
        override fun getItemViewType(position: Int): Int {
            return when(data[position].moduleType) {
                3, 4 -> 1
                else -> 2
            }
        }

        override fun onBindViewHolder(holder: PreviewHolder, position: Int) {
            val item = data[position]
            when (item.moduleType) {
                3, 4 -> {
                    // The corner radius is 10 dp converted with the system density; for example,
                    // density 3.0 gives 30 px.
                    Glide
                        .with(holder.itemView.context)
                        .load(item.detailUrl)
                        .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                        .into((holder.binding as ItemThemeWidgetBinding).ivPic)
                }
                else -> {
                    Glide
                        .with(holder.itemView.context)
                        .load(item.detailUrl)
                        .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                        .into((holder.binding as ItemThemeWidget2Binding).ivPic)
                }
            }

            // A click listener is reattached on every bind, so recycled rows always point at this
            // adapter's current callback.
            holder.itemView.setOnClickListener(::onItemClick)
        }

        private fun onItemClick(view: View) {
            this.clickCallback?.invoke()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PreviewHolder {
            // Chooses the binding from the view type set by getItemViewType; any type other than 1
            // gets the Widget2 layout.
            return if (viewType == 1) {
                ItemThemeWidgetBinding.inflate(LayoutInflater.from(parent.context), parent, false).let(::PreviewHolder)
            } else {
                ItemThemeWidget2Binding.inflate(LayoutInflater.from(parent.context), parent, false).let(::PreviewHolder)
            }
        }


        class PreviewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
    }

    class ComboAdapter : RecyclerView.Adapter<ComboAdapter.ComboHolder>() {

        var data = arrayListOf<SourceListResult.CondomChild>()

        var clickCallback: (() -> Unit)? = null

        override fun getItemCount(): Int = data.size

        /**
         * Loads each item's detailUrl into one square-cornered-free combo cell with the same 10 dp
         * rounding used elsewhere.
         */
        override fun onBindViewHolder(holder: ComboHolder, position: Int) {
            val item = data[position]
            Glide
                .with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivPic)

            holder.itemView.setOnClickListener(::onItemClick)
        }

        private fun onItemClick(view: View) {
            this.clickCallback?.invoke()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ComboHolder {
            return ItemThemeComboBinding.inflate(LayoutInflater.from(parent.context), parent, false).let(::ComboHolder)
        }


        class ComboHolder(val binding: ItemThemeComboBinding) : RecyclerView.ViewHolder(binding.root)
    }

    class ThumbAdapter : RecyclerView.Adapter<ThumbAdapter.ThumbHolder>() {

        var data = arrayListOf<SourceListResult.CondomChild>()

        var clickCallback: (() -> Unit)? = null

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: ThumbHolder, position: Int) {
            val item = data[position]
            // Unlike the other two adapters, the thumbnails load thumbUrl rather than detailUrl.
            Glide
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivPic)

            holder.itemView.setOnClickListener(::onItemClick)
        }

        private fun onItemClick(view: View) {
            this.clickCallback?.invoke()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ThumbHolder {
            return ItemThemeThumbBinding.inflate(LayoutInflater.from(parent.context), parent, false).let(::ThumbHolder)
        }


        class ThumbHolder(val binding: ItemThemeThumbBinding) : RecyclerView.ViewHolder(binding.root)
    }

    /**
     * Reports a use of the wallpaper. The server answer is only logged, and failures never block
     * forwardToApply, because cb runs right after this call returns.
     */
    private fun reportWallUse(wallType: Int, id: String, cateId: String) {
        val disp = PicRepo.wpUseReport(wallType, id, cateId)
            .subscribe({bean: BaseBean ->
                if (bean.errorCode == 0) {
                    Log.d(getTAG(), "上报成功: ")
                } else {
                    Log.d(getTAG(), "上报错误: ")
                }
            }, { err: Throwable ->
                Log.d(getTAG(), "上报异常: ${err.message}")
            })
        addRequest(disp)
    }

    /**
     * moneyClick runs payClickActive, then goes through the login check to the pay dialog.
     * videoClick runs cb directly and does not call reportWallUse.
     */
    private fun showPurchaseDialog(result: SourceListResult, cb: () -> Unit) {
        JlspDbHelper.showPicUnlockDialog(this, result, object : JlspDbHelper.PicUnlockListener {
            override fun moneyClick(sourceListResult: SourceListResult) {
                payClickActive()
                checkLoginThenPay(sourceListResult)
            }

            override fun videoClick() {
                cb()
            }
            })
    }

    /**
     * Stores the fetched user result as JSON in FzPref, the same place checkLoginThenPay reads
     * userType from. Errors are ignored and leave the stored value unchanged.
     */
    private fun loadUserInfo() {
        val userInfoDisp = UserRepo.getUserInfo()
            .subscribe({ userInfo ->
                if (userInfo?.result != null) {
                    if (userInfo.result != null) {
                        val json = Gson().toJson(userInfo.result)
                        FzPref.setUserInfo(json)
                    }
                }
            }, { err -> })

        addRequest(userInfoDisp)
    }
}
