package com.welsatec.push

import android.util.Log
import com.welsatec.fz.http.bean.DiscountBean
import com.welsatec.fz.http.serverUrl
import device.DeviceIdProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Opens an OkHttp WebSocket to the push server and holds state shared with WsListener. isConnected
 * stops connect from opening a second socket. It is set as soon as the socket is requested, not
 * when it opens, and the listener clears it on close or failure. discount keeps the last parsed
 * offer, job is the running countdown, and messageFlow replays the latest countdown string to any
 * new collector.
 */
object PushManager {
    var isConnected = false
    var discount: DiscountBean? = null
    var job: Job? = null
    var messageFlow = MutableSharedFlow<String>(replay = 1)

    fun connect(userId: String) {
        if (isConnected) {
            return
        }

        // 建立连接
        val baseUrl = serverUrl("ws://push.example")
        val url = "$baseUrl/fzpush/${DeviceIdProvider.getCoid()}/${DeviceIdProvider.getNcoid()}/$userId"
        Log.d(LogTag.TAG, "connectServer url: $url")

        // 配置okHttpClient对象，用于处理连接信息和参数配置
        val okHttpClient = OkHttpClient.Builder()
            .pingInterval(10, TimeUnit.SECONDS)
            .build()

        // 创建请求对象
        val request = Request.Builder()
            .url(url)
            .build()

        Log.i(LogTag.TAG, "WebSocket 开始连接")

        // 创建 websocket 连接
        okHttpClient.newWebSocket(request, WsListener())
        isConnected = true
    }

}
