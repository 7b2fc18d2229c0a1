/*
 * Declares the ad and switch endpoints as Retrofit suspend functions, each sending form-encoded
 * POST fields, and builds the service that runs them. create wires OkHttp with one timeout for
 * read, write and connect, body logging and AddParamsInterceptor, and Gson turns each JSON answer
 * into the data classes below. Where a data class gives every field a default, a field missing
 * from the answer keeps that default. The top-level reportAd lets code outside a coroutine report:
 * it launches the suspend call itself and drops any failure.
 */
package com.welsatec.fz.http

import android.content.Context

import com.welsatec.fz.http.interceptor.AddParamsInterceptor

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The ad and switch server (repo_mao): ad positions, common switches, base config values, ad
 * reports. Called from coroutines (AdEx, SplashActivity).
 */
interface MaoApi {

    /**
     * A suspend Retrofit call throws on a network failure or a non-2xx status, so callers wrap it
     * in try/catch.
     */
    @FormUrlEncoded
    @POST("mao/getAdsSwitch")
    suspend fun getAdsSwitch(@Field("adsCode") adsCode: String): AdConfig

    /**
     * names: 开关名, 以 | 分隔
     */
    @FormUrlEncoded
    @POST("mao/getCommonSwitch")
    suspend fun getCommonSwitch(@Field("names") names: String): CommonSwitchResult

    /**
     * The answer's apkList carries ConfigValue entries, each holding one float.
     */
    @FormUrlEncoded
    @POST("mao/getBaseConfigValue")
    suspend fun getBaseConfigValue(@Field("name") name: String, @Field("key") key: String): BaseConfigResult

    /**
     * Declared without a result type, so no answer body is converted. The Int fields resource and
     * type go out as their decimal text.
     */
    @FormUrlEncoded
    @POST("mao/reportAd")
    suspend fun reportAd(
        @Field("adsCode") adsCode: String,
        @Field("adsId") adsId: String,
        @Field("appId") appId: String,
        @Field("resource") resource: Int,
        @Field("type") type: Int,
        @Field("extra1") extra1: String,
        @Field("extra2") extra2: String,
        @Field("sdkVersion") sdkVersion: String
    )

    companion object {

        // In milliseconds: 6000 ms, so each of the three timeouts is 6 s.
        private const val TIMEOUT = 6000L

        // Each call builds a new OkHttpClient, with its own connection pool, and a new Retrofit
        // instance.
        fun create(context: Context): MaoApi {
            val logInterceptor = HttpLoggingInterceptor()
            // It is added before AddParamsInterceptor, so the request it logs does not yet carry
            // the token and unionId headers that the next interceptor sets.
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
            val client = OkHttpClient.Builder()
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(logInterceptor)
                .addInterceptor(AddParamsInterceptor())
                .build()
            // Retrofit rejects a base URL without a trailing slash. serverUrl keeps the slash when
            // the default has one, and returns the default unless the fz.server system property is
            // set.
            return Retrofit.Builder()
                .client(client)
                .baseUrl(serverUrl("http://mao-api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MaoApi::class.java)
        }
    }
}

/**
 * 广告位配置; status 200 = ok
 */
data class AdConfig(
    val status: Int = 0,
    val detail: Detail? = null
) {
    /**
     * One ad position. Nullable fields stay null when the answer lacks them; the others keep their
     * defaults.
     */
    data class Detail(
        val id: Int = 0,
        val resource: Int = 0,
        val adsId: String = "",
        val adsCode: String = "",
        val adCount: Int = 0,
        val adType: Int = 0,
        val remark: String? = null,
        val track_id: String? = null,
        val commonSwitch: List<SdkApp>? = null
    )

    data class SdkApp(
        val appId: String = ""
    )
}

/**
 * 开关: 每个开关名及其状态 (1 = 开)
 */
data class CommonSwitchResult(
    val apkList: List<Switch>? = null
) {
    data class Switch(
        val name: String = "",
        val status: Int = 0
    )
}

/**
 * The answer of getBaseConfigValue. apkList stays null when the answer lacks it, so readers check
 * it before taking a value.
 */
data class BaseConfigResult(
    val apkList: List<ConfigValue>? = null
) {
    data class ConfigValue(
        val configValue: Float = 0f
    )
}

/**
 * 上报广告展示 (type 0) / 点击 (type 1); failures are dropped.
 */
fun reportAd(
    adsCode: String,
    adsId: String,
    appId: String,
    resource: Int,
    type: Int,
    extra1: String,
    extra2: String,
    sdkVersion: String
) {
    // GlobalScope is tied to no screen, so the report still runs after the caller is gone, and
    // this function returns at once.
    GlobalScope.launch(Dispatchers.IO) {
        try {
            // Any exception, network or HTTP, is caught and dropped. The caller never learns of a
            // failed report, and nothing retries it.
            repo_mao.reportAd(adsCode, adsId, appId, resource, type, extra1, extra2, sdkVersion)
        } catch (e: Exception) {
        }
    }
}
