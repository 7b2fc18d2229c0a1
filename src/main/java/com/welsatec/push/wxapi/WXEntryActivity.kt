package com.welsatec.push.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.welsatec.fz.config.AppConstants
import com.welsatec.push.FzApp

/**
 * 微信回调页：微信把登录或支付的结果交给本页，本页以本地广播转给监听者后关闭。
 * 登录：com.welsatec.coolfun.wechat.login，附授权 code（LoginActivity）；
 * 支付：com.welsatec.coolfun.wechat.pay，附 errCode（0 成功 -1 异常 -2 取消）和 orderId（PayReq.extData）。
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        if (!FzApp.instance.wxApi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        val broadcast = when (resp) {
            is SendAuth.Resp -> Intent(AppConstants.WECHAT_LOGIN_ACTION).putExtra("code", resp.code)
            is PayResp -> Intent(AppConstants.WECHAT_PAY_ACTION)
                .putExtra("errCode", resp.errCode)
                .putExtra("orderId", resp.extData)
            else -> null
        }
        broadcast?.let { LocalBroadcastManager.getInstance(this).sendBroadcast(it) }
        finish()
    }
}
