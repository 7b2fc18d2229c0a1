/*
 * Wraps the payment endpoints of AppApi for RxJava callers. Each method packs its arguments into a
 * map, turns it into a JSON body with jsonBody and calls the matching api method. It then composes
 * ThreadTransformer, so the request runs on the io scheduler and the answer arrives on the main
 * thread. Callers subscribe and read the code and data of the returned bean.
 */
package com.welsatec.fz.http

import com.welsatec.fz.http.AppApi.Companion.api
import com.welsatec.fz.http.AppApi.Companion.jsonBody
import com.welsatec.fz.http.bean.BasePayBean
import com.welsatec.fz.http.bean.OrderStatusBean
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.http.bean.ProductsBean

import io.reactivex.Observable

object PayRepo {

    fun getProducts(productType: String, unionId: String): Observable<ProductsBean> {
        return api.getProducts(jsonBody(mapOf("productType" to productType, "unionId" to unionId)))
            .compose(ThreadTransformer())
    }

    /**
     * 下单, payType: WECHAT / ALIPAY; data.body 为拉起支付的参数
     */
    fun pay(productId: Int, orderTypeId: Int, unionId: String, payType: String): Observable<PayBean> {
        val params = mapOf("productId" to productId, "orderTypeId" to orderTypeId, "unionId" to unionId, "payType" to payType)
        return api.pay(jsonBody(params))
            .compose(ThreadTransformer())
    }

    /**
     * orderId is the kind of value that PayBean.PayData carries. The answer's data.status tells
     * whether the order is paid.
     */
    fun getOrderStatus(unionId: String, payType: String, orderId: String): Observable<OrderStatusBean> {
        return api.getOrderStatus(jsonBody(mapOf("unionId" to unionId, "payType" to payType, "orderId" to orderId)))
            .compose(ThreadTransformer())
    }

    /**
     * 上报支付状态 (取消支付时)
     */
    fun reportPayStatus(unionId: String, payType: String, orderId: String): Observable<BasePayBean> {
        return api.reportPayStatus(jsonBody(mapOf("unionId" to unionId, "payType" to payType, "orderId" to orderId)))
            .compose(ThreadTransformer())
    }
}
