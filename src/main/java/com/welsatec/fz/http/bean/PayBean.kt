package com.welsatec.fz.http.bean

data class PayBean(
        val code: Int = 0,
        val data: PayData? = null
) {
    data class PayData(
            val orderId: String? = null,
            // 微信: 支付参数 JSON; 支付宝: 订单串
            val body: String? = null
    )
}
