package com.welsatec.fz.http.bean

/**
 * 优惠推送 (websocket message)
 */
data class DiscountBean(
        // 折扣, 0.8 = 8折
        val discount: Float = 0f,
        // 到期时间 ms
        val expireTime: Long = 0L,
        // 1 会员 5 单个资源
        val productType: Int = 0,
        val productId: Int = 0,
        val orderTypeId: Int = 0,
        val originAmount: String? = null,
        val couponAmount: String? = null
)
