/*
 * Retrofit service for the app's own backend, plus the factory that builds it. Every endpoint is a
 * POST whose body is a prebuilt JSON RequestBody. Each response arrives as an RxJava Observable of
 * a Gson-parsed bean. The companion creates one shared instance lazily, and the repositories
 * import api and jsonBody from it.
 */
package com.welsatec.fz.http

import android.content.Context
import android.content.pm.ApplicationInfo

import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.BasePayBean
import com.welsatec.fz.http.bean.CodeBean
import com.welsatec.fz.http.bean.ConfigBean
import com.welsatec.fz.http.bean.HomePopBean
import com.welsatec.fz.http.bean.LoginBean
import com.welsatec.fz.http.bean.OrderStatusBean
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.http.bean.ProductsBean
import com.welsatec.fz.http.bean.UidBean
import com.welsatec.fz.http.bean.UserInfoBean
import com.welsatec.fz.http.interceptor.AddParamsInterceptor
import com.welsatec.push.AppContextHolder

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The app's own server (common configs, users, payment, devices): CommonRepo, UserRepo, PayRepo
 * and DeviceRepo call it. JSON bodies, common params added by AddParamsInterceptor.
 */
interface AppApi {

    @POST("common/getDrainageConfigs")
    fun getDrainageConfigs(@Body requestBody: RequestBody): Observable<HomePopBean>

    @POST("common/getCommonConfigs")
    fun getCommonConfigs(@Body requestBody: RequestBody): Observable<ConfigBean>

    @POST("user/login")
    fun login(@Body requestBody: RequestBody): Observable<LoginBean>

    @POST("user/getUserInfo")
    fun getUserInfo(@Body requestBody: RequestBody): Observable<UserInfoBean>

    @POST("user/logout")
    fun logout(@Body requestBody: RequestBody): Observable<BaseBean>

    @POST("pay/getProducts")
    fun getProducts(@Body requestBody: RequestBody): Observable<ProductsBean>

    @POST("pay/createOrder")
    fun pay(@Body requestBody: RequestBody): Observable<PayBean>

    @POST("pay/getOrderStatus")
    fun getOrderStatus(@Body requestBody: RequestBody): Observable<OrderStatusBean>

    @POST("pay/reportPayStatus")
    fun reportPayStatus(@Body requestBody: RequestBody): Observable<BasePayBean>

    @POST("device/getUid")
    fun getUid(@Body requestBody: RequestBody): Observable<UidBean>

    @POST("device/reportDeviceInfo")
    fun reportDeviceInfo(@Body requestBody: RequestBody): Observable<CodeBean>

    companion object {

        // In milliseconds: 6000 is six seconds, used for connect, read and write alike.
        private const val TIMEOUT = 6000L

        // Built on first access and reused afterwards. Kotlin's default lazy is synchronized, so
        // concurrent first calls still get one instance.
        val api: AppApi by lazy { create(AppContextHolder.instance) }

        internal fun create(context: Context): AppApi {
            val logInterceptor = HttpLoggingInterceptor()
            // FLAG_DEBUGGABLE is one bit of the flags word, so it is masked out and compared to
            // zero.
            val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            // Full request and response bodies are logged only in debuggable builds; other builds
            // log nothing.
            logInterceptor.level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // Application interceptors run in the order added, so the logger sees each request
            // before AddParamsInterceptor handles it.
            val client = OkHttpClient.Builder()
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(logInterceptor)
                .addInterceptor(AddParamsInterceptor())
                .build()
            // Gson turns response bodies into the bean types, and the RxJava2 call adapter lets
            // the methods return Observable.
            return Retrofit.Builder()
                .client(client)
                .baseUrl(serverUrl("http://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(AppApi::class.java)
        }

        internal fun jsonBody(map: Map<String, Any?>): RequestBody {
            // JSONObject serializes the map, and the charset in the media type makes OkHttp encode
            // the text as UTF-8; for example, mapOf("type" to "201") becomes {"type":"201"}.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObject(map).toString())
        }
    }
}
