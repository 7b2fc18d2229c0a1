/*
 * Handles events of the push WebSocket. On open it sends a greeting, and in debug builds it sends
 * a keep-alive message every 15 seconds until a send fails. Each text message is parsed as a
 * DiscountBean, stored and shown in a dialog, then counted down once per second into
 * PushManager.messageFlow; this is skipped if the user already has an effective privilege. Close
 * and failure clear PushManager.isConnected so that connect can run again.
 */
package com.welsatec.push

import android.util.Log
import com.google.gson.Gson
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.bean.DiscountBean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

    class WsListener : WebSocketListener() {
        /**
         * 连接成功时
         */
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket,response)
            Log.i(LogTag.TAG, "WebSocket 连接成功！")
            webSocket.send("王小明最帅！")

            // Debug版本
            if (BuildConfig.BUILD_TYPE.contains("debug")) {
                GlobalScope.launch {
                    delay(15 * 1000L)
                    // OkHttp's send returns false once the socket is closing, closed or failed,
                    // which ends the loop.
                    while (webSocket.send("i am living")) {
                        Log.v(LogTag.TAG, "i am living")

                        delay(15 * 1000L)
                    }
                }
            }
        }

        /**
         * 收到消息bytes
         */
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            Log.i(LogTag.TAG, "客户端收到消息bytes: $bytes")
        }

        /**
         * 收到消息text
         */
        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            Log.i(LogTag.TAG, "客户端收到消息text: $text")
            // For privileged users the message is only logged, with no dialog or countdown.
            if (UserHolder.hasEffectivePrivilege()) {
                return
            }
            // 1. 拿到text, 然后解析
            val discountBean = Gson().fromJson(text, DiscountBean::class.java)
            PushManager.discount = discountBean
            // 2. 弹出优惠弹窗
            FzApp.instance.popDiscountDialog(discountBean)
            // 3. 计算剩余秒数
            val currentTime = System.currentTimeMillis()
            // Example: an expireTime 90,500 ms past now gives l = 90500 and totalSeconds = 90,
            // because integer division drops the fraction. An expiry more than a second in the
            // past gives a negative count, so the loop below emits nothing.
            val l = discountBean.expireTime - currentTime
            val totalSeconds = l / 1000
            Log.i(LogTag.TAG, "总时间：${totalSeconds}秒")

            // 计时开始
            PushManager.job?.cancel()
            PushManager.job = GlobalScope.launch {
                var remainingSeconds = totalSeconds
                while (remainingSeconds >= 0) {
                    // At zero an empty string is emitted instead of a time and the loop stops, so
                    // the last time string emitted is 00:00:01.
                    if (remainingSeconds == 0L) {
                        PushManager.messageFlow.emit("")
                        break
                    }
                    val s = formatCountdown(remainingSeconds)
                    Log.i(LogTag.TAG, "当前剩余：${s}秒")
                    PushManager.messageFlow.emit(s)
                    delay(1000)
                    remainingSeconds--
                }
            }
        }

        // 格式化倒计时为 时:分:秒，不显示天数
        private fun formatCountdown(remainingSeconds: Long): String {
            // Days are computed but not shown. For example, 90061 seconds gives days 1 and a
            // remainder of 3661, which is hours 1, minutes 1, seconds 1, so the result is
            // 01:01:01.
            val secondsPerDay = 24 * 3600
            val days = remainingSeconds / secondsPerDay
            val remainderAfterDays = remainingSeconds % secondsPerDay
            val secondsPerHour = 3600
            val hours = remainderAfterDays / secondsPerHour
            val remainderAfterHours = remainderAfterDays % secondsPerHour
            val secondsPerMinute = 60
            val minutes = remainderAfterHours / secondsPerMinute
            val seconds = remainderAfterHours % secondsPerMinute
                return "${String.format("%02d", hours)}:${String.format("%02d", minutes)}:${String.format("%02d", seconds)}"
        }

        /**
         * 连接关闭
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            Log.e(LogTag.TAG, "WebSocket 连接关闭！")
            // Clearing the flag lets PushManager.connect open a new socket.
            PushManager.isConnected = false
        }

        /**
         * 连接关闭中
         */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
        }

        /**
         * 连接失败
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            Log.e(LogTag.TAG, "WebSocket 连接失败！")
            // A failure also clears the flag, so a later connect call can retry.
            PushManager.isConnected = false

        }
    }
