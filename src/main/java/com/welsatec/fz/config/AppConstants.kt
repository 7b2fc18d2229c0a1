/*
 * Holds the keys and codes that other code reads by name: ad placement codes, log tags, broadcast
 * action strings and switch keys are public compile-time constants. A few private values, an
 * action key, two request codes, two broadcast parameter keys and a wallpaper action, are
 * reachable only through getter functions. Each getter returns its private field unchanged.
 */
package com.welsatec.fz.config

object AppConstants {
    // 广告位code
    const val KP_SPLASH_CODE1 = "xk_kp_splash_code1"// 开屏广告
    const val KP_SPLASH_CODE2 = "xk_kp_splash_code2"// 开屏广告
    const val KP_XXL_CODE1 = "xk_kp_xxl_code1"
    const val KP_XXL_CODE2 = "xk_kp_xxl_code2"
    const val ENTER_PAGE_CP_CODE = "xk_enter_page_cp_code"
    const val UNLOCK_DT_JLSP_CODE = "xk_unlock_dt_jlsp_code"
    const val UNLOCK_DT_JLSP_CODE01 = "xk_unlock_dt_jlsp_code01"
    const val STOP_QPSP_CODE = "xk_stop_qpsp_code"
    const val ENTER_POPUP_CP_CODE = "xk_enter_popup_cp_code"
    const val SEARCH_SHOW_XXL_CODE = "xk_search_show_xxl_code"
    const val QUIT_APP_XXL_CODE = "xk_quit_app_xxl_code" // 退出应用
    const val JT_LIST_XXL_CODE = "xk_jt_list_xxl_code" // 静图列表
    const val DT_LIST_XXL_CODE = "xk_dt_list_xxl_code" // 动图列表
    const val DT_LIST_DRAW_CODE = "xk_dt_list_draw_code" // 动图列表-draw

    // 日志标记
    const val ADJUST_LOG_TAG = "adjust_log"
    const val ACTIVE_LOG_TAG = "active_log"
    // 广播
    const val WECHAT_LOGIN_ACTION = "com.welsatec.coolfun.wechat.login"
    const val WECHAT_PAY_ACTION = "com.welsatec.coolfun.wechat.pay"
    const val GO_WECHAT_PAY_ACTION = "com.welsatec.coolfun.go.wechat.pay"
    const val GO_ALIPAY_PAY_ACTION = "com.welsatec.coolfun.go.alipay.pay"
    const val TOKEN_INVALID_ACTION = "com.welsatec.coolfun.token.invalid"
    const val TOKEN_FORBIDDEN_ACTION = "com.welsatec.coolfun.token.forbidden"
    // 开关key
    const val GENERAL_SWITCH_KEY = "xk_general_switch"// 一般开关key
    const val MAIN_CP_SWITCH = "xk_main_cp_switch"// 首页插屏开关key
    const val EXIT_DETAIL_SWITCH = "xk_exit_detail_switch_code"// 详情页退出开关key
    const val AD_VERSION_SWITCH = "xk_ad_version_switch_code"// 广告版本开关key
    const val NO_ACTION_SWITCH = "xk_no_action_switch_code"// 无跳转开关key
    const val XQY_DETAIL_FUN_SWITCH = "xk_xqy_detail_fun_switch"// 详情页功能开关key
    const val XQY_DETAIL_LIST_SWITCH = "xk_xqy_detail_list_switch"// 详情页列表开关key
    const val WECHAT_CLICK_REPORT_SWITCH = "xk_wechat_click_report_switch"// 微信点击上报开关key
    const val WECHAT_DETAIL_REPORT_SWITCH = "xk_wechat_detail_report_switch"// 微信详情上报开关key
    const val PAY_CLICK_SWITCH = "xk_pay_click_switch"// 支付点击开关key

    /**
     * These are plain private vals rather than const, so callers reach them only through the
     * getters below.
     */
    private val ACTION_KEY = "action"
    /**
     * 0x101 is 257 and 0x102 is 258; because the two request codes differ, a handler comparing
     * request codes can tell the video case from the wallpaper case.
     */
    private val VIDEO_PARAM_REQUEST_CODE = 0x101
    private val BROADCAST_SET_VIDEO_PARAM_KEY = "broadcast_set_video_param"
    private val WALLPAPER_PARAM_REQUEST_CODE = 0x102
    private val BROADCAST_SET_WALLPAPER_PARAM_KEY = "broadcast_set_wallpaper_param"
    private val WALLPAPER_ACTION = "wallpaper.action"
    // action key
    fun getActionKey(): String {
        return ACTION_KEY
    }
    // 操作静图的request code
    fun getWallpaperRequestCode() = WALLPAPER_PARAM_REQUEST_CODE
    // 操作动图的request code
    fun getVideoRequestCode() = VIDEO_PARAM_REQUEST_CODE
    // 设置静图的广播参数key
    fun getWallpaperParamKey() = BROADCAST_SET_WALLPAPER_PARAM_KEY
    // 设置动图的广播参数key
    fun getVideoParamKey() = BROADCAST_SET_VIDEO_PARAM_KEY
    // 静图的广播action
    fun getWallpaperAction() = WALLPAPER_ACTION


}
