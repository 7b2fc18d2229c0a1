package com.welsatec.fz.ad

/**
 * One ad position as the ad config answers it (see AdConfig.toAdInfo).
 */
data class AdParam(
    val id: Int,
    val resource: Int,
    val appId: String,
    val adsId: String,
    val adsCode: String,
    val adCount: Int,
    val adType: Int,
    val remark: String?,
    val track_id: String?
)
