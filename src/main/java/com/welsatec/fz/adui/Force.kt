/*
 * Schedules a full-screen ad to appear after a delay, at most once per stored day, and only when
 * three remote switches are on, the user has no effective privilege and no payment has been
 * started. start() checks these gates, clears the shown flag when the stored date is not today,
 * then runs an RxJava interval whose counts are scaled to seconds and handled on the main thread.
 * One interval before the delay, onTick requests the ad config so ForceLoadConfigCallback can
 * build and preload readyAd. At or past the delay, it disposes the timer and shows readyAd on the
 * top activity. ForceShowSucceedCallback then sets the stored flag; the timer, readyAd and that
 * flag are the state these parts share.
 */
package com.welsatec.fz.adui

import android.util.Log
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.isNoActionSwitchOn
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.ad.raw.FullScreenAd
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.utils.DateUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object Force {
    const val logTag = "ForceAd"

    /**
     * Ticks passed to onTick are multiples of this value, so the preload check tick == delay - 5
     * only matches when the delay is a multiple of 5. For example, a delay of 33 yields ticks 30
     * and 35, never 28.
     */
    private const val intervalSeconds = 5L // 每隔 5 秒检测一次

    /**
     * Filled by ForceLoadConfigCallback and read in onTick; nothing here clears it after showing.
     */
    var readyAd: FullScreenAd? = null

    /**
     * Disposed by stop(), by start() before it subscribes again, and by onTick when the delay is
     * reached.
     */
    private var timer: Disposable? = null

    /**
     * Overwritten by each start() that reaches the scheduling step.
     */
    private var delaySeconds = 35L

    fun stop() {
        timer?.dispose()
    }

    fun start(delay: Long, adsCode: String) {
        // 1. 开关
        val adEnabled = isGeneralSwitchOn        // 全局广告开关
        val adVersionEnabled = isAdVersionSwitchOn // 广告版本开关
        val noActionEnabled = isNoActionSwitchOn  // 无操作广告开关

        // 是否是 VIP 会员
        val isMember = UserHolder.hasEffectivePrivilege()

        // 是否已经发起过支付
        val alreadyInitiatePayment = FzPref.isAlreadyInitiatePayment()

        Log.d("ForceAd", "adEnabled: $adEnabled adVersionEnabled: $adVersionEnabled noActionEnabled: $noActionEnabled isMember: $isMember alreadyInitiatePayment: $alreadyInitiatePayment")

        // Reads the same sources again rather than the locals that were logged.
        if (isGeneralSwitchOn && isAdVersionSwitchOn && isNoActionSwitchOn && !UserHolder.hasEffectivePrivilege() && !FzPref.isAlreadyInitiatePayment()) {
            val now = DateUtils.getCurrentDate()

            val date = FzPref.getNoActionShowDate()
            Log.d("ForceAd", "currDate: $now noActionShowDate: $date")

            // 每日清零
            if (now != date) {
                FzPref.setNoActionAdShow(false)
                FzPref.setNoActionShowDate(now)
            }

            val showOver = FzPref.isNoActionAdShow()
            Log.d("ForceAd", "noActionAdShow: $showOver")

            // 当天未展示过
            if (!FzPref.isNoActionAdShow()) {
                delaySeconds = delay

                // 每隔 5 秒发起一次
                timer?.dispose()

                // interval(5, SECONDS) first emits 0 after 5 seconds. Emission n arrives near
                // 5(n+1) seconds but is scaled to 5n, so tick 35 is handled about 40 seconds after
                // start.
                timer = Flowable.interval(intervalSeconds, TimeUnit.SECONDS)
                    .map { scaleByInterval(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onTick(adsCode, it) }, ::onError)
            }
        }
    }

    /**
     * Handles stream errors by taking no action.
     */
    private fun onError(throwable: Throwable) {
    }

    /**
     * Turns the interval count into seconds; for example, count 7 becomes 35.
     */
    private fun scaleByInterval(it: Long): Long {
        return it * intervalSeconds
    }

    private fun onTick(adsCode: String, tick: Long) {
        Log.d("ForceAd", "time: $tick")

        // Uses >= so that a tick blocked by an ad, background or the vip flag is retried every 5
        // seconds until it can fire.
        if (tick >= delaySeconds) {

            Log.d("ForceAd", "isFullAdShowing: ${FzApp.instance.isFullAdShowing()}  isShowDialog: ${FzApp.instance.vipFlag}  isAppBackground: ${FzApp.instance.isAppInBackground()}")
            // 不能有全屏广告在展示, 不能是后台, 不能有弹窗
            if (!FzApp.instance.isFullAdShowing() && !FzApp.instance.isAppInBackground() && !FzApp.instance.vipFlag) {
                if (FzPref.isAlreadyInitiatePayment()) {
                    Log.d("ForceAd", "发起过支付，不展示激励视频: ")
                    timer?.dispose()
                } else {
                    // Disposes before showing, so each timer fires once; if readyAd is null or
                    // there is no top activity, nothing is shown and the timer is still stopped.
                    timer?.dispose() // 停止

                    readyAd?.let { ad ->
                        FzApp.instance.getTopActivity()?.let {
                            ad.show(it)
                        }
                    }
                }
            }
        } else if (tick == delaySeconds - intervalSeconds) {
            // 还差 5 秒时预加载视频广告配置
            if (!FzPref.isAlreadyInitiatePayment()) {
                adsCode.toAdConfig { ForceLoadConfigCallback(it) }
            }
        }
    }
}
