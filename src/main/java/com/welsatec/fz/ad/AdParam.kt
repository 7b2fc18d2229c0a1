package com.welsatec.fz.ad

/**
 * One ad position as the ad config answers it (see AdConfig.toAdInfo).
 */
data class AdParam(
    val id: Int,
    val adSource: Int,
    val appId: String,
    val codeId: String,
    val adCode: String,
    val adCount: Int,
    val adType: Int,
    val remark: String?,
    val track_id: String?
)
