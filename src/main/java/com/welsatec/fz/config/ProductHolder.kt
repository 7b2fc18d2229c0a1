/*
 * Keeps the product list and one highlighted product in two StateFlows that callers can read once
 * or collect. loadProducts asks PayRepo.getProducts and passes a success to applyProducts, which
 * rebuilds the list from products of memberType 17, 7 and 18, in that order, and sets memberType
 * 19 as the highlight. A failure goes to onProductsError, which has an empty body, so both flows
 * keep their earlier values.
 */
package com.welsatec.fz.config

import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.bean.ProductsBean
import com.welsatec.fz.http.bean.ProductsResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object ProductHolder {

    // 商品数据流
    private val productList = MutableStateFlow<ArrayList<ProductsResult>>(ArrayList())
    fun getProductList() = productList.value
    val productListFlow = productList.asStateFlow()

    // 推荐商品
    private val highlightProduct = MutableStateFlow<ProductsResult?>(null)
    fun getHighlightProduct() = highlightProduct.value
    val highlightProductFlow = highlightProduct.asStateFlow()

    // 设置商品数据（自动分类+更新推荐商品）
    private fun applyProducts(bean: ProductsBean?) {
        // A null bean or any non-zero code clears the list but leaves highlightProduct unchanged.
        if (bean?.code == 0) {
            val allProducts = bean.data
            // With code 0 and null data, neither flow changes.
            if (allProducts != null) {
                val newProducts = ArrayList<ProductsResult>()

                // 精确匹配商品类型
                val p17 = allProducts.find { it.memberType == 17 }
                val p7 = allProducts.find { it.memberType == 7 }
                val p18 = allProducts.find { it.memberType == 18 }
                val p19 = allProducts.find { it.memberType == 19 }

                // 按固定顺序添加商品
                p17?.let { newProducts.add(it) }
                p7?.let { newProducts.add(it) }
                p18?.let { newProducts.add(it) }
                // If no type-19 product is present, the previous highlight stays.
                p19?.let { highlightProduct.value = p19 } // 推荐商品

                // 更新商品列表
                productList.value = newProducts
            }
        } else {
            // 数据请求失败，返回空列表
            productList.value = ArrayList()
        }
    }

    // 加载商品数据（内部处理异常）
    fun loadProducts() {
        // The result of subscribe is not kept, so the request cannot be cancelled from here.
        PayRepo.getProducts("1", FzPref.getReportInfoUnionid()).subscribe(
            { products -> applyProducts(products) },
            { error -> onProductsError(error) }
        )
    }

    /**
     * 处理商品请求错误（静默处理）
     */
    private fun onProductsError(e: Throwable) {

    }
}
