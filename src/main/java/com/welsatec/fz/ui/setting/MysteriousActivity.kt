/*
 * Debug screen that builds one newline-joined text of the package name, user id, device
 * identifiers and stored token. It shows that text and copies the same text to the clipboard on
 * tap.
 */
package com.welsatec.fz.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.utils.ClipboardUtils
import com.welsatec.fz.utils.PackageUtils
import device.DeviceIdProvider
import ui.binding.ActivityMysteriousBinding

/**
 * 隐藏页（设置页连点头像进入）：列出本机的标识与用户信息，便于排查问题，可一键复制。
 */
class MysteriousActivity : BaseActivity() {

    override val binding: ActivityMysteriousBinding by lazy {
        ActivityMysteriousBinding.inflate(LayoutInflater.from(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnBack.setOnClickListener { finish() }
        // Identifiers that can be null show as an empty value, so every line keeps its label, e.g.
        // "oaid: " when none is known.
        val info = listOf(
            "package: ${PackageUtils.getAppPackageName()}",
            "userId: ${UserHolder.getUser()?.id ?: ""}",
            "unionId: ${DeviceIdProvider.getUnionId()}",
            "oaid: ${DeviceIdProvider.getOaid() ?: ""}",
            "androidId: ${DeviceIdProvider.getAndroidId() ?: ""}",
            "imei: ${DeviceIdProvider.getImei() ?: ""}",
            "token: ${FzPref.getToken()}",
        ).joinToString("\n")
        binding.tvInfo.text = info
        binding.btnCopy.setOnClickListener {
            // Copies the text built once in onCreate, so values that change later appear only
            // after the screen is reopened.
            ClipboardUtils.copyText(info, this)
            toast("复制成功")
        }
    }
}
