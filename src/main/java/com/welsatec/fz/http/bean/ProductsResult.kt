/*
 * One product. Its productId and orderTypeId match what PayRepo.pay takes.
 */
package com.welsatec.fz.http.bean

data class ProductsResult(
        val memberType: Int = 0,
        val productId: Int = 0,
        val orderTypeId: Int = 0,
        val productName: String? = null,
        val price: Double = 0.0
)
