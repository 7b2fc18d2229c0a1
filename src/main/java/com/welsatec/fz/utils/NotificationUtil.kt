/*
 * Builds and posts one custom notification that shows items from the cached search list, using a
 * silent high-importance channel created at construction on Android O and later.
 * showCustomNotification parses the cached JSON and picks one random item to pass to MainActivity
 * on tap. It fills small and large RemoteViews layouts and posts only when at least five items are
 * present. Thumbnails for the first three items load asynchronously into Glide NotificationTarget
 * objects, and each one re-posts the notification under the shared NOTIFICATION_ID when its bitmap
 * arrives.
 */
package com.welsatec.fz.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.bumptech.glide.request.target.NotificationTarget
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welsatec.push.AppContextHolder
import com.welsatec.push.R
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.main.MainActivity
import kotlin.random.Random

class NotificationUtil(val context: Context) : ContextWrapper(context) {
    /**
     * Filled lazily by getNotificationManager and null until first use.
     */
    private var notificationManager: NotificationManager? = null
    private val TAG = "NotificationUtil"
    private val CHANNEL_ID = "custom_notification_id"
    private val CHANNEL_NAME = "custom notification channel"
    private val PENDING_REQUEST_CODE = 999

    /**
     * Channels exist only from API 26, so older devices skip this step and the builder below uses
     * the constructor without a channel.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannel() {
        // High importance lets the notification show prominently, while lights, vibration and
        // sound are all switched off so it stays silent. Creating a channel again with the same id
        // does not reset settings the user has changed.
        val channel = NotificationChannel(
            CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
        )
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.vibrationPattern = longArrayOf(0)
        channel.setSound(null, null)
        getNotificationManager().createNotificationChannel(channel)
    }

    fun getNotificationManager(): NotificationManager {
        if (notificationManager == null) {
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as (NotificationManager)
        }
        return notificationManager!!
    }

    fun showCustomNotification() {
        // With an empty cached string nothing is tracked, parsed or posted.
        val cachedList = FzPref.getCachedSearchList()
        if (cachedList.isNotEmpty()) {
            // The show event is tracked as soon as the cache is non-empty, before the check for
            // enough items to actually post.
            MobTracker.trackEvent(AppContextHolder.instance, "custom_notification_show")
            val listResult: ArrayList<SourceListResult> =
                Gson().fromJson<ArrayList<SourceListResult>>(cachedList,
                    object : TypeToken<ArrayList<SourceListResult>>() {}.type)
            val builder: NotificationCompat.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = NotificationCompat.Builder(context.applicationContext, CHANNEL_ID)
            } else {
                builder = NotificationCompat.Builder(context.applicationContext)
                // This priority is later overwritten with PRIORITY_MAX inside the apply block
                // below.
                builder.priority = NotificationCompat.PRIORITY_DEFAULT
            }

            // 跳转意图
            val intent = Intent(context.applicationContext, MainActivity::class.java)
            intent.action = CUSTOM_ACTION
            // Random.nextInt needs a positive bound, so this guard keeps an empty parsed list,
            // such as a cached "[]", from throwing; the tap then opens MainActivity without
            // extras.
            if (listResult.size > 0) {
                val sourceResult: SourceListResult = listResult.get(Random.nextInt(listResult.size))
                intent.putExtra(
                    "category", CategoryData(
                        id = sourceResult.cateId,
                        wallType = sourceResult.wallType,
                        category = sourceResult.category
                    )
                )
                intent.putExtra("result", sourceResult)
            }
            // The fixed request code with FLAG_UPDATE_CURRENT makes each new notification replace
            // the extras of the previous pending intent instead of creating a second one.
            val pendingIntent = PendingIntent.getActivity(
                context.applicationContext,
                PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT
            )

            // 通知UI界面 小样式
            val notificationLayoutSmall =
                RemoteViews(packageName, R.layout.custom_notification_guide_small)
            notificationLayoutSmall.setTextViewText(R.id.tv_title, "炫酷美化大全")
            // 设置点击通知事件
            notificationLayoutSmall.setOnClickPendingIntent(R.id.parent_layout, pendingIntent)

            // 通知UI界面 大样式
            val notificationLayoutLarge =
                RemoteViews(packageName, R.layout.custom_notification_guide_large)
            notificationLayoutLarge.setTextViewText(R.id.tv_title, "炫酷美化大全")
            // 设置点击通知事件
            notificationLayoutLarge.setOnClickPendingIntent(R.id.parent_layout, pendingIntent)

            // Both custom layouts are attached; the large one appears when the user expands the
            // notification.
            builder.apply {
                setAutoCancel(true)
                setSmallIcon(R.mipmap.ic_launcher)
                setContent(notificationLayoutSmall)
                setCustomBigContentView(notificationLayoutLarge)
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                priority = NotificationCompat.PRIORITY_MAX
                setDefaults(8)
                setVibrate(LongArray(0))
                setSound(null)
                setWhen(System.currentTimeMillis())
            }
            val notification = builder.build()

            Log.d(TAG, "showCustomNotification size: " + listResult.size)
            // Only the first three items are displayed, but posting needs at least five; with one
            // to four items the notification is built but never shown.
            if (listResult.size >= 5) {
                val small_one = NotificationTarget(
                    context, R.id.iv_small_one, notificationLayoutSmall, notification, NOTIFICATION_ID
                )
                // Each thumbnail goes into both layouts, so every item needs two targets bound to
                // the same notification object.
                GlideHelper.with(context).asBitmap()
                    .load(listResult.get(0).thumbUrl).into(small_one)
                // 大样式
                val large_one = NotificationTarget(
                    context, R.id.iv_large_one, notificationLayoutLarge, notification, NOTIFICATION_ID
                )
                GlideHelper.with(context).asBitmap()
                    .load(listResult.get(0).thumbUrl).into(large_one)

                val small_two = NotificationTarget(
                    context, R.id.iv_small_two, notificationLayoutSmall, notification, NOTIFICATION_ID
                )
                GlideHelper.with(context).asBitmap()
                    .load(listResult.get(1).thumbUrl).into(small_two)
                val large_two = NotificationTarget(
                    context, R.id.iv_large_two, notificationLayoutLarge, notification, NOTIFICATION_ID
                )
                GlideHelper.with(context).asBitmap()
                    .load(listResult.get(1).thumbUrl).into(large_two)

                val small_three = NotificationTarget(
                    context,
                    R.id.iv_small_three, notificationLayoutSmall, notification, NOTIFICATION_ID
                )
                GlideHelper.with(context).asBitmap()
                    .load(listResult.get(2).thumbUrl).into(small_three)
                val large_three = NotificationTarget(
                    context, R.id.iv_large_three, notificationLayoutLarge, notification, NOTIFICATION_ID
                )
                GlideHelper.with(context).asBitmap()
                    .load(listResult.get(2).thumbUrl).into(large_three)
                notification.flags = notification.flags or
                        Notification.FLAG_AUTO_CANCEL
                // Posted right away with text only; each image appears when its load completes and
                // its target re-notifies under the same id.
                getNotificationManager().notify(NOTIFICATION_ID, notification)
            }
        }
    }

    /**
     * The getters expose the private action string and notification id, so callers can match the
     * tap intent's action and refer to the same notification.
     */
    companion object NotificationUtilCompanion {
        private val CUSTOM_ACTION = "com.welsatec.leapwpfun.custom.action"
        private val NOTIFICATION_ID = 1001

        fun getCustomAction(): String {
            return CUSTOM_ACTION
        }

        fun getNotificationId(): Int {
            return NOTIFICATION_ID
        }

        fun create(context: Context): NotificationUtil {
            return NotificationUtil(context)
        }
    }
}
