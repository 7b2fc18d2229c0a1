/*
 * Builds JSON request bodies for the wallpaper endpoints and sends them through one lazily created
 * PictureApi. Each public call pairs with a private builder that fills a HashMap with its fields.
 * The builder hands that map to convertMapToRequestBody, which turns it into an application/json
 * body. The public call then invokes the matching PictureApi method and composes the resulting
 * Observable with ThreadTransformer. uploadWallpaper differs: it assembles multipart parts and
 * wraps the file in ProgressRequestBody so upload progress reaches the caller's listener.
 */
package com.welsatec.fz.http

import android.util.Log

import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.ReportBean
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.push.AppContextHolder

import io.reactivex.Observable

import java.io.File
import java.net.URLEncoder
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

object PicRepo {

    /**
     * Created on first access from the context held by AppContextHolder. Kotlin lazy is
     * synchronized by default, so every caller shares that one PictureApi and the OkHttp client
     * behind it.
     */
    val pictureApi: PictureApi by lazy { PictureApi.create(AppContextHolder.instance) }

    private fun buildCollectPic(
        wallType: Int,
        wallId: String,
        cateId: String,
        isCollect: Boolean
    ): RequestBody {
        val params = HashMap<String, Any>()
        params["wallType"] = wallType
        params["wallId"] = wallId
        params["cateId"] = cateId
        // Types are kept as given: isCollect goes out as a JSON boolean and wallType as a JSON
        // number, unlike the string-typed builders further down.
        params["isCollect"] = isCollect
        return convertMapToRequestBody(params)
    }

    fun collectPic(
        wallType: Int,
        wallId: String,
        cateId: String,
        isCollect: Boolean
    ): Observable<BaseBean> {
        return pictureApi.collectPic(buildCollectPic(wallType, wallId, cateId, isCollect))
            .compose(ThreadTransformer())
    }

    /**
     * Shared by getCollectionPic, getUsedPic and getBoughtPic; the three requests differ only in
     * the endpoint the body is posted to.
     */
    private fun buildCollectionPic(
        wallType: Int,
        currentPage: Int,
        pageSize: Int
    ): RequestBody {
        val params = HashMap<String, Any>()
        params["wallType"] = wallType
        params["currentPage"] = currentPage
        params["pageSize"] = pageSize
        return convertMapToRequestBody(params)
    }

    private fun buildDataReport(dataId: String?, dataType: Int): RequestBody {
        val params = HashMap<String, Any>()
        // A null dataId leaves the key out of the JSON rather than sending null, so (null, 3)
        // yields {"dataType":3}.
        dataId?.let { params["dataId"] = it }
        params["dataType"] = dataType
        return convertMapToRequestBody(params)
    }

    fun dataReport(dataId: String?, dataType: Int): Observable<ReportBean> {
        return pictureApi.dataReport(buildDataReport(dataId, dataType))
            .compose(ThreadTransformer())
    }

    private fun buildDataReportNew(
        allWallpaperId: String?,
        wallType: Int
    ): RequestBody {
        val params = HashMap<String, Any>()
        // As in buildDataReport, a null allWallpaperId drops the key entirely instead of sending a
        // null value.
        allWallpaperId?.let { params["allWallpaperId"] = it }
        params["wallType"] = wallType
        return convertMapToRequestBody(params)
    }

    fun dataReportNew(
        allWallpaperId: String?,
        type: Int
    ): Observable<ReportBean> {
        return pictureApi.dataReportNew(buildDataReportNew(allWallpaperId, type))
            .compose(ThreadTransformer())
    }

    fun getBoughtPic(
        currentPage: Int,
        pageSize: Int
    ): Observable<SourceListBean> {
        // Bought pictures reuse the shared paging builder with wallType fixed at 1; the caller
        // cannot choose another type here.
        return pictureApi.getBoughtPic(buildCollectionPic(1, currentPage, pageSize))
            .compose(ThreadTransformer())
    }

    fun getCollectionPic(
        wallType: Int,
        currentPage: Int,
        pageSize: Int
    ): Observable<SourceListBean> {
        return pictureApi.getCollectionPic(buildCollectionPic(wallType, currentPage, pageSize))
            .compose(ThreadTransformer())
    }

    private fun buildNewCategories(wallType: Int): RequestBody {
        // Here wallType is sent as a JSON string, so 2 becomes "2", whereas most other builders
        // send it as a number.
        val params = HashMap<String, String>()
        params["wallType"] = wallType.toString()
        return convertMapToRequestBody(params)
    }

    fun getNewCategories(wallType: Int): Observable<CategoryBean> {
        return pictureApi.getNewCategories(buildNewCategories(wallType))
            .compose(ThreadTransformer())
    }

    private fun buildProduction(currentPage: Int, pageSize: Int): RequestBody {
        val params = HashMap<String, Any>()
        params["currentPage"] = currentPage
        params["pageSize"] = pageSize
        return convertMapToRequestBody(params)
    }

    fun getProduction(currentPage: Int, pageSize: Int): Observable<SourceListBean> {
        return pictureApi.getProduction(buildProduction(currentPage, pageSize))
            .compose(ThreadTransformer())
    }

    private fun buildSourceList(
        cateId: String,
        wallType: Int,
        currentPage: Int,
        pageSize: Int,
        sortType: Int
    ): RequestBody {
        // Field types are mixed: cateId, wallType, currentPage and pageSize go out as strings
        // while sortType stays a number, so ("7", 1, 2, 20, 0) becomes
        // {"cateId":"7","wallType":"1","currentPage":"2","pageSize":"20","sortType":0}, with key
        // order following HashMap iteration.
        val params = HashMap<String, Any>()
        params["cateId"] = cateId
        params["wallType"] = wallType.toString()
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = pageSize.toString()
        params["sortType"] = sortType
        return convertMapToRequestBody(params)
    }

    /**
     * 按分类获取图片列表
     */
    fun getSourceList(
        cateId: String,
        wallType: Int,
        currentPage: Int,
        pageSize: Int,
        sortType: Int
    ): Observable<SourceListBean> {
        // Posts to the v2 paging endpoint; PictureApi.getSourceList, the non-v2 path, is not used
        // from this class.
        return pictureApi.getSourceList2(buildSourceList(cateId, wallType, currentPage, pageSize, sortType))
            .compose(ThreadTransformer())
    }

    fun getUsedPic(
        wallType: Int,
        currentPage: Int,
        pageSize: Int
    ): Observable<SourceListBean> {
        return pictureApi.getUsedPic(buildCollectionPic(wallType, currentPage, pageSize))
            .compose(ThreadTransformer())
    }

    private fun buildWallpaperByIds(ids: String, currentPage: Int, pageSize: Int): RequestBody {
        val params = HashMap<String, Any>()
        params["ids"] = ids
        params["currentPage"] = currentPage
        params["pageSize"] = pageSize
        return convertMapToRequestBody(params)
    }

    fun getWallpaperByIds(
        ids: String,
        currentPage: Int,
        pageSize: Int
    ): Observable<SourceListBean> {
        return pictureApi.getWallpapersByIds(buildWallpaperByIds(ids, currentPage, pageSize))
            .compose(ThreadTransformer())
    }

    private fun buildSearchPic(searchWords: String, currentPage: Int, pageSize: Int): RequestBody {
        // All three search fields are JSON strings, including the page number and page size.
        val params = HashMap<String, String>()
        params["searchWords"] = searchWords
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = pageSize.toString()
        return convertMapToRequestBody(params)
    }

    fun searchPic(searchWords: String, currentPage: Int, pageSize: Int): Observable<SourceListBean> {
        return pictureApi.searchPic(buildSearchPic(searchWords, currentPage, pageSize))
            .compose(ThreadTransformer())
    }

    /**
     * Only the description is URL-encoded (UTF-8, so "a b" is sent as "a+b"); wallType, categoryId
     * and contact go out as raw text/plain parts. The file part is streamed through
     * ProgressRequestBody, which calls uploadProgressListener with (total bytes, bytes written so
     * far).
     */
    fun uploadWallpaper(
        description: String,
        wallType: String,
        categoryId: String,
        contact: String,
        file: File,
        uploadProgressListener: (Long, Long) -> Unit
    ): Observable<BaseBean> {
        // 将描述转换为URL编码
        val encodedDescription = URLEncoder.encode(description, "UTF-8")
        // 将描述转换为RequestBody
        val descriptionBody = RequestBody.create(MediaType.parse("text/plain"), encodedDescription)
        // 将图片类型转换为RequestBody
        val wallTypeBody = RequestBody.create(MediaType.parse("text/plain"), wallType)
        // 将分类ID转换为RequestBody
        val categoryIdBody = RequestBody.create(MediaType.parse("text/plain"), categoryId)
        // 将联系方式转换为RequestBody
        val contactBody = RequestBody.create(MediaType.parse("text/plain"), contact)
        // 将文件转换为RequestBody
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        Log.d("uploadWallpaper", "uploadWallpaper: ${file.name}")
        // 创建MultipartBody.Part
        val filePart = MultipartBody.Part.createFormData("file", file.name, ProgressRequestBody(fileBody, uploadProgressListener))
        // 上传文件
        return pictureApi.uploadFile(
            description = descriptionBody,
            wallType = wallTypeBody,
            categoryId = categoryIdBody,
            contact = contactBody,
            file = filePart
        ).compose(ThreadTransformer())
    }

    /**
     * Same fields and types as buildCollectPic, minus isCollect.
     */
    private fun buildWpUseReport(wallType: Int, wallId: String, cateId: String): RequestBody {
        val params = HashMap<String, Any>()
        params["wallType"] = wallType
        params["wallId"] = wallId
        params["cateId"] = cateId
        return convertMapToRequestBody(params)
    }

    fun wpUseReport(
        wallType: Int,
        wallId: String,
        cateId: String
    ): Observable<BaseBean> {
        return pictureApi.wpUseReport(buildWpUseReport(wallType, wallId, cateId))
            .compose(ThreadTransformer())
    }

    /**
     * Accepts both HashMap<String, Any> and HashMap<String, String> because Map is covariant in
     * its value type. Entries are copied into an org.json JSONObject in HashMap iteration order,
     * which only affects key order in the serialized text.
     */
    private fun convertMapToRequestBody(map: Map<String, Any>): RequestBody {
        val jsonObject = JSONObject()

        // 遍历Map中的键值对，将它们添加到JSONObject中
        for ((key, value) in map) {
            // A JSONException on one entry is printed and that entry is skipped; the body is still
            // built from the remaining fields, so the failure shows up only as a missing key at
            // the server.
            try {
                jsonObject.put(key, value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // 创建MediaType
        val mediaType = MediaType.parse("application/json; charset=utf-8")

        // 创建RequestBody
        return RequestBody.create(mediaType, jsonObject.toString())
    }
}
