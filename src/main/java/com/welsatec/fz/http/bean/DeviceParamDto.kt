/*
 * A mutable holder of three device identifiers, each null until set.
 */
package com.welsatec.fz.http.bean

class DeviceParamDto {
    var oaid: String? = null
    var imei: String? = null
    var androidId: String? = null
}
