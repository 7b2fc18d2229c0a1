/*
 * Runs a wallpaper service that picks one of three engines each time the system asks for one:
 * live, static, or video, chosen from preference flags. Engines and background work talk only
 * through shared FzPref values and app broadcasts. A writer stores a new file path first, then
 * sends an action carrying a refresh code, and the matching engine's receiver reloads from that
 * path. A minute tick receiver rotates a saved list of local static wallpapers at most once per
 * day. The video path follows the same store-then-broadcast pattern, through loadVideoWallpaper
 * and VideoEngine. Each receiver registered in an onCreate is unregistered in the matching
 * onDestroy.
 */
package com.welsatec.coolfun.utils.wallpaper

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
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.utils.UriUtils
import db.VideoCacheDb
import events.WallpaperEvents
import helper.DateHelper
import helper.NotificationHelper
import videocache.VideoCacheManager
import java.io.File

class VideoWallpaperService : WallpaperService() {

    // 耦合的视频壁纸
    private var videoEngine : Engine? = null

    // 耦合的静态壁纸
    private var staticEngine : Engine? = null

    // 耦合的直播壁纸
    private var liveEngine : Engine? = null

    // 记录当前的视频资源
    private var currentVideoPath : String? = null

    // 配置数据库
    private val videoCacheDb by lazy {
        VideoCacheDb(this)
    }

    private val tag = "VideoWallpaper"

    // -----------------------广播接收者注册------------------------------

    /**
     * 注册定时的广播接收者-锁屏接收不到-系统息屏后就不会发出-仅在锁屏前接收到（分钟的）
     */
    private fun registerTimeTick(){
        Log.d(tag, "registerTimeTick: ")
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, once a minute, so
        // the rotation check below runs only while the service is alive and the screen is on.
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        registerReceiver(timeTickBroadcast,filter)
    }

    /**
     * Runs on every tick, but the daily flag limits the rotation work to the first tick of each
     * new date string from DateHelper.getYearMonthDay.
     */
    private val timeTickBroadcast = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // 设置中打开了自动切换开关，看一下是否是初始化和第二天了，修改为第二天，看一下今天是否更新壁纸了
            Log.d(tag,"壁纸服务----autoUpdateStaticWpDate: ${FzPref.getAutoUpdateStaticWpDate()}")
            // On a new day, the date is stored and the daily flag is cleared. For example, if the
            // stored date is yesterday, the first tick today resets the flag and lets rotation run
            // once; later ticks today see the flag already set and skip.
            if (FzPref.getAutoUpdateStaticWpDate() != DateHelper.getYearMonthDay()){
                FzPref.setAutoUpdateStaticWpDate(DateHelper.getYearMonthDay())
                FzPref.setUpdateCondomWp(false)
            }

            Log.d(tag,"openAutoSwitchWp: ${FzPref.isOpenAutoSwitchWp()} isUpdateCondomWp: ${FzPref.isUpdateCondomWp()}")
            // The daily flag is set before the list is checked, so a null or empty list still uses
            // up today's turn.
            if (FzPref.isOpenAutoSwitchWp() && !FzPref.isUpdateCondomWp()){
                // 自动切换本地列表
                FzPref.setUpdateCondomWp(true)
                val localUrls = FzPref.getLocalWpUrls()
                if (localUrls != null && localUrls.isNotEmpty()){
                    // 非空，直接遍历更新
                    var currUsedIndex = FzPref.getCurrUsedIndex()
                    Log.d(tag,"currUsedIndex: $currUsedIndex")

                    // Advances the index cyclically. With 3 URLs, 0 becomes 1 and 1 becomes 2,
                    // while 2 wraps to 0, because 3 is not below 3. A stored index left larger
                    // than a shorter list also falls back to 0.
                    currUsedIndex = if (currUsedIndex + 1 < localUrls.size){ // 没有超过最大长度
                        // 获取这个然后做修改就完了
                        currUsedIndex + 1
                    }else{
                        0
                    }

                    Log.d(tag,"after currUsedIndex: $currUsedIndex")
                    // The new index is saved before the file is found or downloaded, so a failed
                    // download still moves the rotation on by one.
                    FzPref.setCurrUsedIndex(currUsedIndex)

                    val path = FzPref.getLocalWpPath(localUrls[currUsedIndex])

                    // 判断本地有没有
                    if (File(path).exists()){
                        // 存在
                        // 修改数据后，通知更新
                        FzPref.setStaticWpPath(path)

                        // 1. 通知壁纸更换--请求播放
                        val intent = Intent()
                        // StaticWallpaperEngine's receiver reacts only when staticKey holds
                        // staticRefreshCode; any other value is ignored.
                        intent.action = WallpaperEvents.staticAction()
                        intent.putExtra(WallpaperEvents.staticKey(),WallpaperEvents.staticRefreshCode())
                        sendBroadcast(intent)

                    }else{
                        // 不存在
                        // 使用之前的获取方法
                        VideoCacheManager.getInstance().downloadFile(localUrls[currUsedIndex], context, Environment.DIRECTORY_DOWNLOADS){ status, file, i,currDownProgress,totalProgress->
                            Log.d(tag,"download currentDownProgress: $currDownProgress totalProgress: $totalProgress status: $status")
                            // Only status 1 is handled. Any other status leaves the old static
                            // path in place until a later day's rotation.
                            if (status == 1){
                                if (file is File){
                                    Log.d(tag,"file filePath: ${file.absolutePath}")
                                    FzPref.setStaticWpPath(file.absolutePath)
                                }else if (file is Uri){
                                    // A Uri result is converted to a filesystem path, so FzPref
                                    // always receives a path string that later loaders can open as
                                    // a file.
                                    val filePath = UriUtils.getFilePath(context, file)
                                    Log.d(tag,"uri filePath: ${filePath}")
                                    FzPref.setStaticWpPath(filePath)
                                }

                                // Sent after the path is stored, so the engine's reload reads the
                                // new file rather than the previous one.
                                val intent = Intent()
                                intent.action = WallpaperEvents.staticAction()
                                intent.putExtra(WallpaperEvents.staticKey(),WallpaperEvents.staticRefreshCode())
                                sendBroadcast(intent)
                            }
                        }
                    }

                }
            } // 不存在就不用管吧--等到明天吧--目前先这样处理

            // 弹出通知
            context?.let {
                // The notification is shown at most once. The flag is set before showing, and
                // nothing here clears it.
                if (!FzPref.isNotificationShown()){
                    FzPref.setNotificationShown(true)

                    // 先弹出着急
                    Log.d(tag,"展示通知栏啦 ")
                    NotificationHelper.getInstance(context).showNotification()
                }
            }
        }
    }

    // -----------------------广播接收者注册------------------------------

    /**
     * 准备视频壁纸：本地已有则直接通知播放，否则先下载
     */
    private fun loadVideoWallpaper(url: String){
        // The cache file location is derived from the url, and its path is saved even before the
        // file exists. startVideo checks existence itself, so an early refresh only does nothing.
        val file = VideoCacheManager.getInstance().getCacheFile(url, Environment.DIRECTORY_MOVIES)
        FzPref.setVideoWpPath(file.absolutePath)
        if (file.exists()){
            val intent = Intent()
            intent.action = WallpaperEvents.videoAction()
            intent.putExtra(WallpaperEvents.videoKey(),WallpaperEvents.videoRefreshCode())
            sendBroadcast(intent)
            FzPref.setVideoWpReady(true)
        }else{
            VideoCacheManager.getInstance().downloadVideo(url, Environment.DIRECTORY_MOVIES, true, false){ status, file, _, _, _ ->
                if (status == 1 && file is File){
                    val intent = Intent()
                    intent.action = WallpaperEvents.videoAction()
                    intent.putExtra(WallpaperEvents.videoKey(),WallpaperEvents.videoRefreshCode())
                    sendBroadcast(intent)
                    FzPref.setVideoWpReady(true)
                }
            }
        }
    }


    override fun onCreate() {
        super.onCreate()

        // Paired with the unregisterReceiver in onDestroy, so the tick receiver lives exactly as
        // long as the service.
        registerTimeTick()
    }

    override fun onCreateEngine(): Engine {
        // The live flag is checked first, so it wins when both flags are set; with neither set,
        // the video engine is used. Each call replaces the stored engine of that kind.
        if(FzPref.isLiveWallpaper()){
            liveEngine = LiveWallpaperEngine()
            return liveEngine!!
        }else if (FzPref.isStaticWallpaper()){
            staticEngine = StaticWallpaperEngine()
            return staticEngine!!
        }else{
            videoEngine = VideoEngine()
            return videoEngine!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(timeTickBroadcast)

    }

    // 视频的引擎
    inner class VideoEngine : Engine(){

        private var mediaPlayer: MediaPlayer? = null

        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            super.onCreate(surfaceHolder)
            // Touch events are enabled for this engine only; the other two engines leave them off.
            setTouchEventsEnabled(true)

            val filter = IntentFilter()
            filter.addAction(WallpaperEvents.videoAction())
            // Registered on the service context, so it must be unregistered in this engine's
            // onDestroy, or the service keeps a receiver for a dead engine.
            registerReceiver(mReceiver,filter)
        }

        override fun onDestroy() {
            super.onDestroy()
            unregisterReceiver(mReceiver)
        }



        override fun onSurfaceCreated(holder: SurfaceHolder?) {
            super.onSurfaceCreated(holder)
            // Playback is built only once a surface exists, because the player renders straight
            // onto it.
            startVideo()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder?) {
            super.onSurfaceDestroyed(holder)
            // The player is released with the surface, so a new surface triggers a full rebuild
            // through startVideo.
            releasePlayer()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            try {
                mediaPlayer?.let {
                    // On becoming visible, the sound preference is read again, so a change to the
                    // setting takes effect the next time the wallpaper is shown.
                    if (visible) {
                            if (!it.isPlaying){
                                // 播放
                                if(FzPref
                                        .isVideoSoundOn()){
                                    it.setVolume(0.7f,0.7f)
                                }else{
                                    it.setVolume(0f,0f)
                                }
                                // 从暂停时记录的位置继续播放
                                it.seekTo(savedPosition)
                                it.start()
                            }
                    } else {
                        // 暂停前记录当前位置
                        savedPosition = it.currentPosition
                        it.pause()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun releasePlayer() {
            mediaPlayer?.let {
                // stop, then reset, then release frees the native resources. The field is cleared
                // so later visibility calls find no player and do nothing.
                it.stop()
                it.reset()
                it.release()
                mediaPlayer = null
            }
        }

        /**
         * 开始播放视频
         */
        private fun startVideo(){
            try {
                // 获取本地壁纸路径
                currentVideoPath = FzPref.getVideoWpPath()
                currentVideoPath?.let {
                    val uri = it
                    // If the file is missing, nothing changes and any current player keeps
                    // running.
                    if (File(uri).exists()){

                        // The old player is released before a new one is created, so two players
                        // never hold the surface at once.
                        mediaPlayer?.release()

                        mediaPlayer = MediaPlayer()
                        // The new player starts on the next visible event, so it starts from 0.
                        savedPosition = 0

                        // The surface must be attached before prepare, so that decoded frames go
                        // to the wallpaper.
                        mediaPlayer?.setSurface(surfaceHolder?.surface)

                        // 设置本地视频
                        mediaPlayer?.setDataSource(applicationContext, Uri.parse(uri))

                        // 设置视频大小改变监听器（不做处理）
                        mediaPlayer?.setOnVideoSizeChangedListener { _, _, _ -> }

                        mediaPlayer?.isLooping = true

                        // 2.设置是否播放声音
                        if (FzPref.isVideoSoundOn()){
                            // 播放声音
                            mediaPlayer?.setVolume(0.7f,0.7f)
                        }else{
                            mediaPlayer?.setVolume(0f,0f)
                        }
                        // prepare is synchronous and blocks the calling thread until the file is
                        // ready. Start happens only when visible; otherwise the next visible event
                        // starts it, because isPlaying is false.
                        mediaPlayer?.prepare()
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
         * Shared between onVisibilityChanged and startVideo; a value of 0 means play from the
         * start.
         */
        private var savedPosition = 0

        private val mReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing extra gives -1, which never matches the refresh code, and a null
                // intent gives null. Either way the broadcast is ignored.
                val videoReceiver = intent?.getIntExtra(WallpaperEvents.videoKey(),-1)
                val needVideoReceiver = WallpaperEvents.videoRefreshCode()
                if(videoReceiver != null && videoReceiver == needVideoReceiver){
                    // 重新播放视频
                    startVideo()
                }
            }
        }

    }

    // 静态壁纸的引擎
    inner class StaticWallpaperEngine : Engine(){

        private var surfaceHolder : SurfaceHolder? = null
        private var handler : Handler? = null
        private var refreshRunnable: Runnable? = null
        private var staticView : StaticWallpaperView? = null

        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            super.onCreate(surfaceHolder)

            // 注册解耦的广播
            val filter = IntentFilter()
            filter.addAction(WallpaperEvents.staticAction())
            registerReceiver(mReceiver,filter)
        }

        /**
         * On a matching refresh, the view reloads the stored image path, any pending draw is
         * cancelled, and one redraw is posted.
         */
        private val mReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                val staticReceiver = intent?.getIntExtra(WallpaperEvents.staticKey(),-1)
                Log.d(tag,"onReceive: $staticReceiver")
                val needStaticReceiver = WallpaperEvents.staticRefreshCode()

                if (staticReceiver != null && staticReceiver == needStaticReceiver){
                    Log.d(tag,"onReceive: ")
                    // 执行刷新回调--重新换路径图片刷新

                    // 1. 更新本地背景
                    staticView?.loadWallpaper()

                    // 2. 通知重新刷新图片
                    handler?.removeCallbacks(refreshRunnable!!)
                    initRefreshRunnable()

                    // 3. 调用一次绘制
                    handler?.post(refreshRunnable!!)
                }
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // init always sets refreshRunnable, so the non-null assertion holds here.
            handler?.removeCallbacks(refreshRunnable!!)
            unregisterReceiver(mReceiver)
        }

        /**
         * Runs when the engine is constructed, before onCreate. The Handler binds to the looper of
         * the constructing thread, and all redraws run there.
         */
        init {
            this.surfaceHolder = getSurfaceHolder()

            staticView = StaticWallpaperView(this@VideoWallpaperService.baseContext)

            // 设置本地壁纸 -- 包含了路径图片的加载
            staticView?.loadWallpaper()

            handler = Handler()
            initRefreshRunnable()

            // 绘制
            handler?.post(refreshRunnable!!)

            // Asks the system to report wallpaper scroll offsets to this engine.
            setOffsetNotificationsEnabled(true)
        }

        /**
         * Draws one frame synchronously and cancels any queued draw. The runnable never reposts
         * itself, so each post produces exactly one frame, not a loop.
         */
        private fun redrawStaticView(){
            staticView?.let {
                handler!!.removeCallbacks(refreshRunnable!!)

                it.drawFrame(getSurfaceHolder())
            }
        }

        /**
         * One frame is drawn before the view is told the surface exists.
         */
        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            redrawStaticView()
            staticView?.surfaceCreated(holder)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, p0: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, p0, width, height)
            redrawStaticView()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            handler?.removeCallbacks(refreshRunnable!!)
            staticView?.surfaceDestroyed(holder)
        }

        /**
         * Becoming visible posts a single redraw; becoming hidden drops any draw still queued.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                handler?.post(refreshRunnable!!)
            } else {
                handler?.removeCallbacks(refreshRunnable!!)
            }
        }

        /**
         * Each call creates a new Runnable instance, replacing the one the handler may still hold.
         */
        private fun initRefreshRunnable(){
            refreshRunnable = Runnable { redrawStaticView() }
        }
    }

    // 直播模式
    inner class LiveWallpaperEngine : Engine() {

        /**
         * Has the same draw-and-post structure as the static engine, but no broadcast receiver, so
         * nothing outside the engine triggers a redraw here.
         */
        private var surfaceHolder : SurfaceHolder? = null
        private var handler : Handler? = null
        private var refreshRunnable: Runnable? = null
        private var liveView : LiveWallpaperView? = null


        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            redrawSurfaceView()
            liveView?.surfaceCreated(holder)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, p0: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, p0, width, height)
            redrawSurfaceView()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            handler?.removeCallbacks(refreshRunnable!!)
            liveView?.surfaceDestroyed(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                handler?.post(refreshRunnable!!)
            } else {
                handler?.removeCallbacks(refreshRunnable!!)
            }
        }

        init {
            this.surfaceHolder = getSurfaceHolder()

            liveView = LiveWallpaperView(this@VideoWallpaperService.baseContext)

            // initView prepares the view before the first frame is posted below.
            liveView?.initView()

            handler = Handler()
            initRefreshRunnable()

            // 绘制
            handler?.post(refreshRunnable!!)

            // 注入手势滑动的能力
            setOffsetNotificationsEnabled(true)
        }

        /**
         * 绘制SurfaceView
         */
        private fun redrawSurfaceView(){
            liveView?.let {
                // Cancels any queued draw and then draws once synchronously, so a surface callback
                // and a queued post do not both draw the same frame.
                handler!!.removeCallbacks(refreshRunnable!!)

                it.drawFrame(getSurfaceHolder())
            }
        }

        private fun initRefreshRunnable(){
            refreshRunnable = Runnable { redrawSurfaceView() }
        }

        /**
         * Only pending draws are cancelled here, since this engine registers no receiver to undo.
         */
        override fun onDestroy() {
            super.onDestroy()
            handler?.removeCallbacks(refreshRunnable!!)
        }
    }

}
