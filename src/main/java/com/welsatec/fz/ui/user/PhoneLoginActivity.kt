/*
 * Phone login screen. login() checks the inputs, shows a loading state and sends one login
 * request. onLoginResult stores the returned token, refreshes the user and, depending on the
 * payType extra, sends a local broadcast before closing. A request error and a non-zero error code
 * both end in a failure toast.
 */
package com.welsatec.fz.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.http.bean.LoginBean
import com.welsatec.fz.ui.base.BaseActivity
import ui.binding.ActivityPhoneLoginBinding

/**
 * 手机号登录：手机号和验证码一起提交到 user/login（vipType 1）。成功后与微信登录相同：
 * 保存 token、刷新用户，再按 payType 发出支付广播并关闭。
 */
class PhoneLoginActivity : BaseActivity() {

    override val binding: ActivityPhoneLoginBinding by lazy {
        ActivityPhoneLoginBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Read once from the intent in onCreate; an absent extra becomes empty, which sends no
     * broadcast after login.
     */
    private var payType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        payType = intent.getStringExtra("payType") ?: ""
        binding.etPhone.hint = "请输入手机号"
        binding.etPhone.inputType = InputType.TYPE_CLASS_PHONE
        binding.etCode.hint = "请输入验证码"
        binding.etCode.inputType = InputType.TYPE_CLASS_NUMBER
        binding.ivClose.setOnClickListener { finish() }
        binding.btnLogin.setOnClickListener { login() }
    }

    private fun login() {
        val phone = binding.etPhone.text.toString().trim()
        val code = binding.etCode.text.toString().trim()
        // Only the length is checked, so any 11 characters pass: "12345678901" passes, and a
        // 10-character input is refused.
        if (phone.length != 11) {
            toast("请输入正确的手机号")
            return
        }
        if (code.isEmpty()) {
            toast("请输入验证码")
            return
        }
        showLoading(false)
        // The returned subscription is handed to addRequest; on error the loading state is closed
        // here, because onLoginResult is not reached.
        addRequest(
            UserRepo.login(phone, "phone", code, 1)
                .subscribe({ onLoginResult(it) }, { e ->
                    dismissLoading()
                    toast("登录失败")
                    Log.d(TAG, "登录失败: ${e.message}")
                })
        )
    }

    private fun onLoginResult(loginBean: LoginBean?) {
        dismissLoading()
        val token = loginBean?.result
        // Success needs both errorCode 0 and a non-null result, which is the token; a null bean
        // fails both checks and goes to the failure toast.
        if (loginBean?.errorCode == 0 && token != null) {
            toast("登录成功")
            FzPref.setToken(token)
            UserHolder.refreshUser()
            if (payType == "wechat") {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.welsatec.coolfun.go.wechat.pay"))
            } else if (payType == "alipay") {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.welsatec.coolfun.go.alipay.pay"))
            }
            finish()
        } else {
            toast("登录失败")
        }
    }
}
