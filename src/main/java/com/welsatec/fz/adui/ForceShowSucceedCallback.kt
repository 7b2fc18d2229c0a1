/*
 * Setting this flag makes Force.start skip scheduling until the stored date differs from today.
 */
package com.welsatec.fz.adui

import android.util.Log
import com.welsatec.fz.config.FzPref

/**
 * 广告展示成功。
 * 1.标记当天展示过广告。
 * */
internal object ForceShowSucceedCallback : () -> Unit {
    override fun invoke() {
        Log.d("ForceAd", "onAdShowSucceed: ")
        FzPref.setNoActionAdShow(true)
    }
}
