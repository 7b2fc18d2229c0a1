/*
 * Gathers the ad plumbing keyed by position-code strings. toAdConfig and toLifecycleAdConfig
 * return an AdConfig per position: they first read a cached copy from sp_mao on IO, then fall back
 * to repo_mao.getAdsSwitch, check the response, cache it as JSON with a timestamp, and pass it to
 * the callback. commonSwitch does the same for an on/off status through repo_mao.getCommonSwitch.
 * The remaining helpers build readable log text from codes, send exposure and click reports for a
 * few ad sources, and read or write integer switches in sp_mao, which is the state all these
 * functions share.
 */
package com.welsatec.fz.ad

import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleCoroutineScope
import com.baidu.mobads.sdk.api.AdSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welsatec.ad.raw.FullScreenAd
import com.welsatec.ad.raw.InteractionExpressWrap
import com.welsatec.ad.raw.InterstitialAdLoader
import com.welsatec.ad.raw.NativeAdLoader
import com.welsatec.ad.raw.RawAdWrap
import com.welsatec.ad.raw.RewardVideoWrapper
import com.welsatec.ad.raw.SplashAdWrapper
import com.welsatec.fz.adui.Labeled
import com.welsatec.fz.http.AdConfig
import com.welsatec.fz.http.repo_mao
import com.welsatec.fz.http.reportAd
import com.welsatec.fz.http.sp_mao
import com.kwad.sdk.api.KsAdSDK
import com.qq.e.comm.managers.status.SDKStatus
import com.qq.e.comm.util.AdError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 30 × 60 × 1000 = 1,800,000 ms; a cached entry counts as fresh while now minus its saved
 * timestamp is below this.
 */
val cacheExpireMs = 30 * 60 * 1000L //广告配置缓存失效时长 ms

/**
 * The receiver is the position code, and it prefixes every cache key. Each of the three outcomes
 * (cache hit, refreshed config, or null on stale-and-failed) calls block once on Dispatchers.Main.
 * Because the work runs in GlobalScope, it is not cancelled when a screen goes away.
 */
fun String.toAdConfig(ad_scene: String = "no scene description", block: (AdConfig?) -> Unit) {
    GlobalScope.launch {
        //读取缓存，判断缓存是否可用，如果可以，将在主线程回调block
        //如果不可用，在IO线程请求广告配置，成功后回调block

        val adConfig = withContext(Dispatchers.IO) {
            // The default 0 makes a never-saved code stale: now minus 0 is far above 1,800,000.
            // Example: saved at 1,000,000 and read at 2,000,000 gives a difference of 1,000,000,
            // so the cache is used.
            val time = sp_mao.getLong("${this@toAdConfig}_request_time", 0)
            if (System.currentTimeMillis() - time < cacheExpireMs) {
                //cache data load
                val json = sp_mao.getString("${this@toAdConfig}_cache_data", "")
                return@withContext Gson().fromJson<AdConfig>(json, object : TypeToken<AdConfig?>() {}.type)
            } else return@withContext null
        }

        // adConfig is null both when the cache is stale and when the stored JSON deserializes to
        // null, and both cases trigger a network request.
        if (null == adConfig) {
            val newAdConfig = withContext(Dispatchers.IO) {
                return@withContext try {
                    val response = repo_mao.getAdsSwitch(this@toAdConfig)
                    var isValid = true
                    // when takes only the first matching branch, so one reason is logged per
                    // response. For example, status 500 with a null detail logs only the status.
                    when {
                        response.status != 200 -> {
                            Log.e(CONFIG_TAG, "${this@toAdConfig.describePosition()} --> [status != 200]")
                            isValid = false
                        }
                        response.detail == null -> {
                            Log.e(CONFIG_TAG, "${this@toAdConfig.describePosition()} --> [adConfig.detail == null]")
                            isValid = false
                        }
                        // This branch is reached only after the one above found detail non-null,
                        // which is what the !! relies on.
                        response.detail!!.commonSwitch.isNullOrEmpty() -> {
                            Log.e(CONFIG_TAG, "${this@toAdConfig.describePosition()} --> [adConfig.detail.commonSwitch.isNullOrEmpty()]")
                            isValid = false
                        }
                    }
                    if (isValid) response else null
                } catch (e: Exception) {
                    null
                }
            }
            // Only responses that passed all three checks are cached. The timestamp and the JSON
            // go into one edit, so they are committed together, and a rejected config never
            // overwrites a previous good one.
            if (newAdConfig != null) {
                val newJson = Gson().toJson(newAdConfig)
                //cache save
                sp_mao.edit().putLong("${this@toAdConfig}_request_time", System.currentTimeMillis())
                    .putString("${this@toAdConfig}_cache_data", newJson).apply()
                launch(Dispatchers.Main) {
                    Log.v(CONFIG_TAG, "${this@toAdConfig.describePosition()} --> [${newAdConfig.detail?.adsId}]（刷新）")
                    block.invoke(newAdConfig)
                }
            } else launch(Dispatchers.Main) {
                block.invoke(null)
            }

        } else launch(Dispatchers.Main) {
            Log.v(CONFIG_TAG, "${this@toAdConfig.describePosition()} --> [${adConfig.detail?.adsId}]（缓存）")
            block.invoke(adConfig)
        }
    }
}


/**
 * Follows the same cache-then-request flow as toAdConfig and uses the same sp_mao keys, so a
 * refresh by either function serves the other for the next 30 minutes. The work runs in the given
 * LifecycleCoroutineScope and is cancelled with it. Logs go under a separate literal tag.
 */
fun String.toLifecycleAdConfig(lifecycleCoroutineScope: LifecycleCoroutineScope, ad_scene: String = "no scene description", block: (AdConfig?) -> Unit) {
    lifecycleCoroutineScope.launch {
        //读取缓存，判断缓存是否可用，如果可以，将在主线程回调block
        //如果不可用，在IO线程请求广告配置，成功后回调block

        val adConfig = withContext(Dispatchers.IO) {
            // As in toAdConfig, a missing timestamp defaults to 0 and therefore reads as stale.
            val time = sp_mao.getLong("${this@toLifecycleAdConfig}_request_time", 0)
            if (System.currentTimeMillis() - time < cacheExpireMs) {
                //cache data load
                val json = sp_mao.getString("${this@toLifecycleAdConfig}_cache_data", "")
                return@withContext Gson().fromJson<AdConfig>(json, object : TypeToken<AdConfig?>() {}.type)
            } else return@withContext null
        }

        if (null == adConfig) {
            val newAdConfig = withContext(Dispatchers.IO) {
                return@withContext try {
                    val response = repo_mao.getAdsSwitch(this@toLifecycleAdConfig)
                    var isValid = true
                    // Only the first failing check is logged, and the detail!! in the third branch
                    // depends on the second branch having ruled out null.
                    when {
                        response.status != 200 -> {
                            Log.e("告广config lifecycleScope", "${this@toLifecycleAdConfig.describePosition()} --> [status != 200]")
                            isValid = false
                        }
                        response.detail == null -> {
                            Log.e("告广config lifecycleScope", "${this@toLifecycleAdConfig.describePosition()} --> [adConfig.detail == null]")
                            isValid = false
                        }
                        response.detail!!.commonSwitch.isNullOrEmpty() -> {
                            Log.e("告广config lifecycleScope", "${this@toLifecycleAdConfig.describePosition()} --> [adConfig.detail.commonSwitch.isNullOrEmpty()]")
                            isValid = false
                        }
                    }
                    if (isValid) response else null
                } catch (e: Exception) {
                    null
                }
            }
            // A valid response is cached with its timestamp in one edit before the callback runs
            // on Dispatchers.Main.
            if (newAdConfig != null) {
                val newJson = Gson().toJson(newAdConfig)
                //cache save
                sp_mao.edit().putLong("${this@toLifecycleAdConfig}_request_time", System.currentTimeMillis())
                    .putString("${this@toLifecycleAdConfig}_cache_data", newJson).apply()
                launch(Dispatchers.Main) {
                    Log.v("告广config lifecycleScope", "${this@toLifecycleAdConfig.describePosition()} --> [${newAdConfig.detail?.adsId}]（刷新）")
                    block.invoke(newAdConfig)
                }
            } else block.invoke(null)

        } else launch(Dispatchers.Main) {
            Log.v("告广config lifecycleScope", "${this@toLifecycleAdConfig.describePosition()} --> [${adConfig.detail?.adsId}]（缓存）")
            block.invoke(adConfig)
        }
    }
}


/**
 * Log tags used by the config loaders (CONFIG_TAG) and by the load/exposure log helpers below
 * (DATA_TAG); commonSwitch logs under logTag.
 */
const val CONFIG_TAG = "告广config"

const val DATA_TAG = "告广data"

const val UI_TAG = "告广ui"

val logTag = "MAOMAO"

/**
 * Example: with getTag() returning "X" and adCode "dd_kp_splash_code2", the result is "X
 * [dd_kp_splash_code2]（第二层开屏）".
 */
val RawAdWrap.describeAd
    get() = "${getTag()} [${adParam.adCode}]（${adParam.adCode.posName}）"

/**
 * The receiver is nullable, so a null code and an unknown code both give the same placeholder
 * text.
 */
val String?.posName
    get() = when (this) {
        "dd_dt_list_draw_code" -> "动态壁纸详情列表页，draw信息流"
        "dd_dt_list_xxl_code" -> "动态壁纸列表原生信息流"
        "dd_jt_list_xxl_code" -> "静态壁纸列表原生信息流"
        "dd_stop_qpsp_code" -> "20秒无行为，强制全屏视频"
        "dd_enter_page_cp_code" -> "进入首页，插屏"
        "dd_kp_splash_code1" -> "第一层开屏、离开30秒开屏"
        "dd_kp_xxl_code1" -> "第一层开屏替补"
        "dd_kp_splash_code2" -> "第二层开屏"
        "dd_kp_xxl_code2" -> "第二层开屏替补"
        else -> "position name ??????"
    }

val Labeled.describeAdUi
    get() = "[${categoryPath()}]"

/**
 * Example: "dd_kp_xxl_code1".describePosition() gives "[dd_kp_xxl_code1]（第一层开屏替补）".
 */
fun String.describePosition() = "[$this]（${this.posName}）"

/**
 * Values without a branch, such as 7 or 20, map to "??".
 */
fun AdParam.adSourceName(): String = when (adSource) {
    0 -> "不使用数据"
    1 -> "自有广告"
    2 -> "广点通(包含1.0和2.0)"
    3 -> "zaker"
    4 -> "百度"
    5 -> "AdMob"
    6 -> "CPM广告"
    8 -> "百度1"
    9 -> "玩咖"
    10 -> "头条广告"
    11 -> "点冠"
    12 -> "360广告"
    13 -> "小程序"
    14 -> "自有广告(广告位置管理)"
    15 -> "广点通2.0"
    16 -> "广点通2.0plugs"
    17 -> "OPPO广告"
    18 -> "广点通SSP"
    else -> "??"
}

/**
 * Values without a branch, such as 14 or any negative number, map to "??".
 */
fun AdParam.adTypeName(): String = when (adType) {
    0 -> "横幅广告"
    1 -> "开屏广告"
    2 -> "插屏广告"
    3 -> "原生广告"
    4 -> "轮播广告"
    5 -> "视频广告"
    6 -> "原生模板广告"
    7 -> "互动广告CPC"
    8 -> "广点通资质通荐"
    9 -> "激励视频"
    10 -> "draw信息流广告"
    11 -> "全屏视频广告"
    12 -> "模板插屏视频"
    else -> "??"
}

/**
 * Each helper below prefixes its message with describeAd and logs under DATA_TAG; the numbered
 * variants produce identical output.
 */
fun FullScreenAd.logPreloadSuccess() {
    Log.d(DATA_TAG, "${this.describeAd} 预加载成功")
}

fun FullScreenAd.logPreloadSuccess2() {
    Log.d(DATA_TAG, "${this.describeAd} 预加载成功")
}

fun FullScreenAd.logPreloadSuccess3() {
    Log.d(DATA_TAG, "${this.describeAd} 预加载成功")
}

/**
 * A null adError prints "null" in both brackets, because Kotlin string templates render null that
 * way.
 */
fun FullScreenAd.logQqLoadError(adError: AdError?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败QQ: [${adError?.errorCode}] : [${adError?.errorMsg}]")
}

fun FullScreenAd.logTtLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败TT: [$code] : [$msg]")
}

fun FullScreenAd.logKsLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败KS: [$code] : [$msg]")
}

fun InterstitialAdLoader.logPreloadSuccess() {
    Log.d(DATA_TAG, "${this.describeAd} 预加载成功")
}

fun InterstitialAdLoader.logPreloadSuccess2() {
    Log.d(DATA_TAG, "${this.describeAd} 预加载成功")
}

fun InterstitialAdLoader.logQqLoadError(adError: AdError?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败QQ: [${adError?.errorCode}] : [${adError?.errorMsg}]")
}

fun InterstitialAdLoader.logTtLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败TT: [$code] : [$msg]")
}

fun InterstitialAdLoader.logKsLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败KS: [$code] : [$msg]")
}

fun InterstitialAdLoader.logKsLoadCount(count: Int) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载条数KS: [$count]")
}

fun NativeAdLoader.logQqLoadError(adError: AdError?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败QQ: [${adError?.errorCode}] : [${adError?.errorMsg}]")
}

fun InteractionExpressWrap.logQqLoadError(adError: AdError?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败QQ: [${adError?.errorCode}] : [${adError?.errorMsg}]")
}

fun InteractionExpressWrap.logTtLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败TT: [$code] : [$msg]")
}

fun InteractionExpressWrap.logKsLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败KS: [$code] : [$msg]")
}

fun InteractionExpressWrap.logTtLoadCount(count: Int) {
    Log.d(DATA_TAG, "${this.describeAd} 加载插屏广告TT: [${count}条数据]")
}

fun RewardVideoWrapper.logPreloadSuccess() {
    Log.d(DATA_TAG, "${this.describeAd} 预加载成功")
}

fun RewardVideoWrapper.logPreloadSuccess2() {
    Log.d(DATA_TAG, "${this.describeAd} 预加载成功")
}

fun RewardVideoWrapper.logQqLoadError(adError: AdError?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败QQ: [${adError?.errorCode}] : [${adError?.errorMsg}]")
}

fun RewardVideoWrapper.logTtLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败TT: [$code] : [$msg]")
}

fun RewardVideoWrapper.logKsLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败KS: [$code] : [$msg]")
}

fun SplashAdWrapper.logQqLoadError(adError: AdError?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败QQ: [${adError?.errorCode}] : [${adError?.errorMsg}]")
}

fun SplashAdWrapper.logTtLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败TT: [$code] : [$msg]")
}

fun SplashAdWrapper.logKsLoadError(code: Int, msg: String?) {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败KS: [$code] : [$msg]")
}

fun SplashAdWrapper.logSplashClickTt() {
    Log.d(DATA_TAG, "${this.describeAd} 点击广告TT")
}

fun SplashAdWrapper.logSplashShowTt() {
    Log.d(DATA_TAG, "${this.describeAd} 展示广告TT")
}

fun SplashAdWrapper.logSplashTimeout() {
    Log.e(DATA_TAG, "${this.describeAd} 广告加载失败超时TT")
}

/**
 * Only ad sources 2, 4, 10, 15 and 20 are reported, and source 15 reuses source 2's SDK version.
 * Null extras are sent as "". The argument 0 is the only difference from reportAdClick, which
 * passes 1.
 */
fun AdParam.reportAdExposure(extra1: String? = null, extra2: String? = null) {
    // 仅上报这些广告源，其余不上报
    val sdk = when (adSource) {
        2 -> getSdkVersion(2)
        4 -> getSdkVersion(4)
        10 -> getSdkVersion(10)
        15 -> getSdkVersion(2)
        20 -> getSdkVersion(20)
        else -> null
    }
    if (null != sdk) {
        reportAd(adCode, codeId, appId, adSource, 0, extra1 ?: "", extra2 ?: "", sdk)
    }
}

/**
 * Same source filter and arguments as reportAdExposure, except the event argument is 1 instead of
 * 0.
 */
fun AdParam.reportAdClick(extra1: String? = null, extra2: String? = null) {
    // 仅上报这些广告源，其余不上报
    val sdk = when (adSource) {
        2 -> getSdkVersion(2)
        4 -> getSdkVersion(4)
        10 -> getSdkVersion(10)
        15 -> getSdkVersion(2)
        20 -> getSdkVersion(20)
        else -> null
    }
    if (null != sdk) {
        reportAd(adCode, codeId, appId, adSource, 1, extra1 ?: "", extra2 ?: "", sdk)
    }
}

fun isAlwaysEnabled(code: Int): Boolean = true

/**
 * The value is stored as an int that defaults to 0; isAdVersionSwitchOn is true only for exactly
 * 1, so a stored 2 counts as off.
 */
val adVersionSwitchCode
    get() = sp_mao.getInt("xk_ad_version_switch_code", 0)

val isAdVersionSwitchOn: Boolean
    get() = adVersionSwitchCode == 1

fun setAdVersionSwitchCode(code: Int) {
    sp_mao.edit().putInt("xk_ad_version_switch_code", code).apply()
}

/**
 * Unlisted sources return "" rather than null, so a null check alone does not filter them; the
 * report functions filter with their own when first. Example: getSdkVersion(7) returns "". Sources
 * 26 and 28 share source 2's lookup, and 106 shares source 10's.
 */
fun getSdkVersion(resource: Int): String? {
    return when (resource) {
        2 -> SDKStatus.getIntegrationSDKVersion()
        4 -> AdSettings.getSDKVersion()
        10 -> TtAdInitializer.getAdManager("YOUR_TT_APP_ID").sdkVersion
        20 -> KsAdSDK.getSDKVersion()
        26 -> SDKStatus.getIntegrationSDKVersion()
        28 -> SDKStatus.getIntegrationSDKVersion()
        106 -> TtAdInitializer.getAdManager("YOUR_TT_APP_ID").sdkVersion
        else -> ""
    }
}

/**
 * These switches share one pattern: an int under an xk_ key, 0 when unset, written back through
 * apply().
 */
val mainCpSwitch
    get() = sp_mao.getInt("xk_main_cp_switch", 0)

fun setMainCpSwitch(code: Int) {
    sp_mao.edit().putInt("xk_main_cp_switch", code).apply()
}

val generalSwitchCode
    get() = sp_mao.getInt("xk_general_switch", 0)

/**
 * True only when the stored code is exactly 1; the unset default of 0 reads as off.
 */
val isGeneralSwitchOn: Boolean
    get() = generalSwitchCode == 1

fun setGeneralSwitch(code: Int) {
    sp_mao.edit().putInt("xk_general_switch", code).apply()
}

val noActionSwitchCode
    get() = sp_mao.getInt("xk_no_action_switch_code", 0)

val isNoActionSwitchOn: Boolean
    get() = noActionSwitchCode == 1

fun setNoActionSwitchCode(code: Int) {
    sp_mao.edit().putInt("xk_no_action_switch_code", code).apply()
}

val xqyDetailListSwitch
    get() = sp_mao.getInt("xk_xqy_detail_list_switch", 0)

fun setXqyDetailListSwitch(code: Int) {
    sp_mao.edit().putInt("xk_xqy_detail_list_switch", code).apply()
}

val xqyDetailFunSwitch
    get() = sp_mao.getInt("xk_xqy_detail_fun_switch", 0)

fun setXqyDetailFunSwitch(code: Int) {
    sp_mao.edit().putInt("xk_xqy_detail_fun_switch", code).apply()
}

val exitDetailSwitchCode
    get() = sp_mao.getInt("xk_exit_detail_switch_code", 0)

fun setExitDetailSwitchCode(value: Int) {
    sp_mao.edit().putInt("xk_exit_detail_switch_code", value).apply()
}

/**
 * These three flags are true only when their key holds exactly 1.
 */
val isPayClickSwitchOn
    get() = sp_mao.getInt("xk_pay_click_switch", 0) == 1

val isWechatClickReportOn
    get() = sp_mao.getInt("xk_wechat_click_report_switch", 0) == 1

val isWechatDetailReportOn
    get() = sp_mao.getInt("xk_wechat_detail_report_switch", 0) == 1

/**
 * Resolves an on/off status for the receiver code, from cache when fresh and otherwise from the
 * network, and hands true, false or null to block. The timestamp key has the same "_request_time"
 * form as in the ad config functions, so a code used by both shares one timestamp.
 */
fun String.commonSwitch(lifecycleCoroutineScope: LifecycleCoroutineScope, block: (Boolean?) -> Unit) {

    lifecycleCoroutineScope.launch {
        Log.i(logTag, "commonSwitch: 判断缓存")
        var newAdConfig = withContext(Dispatchers.IO) {
            val cacheSaveTime = sp_mao.getLong("${this@commonSwitch}_request_time", 0)
            if (System.currentTimeMillis() - cacheSaveTime < cacheExpireMs) {
                //cache data load
                val status = sp_mao.getInt("${this@commonSwitch}_status", 0)
                Log.i(logTag, "commonSwitch: 判断缓存，缓存有")
                // Any cached status other than 1 gives false, including the default 0 when a
                // timestamp exists but no status was stored under this code.
                return@withContext status == 1
            } else {
                Log.i(logTag, "commonSwitch: 判断缓存，缓存无")
                return@withContext null
            }
        }

        if (null != newAdConfig) {
            Log.i(logTag, "commonSwitch: 判断缓存，返回缓存的值: " + newAdConfig)
            // On a cache hit, block runs directly in this coroutine; the network path below posts
            // it to Dispatchers.Main.
            block.invoke(newAdConfig)
        } else {
            Log.i(logTag, "commonSwitch: 请求")
            val newAdConfig = withContext(Dispatchers.IO) {
                return@withContext try {
                    // Unlike getAdsSwitch, the response is used without a status check; only a
                    // thrown exception turns it into null.
                    val response = repo_mao.getCommonSwitch(this@commonSwitch)
                    response
                } catch (e: Exception) {
                    Log.e(logTag, "commonSwitch: 请求，出错")
                    null
                }
            }
            if (null != newAdConfig) {
                launch(Dispatchers.Main) {
                    Log.i(logTag, "commonSwitch: 请求 result  " + newAdConfig)

                    // For a null or empty list nothing is cached and block gets null.
                    if (newAdConfig.apkList == null || newAdConfig.apkList.isEmpty()) {
                        Log.e(logTag, "开关列表为空")
                        block.invoke(null)
                    } else {
                        Log.i(logTag, "commonSwitch: 请求 apklist " + newAdConfig.apkList)

                        // Each entry is stored under its own name. If a name equals one of the xk_
                        // keys above, the matching getter reads the new status.
                        newAdConfig.apkList!!.forEach { bean ->
                            Log.d(logTag, "name: ${bean.name} status: ${bean.status}")
                            sp_mao.edit().putInt(bean.name, bean.status).apply()
                        }

                        // Only the first entry sets this code's cached status. Example: entries
                        // [{a,1},{b,0}] store 1 and call block(true).
                        val status = newAdConfig.apkList!!.get(0).status
                        sp_mao.edit().putLong("${this@commonSwitch}_request_time", System.currentTimeMillis())
                            .putInt("${this@commonSwitch}_status", status).apply()

                        block.invoke(status == 1)

                    }
                }

            } else {
                Log.e(logTag, "开关获取失败")
                block.invoke(null)
            }
        }
    }
}

/**
 * Requires detail to be non-null and commonSwitch to have at least one entry, otherwise the !! or
 * get(0) throws. These are the conditions toAdConfig checks before it caches or returns a config.
 * appId is taken from the first commonSwitch entry.
 */
fun AdConfig.toAdInfo(): AdParam {
    return AdParam(
        this.detail!!.id,
        this.detail.resource,
        this.detail.commonSwitch!!.get(0).appId,
        this.detail.adsId,
        this.detail.adsCode,
        this.detail.adCount,
        this.detail.adType,
        this.detail.remark,
        this.detail.track_id
    )
}

/**
 * Returns null when the fragment has no arguments or no "adCode" entry.
 */
val DialogFragment.adCode
    get() = arguments?.getString("adCode")
