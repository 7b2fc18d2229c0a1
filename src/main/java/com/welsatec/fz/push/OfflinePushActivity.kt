/*
 * Handles a tap on a push that arrives through the push SDK's vendor channels. onCreate shows a
 * layout and reports the app start to PushAgent, and onMessage receives the intent from the base
 * class. It reads the JSON in the intent's "body" extra, parses it with Gson into MiPushInfo on
 * the UI thread, and routes on extra.type: "1" opens MultiMediaPushActivity with the extra, and
 * "2" opens MainActivity. Parse or routing exceptions finish the activity.
 */
package com.welsatec.fz.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.gson.GsonBuilder
import com.welsatec.push.R
import com.welsatec.fz.push.bean.MiPushInfo
import com.welsatec.fz.ui.main.MainActivity
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotifyClickActivity
import com.google.gson.reflect.TypeToken

class OfflinePushActivity : UmengNotifyClickActivity() {

    private val TAG = "OfflinePushActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mipush_aisle)
        PushAgent.getInstance(this).onAppStart()
    }


    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)

        try {
            val bundle = intent?.extras
            if (bundle != null) {
                Log.d(TAG, "bundle: $bundle")
            }



                // Without a "body" extra nothing is parsed or started, and this method does not
                // finish the activity.
                if (intent?.getStringExtra("body") != null) {

                    val body = intent.getStringExtra("body")

                    Log.d(TAG, "body--------++++++++++: $body")


                    // Parsing and navigation run in a posted block, so the outer catch does not
                    // cover them; the inner try is what catches Gson errors such as malformed
                    // JSON.
                    runOnUiThread {
                        try {

                        val gson = GsonBuilder().create()
                        val miPushInfo: MiPushInfo = gson.fromJson(
                            body,
                            object : TypeToken<MiPushInfo>() {

                            }.type
                        )

                        // A null body skips the finish below. When body is set but extra is null,
                        // or its type is neither "1" nor "2", the activity still finishes without
                        // opening anything.
                        if (miPushInfo.body != null) {

                            val extra = miPushInfo.extra

                            if (extra != null) {

                                Log.d(TAG, "onMessage: $extra")

                                when (extra.type) {


                                    "1" -> {
                                        val intent =
                                            Intent(this, MultiMediaPushActivity::class.java)

                                        // The whole extra object goes in as one intent extra under
                                        // "miPushExtra", the same key OnlinePushActivity uses, so
                                        // MultiMediaPushActivity receives one shape from both
                                        // paths.
                                        intent.putExtra("miPushExtra", miPushInfo.extra)

                                        // The "from" extra tells the target that it was opened
                                        // from this activity.
                                        intent.putExtra(
                                            "from",
                                            OfflinePushActivity::class.java.simpleName
                                        )
                                        startActivity(intent)


                                    }
                                    "2" -> {

                                        val intent = Intent(this, MainActivity::class.java)
                                        // MainActivity receives the type as the string "2",
                                        // together with the "from" marker.
                                        intent.putExtra("type", "2")
                                        intent.putExtra(
                                            "from",
                                            OfflinePushActivity::class.java.simpleName
                                        )

                                        startActivity(intent)
                                    }

                                }
                            }


                            // Finishing right after starting the target keeps this activity off
                            // the back stack.
                            finish()

                        }

                        } catch (e: java.lang.Exception) {
                            finish()
                        }

                    }
                }
            }catch (e: java.lang.Exception) {
                finish()
            }

    }
}
