/*
 * Sets up the analytics and push SDKs for the app. preInit is the light step and startInit the
 * full one, and isMainProcess lets a caller limit work to the main process. startInit configures
 * UMConfigure with the key, channel and message secret, then calls initPush. initPush registers
 * for a device token, which FzPref stores; installs the message and click handlers; and registers
 * the vendor channels. The handlers drive BadgeUtil: custom message text sets the count, each
 * notification message sets it to 1, and opening an activity clears it.
 */
package com.welsatec.fz.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.shyz.bigdata.clientanaytics.lib.AnalyticsHelper
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import device.DeviceIdProvider
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

class UmengHelper {

    private val TAG = "UmengHelper"

    /**
     * preInit and startInit both pass this key, so they always use the same value.
     */
    private var APP_KEY = "YOUR_UMENG_APP_KEY"           // 友盟申请 APP_KEY

    /**
     * Passed only to UMConfigure.init in startInit.
     */
    private var MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET"       // 友盟申请 Message_Secret


    // 是否是主进程  true：主进程  false ：子进程
    fun isMainProcess(context: Context?):Boolean{

        return UMUtils.isMainProgress(context)

    }

    // 预初始化
    fun preInit(context: Context){

        Log.d(TAG, "umeng preInit: ")

        // 预初始化友盟sdk
        UMConfigure.preInit(context,APP_KEY, DeviceIdProvider.getChannel())


    }

    //  初始化友盟sdk
    fun startInit(context: Context){

        Log.d("adjust_log", "友盟SDK 初始化: ")

        // 关闭log输出
        UMConfigure.setLogEnabled(false)

        // 友盟 初始化
        UMConfigure.init (
                context,
                APP_KEY,// appkey ，应用标识
                DeviceIdProvider.getChannel(), // channel
                UMConfigure.DEVICE_TYPE_PHONE, // 设备类型
                MESSAGE_SECRET
        )

        // 友盟推送数据  注册
        initPush(context)

        UMConfigure.setProcessEvent(true)

        // 页面采集模式：自动
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    private fun initPush(context: Context){
        // Uses the same PushAgent.getInstance call as OfflinePushActivity.
        val mPushAgent = PushAgent.getInstance(context)

        // 注册推送，获取 deviceToken
        mPushAgent.register(object : IUmengRegisterCallback{
            override fun onFailure(s: String?, s1: String?) {
                Log.e(TAG, "友盟推送注册失败 s: $s s1: $s1")
            }

            override fun onSuccess(deviceToken: String?) {

                // A null token ends the callback without saving anything to FzPref.
                deviceToken?:return

                FzPref.setUmengToken(deviceToken)
                Log.d(TAG, "友盟推送注册成功：deviceToken：$deviceToken")
            }

        })

        // 通知声音
        mPushAgent.notificationPlaySound = 1

        // 通知允许点亮屏幕
        mPushAgent.notificationPlayLights = 1

        // 通知允许震动
        mPushAgent.notificationPlayVibrate = 1

        // 设置 自定义消息 回调接口
        mPushAgent.messageHandler = object : UmengMessageHandler(){

            override fun dealWithCustomMessage(context: Context?, message: UMessage?) {
                Log.d(TAG, "dealWithCustomMessage: ")

                // Posted to the main looper, so the click tracking and badge update run on the
                // main thread whatever thread delivered the message.
                Handler(Looper.getMainLooper()).post(Runnable {


                    //参数一：context 参数二：消息类
                    UTrack.getInstance(context).trackMsgClick(message)

                    // 自定义消息内容为角标数字
                    val custom = message?.custom
                    if (custom != null) {
                        try {
                            // The custom payload must be a plain integer string: "3" sets the
                            // badge to 3, while "3 new" makes toInt throw, and only the stack
                            // trace is printed.
                            val msgCount = custom.toInt()
                            if (context != null) {
                                BadgeUtil.setBadgeNum(context, msgCount)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }


                })

            }

            override fun getNotification(context: Context?, msg: UMessage?): Notification {
                Log.d(TAG, "getNotification: ${msg?.builder_id}")
                // builder_id 1 gets a notification built here. A null msg or any other id falls
                // through to the SDK's default getNotification.
                when (msg?.builder_id){
                    1 ->{

                        Log.d(TAG, "getNotification title: ${msg.title} text: ${msg.text}")

                        val myNotificationChannel = "push"
                        val myNotification : Notification
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                            // The "push" channel has high importance, and creating it again on
                            // each message keeps a single channel with that id.
                            val channel = NotificationChannel(myNotificationChannel , "default",
                                NotificationManager.IMPORTANCE_HIGH)

                            val notificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                            notificationManager.createNotificationChannel(channel)


                            val builder = Notification.Builder(context, myNotificationChannel )

                            myNotification = builder.setSmallIcon(R.mipmap.ic_launcher)
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle(msg.title) // msg.title
                                .setContentText(msg.text) // msg.text
                                .setAutoCancel(true)
                                .build();

                        }else{
                            // Before O, notifications have no channel, so the builder takes only
                            // the context; the title and text are the same as in the branch above.
                            val builder1 : Notification.Builder  = Notification.Builder(context)

                            myNotification   = builder1.setSmallIcon(R.mipmap.ic_launcher)
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle(msg.title)  // msg.title
                                .setContentText(msg.text) //  msg.text

                                .setAutoCancel(true)
                                .build();
                        }
                        return  myNotification;
                    }
                    else ->{
                        // 其他 builder_id 使用默认通知
                    }
                }
                return super.getNotification(context, msg)
            }


            // Every notification message sets the badge to 1, whatever the earlier count was,
            // before calling the SDK's default handling.
            override fun dealWithNotificationMessage(context: Context?, msg: UMessage?) {
                Log.d(TAG, "dealWithNotificationMessage: ")

                if (context != null) {
                    BadgeUtil.setBadgeNum(context, 1)
                }

                super.dealWithNotificationMessage(context, msg)
            }
        }

        // Each override calls the SDK's default first and then reports the click to
        // AnalyticsHelper when either AppEnterConfig flag is set.
        mPushAgent.notificationClickHandler = object : UmengNotificationClickHandler(){

            override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
                super.dealWithCustomAction(context, msg)

                if (AppEnterConfig.isEnterDetail
                    || AppEnterConfig.rightNowReport) {
                    Log.d("adjust_log", "onNotificationClickStart")
                    AnalyticsHelper.onNotificationClickStart(context)
                }

            }

            override fun launchApp(context: Context?, msg: UMessage?) {
                super.launchApp(context, msg)

                if (AppEnterConfig.isEnterDetail
                    || AppEnterConfig.rightNowReport) {
                    Log.d("adjust_log", "onNotificationClickStart")
                    AnalyticsHelper.onNotificationClickStart(context)
                }

            }

            override fun openActivity(context: Context?, msg: UMessage?) {
                super.openActivity(context, msg)
                if (context != null) {
                    // The badge is cleared only when the click opens an activity, not on
                    // launchApp, openUrl or a custom action.
                    BadgeUtil.hideBadgeNumber(context)
                }

                if (AppEnterConfig.isEnterDetail
                    || AppEnterConfig.rightNowReport) {
                    Log.d("adjust_log", "onNotificationClickStart")
                    AnalyticsHelper.onNotificationClickStart(context)
                }

            }

            override fun openUrl(context: Context?, msg: UMessage?) {

                super.openUrl(context, msg)

                if (AppEnterConfig.isEnterDetail
                    || AppEnterConfig.rightNowReport) {
                    Log.d("adjust_log", "onNotificationClickStart")
                    AnalyticsHelper.onNotificationClickStart(context)
                }

            }
        }


        //小米通道配置
        MiPushRegistar.register(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
        //华为通道配置
        HuaWeiRegister.register(FzApp.instance)
        //OPPO通道配置
        OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
        //VIVO通道配置
        VivoRegister.register(context)

    }


}
