package com.welsatec.fz.utils

/**
 * 友盟事件说明表，供 MobTracker 的调试弹框显示：区域、位置、事件、扣的 of each event id that
 * MobTracker reports. An id reads as area = its first word, position = the rest without the
 * _new/_old suffix; deduction is not kept, so the toast shows the raw id there.
 */
class MobEvent(private val id: String) {
    fun area(): String = id.substringBefore('_')

    fun position(): String = id.substringAfter('_', "").removeSuffix("_new").removeSuffix("_old")

    fun event(): String = id

    fun deduction(): String? = null
}

class MobData(private val ids: Collection<String>) {
    fun events(): Map<String, MobEvent> = ids.associateWith { MobEvent(it) }
}

fun mobData(): MobData = MobData(MOB_EVENT_IDS)

// MobTracker 上报的事件：当日新增(_new)与历史(_old)成对，其余单独
private val MOB_EVENT_IDS: List<String> = listOf(
    "avatar_video", "charge_video", "close_switch_wp", "diy_avatar_video", "dt_pic_video",
    "enter_all_detail", "enter_avatar", "enter_charge", "enter_diy_avatar", "enter_dynamic",
    "enter_qqface", "enter_static", "enter_weface", "first_splash_succ", "global_face_video",
    "home_activity", "index_click_func", "jt_pic_video", "nine_pic_video", "pay_fail", "pay_succ",
    "qq_call_video", "qq_face_video", "sec_splash_succ", "splash_activity", "splash_fragment",
    "template_video", "use_dynamic_cailing", "use_dynamic_desktop", "use_dynamic_download",
    "use_dynamic_lock", "use_func", "use_static_desktop", "use_static_download", "use_static_lock",
    "use_wallpaper", "wechat_call_video", "wechat_face", "wechat_face_jt", "wechat_face_total",
    "wechat_face_video"
).flatMap { listOf(it + "_new", it + "_old") } + listOf(
    "first_show_cp", "second_show_cp", "third_show_cp", "first_use_fuc", "second_use_fuc",
    "third_use_fuc", "tab_touch"
)
