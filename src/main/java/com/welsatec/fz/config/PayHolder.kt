/*
 * Starts a WeChat or Alipay payment for a VIP item and follows it until the order's status is
 * confirmed. payWechat and payAlipay ask PayRepo to create an order, store its orderId and
 * payType, fire payCallback, and hand the returned body to the payment SDK. WeChat results come
 * back as a local broadcast to PayReceiver, which is live only while the lifecycle observer holds
 * it. Alipay results come straight back from PayTask. On success, both paths query the order
 * status, refresh the user and fire resultCallback.
 */
package com.welsatec.fz.config

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.welsatec.push.FzApp
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.http.bean.BasePayBean
import com.welsatec.fz.http.bean.OrderStatusBean
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.storage.db.VipDb
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The receiver listens for this action and reads the "orderId" and "errCode" extras from the
 * broadcast.
 */
private const val PAY_ACTION = "com.welsatec.coolfun.wechat.pay"

/**
 * activity owns every coroutine, toast and receiver registration. When membership is true, a
 * confirmed paid order is also saved to VipDb with today's date.
 */
class PayHolder(private var activity: FragmentActivity, private val membership: Boolean = false) {

    /**
     * Fires with the pay type, but only inside the order-status callback. payCallback fires
     * earlier, once the server has created an order and before the payment app opens.
     */
    private var resultCallback: ((String) -> Unit)? = null
    private var payCallback: ((String) -> Unit)? = null
    /**
     * Set together whenever an order is created, and overwritten by each new order. The receiver,
     * reportPayStatus and queryOrderStatus all read them.
     */
    private var orderId: String? = null
    private var payType: String? = null
    /**
     * Makes sure the lifecycle observer is added at most once per holder, however often payWechat
     * is called.
     */
    private var observerRegistered = false

    //微信支付广播接收者
    private var wechatReceiver: PayReceiver? = null


    fun setResultCallback(block: (String) -> Unit) {
        resultCallback = block
    }

    fun setPayCallback(block: (String) -> Unit) {
        payCallback = block
    }

    /**
     * Unlike setResultCallback, this accepts null, so a caller can clear the callback or restore
     * one read earlier through currentResultCallback.
     */
    fun replaceResultCallback(callback: ((String) -> Unit)?) {
        resultCallback = callback
    }

    fun replacePayCallback(callback: ((String) -> Unit)?) {
        payCallback = callback
    }

    fun currentResultCallback(): ((String) -> Unit)? {
        return resultCallback
    }

    fun currentPayCallback(): ((String) -> Unit)? {
        return payCallback
    }

    /**
     * This observer is usually added after the activity has been created. AndroidX then replays
     * onCreate to it, so the receiver is registered at once. onDestroy unregisters the receiver
     * and detaches the observer.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            registerWechatReceiver()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            unregisterWechatReceiver()
            activity.lifecycle.removeObserver(this)
        }
    }

    inner class PayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Launching in the activity scope lets the success branch use delay without blocking
            // the main thread. The work is cancelled with the activity.
            activity.lifecycleScope.launch {
                when (intent.action) {
                    PAY_ACTION -> {
                        Log.d(TAG, "收到广播")
                        // Broadcasts whose orderId extra differs from the current order are
                        // ignored.
                        if (intent.getStringExtra("orderId") == orderId) {
                            // A missing errCode defaults to 100. That falls to the else branch,
                            // which shows a toast with 100 in it.
                            when (intent.getIntExtra("errCode", 100)) {
                                0 -> {
                                    toast("支付成功", Toast.LENGTH_LONG)
                                    Log.d(TAG, "支付成功")
                                    // The block runs only if the status request gets a response.
                                    // handleOrderStatus calls it even when the server says the
                                    // order is unpaid, but onOrderStatusError never calls it.
                                    queryOrderStatus { //订单支付成功后查询订单状态 确认最终支付状态
                                        refreshUser()
                                        resultCallback?.invoke(WECHAT_TYPE)
                                        Log.d(TAG, "触发回调")
                                        activity.setResult(Activity.RESULT_OK)
                                        notifyPaySuccess()
                                    }
                                    // The user is refreshed again two seconds later, whether or
                                    // not the status query has answered.
                                    delay(2000)
                                    refreshUser()
                                }

                                -1 -> {
                                    toast("支付异常" + intent.getIntExtra("errCode", 100), Toast.LENGTH_LONG)
                                }

                                -2 -> {
                                    // Among the WeChat error codes, only -2 reports the order's
                                    // status to the server. The other codes just show the code in
                                    // a toast.
                                    reportPayStatus()
                                    toast("取消支付", Toast.LENGTH_LONG)
                                }

                                else -> {
                                    toast("支付异常" + intent.getIntExtra("errCode", 100), Toast.LENGTH_LONG)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun refreshUser() {
        UserHolder.refreshUser()
    }

    /**
     * Each call creates a new receiver and overwrites wechatReceiver, so unregisterWechatReceiver
     * removes only the latest one.
     */
    private fun registerWechatReceiver() {
        Log.i(TAG, "注册微信支付监听")
        wechatReceiver = PayReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(PAY_ACTION)
        LocalBroadcastManager.getInstance(activity).registerReceiver(wechatReceiver!!, intentFilter)
    }

    //上报支付状态
    private fun reportPayStatus() {
        // Nothing is sent until an order exists, because payType is set at the same time as
        // orderId. The outcome is only logged.
        if (!TextUtils.isEmpty(payType)) {
            PayRepo.reportPayStatus(
                FzPref.getReportInfoUnionid(),
                payType!!,
                orderId!!
            ).subscribe({ bean: BasePayBean? ->
                if (bean!!.code == 0) {
                    Log.d(TAG, "reportPayStatus: 上报成功")
                } else {
                    Log.d(TAG, "reportPayStatus: 上报失败")
                }
            }, {
                Log.d(TAG, "reportPayStatus: 上报失败")
            })
        }
    }

    private fun notifyPaySuccess() {
        Log.d(TAG, "sendPayNotification 发送支付成功通知: ")
    }

    private fun showToast(msg: String) {
        toast(msg, Toast.LENGTH_SHORT)
    }


    private fun toast(msg: String, duration: Int) {
        // Posting through lifecycleScope shows the toast on the main thread, whatever thread the
        // Rx callbacks run on. Toasts are dropped once the activity is destroyed.
        activity.lifecycleScope.launch { Toast.makeText(activity, msg, duration).show() }
    }

    private fun unregisterWechatReceiver() {
        Log.i(TAG, "注销微信支付监听")
        wechatReceiver?.run {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
        }
    }

    //********************** 支付*******************//
    fun payWechat(vipId: Int, version: Int) {
        // The WeChat result arrives as a broadcast, so the receiver must be live before sendReq.
        // The Alipay path needs no receiver because payV2 returns its result directly.
        if (!observerRegistered) {
            activity.lifecycle.addObserver(lifecycleObserver)
            observerRegistered = true
        }
        // Checked before any order is created, so no server order is made when the WeChat client
        // is missing.
        if (!FzApp.instance.wxApi.isWXAppInstalled) {
            showToast("请先安装微信客户端")
            return
        }
        PayRepo.pay(vipId, version, FzPref.getReportInfoUnionid(), "WECHAT")
            .subscribe({ bean ->
                handleWechatPayResponse(bean)
            }, { e ->
                onWechatPayError(e)
            })
    }

    //********************** 支付宝*******************//
    fun payAlipay(vipId: Int, version: Int) {
        if (!PackageUtils.isAlipayInstalled(activity)) {
            showToast("请先安装支付宝")
            return
        }
        PayRepo.pay(vipId, version, FzPref.getReportInfoUnionid(), "ALIPAY")
            .subscribe({ bean ->
                handleAlipayPayResponse(bean)
            }, { e ->
                onAlipayPayError(e)
            })
    }

    private fun handleWechatPayResponse(bean: PayBean?) {
        bean?.let {
            // A nonzero code or null data leaves orderId and payType from any earlier order
            // unchanged.
            if (it.code == 0) {
                it.data?.let { data ->
                    FzPref.setAlreadyInitiatePayment(true)
                    FzPref.setUnpaidType(WECHAT_TYPE)
                    orderId = data.orderId
                    payType = WECHAT_TYPE
                    payCallback?.invoke(WECHAT_TYPE)
                    // body must be a JSON object with all seven keys. getString throws
                    // JSONException on a missing key, and by then orderId, the FzPref flags and
                    // payCallback have already been updated.
                    data.body?.let { body ->
                        val json = JSONObject(body)
                        val appId = json.getString("appid")
                        val partnerId = json.getString("partnerid")
                        val prepayId = json.getString("prepayid")
                        val nonceStr = json.getString("noncestr")
                        val timeStamp = json.getString("timestamp")
                        val packageStr = json.getString("package")
                        val sign = json.getString("sign")
                        Log.d(
                            TAG,
                            "appid: $appId" + " partnerid:" + partnerId + " prepayid:" + prepayId
                                    + " noncestr:" + nonceStr + " timestamp:" + timeStamp
                                    + " packageStr:" + packageStr + " sign:" + sign
                        )
                        val req = PayReq()
                        req.appId = appId //Wechat AppId
                        req.partnerId = partnerId //商户id
                        req.prepayId = prepayId
                        req.nonceStr = nonceStr //随机字符串
                        req.timeStamp = timeStamp //时间戳
                        req.packageValue = packageStr
                        req.sign = sign //签名
                        // The receiver matches the broadcast's orderId extra against this holder's
                        // orderId.
                        req.extData = orderId //会在微信回调中返回
                        FzApp.instance.wxApi.sendReq(req)
                    }
                }
            } else {
                showToast("微信支付异常: ${it.code}")
            }
        }
    }

    private fun handleAlipayPayResponse(bean: PayBean?) {
        bean?.let {
            if (it.code == 0) {
                it.data?.let { data ->
                    FzPref.setAlreadyInitiatePayment(true)
                    FzPref.setUnpaidType(ALIPAY_TYPE)
                    orderId = data.orderId
                    payType = ALIPAY_TYPE
                    payCallback?.invoke(ALIPAY_TYPE)
                    data.body?.let { body ->
                        activity.lifecycleScope.launch {
                            val result = withContext(Dispatchers.IO) {
                                PayTask(activity).payV2(body, true)
                            }
                            // result是支付宝返回的信息
                            val payResult = AlipayResult(result)
                            payResult.result
                            // resultStatus为"9000"代表支付成功
                            if (payResult.resultStatus == "9000") {
                                showToast("支付成功")
                                // Unlike the WeChat path, this callback does not call
                                // notifyPaySuccess.
                                queryOrderStatus{//订单支付成功后查询订单状态 确认最终支付状态
                                    //刷新用户信息
                                    refreshUser()
                                    resultCallback?.invoke(ALIPAY_TYPE)
                                    activity.setResult(Activity.RESULT_OK)
                                }
                                delay(2000)
                                refreshUser()
                            } else if (payResult.resultStatus == "6001") {
                                showToast("支付失败")
                                //上报支付失败
                                reportPayStatus()
                            } else {
                                showToast("支付失败")
                            }
                        }
                    }
                }
            } else {
                showToast("支付宝支付异常: ${it.code}")
            }
        }
    }

    private fun onWechatPayError(e: Throwable?) {
        Log.d(TAG, "微信支付接口调用失败: ${e?.message}")
    }

    private fun onAlipayPayError(e: Throwable?) {
        Log.d(TAG, "支付宝支付接口调用失败: ${e?.message}")
    }

    /**
     * 获取订单状态 确认最终支付状态
     */
    private fun queryOrderStatus(callback: (() -> Unit)? = null) {
        // With no order yet, neither the request nor the callback runs, so resultCallback and
        // RESULT_OK never happen.
        if (!TextUtils.isEmpty(payType)) {
            PayRepo.getOrderStatus(
                FzPref.getReportInfoUnionid(),
                payType!!,
                orderId!!
            ).subscribe({ bean -> handleOrderStatus(callback, bean) }, { e ->
                onOrderStatusError(e)
            })
        }
    }

    /**
     * 处理获取订单状态接口的返回结果
     * @param bean OrderStatusBean
     */
    private fun handleOrderStatus(callback: (() -> Unit)?, bean: OrderStatusBean?) {
        // VIP data is written only when code is 0, status is true and membership is set. For
        // example, code 0 with status false only logs.
        bean?.let {
            if (it.code == 0) {
                it.data?.let { data ->
                    if (data.status) {
                        Log.d(TAG, "订单支付成功: ")
                        if (membership) VipDb(activity).saveVip(DateUtils.getYearMonthDay())
                    } else {
                        Log.d(TAG, "订单支付失败: ")
                    }
                }
            } else {
                Log.d(TAG, "获取订单状态失败 错误码: ${it.code}")
            }
        }
        // Invoked after every response, including a null bean, a nonzero code or an unpaid status.
        // So resultCallback and RESULT_OK follow any server answer, not only a confirmed payment.
        callback?.invoke()
    }

    /**
     * 处理获取订单状态接口异常
     * @param e: Throwable
     */
    private fun onOrderStatusError(e: Throwable?) {
        Log.d(TAG, "获取订单状态接口异常: ")
    }
    companion object {
        /**
         * WECHAT_TYPE and ALIPAY_TYPE are passed to the callbacks, stored as the unpaid type in
         * FzPref, and sent as payType in the report and status requests.
         */
        private const val TAG = "PayHolder"
        private const val WECHAT_TYPE = "WECHAT"
        private const val ALIPAY_TYPE = "ALIPAY"
    }
}
