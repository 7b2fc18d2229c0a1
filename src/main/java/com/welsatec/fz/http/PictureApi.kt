/*
 * Declares the Retrofit endpoints that PicRepo calls and builds the client behind them. Most
 * methods take a prebuilt JSON RequestBody and return an RxJava2 Observable of a Gson-parsed bean.
 * getWallpapaerInfoByProductId is a suspend function, and uploadFile is multipart. create wires an
 * OkHttp client with disk cache, timeouts, body logging and AddParamsInterceptor, then lets
 * Retrofit generate the implementation.
 */
package com.welsatec.fz.http

import android.content.Context

import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.DiscountPaperBean
import com.welsatec.fz.http.bean.ReportBean
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.interceptor.AddParamsInterceptor

import io.reactivex.Observable

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface PictureApi {

    /**
     * This is the only suspend endpoint, called from coroutines rather than through Rx. It is a
     * GET with productId substituted into the path, and its result type allows null.
     */
    @GET("newWallper/getWallpapaerInfoByProductId/{productId}")
    suspend fun getWallpapaerInfoByProductId(
        @Path("productId") productId: String
    ): DiscountPaperBean?

    @POST("newWallper/getNewCatesBysource")
    fun getNewCategories(
        @Body requestBody: RequestBody
    ): Observable<CategoryBean>

    /**
     * Takes the same body as getSourceList2 but posts to the non-v2 path; PicRepo.getSourceList
     * calls getSourceList2 instead.
     */
    @POST("newWallper/getNewWallPapersByPage")
    fun getSourceList(
        @Body requestBody: RequestBody
    ): Observable<SourceListBean>

    @POST("newWallper/v2/getNewWallPapersByPage")
    fun getSourceList2(
        @Body requestBody: RequestBody
    ): Observable<SourceListBean>

    @POST("newWallper/searchNewWallPapersByPage")
    fun searchPic(
        @Body requestBody: RequestBody
    ): Observable<SourceListBean>

    @POST("user/getCollectsByPage")
    fun getCollectionPic(
        @Body requestBody: RequestBody
    ): Observable<SourceListBean>

    @POST("user/getUserBuyByPage")
    fun getBoughtPic(
        @Body requestBody: RequestBody
    ): Observable<SourceListBean>

    @POST("user/getUseByPage")
    fun getUsedPic(
        @Body requestBody: RequestBody
    ): Observable<SourceListBean>

    @POST("newWallper/getWallpapersByIds")
    fun getWallpapersByIds(
        @Body requestBody: RequestBody
    ): Observable<SourceListBean>

    @POST("newWallper/wallExportNew")
    fun dataReportNew(
        @Body requestBody: RequestBody
    ): Observable<ReportBean>

    @POST("newWallper/wallExport")
    fun dataReport(
        @Body requestBody: RequestBody
    ): Observable<ReportBean>

    @Multipart
    @POST("userUpload/uplaodPaper")
    fun uploadFile(
        @Part("description") description: RequestBody,
        @Part("wallType") wallType: RequestBody,
        @Part("categoryId") categoryId: RequestBody,
        @Part("contact") contact: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<BaseBean>

    @POST("newWallper/wallCollectExport")
    fun collectPic(
        @Body requestBody: RequestBody
    ): Observable<BaseBean>

    @POST("newWallper/wallUseExport")
    fun wpUseReport(
        @Body requestBody: RequestBody
    ): Observable<BaseBean>

    @POST("userUpload/getMyWorks")
    fun getProduction(
        @Body requestBody: RequestBody
    ): Observable<SourceListBean>

    companion object {

        // The builder below reads all three timeouts as milliseconds, so each limit is 6 seconds.
        private const val CONNECT_TIMEOUT = 6000L
        private const val WRITE_TIMEOUT = 6000L
        private const val READ_TIMEOUT = 6000L

        // Each call builds a fresh OkHttpClient and Cache; PicRepo calls it once through its lazy
        // property.
        internal fun create(context: Context): PictureApi {
            //设置httpCache
            val cache = Cache(File(context.cacheDir, "cache"), 10 * 1024 * 1024.toLong())
            // The HTTP cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes under
            // cacheDir/cache. retryOnConnectionFailure lets OkHttp resend a request, which writes
            // its body again.
            val retrofitBuilder = OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .cache(cache)
                .retryOnConnectionFailure(true)

            //log拦截器
            val logInterceptor = HttpLoggingInterceptor()
            // BODY level logs headers plus full request and response bodies.
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // Added before AddParamsInterceptor, so as the outer application interceptor it logs
            // each request as it stands before AddParamsInterceptor runs.
            retrofitBuilder.addInterceptor(logInterceptor)

            //自动添加公共参数参数
            retrofitBuilder.addInterceptor(AddParamsInterceptor())
            // Gson parses responses into the bean types, the RxJava2 adapter allows the Observable
            // return types, and the relative endpoint paths are resolved against the base URL.
            val retrofit = Retrofit.Builder()
                .client(retrofitBuilder.build())
                .baseUrl(serverUrl("http://wallpaper-api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            // Retrofit generates the implementation from the annotations on the methods above.
            return retrofit.create(PictureApi::class.java)
        }
    }
}
