/*
 * An order query reply. data is null when the answer has none.
 */
package com.welsatec.fz.http.bean

data class OrderStatusBean(
        val code: Int = 0,
        val data: OrderStatus? = null
) {
    data class OrderStatus(
            // true 已支付
            val status: Boolean = false
    )
}
