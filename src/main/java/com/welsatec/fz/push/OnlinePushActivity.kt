/*
 * Turns push data delivered as flat string extras into a MiPushExtra and forwards it. onCreate
 * first reports a notification click to AnalyticsHelper when either AppEnterConfig flag is set. It
 * then finishes at once if the intent has no extras, and otherwise calls push. push reads "type"
 * and "goActivity"; for type "1" it fills the media fields and opens MultiMediaPushActivity only
 * when goActivity names it. Types "1" and "2", and any exception, end in finish().
 */
package com.welsatec.fz.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import ui.binding.OnlinePushBinding
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.push.bean.MiPushExtra
import com.welsatec.fz.ui.base.BaseActivity
import com.shyz.bigdata.clientanaytics.lib.AnalyticsHelper

class OnlinePushActivity : BaseActivity() {

    /**
     * Inflated on first access, with no parent view.
     */
    override val binding: OnlinePushBinding by lazy {
        OnlinePushBinding.inflate(
            LayoutInflater.from(this)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The click is reported when either flag is true, using the same condition as the click
        // handlers in UmengHelper.
        if (AppEnterConfig.isEnterDetail ||AppEnterConfig.rightNowReport ) {
            Log.d("adjust_log", "onNotificationClickStart")
            AnalyticsHelper.onNotificationClickStart(this)
        }



        if (intent != null && intent?.extras != null) {
            push(intent)
        } else {
            finish()
        }


    }

    private fun push(intent: Intent) {

        val bundle = intent.extras
        if (bundle != null) {

            try {
                val pushType = bundle.getString("type")
                val goActivity = bundle.getString("goActivity")
                Log.d(TAG, "goActivity: $goActivity")

                val extra = MiPushExtra()
                extra.type = pushType


                // A missing "type", or a type other than "1" or "2", leaves the activity open and
                // navigates nowhere.
                if (pushType != null) {
                    Log.d(TAG, "pushType: $pushType")


                    when (pushType) {

                        "1" -> {


                            extra.categoryId = bundle.getString("categoryId")

                            extra.picId = bundle.getString("picId")

                            extra.mediaType = bundle.getString("mediaType")

                            extra.thumbUrl = bundle.getString("thumbUrl")

                            // Only "picture" and "video" fill their own fields. Any other
                            // mediaType keeps just the type, categoryId, picId and thumbUrl.
                            if (bundle.getString("mediaType") == "picture") {
                                extra.detailUrl = bundle.getString("detailUrl")
                                extra.oriImage = bundle.getString("oriImage")

                            } else if (bundle.getString("mediaType") == "video") {

                                extra.coverUrl = bundle.getString("coverUrl")
                                extra.thumbVideoUrl = bundle.getString("thumbVideoUrl")
                                extra.videoUrl = bundle.getString("videoUrl")

                            }



                            Log.d(TAG, "simpleName: "+MultiMediaPushActivity::class.java.simpleName)

                            // contains is a substring test, so a fully qualified class name ending
                            // in MultiMediaPushActivity also matches; a null or non-matching
                            // goActivity only finishes.
                            if (goActivity!=null
                                &&goActivity.contains( MultiMediaPushActivity::class.java.simpleName)) {

                                val intent = Intent(
                                    this,
                                    MultiMediaPushActivity::class.java
                                )

                                // The key "miPushExtra" matches the one OfflinePushActivity uses,
                                // so the target reads one extra shape from either entry point.
                                intent.putExtra("miPushExtra", extra)
                                startActivity(intent)

                                finish()
                            } else {
                                finish()
                            }

                        }


                        "2" -> {
                            finish()
                        }
                    }
                }

            } catch (e: Exception) {
                // Any exception thrown while reading the bundle or starting the activity is
                // printed, and then the activity finishes.
                e.printStackTrace()
                finish()
            }
        }
    }
}
