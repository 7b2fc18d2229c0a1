/*
 * The product list from getProducts. data stays null when absent.
 */
package com.welsatec.fz.http.bean

data class ProductsBean(
        val code: Int = 0,
        val data: ArrayList<ProductsResult>? = null
)
