/*
 * Sets the app icon's unread-count badge on the launcher, choosing how from the device brand
 * reported by DeviceIdProvider. setBadgeNum is the entry point: it matches the brand ignoring
 * case, and for "honor" or "huawei" it hands the count to huaweiBadgeNum, which calls the
 * launcher's badge content provider with the package, launch class and count. hideBadgeNumber
 * clears the badge by passing 0 through the same path. xiaomiBadgeNum is a separate public path
 * that setBadgeNum never reaches; it posts a notification carrying the count on a "badge" channel
 * and also sets the count through reflection.
 */
package com.welsatec.fz.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import com.welsatec.push.R
import com.welsatec.fz.ui.SplashActivity
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.utils.PackageUtils
import device.DeviceIdProvider

object BadgeUtil {

    const val TAG = "BadgeUtil"

    fun hideBadgeNumber(context: Context) {

        setBadgeNum(context, 0)
    }

    /**
     * Returns without effect when the brand is null or empty, or when it matches none of the
     * cases; the comparison ignores case, so "HUAWEI" and "Honor" both reach huaweiBadgeNum.
     */
    fun setBadgeNum(context: Context, num: Int) {

        val brand = DeviceIdProvider.getBrand()


        if (brand.isNullOrEmpty()) {
            return
        }
        when {
            // Both "honor" and "huawei" make the same provider call with the same arguments.
            brand.equals("honor", true) -> {

                huaweiBadgeNum(context, num)

            }
            brand.equals("huawei", true) -> {

                huaweiBadgeNum(context, num)


            }
            brand.equals("oppo", true) -> {

            }
            brand.equals("vivo", true) -> {

            }
        }
    }

    /**
     * 华为的桌面角标
     * 启动类为 SplashActivity
     */
    private fun huaweiBadgeNum(context: Context, num: Int) {

        try {

            Log.d(TAG, "setBadgeNum: $num ${PackageUtils.getPackageName(context)}")

            val bundle = Bundle()
            bundle.putString("package", PackageUtils.getPackageName(context)) //包路径
            // Only the simple class name is sent, for example "SplashActivity" rather than the
            // fully qualified name, alongside the package name.
            bundle.putString("class", SplashActivity::class.java.simpleName) //设置启动类
            bundle.putInt("badgenumber", num) //设置数字

            // The call goes through the content resolver to the authority in this URI with method
            // "change_badge" and the bundle as extras. On a device without that provider, the
            // resolver throws and the catch below logs a warning instead of crashing.
            val result = context.contentResolver.call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge",
                null,
                bundle
            )
            // The result is only logged, and the method returns Unit either way, so callers cannot
            // tell whether the badge changed.
            if (result == null) {
                Log.i(TAG, "call result is null")
            } else {
                Log.i(TAG, "result: $result")
            }
        } catch (e: Exception) {
            Log.w(TAG, "exception: $e")
        }
    }

    /**
     * 小米的桌面角标
     */
    fun xiaomiBadgeNum(context: Context, num: Int) {

        // Acts only when the manufacturer, compared ignoring case, is "xiaomi" or "redmi"; for an
        // empty or any other manufacturer the method does nothing.
        val manufacturer = DeviceIdProvider.getManufacturer()

        if (!TextUtils.isEmpty(manufacturer)) {
            if (manufacturer.equals("xiaomi",true)
                ||manufacturer.equals("redmi",true)){
                val manager = context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Android O 起需要通知渠道
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_DEFAULT //Set the importance level
                    val notificationChannel =
                        NotificationChannel("badge", "badge", importance).apply {
                            setShowBadge(true)
                        }

                    // Creating a channel whose id already exists keeps a single "badge" channel,
                    // so repeated calls do not add channels.
                    manager.createNotificationChannel(notificationChannel)
                }

                // Tapping the badge notification opens MainActivity.
                val intent = Intent(context, MainActivity::class.java)
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

                // The channel id "badge" matches the channel created above on O and later, and
                // setNumber carries the count on the notification itself.
                val notification = NotificationCompat.Builder(context, "badge")
                    .setContentTitle("应用角标")
                    .setContentText("您有" + num + "条未读消息")
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setChannelId("badge")
                    .setNumber(num)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).build()

                // 小米铃铛角标
                try {
                    // Looks up a field named extraNotification on the built Notification. If the
                    // platform lacks it, getDeclaredField throws, the catch only prints the stack
                    // trace, and the notification is still posted below.
                    val field = notification.javaClass.getDeclaredField("extraNotification")
                    val extraNotification = field.get(notification)
                    val method = extraNotification!!.javaClass.getDeclaredMethod(
                        "setMessageCount",
                        Int::class.javaPrimitiveType

                    )
                    method.invoke(extraNotification, num)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A fixed id means each call replaces the previous badge notification instead of
                // adding another one.
                manager.notify(10086, notification)
            }
        }


    }
}
