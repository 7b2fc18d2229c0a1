/*
 * Opens a WeChat mini program by building a launch request and sending it through the app-wide
 * WeChat API object.
 */
package com.welsatec.fz.utils

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.welsatec.push.FzApp

/**
 * 通过微信打开小程序
 */
object MiniProgramLauncher {

    /**
     * @param miniproId 小程序原始 id
     * @param path 小程序内页面路径，为空时打开首页
     */
    fun launch(miniproId: String?, path: String?) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniproId
        req.path = path
        // Always opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        FzApp.instance.wxApi.sendReq(req)
    }
}
