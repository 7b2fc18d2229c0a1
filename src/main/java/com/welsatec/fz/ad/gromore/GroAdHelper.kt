/*
 * Starts the ad SDK through TtAdInitializer with a fixed app id and no listener, so the result is
 * not reported.
 */
package com.welsatec.fz.ad.gromore

import android.content.Context
import com.welsatec.fz.ad.TtAdInitializer

/**
 * GroMore聚合广告初始化：聚合建立在穿山甲SDK之上，初始化穿山甲即可
 */
object GroAdHelper {

    fun init(context: Context) {
        TtAdInitializer.initWithCallback(context, "YOUR_TT_APP_ID", null)
    }
}
