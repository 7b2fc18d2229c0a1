/*
 * Reports named analytics events to Umeng's MobclickAgent and, when debugMode is on or a caller
 * forces it, shows a custom toast describing the event. Nearly every public track method reads the
 * current date from DateUtils and the stored install date from FzPref. It then passes logEvent an
 * event name ending in _new when the two strings are equal, or _old otherwise. Two counter methods
 * read a stored count from FzPref, report an ordinal event for counts 1 to 3 and write the count
 * back incremented. Reporting always goes through MobclickAgent.onEvent followed by
 * showDebugToast, whose panel text is looked up in mobData().events() by the event name.
 */
package com.welsatec.fz.utils

import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.welsatec.fz.config.FzPref
import com.umeng.analytics.MobclickAgent

/**
 * 友盟点击事件统计
 *
 */
object MobTracker {
    const val TAG = "MobTag"
    /**
     * Global switch read by showDebugToast. While it is false the toast is skipped unless a caller
     * passes force = true. Every track method here passes force = false, so with this flag off
     * they report silently.
     */
    var debugMode = false

    /**
     * 弹框 toast 提示（仅调试模式或强制时显示）
     *
     * @param context
     * @param force
     * @param msg
     */
    private fun showDebugToast(context: Context, force: Boolean, msg: String) {
        // When both flags are false no view is built at all. The analytics event has already been
        // sent by then, because logEvent, trackEvent and trackTabTouch call MobclickAgent before
        // this method.
        if (!debugMode && !force) return

        // The toast content is a vertical LinearLayout holding a title and four detail rows. It is
        // rebuilt on every call, and nothing is cached between toasts.
        val wrapLinear = LinearLayout(context)
        wrapLinear.layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // Padding is given in dp and converted with the system display density: 16dp horizontally
        // and 8dp vertically. At density 3.0 that is 48px left and right and 24px top and bottom.
        // toInt truncates fractional results, e.g. density 1.33 gives 16 × 1.33 = 21.28, which
        // becomes 21px.
        wrapLinear.setPadding(
            (16 * Resources.getSystem().displayMetrics.density).toInt(),
            (8 * Resources.getSystem().displayMetrics.density).toInt(),
            (16 * Resources.getSystem().displayMetrics.density).toInt(),
            (8 * Resources.getSystem().displayMetrics.density).toInt()
        )
        wrapLinear.orientation = LinearLayout.VERTICAL
        // ARGB value whose alpha byte is 0x4c out of 0xff, so the black backing is roughly 30%
        // opaque and the screen behind stays visible.
        wrapLinear.setBackgroundColor(0x4c000000) //半透明黑色

        // This one LayoutParams instance is assigned to all four TextViews below, so changing it
        // later would affect every row at once.
        val wrapLLP = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val tvTitle = TextView(context)
        tvTitle.layoutParams = wrapLLP
        tvTitle.text = "【友盟点击事件统计】"
        tvTitle.setTextColor(0xffff0000.toInt()) // 红色
        wrapLinear.addView(tvTitle)

        val tvArea = TextView(context)
        tvArea.layoutParams = wrapLLP
        // Looks the event name up in mobData().events(). When there is no entry for msg, the safe
        // call yields null and string concatenation renders it as the text null instead of
        // throwing. The position and event rows below behave the same way.
        tvArea.text = "区域：" + mobData().events()[msg]?.area()
        tvArea.setTextColor(0xffffffff.toInt()) // 白色
        wrapLinear.addView(tvArea)

        val tvPosition = TextView(context)
        tvPosition.layoutParams = wrapLLP
        tvPosition.text = "位置：" + mobData().events()[msg]?.position()
        tvPosition.setTextColor(0xffffffff.toInt()) // 白色
        wrapLinear.addView(tvPosition)

        val tvEvent = TextView(context)
        tvEvent.layoutParams = wrapLLP
        tvEvent.setTextColor(0xffffffff.toInt()) // 白色
        // The prefix 事件： is exactly three characters long, which is why the span below starts at
        // index 3.
        val evt: SpannableStringBuilder = SpannableStringBuilder("事件：" + mobData().events()[msg]?.event())
        // Colors everything after the prefix green. Because the prefix alone is three characters,
        // the range is never inverted. For a missing entry the text is 事件：null, length 7, and
        // indices 3 to 7 cover null.
        evt.setSpan(ForegroundColorSpan(0xff00ff00.toInt()), 3, evt.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) // 设置指定位置文字的颜色
        tvEvent.text = evt
        wrapLinear.addView(tvEvent)

        val tvDeduction = TextView(context)
        tvDeduction.layoutParams = wrapLLP
        // Unlike the other rows, a missing entry or a null deduction falls back to msg itself. For
        // example, with no entry for use_func_new this row reads 扣的：use_func_new.
        tvDeduction.text = "扣的：" + (mobData().events()[msg]?.deduction() ?: msg)
        tvDeduction.setTextColor(0xffffffff.toInt()) // 白色
        wrapLinear.addView(tvDeduction)

        // Toast with the custom panel as its view instead of plain text; LENGTH_LONG keeps it on
        // screen for the longer standard duration.
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_LONG
        toast.view = wrapLinear
        toast.show()
    }

    /**
     * splash_fragment 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackSplashFragment(context: Context?) {
        // A null context reports nothing and shows nothing. The current date and the stored
        // install date are compared as plain strings, so both must come in the same format. A null
        // install date never equals the non-null current date, so it always yields the _old event.
        // Example: when both strings are the same day the event is splash_fragment_new; on any
        // other day it is splash_fragment_old.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            // Logged under the literal tag Mob rather than TAG. Both dates are printed so the
            // new/old choice can be checked in logcat.
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            // Equality means the call happens on the recorded install day. Any other value,
            // earlier, later or absent, counts as old.
            if (currDate == installDate) {
                logEvent(context, false, "splash_fragment_new")
            } else {
                logEvent(context, false, "splash_fragment_old")
            }
        }
    }

    /**
     * splash_activity 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackSplashActivity(context: Context?) {
        // Same install-day split as trackSplashFragment, reporting splash_activity_new or
        // splash_activity_old. Because force is false, the toast appears only under debugMode.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "splash_activity_new")
            } else {
                logEvent(context, false, "splash_activity_old")
            }
        }
    }

    /**
     * enter_static 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackEnterStatic(context: Context?) {
        // Reports enter_static_new on the install day and enter_static_old otherwise, including
        // when no install date has been stored yet.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "enter_static_new")
            } else {
                logEvent(context, false, "enter_static_old")
            }
        }
    }

    /**
     * 模板视频 新增：当日 & 历史
     *
     * @param context 上下文对象
     */
    fun trackTemplateVideo(context: Context?) {
        // Splits template-video usage by install day into template_video_new and
        // template_video_old. Each call reports exactly once and keeps no state in this object.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "template_video_new")
            } else {
                logEvent(context, false, "template_video_old")
            }
        }
    }

    /**
     * 第一、二、三次展示 cp：分别上报对应事件并递增计数
     *
     * @param context
     */
    fun trackShowCpCount(context: Context?) {
        // A null context skips both the report and the increment, so the stored count stays where
        // it was.
        context?.let {
            // print writes to standard output instead of going through Log with the Mob tag used
            // elsewhere.
            print("showDetailCpCount: ${FzPref.getShowDetailCpCount()}")
            // Only counts 1, 2 and 3 match. Any other value, such as 0 or 4, falls through without
            // reporting or incrementing. After the third report the count rests at 4 and later
            // calls do nothing. Nothing in this method moves a count from 0 to 1. Example: a
            // stored 2 reports second_show_cp and stores 3.
            when (FzPref.getShowDetailCpCount()) {
                1 -> {
                    logEvent(context, false, "first_show_cp")
                    // The count is read again instead of reusing the matched value. This write is
                    // what moves the next call on to the following ordinal event.
                    FzPref.setShowDetailCpCount(FzPref.getShowDetailCpCount() + 1)
                }

                2 -> {
                    logEvent(context, false, "second_show_cp")
                    // Advances 2 to 3 so the next call reports third_show_cp.
                    FzPref.setShowDetailCpCount(FzPref.getShowDetailCpCount() + 1)
                }

                3 -> {
                    logEvent(context, false, "third_show_cp")
                    // Stores 4, which no branch matches, ending the sequence for this counter.
                    FzPref.setShowDetailCpCount(FzPref.getShowDetailCpCount() + 1)
                }
            }
        }
    }

    /**
     * 第一、二、三次使用功能：分别上报对应事件并递增计数
     *
     * @param context
     */
    fun trackUseFuncCount(context: Context?) {
        // Null context leaves the use-function counter untouched and sends nothing.
        context?.let {
            print("useFuncCount: ${FzPref.getUseFuncCount()}")
            // Same ordinal scheme as trackShowCpCount on a separate counter. Counts 1, 2 and 3
            // report first_use_fuc, second_use_fuc and third_use_fuc and raise the stored value by
            // one. Any other value reports nothing and is left unchanged.
            when (FzPref.getUseFuncCount()) {
                1 -> {
                    logEvent(context, false, "first_use_fuc")
                    // The write follows the report so the next call sees the following ordinal.
                    // For example, 1 reports first_use_fuc and stores 2.
                    FzPref.setUseFuncCount(FzPref.getUseFuncCount() + 1)
                }

                2 -> {
                    logEvent(context, false, "second_use_fuc")
                    FzPref.setUseFuncCount(FzPref.getUseFuncCount() + 1)
                }

                3 -> {
                    logEvent(context, false, "third_use_fuc")
                    // After this write the count is 4 and this method becomes a no-op.
                    FzPref.setUseFuncCount(FzPref.getUseFuncCount() + 1)
                }
            }
        }
    }

    /**
     * 使用动态桌面 新增：当日 或历史
     *
     * @param context 上下文对象
     */
    fun trackUseDynamicDesktop(context: Context?) {
        // Reports use_dynamic_desktop_new on the install day, use_dynamic_desktop_old otherwise.
        // The current date is fetched on every call rather than cached, so the result follows
        // whatever DateUtils returns at that moment.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_dynamic_desktop_new")
            } else {
                logEvent(context, false, "use_dynamic_desktop_old")
            }
        }
    }

    /**
     * 使用动态下载 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackUseDynamicDownload(context: Context?) {
        // Dynamic-download usage, split into use_dynamic_download_new and use_dynamic_download_old
        // by comparing today's date string with the stored install date.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_dynamic_download_new")
            } else {
                logEvent(context, false, "use_dynamic_download_old")
            }
        }
    }

    /**
     * 使用动态锁屏 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackUseDynamicLock(context: Context?) {
        // Reports use_dynamic_lock_new or use_dynamic_lock_old. A null context is a silent no-op,
        // as in every track method here.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_dynamic_lock_new")
            } else {
                logEvent(context, false, "use_dynamic_lock_old")
            }
        }
    }

    /**
     * 使用动态彩铃 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackUseDynamicCailing(context: Context?) {
        // Install-day split for use_dynamic_cailing_new and use_dynamic_cailing_old; the name is
        // passed unchanged as the Umeng event id.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_dynamic_cailing_new")
            } else {
                logEvent(context, false, "use_dynamic_cailing_old")
            }
        }
    }

    /**
     * 使用功能 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackUseFunc(context: Context?) {
        // Reports use_func_new or use_func_old. This is independent of trackUseFuncCount: it
        // touches no counter and fires on every call.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_func_new")
            } else {
                logEvent(context, false, "use_func_old")
            }
        }
    }

    /**
     * 使用静态桌面 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackUseStaticDesktop(context: Context?) {
        // Static-desktop usage: use_static_desktop_new when the date strings match,
        // use_static_desktop_old otherwise.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_static_desktop_new")
            } else {
                logEvent(context, false, "use_static_desktop_old")
            }
        }
    }

    /**
     * 使用静态下载 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackUseStaticDownload(context: Context?) {
        // Reports use_static_download_new or use_static_download_old with the same string
        // comparison of current and install dates.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_static_download_new")
            } else {
                logEvent(context, false, "use_static_download_old")
            }
        }
    }

    /**
     * 使用静态锁屏 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackUseStaticLock(context: Context?) {
        // Static lock-screen usage, reported as use_static_lock_new on the install day and
        // use_static_lock_old on any other.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_static_lock_new")
            } else {
                logEvent(context, false, "use_static_lock_old")
            }
        }
    }

    /**
     * 使用壁纸 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackUseWallpaper(context: Context?) {
        // Reports use_wallpaper_new or use_wallpaper_old. The toast, if shown, takes its area and
        // position text from the mobData entry for whichever of the two names was chosen.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "use_wallpaper_new")
            } else {
                logEvent(context, false, "use_wallpaper_old")
            }
        }
    }

    /**
     * wechat_call_video 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackWechatCallVideo(context: Context?) {
        // Reports wechat_call_video_new when today matches the install date, wechat_call_video_old
        // otherwise.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "wechat_call_video_new")
            } else {
                logEvent(context, false, "wechat_call_video_old")
            }
        }
    }

    /**
     * wechat_face_jt 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackWechatFaceJt(context: Context?) {
        // Install-day split for wechat_face_jt_new and wechat_face_jt_old.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "wechat_face_jt_new")
            } else {
                logEvent(context, false, "wechat_face_jt_old")
            }
        }
    }

    /**
     * wechat_face 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackWechatFace(context: Context?) {
        // Reports wechat_face_new or wechat_face_old. The name is chosen only by date, with no
        // per-user state kept in this object.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "wechat_face_new")
            } else {
                logEvent(context, false, "wechat_face_old")
            }
        }
    }

    /**
     * wechat_face_total 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackWechatFaceTotal(context: Context?) {
        // Reports wechat_face_total_new or wechat_face_total_old. This is a separate event from
        // wechat_face, so calling one does not report the other.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "wechat_face_total_new")
            } else {
                logEvent(context, false, "wechat_face_total_old")
            }
        }
    }

    /**
     * enter_weface 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackEnterWeface(context: Context?) {
        // enter_weface_new on the install day, enter_weface_old otherwise, including when FzPref
        // holds no install date.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "enter_weface_new")
            } else {
                logEvent(context, false, "enter_weface_old")
            }
        }
    }

    /**
     * wechat_face_video 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackWechatFaceVideo(context: Context?) {
        // Reports wechat_face_video_new or wechat_face_video_old through logEvent with force
        // false.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "wechat_face_video_new")
            } else {
                logEvent(context, false, "wechat_face_video_old")
            }
        }
    }

    /**
     * enter_avatar 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackEnterAvatar(context: Context?) {
        // Install-day split for enter_avatar_new and enter_avatar_old.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "enter_avatar_new")
            } else {
                logEvent(context, false, "enter_avatar_old")
            }
        }
    }

    /**
     * avatar_video 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackAvatarVideo(context: Context?) {
        // Reports avatar_video_new or avatar_video_old using the same current-date versus
        // install-date comparison.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "avatar_video_new")
            } else {
                logEvent(context, false, "avatar_video_old")
            }
        }
    }

    /**
     * enter_charge 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackEnterCharge(context: Context?) {
        // enter_charge_new when the date strings are equal, enter_charge_old otherwise.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "enter_charge_new")
            } else {
                logEvent(context, false, "enter_charge_old")
            }
        }
    }

    /**
     * charge_video 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackChargeVideo(context: Context?) {
        // Reports charge_video_new or charge_video_old; nothing is reported when context is null.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "charge_video_new")
            } else {
                logEvent(context, false, "charge_video_old")
            }
        }
    }

    /**
     * 自定义事件统计
     *
     * @param context
     * @param msg
     */
    fun trackEvent(context: Context?, msg: String) { // 自定义事件统计
        // Differs from logEvent only in never forcing the toast. The raw msg is sent as the event
        // id, with no _new/_old suffix and no install-date check.
        context?.let {
            // Sent before the toast so the event is recorded even when showDebugToast returns
            // early.
            MobclickAgent.onEvent(context, msg)
            showDebugToast(context, false, msg)
        }
    }

    /**
     * 事件统计(含弹框)
     *
     * @param context
     * @param force
     * @param msg
     */
    fun logEvent(context: Context?, force: Boolean, msg: String) { // 事件统计
        // The shared sink for every install-day and counter method in this object. The event id is
        // reported first; then force lets a caller show the toast even while debugMode is false. A
        // null context drops both steps.
        context?.let {
            MobclickAgent.onEvent(context, msg)
            showDebugToast(context, force, msg)
        }
    }

    /**
     * Tab 点击统计
     *
     * @param context
     * @param tabPosition
     */
    fun trackTabTouch(context: Context?, tabPosition: String) {
        // The map is built before the null check, so it exists even when context is null and
        // nothing is sent.
        val param: Map<String, String> = mapOf("tab_touch" to tabPosition)

        context?.let {
            // Unlike the other methods, the event id is the fixed tab_touch and the tab position
            // travels as the value of the tab_touch attribute, so one event id covers every tab.
            // Example: a position of home is sent as tab_touch with {tab_touch=home}.
            MobclickAgent.onEvent(it, "tab_touch", param)
            // The toast key is tab_touch, a space and the position. Its mobData lookup uses that
            // combined string, and the deduction row shows it when no entry matches.
            showDebugToast(it, false, "tab_touch " + tabPosition)
        }
    }

    /**
     * close_switch_wp 事件统计 新增：当日 or 历史
     *
     * @param context
     */
    fun trackCloseSwitchWp(context: Context?) {
        // Reports close_switch_wp_new or close_switch_wp_old, chosen by whether today's date
        // string equals the stored install date.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "close_switch_wp_new")
            } else {
                logEvent(context, false, "close_switch_wp_old")
            }
        }
    }

    /**
     * 进入 DIY 头像 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackEnterDiyAvatar(context: Context?) {
        // Entering the DIY avatar screen is reported as enter_diy_avatar_new on the install day
        // and enter_diy_avatar_old otherwise.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "enter_diy_avatar_new")
            } else {
                logEvent(context, false, "enter_diy_avatar_old")
            }
        }
    }

    /**
     * diy_avatar_video 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackDiyAvatarVideo(context: Context?) {
        // Reports diy_avatar_video_new or diy_avatar_video_old.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "diy_avatar_video_new")
            } else {
                logEvent(context, false, "diy_avatar_video_old")
            }
        }
    }

    /**
     * dt_pic_video 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackDtPicVideo(context: Context?) {
        // Install-day split for dt_pic_video_new and dt_pic_video_old.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "dt_pic_video_new")
            } else {
                logEvent(context, false, "dt_pic_video_old")
            }
        }
    }

    /**
     * 进入动态 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackEnterDynamic(context: Context?) {
        // Reports enter_dynamic_new or enter_dynamic_old. A missing install date falls to the _old
        // branch.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "enter_dynamic_new")
            } else {
                logEvent(context, false, "enter_dynamic_old")
            }
        }
    }

    /**
     * enter_all_detail 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackEnterAllDetail(context: Context?) {
        // enter_all_detail_new on the install day, enter_all_detail_old on any other.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "enter_all_detail_new")
            } else {
                logEvent(context, false, "enter_all_detail_old")
            }
        }
    }

    /**
     * 关键事件统计
     *
     * @param context 上下文对象
     */
    fun trackFirstSplashSucc(context: Context?) {
        // Reports first_splash_succ_new or first_splash_succ_old. Nothing here limits it to a
        // single report, so each call sends the event again.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "first_splash_succ_new")
            } else {
                logEvent(context, false, "first_splash_succ_old")
            }
        }
    }

    /**
     * global_face_video 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackGlobalFaceVideo(context: Context?) {
        // Reports global_face_video_new or global_face_video_old by the same date comparison.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "global_face_video_new")
            } else {
                logEvent(context, false, "global_face_video_old")
            }
        }
    }

    /**
     * 进入首页 new
     *
     * @param context 上下文对象
     */
    fun trackHomeActivity(context: Context?) {
        // Home screen entry, reported as home_activity_new on the install day and
        // home_activity_old otherwise.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "home_activity_new")
            } else {
                logEvent(context, false, "home_activity_old")
            }
        }
    }


    /**
     * 首页功能入口点击 new
     *
     * @param context 上下文对象
     */
    fun trackIndexClickFunc(context: Context?) {
        // Reports index_click_func_new or index_click_func_old whenever called with a non-null
        // context.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "index_click_func_new")
            } else {
                logEvent(context, false, "index_click_func_old")
            }
        }
    }

    /**
     * jt_pic_video 事件统计 new
     *
     * @param context 上下文对象
     */
    fun trackJtPicVideo(context: Context?) {
        // jt_pic_video_new when the date strings are equal, jt_pic_video_old otherwise.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "jt_pic_video_new")
            } else {
                logEvent(context, false, "jt_pic_video_old")
            }
        }
    }

    /**
     * nine_pic_video 事件统计 新增：当日 or 历史
     *
     * @param context 上下文对象
     */
    fun trackNinePicVideo(context: Context?) {
        // Install-day split for nine_pic_video_new and nine_pic_video_old.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "nine_pic_video_new")
            } else {
                logEvent(context, false, "nine_pic_video_old")
            }
        }
    }


    /**
     * 支付失败
     *
     * @param context
     */
    fun trackPayFail(context: Context?) {
        // Reports pay_fail_new or pay_fail_old. Only the install-day flag is attached, with no
        // payment details in the event.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "pay_fail_new")
            } else {
                logEvent(context, false, "pay_fail_old")
            }
        }
    }

    /**
     * 支付成功
     *
     * @param context
     */
    fun trackPaySucc(context: Context?) {
        // Reports pay_succ_new or pay_succ_old. It is independent of trackPayFail, so a caller
        // decides which of the two to invoke.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "pay_succ_new")
            } else {
                logEvent(context, false, "pay_succ_old")
            }
        }
    }

    /**
     * qq_call_video 事件统计 新增：当日 or 历史
     *
     * @param context
     */
    fun trackQqCallVideo(context: Context?) {
        // qq_call_video_new on the install day, qq_call_video_old otherwise.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "qq_call_video_new")
            } else {
                logEvent(context, false, "qq_call_video_old")
            }
        }
    }

    /**
     * enter_qqface 事件统计 新增：当日 or 历史
     *
     * @param context
     */
    fun trackEnterQqface(context: Context?) {
        // Reports enter_qqface_new or enter_qqface_old through logEvent without forcing the toast.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "enter_qqface_new")
            } else {
                logEvent(context, false, "enter_qqface_old")
            }
        }
    }

    /**
     * qq_face_video 事件统计 新增：当日 or 历史
     *
     * @param context
     */
    fun trackQqFaceVideo(context: Context?) {
        // Install-day split for qq_face_video_new and qq_face_video_old.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "qq_face_video_new")
            } else {
                logEvent(context, false, "qq_face_video_old")
            }
        }
    }

    /**
     * 关键事件统计
     *
     * @param context 上下文对象
     */
    fun trackSecSplashSucc(context: Context?) {
        // Reports sec_splash_succ_new or sec_splash_succ_old. Like trackFirstSplashSucc, it keeps
        // no record of earlier calls, so each call reports again.
        context?.let {
            val currDate: String = DateUtils.getCurrentDate()
            val installDate: String? = FzPref.getInstallDate()
            Log.d("Mob", "currDate: $currDate installDate: $installDate")
            if (currDate == installDate) {
                logEvent(context, false, "sec_splash_succ_new")
            } else {
                logEvent(context, false, "sec_splash_succ_old")
            }
        }
    }
}
