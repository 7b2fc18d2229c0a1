/*
 * onCreate builds the whole view in code: a black FrameLayout that closes on a tap, an optional
 * media layer, and a white battery text near the bottom. The animation is stored as
 * SourceListResult JSON. Its videoUrl maps to a file under the download manager's Movies
 * directory, and its oriImage is a preference key whose value is the picture's path. The battery
 * receiver is registered at the end of onCreate and unregistered in onDestroy. Playback follows
 * onResume and onPause.
 */
package com.welsatec.fz.ui.main.f_charge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.download.DownloadManager
import java.io.File

/**
 * The charging screen. FzApp starts it when a charger is plugged in (and the charge animation is
 * switched on and allowed) and finishes it on unplugging or screen off. It shows the charge
 * animation that a detail screen saved (FzPref chargeAnimData): the downloaded video, looping, or
 * else the downloaded picture, with the battery level on top. A tap closes it.
 */
class DesktopChargeActivity : AppCompatActivity() {

    private val TAG = "DesktopChargeActivity"
    private lateinit var tvLevel: TextView
    /**
     * Stays null when no video file exists, so the lifecycle calls below skip playback.
     */
    private var videoView: VideoView? = null

    /**
     * Gets every ACTION_BATTERY_CHANGED while it is registered and updates the level text.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showLevel(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 27 (O_MR1) the activity methods replace the window flags used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        root.setOnClickListener { finish() }
        val match = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        val anim = chargeAnim()
        // The video's local file is looked up by its URL. The picture path comes from the
        // preference stored under the oriImage key.
        val video = anim?.videoUrl?.takeIf { it.isNotEmpty() }
            ?.let { DownloadManager.getInstance().getFile(it, Environment.DIRECTORY_MOVIES) }
        val picture = anim?.oriImage?.takeIf { it.isNotEmpty() }?.let { File(FzPref.getStringPref(it)) }
        // The video wins when its file exists. Otherwise the picture is used if it is a regular
        // file. Otherwise only the black background and the level show.
        if (video != null && video.exists()) {
            videoView = VideoView(this).apply {
                setVideoURI(Uri.fromFile(video))
                // Muted and looping, so the clip repeats silently for as long as the screen is up.
                setOnPreparedListener { it.isLooping = true; it.setVolume(0f, 0f) }
            }
            // VideoView keeps the clip's aspect ratio inside the full-screen box, so centering
            // leaves black bars on the sides that do not fill.
            root.addView(videoView, FrameLayout.LayoutParams(match).apply { gravity = Gravity.CENTER })
        } else if (picture != null && picture.isFile) {
            val iv = ImageView(this)
            // CENTER_CROP fills the screen and cuts off whatever overflows.
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            iv.setImageBitmap(BitmapFactory.decodeFile(picture.absolutePath))
            root.addView(iv, match)
        }
        tvLevel = TextView(this)
        tvLevel.setTextColor(Color.WHITE)
        tvLevel.textSize = 40f
        root.addView(tvLevel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM).apply { bottomMargin = 200 })
        setContentView(root)
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last broadcast and the
        // level shows at once instead of waiting for the next change. tvLevel has to exist before
        // this line, because showLevel writes to it.
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { showLevel(it) }
    }

    override fun onResume() {
        super.onResume()
        // Before the clip is prepared, start only sets the target state, and playback begins once
        // preparation ends.
        videoView?.start()
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(batteryReceiver)
    }

    /**
     * An empty preference and malformed JSON both give null; the second is logged. Either way the
     * screen shows no media.
     */
    private fun chargeAnim(): SourceListResult? {
        val json = FzPref.getChargeAnimData()
        if (json.isEmpty()) return null
        return try {
            Gson().fromJson(json, SourceListResult::class.java)
        } catch (e: Exception) {
            Log.d(TAG, "chargeAnimData: " + e.message)
            null
        }
    }

    /**
     * The percentage uses integer division: level 45 with scale 100 gives 45%, and level 3 with
     * scale 5 gives 60%. A missing level (-1) or a scale of zero leaves the old text, which also
     * avoids dividing by zero.
     */
    private fun showLevel(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        if (level >= 0 && scale > 0) {
            tvLevel.text = "${level * 100 / scale}%"
        }
    }
}
