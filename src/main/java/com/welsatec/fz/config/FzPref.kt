/*
 * Stores the app's settings, counters, date strings and cached JSON strings in one private
 * SharedPreferences file, each value under its own fixed key with a paired reader and writer. All
 * writers go through edit().apply(), so a later read in the same process sees the new value at
 * once while the disk write finishes in the background. The file is opened on first use from
 * FzApp.instance, so that instance must be set before any member here is called. One writer also
 * parses the stored user JSON and may start a push connection, and one list with a timestamp is
 * kept only in memory.
 */
package com.welsatec.fz.config

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.welsatec.push.FzApp
import com.welsatec.push.PushManager
import com.welsatec.fz.http.bean.DeviceParamDto
import com.welsatec.fz.http.bean.UserInfoResult
import java.util.Date

@SuppressLint("StaticFieldLeak")
object FzPref {

    /**
     * Name of the preference file; renaming it would leave every value already stored behind in
     * the old file, and all readers would fall back to their defaults.
     */
    private const val spName = "fz_cloudwp_sp"
    /**
     * The lazy delegate defers reading FzApp.instance until the first accessor call, not when the
     * object is loaded, and opens the file only once per process.
     */
    private val spLazy by lazy { FzApp.instance.getSharedPreferences(spName, Context.MODE_PRIVATE) }
    /**
     * Getter over the lazy value; every accessor below goes through it, so they all share one
     * SharedPreferences instance.
     */
    private val sp: SharedPreferences get() = spLazy

    fun setRequestStorage(state: Boolean) {
        // Unset flags read as false, so a fresh install behaves as if this was never requested.
        sp.edit().putBoolean("isRequestStorage", state).apply()
    }

    fun isRequestStorage(): Boolean {
        return sp.getBoolean("isRequestStorage", false)
    }

    fun setRequestCamera(state: Boolean) {
        sp.edit().putBoolean("isRequestCamera", state).apply()
    }

    fun isRequestCamera(): Boolean {
        return sp.getBoolean("isRequestCamera", false)
    }

    fun setToken(token: String) {
        sp.edit().putString("token", token).apply()
    }

    fun getToken(): String {
        // getString returns the "" default only when the key is absent; setToken takes a non-null
        // String, so values written through it never make the !! throw. The same holds for the
        // other string readers below.
        return sp.getString("token", "")!!
    }

    fun setUmengToken(token: String) {
        sp.edit().putString("umengToken", token).apply()
    }

    fun getUmengToken(): String {
        return sp.getString("umengToken", "")!!
    }

    fun setPicDetailCount(id: String, count: Int) {
        // The id is appended to the key, so each id gets its own entry; for example, id "42" is
        // stored under "pic_detail_42". Nothing here removes these entries, so they accumulate as
        // new ids are written.
        sp.edit().putInt("pic_detail_$id", count).apply()
    }

    fun getPicDetailCount(id: String): Int {
        // An id that was never stored reads as 1, not 0.
        return sp.getInt("pic_detail_$id", 1)
    }

    fun setVideoDetailCount(id: String, count: Int) {
        // Same per-id scheme as the picture count, with keys under the "video_detail_" prefix.
        sp.edit().putInt("video_detail_$id", count).apply()
    }

    fun getVideoDetailCount(id: String): Int {
        return sp.getInt("video_detail_$id", 1)
    }

    /**
     * The list page a category starts from on its next visit, one entry per category id
     * ("category_page_" + id); a category never stored starts from page 1.
     */
    fun setCategoryPage(id: String, page: Int) {
        sp.edit().putInt("category_page_$id", page).apply()
    }

    fun getCategoryPage(id: String): Int {
        return sp.getInt("category_page_$id", 1)
    }

    fun setCategories(categoryStr: String) {
        // Stored as an opaque string whose format the caller decides; the reader returns "" when
        // nothing has been stored yet.
        sp.edit().putString("categories", categoryStr).apply()
    }

    fun getCategories(): String {
        return sp.getString("categories", "")!!
    }

    fun setVideoCategories(categoryStr: String) {
        sp.edit().putString("videoCategories", categoryStr).apply()
    }

    fun getVideoCategories(): String {
        return sp.getString("videoCategories", "")!!
    }

    fun setInstallDate(date: String) {
        // Dates in this object are plain strings saved exactly as given; nothing here parses or
        // compares them, and "" means the date was never set.
        sp.edit().putString("installDate", date).apply()
    }

    fun getInstallDate(): String {
        return sp.getString("installDate", "")!!
    }

    fun setUseFuncCount(count: Int) {
        sp.edit().putInt("useFuncCount", count).apply()
    }

    fun getUseFuncCount(): Int {
        // Defaults to 1 when unset, like the per-id detail counts.
        return sp.getInt("useFuncCount", 1)
    }

    fun isShowNotification(): Boolean {
        return sp.getBoolean("isShowNotification", false)
    }

    fun setShowNotification(state: Boolean) {
        sp.edit().putBoolean("isShowNotification", state).apply()
    }

    fun isShowUnlockTip(): Boolean {
        return sp.getBoolean("isShowUnlockTip", false)
    }

    fun setShowUnlockTip(state: Boolean) {
        sp.edit().putBoolean("isShowUnlockTip", state).apply()
    }

    fun getFakeImei(): String {
        return sp.getString("fakeImei", "")!!
    }

    fun setFakeImei(imei: String) {
        sp.edit().putString("fakeImei", imei).apply()
    }

    fun getInstallChannelFromWalle(): String {
        return sp.getString("install_channel_from_walle", "")!!
    }

    fun setInstallChannelFromWalle(channelId: String) {
        sp.edit().putString("install_channel_from_walle", channelId).apply()
    }

    fun setEnterDetailPageCount(count: Int) {
        sp.edit().putInt("enterDetailPageCount", count).apply()
    }

    fun getEnterDetailPageCount(): Int {
        // This counter and the cp counters below start at 0, unlike the detail and use counts,
        // which start at 1.
        return sp.getInt("enterDetailPageCount", 0)
    }

    fun setShowMainCpDate(date: String) {
        sp.edit().putString("showMainCpDate", date).apply()
    }

    fun getShowMainCpDate(): String {
        return sp.getString("showMainCpDate", "")!!
    }

    fun setShowEnterCpDate(date: String) {
        sp.edit().putString("showEnterCpDate", date).apply()
    }

    fun getShowEnterCpDate(): String {
        return sp.getString("showEnterCpDate", "")!!
    }

    fun setMainCpCount(count: Int) {
        sp.edit().putInt("mainCpCount", count).apply()
    }

    fun getMainCpCount(): Int {
        return sp.getInt("mainCpCount", 0)
    }

    fun setShowEnterCpCount(count: Int) {
        sp.edit().putInt("showEnterCpCount", count).apply()
    }

    fun getShowEnterCpCount(): Int {
        return sp.getInt("showEnterCpCount", 0)
    }

    fun setShowDetailCpCount(count: Int) {
        sp.edit().putInt("showDetailCpCount", count).apply()
    }

    fun getShowDetailCpCount(): Int {
        // Defaults to 1, unlike the other cp counters around it, which default to 0.
        return sp.getInt("showDetailCpCount", 1)
    }

    fun isUseJlspOne(): Boolean {
        // Reads true until something stores false, so the feature is on by default.
        return sp.getBoolean("isUseJlspOne", true)
    }

    fun setUseJlspOne(state: Boolean) {
        sp.edit().putBoolean("isUseJlspOne", state).apply()
    }

    fun setJlspTotalCount(count: Int) {
        sp.edit().putInt("jlspTotalCount", count).apply()
    }

    fun getJlspTotalCount(): Int {
        return sp.getInt("jlspTotalCount", 1)
    }

    fun isAutoUpdateWp(): Boolean {
        return sp.getBoolean("isAutoUpdateWp", false)
    }

    /**
     * Despite its name, this overload writes the same "isAutoUpdateWp" key the reader above
     * returns; only the Boolean parameter tells the two apart.
     */
    fun isAutoUpdateWp(state: Boolean) {
        sp.edit().putBoolean("isAutoUpdateWp", state).apply()
    }

    fun getAutoUpdateWpPosition(): Int {
        // Returns -1 when nothing is stored, so a caller can tell an unset position from a stored
        // position 0.
        return sp.getInt("autoUpdateWpPosition", -1)
    }

    fun setAutoUpdateWpPosition(position: Int) {
        sp.edit().putInt("autoUpdateWpPosition", position).apply()
    }

    fun setAutoUpdateWpDate(date: String) {
        sp.edit().putString("autoUpdateWpDate", date).apply()
    }

    fun getAutoUpdateWpDate(): String {
        return sp.getString("autoUpdateWpDate", "")!!
    }

    fun setAutoUpdateStaticWpDate(date: String) {
        sp.edit().putString("autoUpdateStaticWpDate", date).apply()
    }

    fun getAutoUpdateStaticWpDate(): String {
        return sp.getString("autoUpdateStaticWpDate", "")!!
    }

    fun isAutoUpdateCondomWp(): Boolean {
        // Defaults to true, unlike the other auto-update flag, which defaults to false.
        return sp.getBoolean("isAutoUpdateCondomWp", true)
    }

    fun setAutoUpdateCondomWp(state: Boolean) {
        sp.edit().putBoolean("isAutoUpdateCondomWp", state).apply()
    }

    fun getCondomCurrUseIndex(): Int {
        // Index starts at 0 when unset.
        return sp.getInt("condomCurrUseIndex", 0)
    }

    fun setCondomCurrUseIndex(index: Int) {
        sp.edit().putInt("condomCurrUseIndex", index).apply()
    }

    fun setUseDtWallpaperDate(date: String) {
        sp.edit().putString("useDtWallpaperDate", date).apply()
    }

    fun getUseDtWallpaperDate(): String {
        return sp.getString("useDtWallpaperDate", "")!!
    }

    fun setDtIsShowGuide(state: Boolean) {
        sp.edit().putBoolean("dtIsShowGuide", state).apply()
    }

    fun isDtIsShowGuide(): Boolean {
        return sp.getBoolean("dtIsShowGuide", false)
    }

    fun setUseJtWallpaperDate(date: String) {
        sp.edit().putString("useJtWallpaperDate", date).apply()
    }

    fun getUseJtWallpaperDate(): String {
        return sp.getString("useJtWallpaperDate", "")!!
    }

    fun setJtIsShowGuide(state: Boolean) {
        sp.edit().putBoolean("jtIsShowGuide", state).apply()
    }

    fun isJtIsShowGuide(): Boolean {
        return sp.getBoolean("jtIsShowGuide", false)
    }

    fun isNeedGuideAr(): Boolean {
        // The key string "needGuideAR" differs in case from the method name. It must stay exactly
        // as written to keep reading existing data. The flag reads true until set.
        return sp.getBoolean("needGuideAR", true)
    }

    fun setNeedGuideAr(state: Boolean) {
        sp.edit().putBoolean("needGuideAR", state).apply()
    }

    fun setTtLoginFirstReportDate(date: String) {
        sp.edit().putString("ttLoginFirstReportDate", date).apply()
    }

    fun getTtLoginFirstReportDate(): String {
        return sp.getString("ttLoginFirstReportDate", "")!!
    }

    fun isAlreadyInitiatePayment(): Boolean {
        // Reads false until a caller records true.
        return sp.getBoolean("alreadyInitiatePayment", false)
    }

    fun setAlreadyInitiatePayment(state: Boolean) {
        sp.edit().putBoolean("alreadyInitiatePayment", state).apply()
    }

    fun setCpAdShowCount(count: Int) {
        sp.edit().putInt("cpAdShowCount", count).apply()
    }

    fun getCpAdShowCount(): Int {
        return sp.getInt("cpAdShowCount", 0)
    }

    fun setUnpaidType(type: String) {
        sp.edit().putString("unpaidType", type).apply()
    }

    fun getUnpaidType(): String {
        return sp.getString("unpaidType", "")!!
    }

    fun getUserInfo(): String {
        return sp.getString("userInfo", "")!!
    }

    fun setUserInfo(userInfoStr: String) {
        // The raw string is saved before it is parsed, so it stays stored even if Gson throws on
        // malformed JSON and the exception reaches the caller.
        sp.edit().putString("userInfo", userInfoStr).apply()
        val userInfoResult = Gson().fromJson(userInfoStr, UserInfoResult::class.java)
        // A push connection keyed by the user id is made only when userType is positive; for
        // example, userType 0 saves the info but connects nothing, and userType 2 connects with
        // id.toString().
        if (userInfoResult.userType > 0) {
            PushManager.connect(userInfoResult.id.toString())
        }
    }

    fun setStaticWallpaper(state: Boolean) {
        sp.edit().putBoolean("setStaticWallpaper", state).apply()
    }

    fun isStaticWallpaperSet(): Boolean {
        // Reads false until setStaticWallpaper(true) has been called.
        return sp.getBoolean("setStaticWallpaper", false)
    }

    // 桌面/锁屏壁纸被重置，下次设置动态壁纸时须重新走系统设置页
    fun setWallpaperReset(state: Boolean) {
        sp.edit().putBoolean("wallpaperReset", state).apply()
    }

    fun isWallpaperReset(): Boolean {
        return sp.getBoolean("wallpaperReset", false)
    }

    fun setLockWallpaperReset(state: Boolean) {
        // Tracked under its own key, apart from the home-screen reset flag above, so the two can
        // be set and cleared independently.
        sp.edit().putBoolean("lockWallpaperReset", state).apply()
    }

    fun isLockWallpaperReset(): Boolean {
        return sp.getBoolean("lockWallpaperReset", false)
    }

    fun setLiveWallpaper(state: Boolean) {
        sp.edit().putBoolean("setLiveWallpaper", state).apply()
    }

    fun isLiveWallpaperSet(): Boolean {
        // Reads false until setLiveWallpaper(true) has been called.
        return sp.getBoolean("setLiveWallpaper", false)
    }

    fun getDeviceParamDto(): DeviceParamDto? {
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty stored
        // string both come back as null; callers must handle an absent DTO.
        val deviceParamDto = sp.getString("deviceParamDto", "")
        return if (TextUtils.isEmpty(deviceParamDto)) null else Gson().fromJson(deviceParamDto, DeviceParamDto::class.java)
    }

    fun saveDeviceParam(deviceParamDto: DeviceParamDto) {
        // Serialized with Gson so getDeviceParamDto can rebuild the same type from the stored
        // string.
        val dto = Gson().toJson(deviceParamDto)
        // Writes the full serialized JSON to the debug log before it is stored.
        Log.d("adjust_log", "saveDeviceParamDto: $dto")
        sp.edit().putString("deviceParamDto", dto).apply()
    }

    fun setOaid(oaid: String) {
        sp.edit().putString("key_oaid", oaid).apply()
    }

    fun getOaid(): String {
        return sp.getString("key_oaid", "")!!
    }

    fun setReportDeviceInfoSucc(state: Boolean) {
        // Reads false until the report is marked successful.
        sp.edit().putBoolean("reportDeviceInfoSucc", state).apply()
    }

    fun isReportDeviceInfoSucc(): Boolean {
        return sp.getBoolean("reportDeviceInfoSucc", false)
    }

    fun setReportInfoUnionid(str: String) {
        sp.edit().putString("report_info_unionid", str).apply()
    }

    fun getReportInfoUnionid(): String {
        return sp.getString("report_info_unionid", "")!!
    }

    fun setUploadAgreeCheck(state: Boolean) {
        sp.edit().putBoolean("uploadAgreeCheck", state).apply()
    }

    fun isUploadAgreeCheck(): Boolean {
        return sp.getBoolean("uploadAgreeCheck", false)
    }

    fun getGuideWpList(): String {
        return sp.getString("guideWpList", "")!!
    }

    fun setGuideWpList(list: String) {
        sp.edit().putString("guideWpList", list).apply()
    }

    fun getNoActionShowDate(): String {
        return sp.getString("noActionShowDate", "")!!
    }

    fun setNoActionShowDate(date: String) {
        sp.edit().putString("noActionShowDate", date).apply()
    }

    fun isNoActionAdShow(): Boolean {
        return sp.getBoolean("noActionAdShow", false)
    }

    fun setNoActionAdShow(state: Boolean) {
        sp.edit().putBoolean("noActionAdShow", state).apply()
    }

    fun setUploadFilePath(path: String) {
        sp.edit().putString("uploadFilePath", path).apply()
    }

    fun getUploadFilePath(): String {
        return sp.getString("uploadFilePath", "")!!
    }

    fun setChargeAnimSwitch(state: Boolean) {
        sp.edit().putBoolean("chargeAnimSwitch", state).apply()
    }

    fun isChargeAnimSwitch(): Boolean {
        // Defaults to true, so the switch is on until turned off.
        return sp.getBoolean("chargeAnimSwitch", true)
    }

    fun setChargeAnimData(str: String) {
        sp.edit().putString("chargeAnimData", str).apply()
    }

    fun getChargeAnimData(): String {
        return sp.getString("chargeAnimData", "")!!
    }

    fun setWefaceSwitch(state: Boolean) {
        sp.edit().putBoolean("wefaceSwitch", state).apply()
    }

    fun isWefaceSwitch(): Boolean {
        // Defaults to true; the QQ variant below has its own key and default, so the two switches
        // change independently.
        return sp.getBoolean("wefaceSwitch", true)
    }

    fun setWefaceSwitchQq(state: Boolean) {
        sp.edit().putBoolean("wefaceSwitchQQ", state).apply()
    }

    fun isWefaceSwitchQq(): Boolean {
        return sp.getBoolean("wefaceSwitchQQ", true)
    }

    fun setCommonConfigs(str: String) {
        sp.edit().putString("commonConfigs", str).apply()
    }

    fun getCommonConfigs(): String {
        return sp.getString("commonConfigs", "")!!
    }

    fun setCachedSearchList(str: String) {
        sp.edit().putString("cachedSearchList", str).apply()
    }

    fun getCachedSearchList(): String {
        return sp.getString("cachedSearchList", "")!!
    }

    fun setStaticWpUrl(url: String) {
        sp.edit().putString("staticWpUrl", url).apply()
    }

    fun getStaticWpUrl(): String {
        return sp.getString("staticWpUrl", "")!!
    }

    fun setVideoWpUrl(url: String) {
        sp.edit().putString("videoWpUrl", url).apply()
    }

    fun getVideoWpUrl(): String {
        return sp.getString("videoWpUrl", "")!!
    }

    fun setGlobalFaceSwitch(state: Boolean) {
        sp.edit().putBoolean("globalFaceSwitch", state).apply()
    }

    fun isGlobalFaceSwitch(): Boolean {
        // Defaults to true.
        return sp.getBoolean("globalFaceSwitch", true)
    }

    fun setGlobalFaceAlpha(alpha: Float) {
        sp.edit().putFloat("globalFaceAlpha", alpha).apply()
    }

    fun getGlobalFaceAlpha(): Float {
        // Alpha values here default to 0.15f when unset; nothing clamps a written value, so
        // whatever Float is passed in is stored as is.
        return sp.getFloat("globalFaceAlpha", 0.15f)
    }

    fun setQqCallingSwitch(state: Boolean) {
        sp.edit().putBoolean("qqCallingSwitch", state).apply()
    }

    fun isQqCallingSwitch(): Boolean {
        return sp.getBoolean("qqCallingSwitch", true)
    }

    fun setWechatCallingSwitch(state: Boolean) {
        sp.edit().putBoolean("wechatCallingSwitch", state).apply()
    }

    fun isWechatCallingSwitch(): Boolean {
        return sp.getBoolean("wechatCallingSwitch", true)
    }

    fun setQqFaceAlpha(alpha: Float) {
        sp.edit().putFloat("qqFaceAlpha", alpha).apply()
    }

    fun getQqFaceAlpha(): Float {
        return sp.getFloat("qqFaceAlpha", 0.15f)
    }

    fun setWechatFaceAlpha(alpha: Float) {
        sp.edit().putFloat("wechatFaceAlpha", alpha).apply()
    }

    fun getWechatFaceAlpha(): Float {
        return sp.getFloat("wechatFaceAlpha", 0.15f)
    }

    fun setOpenAutoSwitchWp(state: Boolean) {
        sp.edit().putBoolean("openAutoSwitchWp", state).apply()
    }

    fun isOpenAutoSwitchWp(): Boolean {
        // Defaults to false, so the switch is off until turned on.
        return sp.getBoolean("openAutoSwitchWp", false)
    }

    fun setVideoVolume(state: Boolean) {
        sp.edit().putBoolean("videoVolume", state).apply()
    }

    fun isVideoVolume(): Boolean {
        // Reads false until set.
        return sp.getBoolean("videoVolume", false)
    }

    fun setRecommendSwitch(state: Boolean) {
        sp.edit().putBoolean("recommendSwitch", state).apply()
    }

    fun isRecommendSwitch(): Boolean {
        // Defaults to true.
        return sp.getBoolean("recommendSwitch", true)
    }

    // In-memory list with the time it was last replaced; not persisted
    private var cacheTime: Date? = null
    /**
     * Null until updateCachedList is first called, and lost when the process ends.
     */
    private var cachedList: List<String>? = null

    fun getCachedList(): List<String>? {
        return cachedList
    }

    fun updateCachedList(cachedList: List<String>?) {
        // Only the reference is stored, not a copy, so getCachedList returns the same list object
        // the caller passed in.
        this.cachedList = cachedList
        // The time is stamped on every update, including when the list passed in is null.
        this.cacheTime = Date(System.currentTimeMillis())
    }

    fun getIntPref(key: String?, defaultValue: Int): Int {
        // These generic accessors share the file with the named keys above, so a key such as
        // "useFuncCount" reaches the same entry. SharedPreferences throws ClassCastException if
        // the value stored under a key has a different type than the one requested.
        return sp.getInt(key, defaultValue)
    }

    fun putIntPref(key: String?, data: Int) {
        sp.edit().putInt(key, data).apply()
    }

    fun getStringPref(key: String?): String {
        // Returns "" for a missing key, as the named string readers do.
        return sp.getString(key, "")!!
    }

    fun putStringPref(key: String?, data: String) {
        sp.edit().putString(key, data).apply()
    }

}
