/*
 * Runs the membership center screen. It shows the current user's avatar, nickname and crown, lists
 * sale products, and takes a purchase through WeChat Pay or Alipay. onCreate wires the clicks and
 * loads the products, and onResume fetches fresh user data. A price tap goes through
 * handleProductPurchase to login, to the membership dialog or to the product dialog, and each
 * dialog calls payByWechat or payByAlipay to create a server order. Alipay results come back
 * through PayHandler and WeChat results through PayResultReceiver. Both success paths check the
 * order, then refresh the user at once and refresh the user and products again 2000 ms later.
 */
package com.welsatec.coolfun.ui.user

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.http.bean.AlipayResult
import com.welsatec.coolfun.http.bean.ProductsResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.VipTipDialog
import com.welsatec.coolfun.utils.AppUtils
import com.welsatec.coolfun.utils.currentUserInfo
import com.welsatec.coolfun.widget.view.EmptyView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import common.Analytics
import common.ImageLoader
import common.SafeClickListener
import common.ScreenUtils
import databinding.MemberCenterBinding
import dialog.MemberPayDialog
import image.ImageRequests
import org.json.JSONObject

/**
 * 会员中心
 *
 * 如果当前是非会员，现实非会员的弹窗
 */
class MemberCenterActivity : BaseActivity() {

    /**
     * Inflated on the first getBinding() call and reused afterwards, so every view access in this
     * class goes to the same layout instance.
     */
    private val _binding: MemberCenterBinding by lazy {
        MemberCenterBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Created in onCreate before loadProducts runs; the safe calls in the callbacks simply skip
     * work if it is still null.
     */
    private var adapter: SaleListAdapter? = null

    /**
     * Kept so unregisterWechatReceiver can remove the same instance that registerWechatReceiver
     * added.
     */
    private var payReceiver: PayResultReceiver? = null

    /**
     * Built in onCreate; loadProducts passes it to the adapter only on its failure paths.
     */
    private var emptyView: EmptyView? = null

    override fun getBinding(): MemberCenterBinding {
        return _binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 抬高 header
        getBinding().statusBar.post {
            // Runs inside post, after the view is attached, so the status bar placeholder can take
            // the system status bar height as its own height.
            val headerLp = getBinding().statusBar.layoutParams
            headerLp.height = ScreenUtils.statusBarHeight(this)
            getBinding().statusBar.layoutParams = headerLp
        }

        // Registered before any payment can start, so a WeChat result broadcast that arrives later
        // has a receiver.
        registerWechatReceiver()

        // 更新用户信息
        val userInfo = currentUserInfo()
        // Shows whatever currentUserInfo() holds right away; onResume's loadUserInfo then replaces
        // it with server data.
        if (userInfo != null) {
            updateUserView(userInfo)
        }

        getBinding().backButton.setOnClickListener {
            finish()
        }

        getBinding().avatar.setOnClickListener(object : SafeClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // Only a user with userType 0, shown elsewhere as a guest, is sent to login; for
                // other users, or when no user info exists, the tap does nothing.
                val user = currentUserInfo() ?: return
                if (user.userType == 0) {
                    Analytics.trackEvent(this@MemberCenterActivity, false, "member_center_login")
                    openLoginIfNeeded()
                }
            }
        })

        getBinding().nickname.setOnClickListener(object : SafeClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                val user = currentUserInfo() ?: return
                if (user.userType == 0) {
                    Analytics.trackEvent(this@MemberCenterActivity, false, "member_center_login")
                    openLoginIfNeeded()
                }
            }
        })

        getBinding().buyHistoryEntry.setOnClickListener(object : SafeClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.trackEvent(this@MemberCenterActivity, false, "member_center_buy_history")
                startActivity(Intent(this@MemberCenterActivity, OrderActivity::class.java))
            }
        })

        getBinding().appCenterEntry.setOnClickListener(object : SafeClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.trackEvent(
                    this@MemberCenterActivity,
                    false,
                    "member_go_huddle_app_center",
                )
                startActivity(Intent(this@MemberCenterActivity, PilipalaActivity::class.java))
            }
        })

        getBinding().activitiesCenterEntry.setOnClickListener(object : SafeClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                Analytics.trackEvent(
                    this@MemberCenterActivity,
                    false,
                    "member_go_activities_center",
                )
                startActivity(Intent(this@MemberCenterActivity, ActivitiesCenterActivity::class.java))
            }
        })

        emptyView = EmptyView(this).apply {
            setErrorText("暂无特价商品")
        }

        getBinding().saleList.layoutManager = LinearLayoutManager(this)
        // These two price view ids are the ones the child click listener below switches on.
        adapter = SaleListAdapter(R.layout.item_sale_list).apply {
            n(R.id.tv_passerby_price, R.id.tv_vip_price)
        }
        getBinding().saleList.adapter = adapter
        // The row's product is taken by position i and cast. The tapped view decides the flag: the
        // non-member price passes false and the member price passes true.
        adapter?.setOnItemChildClickListener { quickAdapter, view, i ->
            val product = quickAdapter.N()[i] as ProductsResult
            when (view.id) {
                R.id.tv_passerby_price -> {
                    // 点击非会员价格
                    Analytics.trackEvent(
                        view.context,
                        false,
                        "sale_non_member_price_click",
                    )
                    handleProductPurchase(view.context, false, product)

                }
                R.id.tv_vip_price -> {
                    // 点击会员价格
                    Analytics.trackEvent(
                        view.context,
                        false,
                        "sale_member_price_click",
                    )

                    handleProductPurchase(view.context, true, product)
                }
            }
        }

        loadProducts()
    }

    /**
     * 处理商品购买
     */
    private fun handleProductPurchase(
        context: Context,
        isSale: Boolean,
        product: ProductsResult,
    ) {
        // Returns without action when there is no user info. Example: a logged-in non-member
        // (userType 1, isMember false) who taps the member price gets VipTipDialog, and confirming
        // it buys a membership, not this product. Tapping the non-member price always opens the
        // product pay dialog, as does a member tapping the member price.
        val user = currentUserInfo() ?: return
        when {
            // 未登录时，去登录
            user.userType == 0 -> { startActivity(Intent(context, LoginActivity::class.java)) }
            // 非会员，点击会员价格，弹出“成为会员”的弹层
            isSale && !user.isMember -> {
                val dialog = VipTipDialog.newInstance().apply {
                    setOnConfirm {
                        showMemberPayDialog()
                    }
                }
                dialog.show(supportFragmentManager, "VipTipDialog")
            }
            // 点击非会员价格，或会员点击会员价格，弹出支付弹窗
            else -> {
                showGoodsPayDialog(product)
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private val payHandler = PayHandler()

    /**
     * Tags the Alipay result message; handleMessage ignores messages with any other what value.
     */
    private val alipayMessageWhat = 1

    @SuppressLint("HandlerLeak")
    inner class PayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == alipayMessageWhat) {
                // The object is the map that payV2 returned in payByAlipay. Only its resultStatus
                // field is compared below.
                val resultObj = msg.obj as Map<String, String>
                val result = AlipayResult(resultObj)
                result.getResult()
                val resultStatus = result.resultStatus

                // "9000" is the only status treated as success. "6001" also calls reportPayStatus
                // before the failure toast and tracking that every other status gets.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Log.d(TAG, "支付宝支付成功: ")
                    // Clears the "ALIPAY" pay type that payByAlipay stored before it opened the
                    // payment.
                    FzPref.setPayType("")
                    toast("支付成功", Toast.LENGTH_LONG)
                    // 打点回调：支付宝 支付成功
                    Analytics.trackPaySuccess(this@MemberCenterActivity)

                    // On completion the user is reloaded at once, then user and products are
                    // reloaded again 2000 ms later. The later fetch picks up server changes that
                    // were not yet visible, such as a new membership flag or haveBuy marks on
                    // products.
                    getOrderStatus(object : BaseActivity.OrderStatusListener {
                        override fun onComplete() {
                            loadUserInfo()
                            // 切成功后，延迟两秒钟，再次获取一次用户信息
                            this@PayHandler.postDelayed({
                                Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                loadUserInfo()
                                loadProducts()
                            }, 2000)
                        }
                    })
                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                        // 打点回调：支付宝 支付失败
                        reportPayStatus()
                        toast("支付失败")
                        Analytics.trackPayFailed(this@MemberCenterActivity)
                    } else {
                        // 打点回调：支付宝 支付失败
                        toast("支付失败")
                        Analytics.trackPayFailed(this@MemberCenterActivity)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterWechatReceiver()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the screen, for example after LoginActivity finishes, so the
        // nickname, avatar and crown reflect the new login.
        loadUserInfo()
    }

    private fun loadUserInfo() {
        // A non-null result is stored as Gson JSON through FzPref before the views update. A null
        // result or a failed request changes nothing, because the error lambda is empty.
        val disposable = UserRepo.getUserInfo().subscribe({ rsp ->
            val result = rsp?.result
            if (result != null) {
                val json = Gson().toJson(result)
                FzPref.setUserInfoJson(json)

                // 更新用户数据到 view
                updateUserView(result)
            }
        }, {})
        addRequest(disposable)
    }

    private fun loadProducts() {
        // The "2" list feeds this sale list, while showMemberPayDialog requests "1". A zero code
        // with data hands the list to the adapter. A non-zero code, null data or a request error
        // all follow the same path: null plus the empty view go to the adapter.
        val disposable = PayRepo.getProducts("2", FzPref.token()).subscribe({ rsp ->
            if (rsp.code == 0 && rsp.data != null) {
                adapter?.m1(rsp.data)
            } else {
                emptyView?.let { empty ->
                    adapter?.m1(null)
                    adapter?.Y0(empty)
                }
            }
        }, {
                emptyView?.let { empty ->
                    adapter?.m1(null)
                    adapter?.Y0(empty)
                }
            })
        addRequest(disposable)
    }

    /**
     * Crown rules: a member gets the gold crown, shown. A non-member gets the gray crown, hidden
     * when userType is 0 and shown otherwise. Example: userType 1 with isMember false gives a
     * visible gray crown.
     */
    private fun updateUserView(userInfo: UserInfoResult) {
        // 更新 Member 状态
        if (userInfo.isMember) {
            getBinding().crown.setBackgroundResource(R.drawable.ic_gold_crown)
            getBinding().crown.visibility = View.VISIBLE
        } else {
            getBinding().crown.setBackgroundResource(R.drawable.ic_gray_crown)
            if (userInfo.userType == 0) {
                getBinding().crown.visibility = View.GONE
            } else {
                getBinding().crown.visibility = View.VISIBLE
            }
        }

        // 更新用户信息
        if (userInfo.userType == 0) {
            // 游客
            getBinding().nickname.text = "点击登录"
            ImageLoader.loadResource(getBinding().avatar, R.drawable.default_avatar)
        } else {
            // 普通用户或会员
            userInfo.nickname?.let {
                if (userInfo.userType == 1) {
                    getBinding().nickname.text = AppUtils.formatNickname(it)
                } else {
                    getBinding().nickname.text = it
                }
            }

            userInfo.headimgurl?.let {
                ImageLoader.loadUrl(getBinding().avatar, it)
            }
        }
    }

    override fun isDarkStatus(): Boolean {
        return false
    }

    private fun registerWechatReceiver() {
        payReceiver = PayResultReceiver()
        // A LocalBroadcastManager registration only receives broadcasts sent inside this app
        // process with this exact action.
        val filter = IntentFilter().apply {
            addAction("com.welsatec.coolfun.wechat.pay")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, filter)
    }

    private fun unregisterWechatReceiver() {
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: ${intent.action}")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // Ignores the broadcast unless payState is 1, the value payByWechat sets just
                    // before it sends the WeChat request.
                    if (FzApp.app().payState() != 1) return

                    // ERR_OK runs the same refresh sequence as the Alipay success path, posted on
                    // payHandler. The user-cancel branch alone calls reportPayStatus, like the
                    // Alipay "6001" branch.
                    val errCode = intent.getIntExtra("errCode", 100)
                    when (errCode) {
                        BaseResp.ErrCode.ERR_OK -> {
                            toast("支付成功", Toast.LENGTH_LONG)
                            // 打点回调：微信 支付成功
                            Analytics.trackPaySuccess(this@MemberCenterActivity)
                            getOrderStatus(object : BaseActivity.OrderStatusListener {
                                override fun onComplete() {
                                    loadUserInfo()
                                    // 切成功后，延迟两秒钟，再次获取一次用户信息
                                    payHandler.postDelayed({
                                        Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                        loadUserInfo()
                                        loadProducts()
                                    }, 2000)
                                }
                            })
                        }
                        BaseResp.ErrCode.ERR_COMM -> {
                            // 打点回调：微信 支付失败
                            toast("支付异常", Toast.LENGTH_LONG)
                            Analytics.trackPayFailed(this@MemberCenterActivity)
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            // 打点回调：微信 支付失败
                            reportPayStatus()
                            toast("取消支付", Toast.LENGTH_LONG)
                            Analytics.trackPayFailed(this@MemberCenterActivity)
                        }
                        else -> {
                            // 打点回调：微信 支付失败
                            toast("支付异常", Toast.LENGTH_LONG)
                            Analytics.trackPayFailed(this@MemberCenterActivity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both buttons pay for the tapped product with the fixed orderTypeId 2.
     */
    private fun showGoodsPayDialog(product: ProductsResult) {
        val dialog = MemberPayDialog.newInstance().apply {

            setOnWechatPay {
                // 微信支付
                payByWechat(product.productId, 2)
            }

            setOnAlipayPay {
                // 支付宝支付
                payByAlipay(product.productId, 2)
            }

        }
        dialog.show(supportFragmentManager, "PayDialog")
    }

    /**
     * The product is chosen only after a button tap, from the "1" list: a product with memberType
     * 7 is paid with its own orderTypeId. If the request fails, the code is non-zero or nothing
     * matches, no payment starts and no message is shown.
     */
    private fun showMemberPayDialog() {
        val dialog = MemberPayDialog.newInstance().apply {

            setOnWechatPay {
                val disposable = PayRepo.getProducts("1", FzPref.token()).subscribe({ rsp ->
                    if (rsp != null && rsp.code == 0) {
                        val productList = rsp.data
                        if (productList != null) {
                            for (product in productList) {
                                if (product.memberType == 7) {
                                    // 微信支付
                                    payByWechat(product.productId, product.orderTypeId)
                                }
                            }
                        }
                    }
                }, {})
                addDisposable(disposable)
            }

            setOnAlipayPay {
                val disposable = PayRepo.getProducts("1", FzPref.token()).subscribe({ rsp ->
                    if (rsp != null && rsp.code == 0) {
                        val productList = rsp.data
                        if (productList != null) {
                            for (product in productList) {
                                if (product.memberType == 7) {
                                    // 支付宝支付
                                    payByAlipay(product.productId, product.orderTypeId)
                                }
                            }
                        }
                    }
                }, {})
                addDisposable(disposable)
            }

        }
        dialog.show(supportFragmentManager, "PayDialog")
    }

    private fun payByWechat(productId: Int, orderTypeId: Int) {
        // Returns silently when wxApi() is null; a missing WeChat app gets a toast instead.
        val api = FzApp.app().wxApi() ?: return
        if (!api.isWXAppInstalled) {
            toast("请先安装微信客户端")
            return
        }
        val disposable = PayRepo.pay(productId, orderTypeId, FzPref.token(), "WECHAT")
            .subscribe({ rsp ->
                if (rsp != null) {
                    if (rsp.code == 0) {
                        if (rsp.data != null) {
                            // The pay-in-progress flag, order id, pay type and payState 1 are all
                            // set before the SDK request goes out, so the receiver and
                            // getOrderStatus can find this order when the result comes back.
                            FzPref.setPayInProgress(true)
                            setOrderId(rsp.data!!.orderId)
                            setOrderPayType("WECHAT")
                            FzPref.setPayType("WECHAT")
                            FzApp.app().setPayState(1)

                            rsp.data!!.body?.let { body ->
                                val json = JSONObject(body)
                                val appId = json.getString("appid")
                                val partnerId = json.getString("partnerid")
                                val prepayId = json.getString("prepayid")
                                val nonceStr = json.getString("noncestr")
                                val timestamp = json.getString("timestamp")
                                val packageStr = json.getString("package")
                                val sign = json.getString("sign")

                                Log.d(TAG, "appid: $appId " +
                                        "partnerid:$partnerId " +
                                        "prepayid:$prepayId " +
                                        "noncestr:$nonceStr " +
                                        "timestamp:$timestamp " +
                                        "packageStr:$packageStr " +
                                        "sign:$sign")

                                val request = PayReq()
                                request.appId = appId
                                request.partnerId = partnerId
                                request.prepayId = prepayId
                                request.nonceStr = nonceStr
                                request.timeStamp = timestamp
                                request.packageValue = packageStr
                                request.sign = sign

                                FzApp.app().wxApi()?.sendReq(request)
                            }
                        }
                    } else {
                        // A non-zero code shows that code in a toast, while a failed call is only
                        // logged.
                        toast("微信支付异常: ${rsp.code}")
                    }
                }
            }, {
                Log.d(TAG, "微信支付接口调用失败: ${it.message}")
            })
        addRequest(disposable)
    }

    private fun payByAlipay(productId: Int, orderTypeId: Int) {
        // Uses the same order bookkeeping as payByWechat but does not set payState, because Alipay
        // results come back through PayHandler, not the broadcast.
        if (!AppUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }
        val disposable = PayRepo.pay(productId, orderTypeId, FzPref.token(), "ALIPAY")
            .subscribe({ rsp ->
            if (rsp != null) {
                if (rsp.code == 0) {
                    if (rsp.data != null) {
                        FzPref.setPayInProgress(true)
                        setOrderId(rsp.data!!.orderId)
                        setOrderPayType("ALIPAY")
                        FzPref.setPayType("ALIPAY")

                        rsp.data!!.body?.let { orderInfo ->
                            val thread = Thread {
                                val alipay = PayTask(this)
                                val result = alipay.payV2(orderInfo, true)
                                val msg = Message()
                                msg.what = alipayMessageWhat
                                msg.obj = result
                                payHandler.sendMessage(msg)
                            }
                            thread.start()
                        }
                    }
                } else {
                    toast("支付宝支付异常: ${rsp.code}")
                }
            }
        }, {
            Log.d(TAG, "支付宝支付接口调用失败: ${it.message}")
        })
        addRequest(disposable)
    }

    private fun openLoginIfNeeded() {
        // Does nothing when there is no user info or the user is not a guest (userType other than
        // 0).
        val userInfo = currentUserInfo() ?: return
        if (userInfo.userType == 0) {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    inner class SaleListAdapter(@LayoutRes layout: Int) : BaseQuickAdapter<ProductsResult, BaseViewHolder>(layout) {
        /**
         * Binds one sale row: the banner is loaded into iv_bg, and the bought mark and both price
         * texts are set from the item.
         */
        override fun E(holder: BaseViewHolder, item: ProductsResult) {
            ImageRequests.with(holder.itemView.context)
                .load(item.banner)
                .into(holder.getView<ImageView>(R.id.iv_bg))
            // Visibility is set in both branches because rows are reused, so a row showing a
            // bought item must not keep its mark when it is bound to another item.
            if (item.haveBuy) {
                holder.getView<ImageView>(R.id.iv_has_buy).visibility = View.VISIBLE
            } else {
                holder.getView<ImageView>(R.id.iv_has_buy).visibility = View.GONE
            }

            if (item.memPrice != null) {
                holder.getView<TextView>(R.id.tv_passerby_price).text = "非会员价${item.price}"
            }
            holder.getView<TextView>(R.id.tv_vip_price).text = "会员价${item.memPrice}"
        }
    }
}
