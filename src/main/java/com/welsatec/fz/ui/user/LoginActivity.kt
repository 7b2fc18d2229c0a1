/*
 * Runs the login screen, where the user must accept the terms through the check box or a confirm
 * dialog before phone or WeChat login starts. Phone login opens another screen. WeChat login sends
 * an auth request and waits for a local broadcast carrying a code, which UserRepo exchanges for a
 * token. On success the token is stored, the user is refreshed, and a pending payment named by
 * payType is resumed by broadcast before the screen closes. The receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.welsatec.fz.ui.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.http.bean.LoginBean
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import databinding.ActivityLoginBinding

class LoginActivity : BaseActivity() {

    override val binding: ActivityLoginBinding by lazy {
        ActivityLoginBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Set in registerWechatReceiver and checked in unregisterWechatReceiver, so unregistering only
     * happens after a registration.
     */
    private var receiver: LoginReceiver? = null

    /**
     * Payment channel passed in by the caller. Empty means no payment waits on this login;
     * otherwise it is forwarded to phone login and, after WeChat login, picks which payment
     * broadcast to send.
     */
    private var payType: String = ""

    /**
     * Whether the user has accepted the terms; it gates both login buttons through
     * checkAcceptOnLogin. It is not saved, so every new instance starts with false.
     */
    private var agreed = false

    private fun bindAgreeToggle() {
        binding.ivAgree.setOnClickListener { toggleAgreed(it) }
    }

    private fun toggleAgreed(view: View) {
        agreed = !agreed
        binding.ivAgree.setImageResource(
            if (agreed) R.drawable.ic_checked else R.drawable.ic_unchecked
        )
    }

    /**
     * Builds the agreement sentence from four appended pieces. Each bracketed title gets a click
     * span that opens WebActivity with its page and a colour span over its whole length.
     */
    private fun setupAgreementText() {
        val spannable = SpannableStringBuilder()
        spannable.append(SpannableString("我已阅读并同意"))

        val registration = SpannableString("《用户须知》")
        registration.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@LoginActivity, WebActivity::class.java)
                    .putExtra("url", "http://portal.example/statics/coolfun/coolfun_member_protocol.html"))
            }
        }, 0, registration.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        registration.setSpan(ForegroundColorSpan(0xFF53E2D1.toInt()), 0, registration.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.append(registration)

        spannable.append(SpannableString("和"))

        val privacy = SpannableString("《隐私协议》")
        privacy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@LoginActivity, WebActivity::class.java)
                    .putExtra("url", "http://portal.example/statics/coolfun/coolfun_privacy_policy.html"))
            }
        }, 0, privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacy.setSpan(ForegroundColorSpan(0xFF53E2D1.toInt()), 0, privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.append(privacy)

        binding.tvAgreement.text = spannable
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Runs login at once when the terms are already accepted. Otherwise it shows the dialog, and
     * only its confirm callback marks agreement, checks the box and then runs login.
     */
    private fun checkAcceptOnLogin(login: () -> Unit) {
        if (agreed) {
            login.invoke()
            return
        }
        val dialog = UserAcceptDialog()
        dialog.onConfirm = {
            agreed = true
            binding.ivAgree.setImageResource(R.drawable.ic_checked)
            login.invoke()
        }
        dialog.show(supportFragmentManager, "accept_tip")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        payType = intent.getStringExtra("payType") ?: ""
        if (payType.isNotEmpty()) {
            Log.d(TAG, "payType: $payType")
        }
        registerWechatReceiver()

        binding.ivClose.setOnClickListener(::onCloseClicked)

        binding.btnPhoneLogin.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                checkAcceptOnLogin {
                    MobTracker.trackEvent(this@LoginActivity, "go_phone_login")
                    val intent = Intent(this@LoginActivity, PhoneLoginActivity::class.java)
                    intent.putExtra("payType", payType)
                    startActivity(intent)
                }

            }
        })

        binding.btnWechatLogin.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                checkAcceptOnLogin {
                    MobTracker.trackEvent(this@LoginActivity, "wechat_login")
                    requestWechatAuth()
                }
            }
        })

        bindAgreeToggle()
        setupAgreementText()

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterWechatReceiver()
    }

    private fun registerWechatReceiver() {
        Log.d(TAG, "注册微信登录广播: ")
        receiver = LoginReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.login")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver!!, intentFilter)
    }

    private fun unregisterWechatReceiver() {
        if (receiver != null) {
            Log.d(TAG, "注销微信登录广播: ")
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver!!)
        }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * Does nothing when the WeChat API object is null. Otherwise, if WeChat is installed, it sends
     * an auth request with user-info scope and resets launchCount to 0, which LoginReceiver
     * requires before it will use a returned code.
     */
    private fun requestWechatAuth() {
        val api = FzApp.instance.wxApi
        if (api!=null) {
            if (api.isWXAppInstalled) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "none"
                FzApp.instance.wxApi?.sendReq(req)
                FzApp.instance.launchCount = 0
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    private fun loginWithWechatCode(code: String) {
        showLoading(false)
        // Logs in with the first two arguments empty, the WeChat code and type 2; the subscription
        // is registered through addRequest.
        val subscribe = UserRepo.login("", "", code, 2)
            .subscribe({ loginBean ->
                onLoginResult(loginBean)
            }, { e ->
                onLoginError(e)
            })
        addRequest(subscribe)
    }

    private fun onLoginError(e: Throwable) {
        dismissLoading()
        toast("登录失败")
        Log.d(TAG, "登录失败: ${e.message}")
    }

    /**
     * Success needs errorCode 0 and a non-null token. With errorCode 0 and a null token nothing
     * visible happens, and a null bean only hides the loading. The payment broadcast is sent
     * before finish.
     */
    private fun onLoginResult(loginBean: LoginBean?) {
        if (loginBean != null) {
            if (loginBean.errorCode == 0) {
                val token = loginBean.result
                if (token != null) {
                    toast("登录成功")
                    FzPref.setToken(token)
                    UserHolder.refreshUser()
                    // Only the values wechat and alipay trigger a broadcast; any other non-empty
                    // payType just closes the screen.
                    if (payType.isNotEmpty()) {
                        if (payType == "wechat") {
                            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.welsatec.coolfun.go.wechat.pay"))
                        } else if (payType == "alipay") {
                            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.welsatec.coolfun.go.alipay.pay"))
                        }
                    }
                    finish()
                }
            } else {
                toast("登录失败")
                Log.d(TAG, "登录失败 code: ${loginBean.errorCode} message: ${loginBean.errorMsg}")
            }
        }
        dismissLoading()
    }

    /**
     * Acts only on the WeChat login action, and only when launchCount is still 0 and the intent
     * carries a code; otherwise the broadcast is ignored.
     */
    inner class LoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: ${intent.action}")
            val action: String? = intent.action
            when (action) {
                "com.welsatec.coolfun.wechat.login" -> {
                    val launchCount = FzApp.instance.launchCount
                    if (launchCount == 0) {
                        val code = intent.getStringExtra("code")
                        if (code != null) {
                            Log.d(TAG, "onReceive code received")
                            loginWithWechatCode(code)
                        }
                    }
                }
            }
        }
    }
}
