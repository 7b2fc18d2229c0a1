/*
 * Runs a wallpaper service that hands the system one of three engines, chosen from saved
 * preferences: a drawn live wallpaper, a static image or a looping video. Each engine redraws or
 * restarts in reaction to surface and visibility callbacks, and the static and video engines also
 * listen for their own broadcast actions. The service registers a per-minute time-tick receiver.
 * At most once per calendar day, when auto-switch is on, that receiver moves to the next cached
 * image, downloading it if needed, and sends the static-wallpaper action so a running static
 * engine reloads. The receiver also shows a notification once, while the shown-notification flag
 * is still false.
 */
package com.welsatec.fz.utils.wallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder
import com.welsatec.fz.config.AppConstants
import com.welsatec.fz.config.FzPref
import com.welsatec.storage.db.VideoCacheDb
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.NotificationUtil
import com.welsatec.fz.utils.UriPathUtils
import com.welsatec.fz.utils.download.DownloadManager
import java.io.File

class VideoWallpaperService : WallpaperService() {

    /**
     * Each field holds the most recent engine of its kind that onCreateEngine built and returned.
     */
    private var liveEngine: Engine? = null
    private var staticEngine: Engine? = null
    private var videoEngine: Engine? = null

    /**
     * Written by startVideo from the saved video path on each start attempt.
     */
    private var videoPath: String? = null

    /**
     * Draws a single image through StaticWallpaperView, with no continuous frame loop: each posted
     * runnable draws exactly once.
     */
    inner class StaticWallpaperEngine : WallpaperService.Engine() {

        private var mHandler: Handler? = null
        private val mSurfaceHolder: SurfaceHolder? = surfaceHolder
        private var staticWpView: StaticWallpaperView? =
            StaticWallpaperView(baseContext)
        private lateinit var mUpdateRunnable: Runnable

        /**
         * The image is loaded before the first redraw is posted, so the first frame already shows
         * it; offset notifications are turned on so the engine receives scroll-offset callbacks.
         */
        init {
            staticWpView?.loadWallpaper()
            mHandler = Handler()
            initUpdateRunnable()
            mHandler?.post(mUpdateRunnable)
            setOffsetNotificationsEnabled(true)
        }

        /**
         * The receiver is registered here and unregistered in onDestroy; its filter matches the
         * same action the service's time-tick receiver broadcasts after switching images.
         */
        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            super.onCreate(surfaceHolder)
            val staticFilter = IntentFilter()
            staticFilter.addAction(AppConstants.getWallpaperAction())
            registerReceiver(mReceiver, staticFilter)
        }

        // Reloads the static wallpaper when a new image has been set
        private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing extra yields -1 and a null intent yields null; the check below rejects
                // both, so only the expected request code triggers a reload.
                val wallpaperParams = intent?.getIntExtra(AppConstants.getWallpaperParamKey(), -1)
                Log.d(logTag, "onReceive: $wallpaperParams")
                if (wallpaperParams != null && wallpaperParams == AppConstants.getWallpaperRequestCode()) {
                    Log.d(logTag, "onReceive: ")
                    staticWpView?.loadWallpaper()
                    // The pending runnable is removed before the field is replaced, because once
                    // replaced the old instance could no longer be cancelled and an extra redraw
                    // could follow.
                    mHandler?.removeCallbacks(mUpdateRunnable)
                    initUpdateRunnable()
                    mHandler?.post(mUpdateRunnable)
                }
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // Pending redraws are cancelled so none runs against this engine after it is
            // destroyed.
            mHandler?.removeCallbacks(mUpdateRunnable)
            unregisterReceiver(mReceiver)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            redrawStatic()
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            redrawStatic()
            staticWpView?.surfaceCreated(holder)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // Cancelling first keeps a queued redraw from drawing on a surface that is going away.
            mHandler?.removeCallbacks(mUpdateRunnable)
            staticWpView?.surfaceDestroyed(holder)
        }

        /**
         * Becoming visible queues one redraw; becoming hidden drops any redraw still queued.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (mHandler != null) {
                if (visible) {
                    mHandler?.post(mUpdateRunnable)
                } else {
                    mHandler?.removeCallbacks(mUpdateRunnable)
                }
            }
        }

        /**
         * Any queued redraw is removed before drawing now; otherwise the same frame would be drawn
         * twice. When the runnable itself calls this, the removal is harmless because it does not
         * repost.
         */
        private fun redrawStatic() {
            if (staticWpView != null) {
                mHandler?.removeCallbacks(mUpdateRunnable)
                staticWpView!!.drawFrame(surfaceHolder)
            }

        }

        /**
         * mUpdateRunnable is lateinit, so this must run before any post or removeCallbacks; init
         * calls it before its first post, and the receiver rebuilds it after a reload.
         */
        private fun initUpdateRunnable() {
            mUpdateRunnable = Runnable {
                redrawStatic()
            }
        }
    }


    /**
     * Same single-redraw pattern as the static engine, but the view is prepared instead of loaded
     * and no broadcast receiver is registered.
     */
    inner class LiveWallpaperEngine : WallpaperService.Engine() {

        private lateinit var mUpdateRunnable: Runnable
        private val mHandler: Handler?

        private val mSurfaceHolder: SurfaceHolder? = surfaceHolder

        private val liveWpView: LiveWallpaperView? =
            LiveWallpaperView(baseContext)

        /**
         * Order matters: the view is prepared, then the handler and runnable exist before the
         * first post.
         */
        init {
            liveWpView?.prepare()
            mHandler = Handler()
            initUpdateRunnable()
            mHandler?.post(mUpdateRunnable)
            setOffsetNotificationsEnabled(true)
        }

        override fun onDestroy() {
            super.onDestroy()
            mHandler?.removeCallbacks(mUpdateRunnable)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // Size changes trigger a fresh draw so the frame matches the new dimensions.
            redrawFrame()
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            redrawFrame()
            liveWpView?.surfaceCreated(holder)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            mHandler?.removeCallbacks(mUpdateRunnable)
            liveWpView?.surfaceDestroyed(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (mHandler != null) {
                if (visible) {
                    mHandler?.post(mUpdateRunnable)
                } else {
                    mHandler?.removeCallbacks(mUpdateRunnable)
                }
            }
        }

        /**
         * Queued redraws are cancelled first, so each trigger produces one draw.
         */
        private fun redrawFrame() {
            if (liveWpView != null) {
                mHandler?.removeCallbacks(mUpdateRunnable)
                liveWpView.drawFrame(surfaceHolder)
            }
        }

        private fun initUpdateRunnable() {
            mUpdateRunnable = Runnable {
                redrawFrame()
            }
        }
    }

    /**
     * Plays the video file named in preferences onto the wallpaper surface, looping; it pauses
     * while hidden and resumes from the saved position.
     */
    inner class VideoEngine : Engine() {

        private var mediaPlayer: MediaPlayer? = null

        /**
         * Playback position in milliseconds, saved on pause and reset to 0 whenever a new player
         * is built.
         */
        private var currentPosition = 0

        // Restarts playback when a new video wallpaper is ready
        private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            // Restarts playback only when the extra equals the video request code, so the new file
            // is picked up.
            override fun onReceive(context: Context?, intent: Intent?) {
                val videoParams = intent?.getIntExtra(AppConstants.getVideoParamKey(), -1)

                if (videoParams != null && videoParams == AppConstants.getVideoRequestCode()) {
                    startVideo()
                }
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            val filter = IntentFilter()
            // This engine listens on a different action from the static engine, so image updates
            // do not restart video.
            filter.addAction(AppConstants.getActionKey())
            registerReceiver(mReceiver, filter)
        }

        override fun onDestroy() {
            super.onDestroy()
            unregisterReceiver(mReceiver)
        }

        /**
         * A player is built once a surface exists, because the player renders directly into it.
         */
        override fun onSurfaceCreated(holder: SurfaceHolder?) {
            super.onSurfaceCreated(holder)
            startVideo()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder?) {
            super.onSurfaceDestroyed(holder)
            // Releasing here leaves mediaPlayer null, so later visibility changes do nothing until
            // a new surface starts a new player.
            releasePlayer()
        }

        /**
         * Visible and paused: applies the volume preference (0.7 on both channels, or muted),
         * seeks to the saved position and starts. Hidden: saves the position, then pauses. Player
         * exceptions are caught and printed instead of propagating.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            try {
                mediaPlayer?.let {
                    if (visible) {
                        if (!it.isPlaying) {
                            val volume = FzPref.isVideoVolume()
                            if (volume) {
                                it.setVolume(0.7f, 0.7f)
                            } else {
                                it.setVolume(0f, 0f)
                            }
                            it.seekTo(currentPosition)
                            it.start()
                        }
                    } else {
                        currentPosition = it.currentPosition
                        it.pause()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Builds a fresh player only when the saved path points to an existing file; otherwise the
         * current player is left as it is. Any exception is caught and printed, leaving
         * mediaPlayer as it was at that moment.
         */
        private fun startVideo() {
            try {
                videoPath = FzPref.getVideoWpUrl()
                videoPath?.let { path ->
                    if (File(path).exists()) {
                        // Any earlier player is released before the field points to a new one.
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer()
                        currentPosition = 0
                        // The surface is attached before prepare so decoded frames go to the
                        // wallpaper.
                        mediaPlayer?.setSurface(surfaceHolder?.surface)
                        mediaPlayer?.setDataSource(applicationContext, Uri.parse(path))
                        mediaPlayer?.setOnVideoSizeChangedListener { _, _, _ -> }
                        mediaPlayer?.isLooping = true
                        if (FzPref.isVideoVolume()) {
                            mediaPlayer?.setVolume(0.7f, 0.7f)
                        } else {
                            mediaPlayer?.setVolume(0f, 0f)
                        }
                        // prepare is synchronous and blocks the calling thread until the file is
                        // ready to play.
                        mediaPlayer?.prepare()
                        // A hidden engine prepares without starting; onVisibilityChanged starts it
                        // later from position 0.
                        if (isVisible) {
                            mediaPlayer?.start()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Stops, resets and releases the player, then nulls the field so no released instance is
         * reused.
         */
        private fun releasePlayer() {
            mediaPlayer?.let {
                it.stop()
                it.reset()
                it.release()
            }
            mediaPlayer = null
        }
    }

    /**
     * Runs once per minute. A date differing from today's resets the daily flag, and the flag is
     * set before the switch runs, so later ticks that day skip it even while a download is still
     * running. The index advances cyclically: with 3 cached entries, index 2 becomes 3, which
     * wraps to 0.
     */
    private val timeTickBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // 这个代表的是上次更新是什么时候 然后去重置这个
            Log.d(logTag, "壁纸服务----autoUpdateStaticWpDate: ${FzPref.getAutoUpdateStaticWpDate()}")
            val isEqualTime: Boolean =
                FzPref.getAutoUpdateStaticWpDate() == DateUtils.getYearMonthDay()
            if (!isEqualTime) {
                FzPref.setAutoUpdateStaticWpDate(DateUtils.getYearMonthDay())
                FzPref.setAutoUpdateCondomWp(false)
            }
            Log.d(logTag, "openAutoSwitchWp: ${FzPref.isOpenAutoSwitchWp()} isUpdateCondomWp: ${FzPref.isAutoUpdateCondomWp()}")
            if (FzPref.isOpenAutoSwitchWp() && !FzPref.isAutoUpdateCondomWp()) {
                FzPref.setAutoUpdateCondomWp(true)
                val cacheCondomList = FzPref.getCachedList()
                if (cacheCondomList != null && cacheCondomList.isNotEmpty()) {
                    var currUsedIndex = FzPref.getCondomCurrUseIndex()
                    Log.d(logTag, "currUsedIndex: $currUsedIndex")
                    currUsedIndex++
                    if (currUsedIndex >= cacheCondomList.size) {
                        currUsedIndex = 0
                    }
                    Log.d(logTag, "after currUsedIndex: $currUsedIndex")

                    FzPref.setCondomCurrUseIndex(currUsedIndex)

                    val staticUrl = cacheCondomList[currUsedIndex]
                    // The cached entry is used as a preference key whose value is the local file
                    // path for that entry.
                    val filePath = FzPref.getStringPref(staticUrl)
                    val pathFile = File(filePath)

                    // An existing file is applied and announced at once; a missing one is
                    // downloaded to the Downloads directory first.
                    if (pathFile.exists()) {
                        FzPref.setStaticWpUrl(filePath)
                        val intent = Intent()
                        intent.action = AppConstants.getWallpaperAction()
                        intent.putExtra(
                            AppConstants.getWallpaperParamKey(),
                            AppConstants.getWallpaperRequestCode()
                        )
                        sendBroadcast(intent)
                    } else {
                        DownloadManager.getInstance().download(
                            staticUrl,
                            context ?: this@VideoWallpaperService,
                            Environment.DIRECTORY_DOWNLOADS
                        ) { status, progressMessage, _, currentDownProgress, totalProgress ->
                            Log.d(logTag, "download currentDownProgress: $currentDownProgress totalProgress: $totalProgress status: $status")
                            // Only status 1 acts; other statuses are just logged. A File result
                            // gives its absolute path, and a Uri is resolved to a path, which is
                            // stored only when the resolution is not null.
                            when (status) {
                                1 -> {
                                    when (progressMessage) {
                                        is File -> {
                                            Log.d(logTag, "file filePath: ${progressMessage.absolutePath}")
                                            val filePath = progressMessage.absolutePath
                                            FzPref.setStaticWpUrl(filePath)
                                        }
                                        is Uri -> {
                                            val filePath =
                                                UriPathUtils.getPath(
                                                    this@VideoWallpaperService,
                                                    progressMessage
                                                )
                                            Log.d(logTag, "uri filePath: $filePath")
                                            if (filePath != null) FzPref.setStaticWpUrl(filePath)
                                        }
                                    }
                                    // The reload broadcast is sent after either result branch, so
                                    // the static engine reloads from whatever path is now stored.
                                    val intent = Intent()
                                    intent.action = AppConstants.getWallpaperAction()
                                    intent.putExtra(
                                        AppConstants.getWallpaperParamKey(),
                                        AppConstants.getWallpaperRequestCode()
                                    )
                                    sendBroadcast(intent)
                                }

                            }
                        }
                    }
                }
            }
            // The flag is set to true before the notification is shown, so later ticks skip this
            // branch; a null context skips it as well.
            if (context != null) {
                val isShowNotification = FzPref.isShowNotification()
                if (!isShowNotification) {
                    FzPref.setShowNotification(true)
                    Log.d(logTag, "展示通知栏啦 ")
                    NotificationUtil.create(context).showCustomNotification()
                }
            }
        }
    }

    private val logTag = "VideoWallpaper"
    /**
     * ACTION_TIME_TICK is delivered only to receivers registered at runtime, so it is registered
     * here for the service's lifetime and unregistered in onDestroy.
     */
    override fun onCreate() {
        super.onCreate()
        registerTimeTick()
    }

    private fun registerTimeTick() {
        Log.d(logTag, "registerTimeTick: ")
        val timeFilter = IntentFilter()
        timeFilter.addAction(Intent.ACTION_TIME_TICK)
        registerReceiver(
            timeTickBroadcast, timeFilter
        )
    }

    private val videoCacheDb: VideoCacheDb by lazy {
        VideoCacheDb(this)
    }

    /**
     * Stores the local path for the URL in the Movies directory before checking it. If the file
     * exists it broadcasts the video action at once; otherwise it downloads the file and
     * broadcasts only when status 1 comes back with a File.
     */
    private fun prepareVideo(videoUrl: String) {
        val pathFile = DownloadManager.getInstance().getFile(videoUrl, Environment.DIRECTORY_MOVIES)
        FzPref.setVideoWpUrl(pathFile.absolutePath)
        if (pathFile.exists()) {
            val intent = Intent()
            intent.action = AppConstants.getActionKey()
            intent.putExtra(
                AppConstants.getVideoParamKey(),
                AppConstants.getVideoRequestCode()
            )
            sendBroadcast(intent)
            FzPref.isAutoUpdateWp(true)
        } else {
            DownloadManager.getInstance().download(
                videoUrl,
                Environment.DIRECTORY_MOVIES,
                true,
                false
            ) { downloadStatus: Int, progressMessage: Any?, extra: Int, currentDownProgress: Long, totalProgress: Long ->
                when (downloadStatus) {
                    1 -> {
                        when (progressMessage) {
                            is File -> {
                                val intent = Intent()
                                intent.action = AppConstants.getActionKey()
                                intent.putExtra(
                                    AppConstants.getVideoParamKey(),
                                    AppConstants.getVideoRequestCode()
                                )
                                sendBroadcast(intent)
                                FzPref.isAutoUpdateWp(true)
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Priority is live, then static, then video: with both the live and static flags set, the live
     * engine is returned, and video is chosen only when neither flag is set.
     */
    override fun onCreateEngine(): Engine {

        val liveWallpaperSet = FzPref.isLiveWallpaperSet()
        // 返回Engine实现
        return if (liveWallpaperSet) {
            liveEngine = LiveWallpaperEngine()
            liveEngine!!
        } else {
            val staticWallpaperSet = FzPref.isStaticWallpaperSet()
            if (staticWallpaperSet) {
                staticEngine = StaticWallpaperEngine()
                staticEngine!!
            } else {
                videoEngine = VideoEngine()
                videoEngine!!
            }
        }
    }

    /**
     * Pairs with registerTimeTick in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(timeTickBroadcast)
    }
}
