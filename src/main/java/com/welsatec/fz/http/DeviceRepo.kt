/*
 * Device-level calls: one fetches the uid from the ids in a DeviceParamDto, the other reports
 * brand, model and SDK level. Both send JSON and compose with ThreadTransformer.
 */
package com.welsatec.fz.http

import android.os.Build

import com.welsatec.fz.http.AppApi.Companion.api
import com.welsatec.fz.http.AppApi.Companion.jsonBody
import com.welsatec.fz.http.bean.CodeBean
import com.welsatec.fz.http.bean.DeviceParamDto
import com.welsatec.fz.http.bean.UidBean

import io.reactivex.Observable

object DeviceRepo {

    /**
     * 设备 unionId, 由 oaid / imei / androidId 得出
     */
    fun getUid(paramDto: DeviceParamDto): Observable<UidBean> {
        val params = mapOf("oaid" to paramDto.oaid, "imei" to paramDto.imei, "androidId" to paramDto.androidId)
        return api.getUid(jsonBody(params))
            .compose(ThreadTransformer())
    }

    fun reportDeviceInfo(): Observable<CodeBean> {
        // Build values are read at call time. sdkInt is an Int, so it goes into the JSON as a
        // number, while brand and model go as strings.
        val params = mapOf("brand" to Build.BRAND, "model" to Build.MODEL, "sdkInt" to Build.VERSION.SDK_INT)
        return api.reportDeviceInfo(jsonBody(params))
            .compose(ThreadTransformer())
    }
}
