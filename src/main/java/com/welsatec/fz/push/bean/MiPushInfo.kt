package com.welsatec.fz.push.bean

import com.google.gson.JsonObject

/**
 * A push message as the vendor channel hands it over in the "body" extra (JSON): its notification
 * body and its extra fields.
 */
class MiPushInfo {
    var body: JsonObject? = null
    var extra: MiPushExtra? = null
}
