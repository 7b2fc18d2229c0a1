/*
 * Exercises the engines of VideoWallpaperService. onCreateEngine picks an engine from stored
 * preferences: the keep-alive engine draws one frame, and the static engine moves to the next
 * cached picture once a time tick falls on a new day. The daily recommendation notification leads
 * through MainActivity to a detail screen. Screen stands for the system surface and keeps every
 * canvas it hands out, so tests can count and inspect frames. tearDown resets the wallpaper
 * preferences, because FzPref keeps them between tests.
 */
package com.welsatec.fz.utils.wallpaper

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Environment
import android.service.wallpaper.WallpaperService
import android.view.Surface
import android.view.SurfaceHolder
import android.widget.FrameLayout
import com.welsatec.fz.config.AppConstants
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.f_paper.DetailHost
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.NotificationUtil
import com.welsatec.push.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCanvas

@RunWith(RobolectricTestRunner::class)
class VideoWallpaperServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The system's side of a live wallpaper: a surface the engine draws on, each frame kept. */
    private class Screen : SurfaceHolder {
        // Grows by one for each lockCanvas call; nothing is ever removed.
        val frames = ArrayList<Canvas>()
        // Released at the end of each test that creates a Screen.
        private val drawn = Surface(SurfaceTexture(0))
        override fun getSurface() = drawn
        // Every lock creates a new 36×64 bitmap canvas and records it, so frames counts the draws.
        override fun lockCanvas(): Canvas = Canvas(Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888)).also { frames.add(it) }
        override fun lockCanvas(dirty: Rect?) = lockCanvas()
        override fun unlockCanvasAndPost(canvas: Canvas) {}
        override fun addCallback(callback: SurfaceHolder.Callback?) {}
        override fun removeCallback(callback: SurfaceHolder.Callback?) {}
        override fun isCreating() = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        // Matches the bitmap size that lockCanvas creates.
        override fun getSurfaceFrame() = Rect(0, 0, 36, 64)
    }

    @Before
    fun setUp() {
        DetailHost.prepare()
    }

    @After
    fun tearDown() {
        // FzPref outlives the test: the wallpaper settings of a fresh install for the tests that follow
        FzPref.updateCachedList(null)
        FzPref.setOpenAutoSwitchWp(false)
        FzPref.setLiveWallpaper(false)
        FzPref.setStaticWallpaper(false)
    }

    private fun engine(): Pair<VideoWallpaperService, WallpaperService.Engine> {
        val service = Robolectric.buildService(VideoWallpaperService::class.java).create().get()
        // onCreate gets the engine's own surfaceHolder; tests then pass a Screen to
        // onSurfaceCreated themselves.
        return service to service.onCreateEngine().also { it.onCreate(it.surfaceHolder) }
    }

    @Test
    fun keepAliveEngineShowsThePhonesOwnWallpaper() {
        // Opens the permission screen with serviceType 3 and taps keep-alive. The started picker
        // intent is then handed to DetailHost.livePickerSets, after which
        // LiveWallpaperView.isKeepAlive must report true.
        val permissions = Robolectric.buildActivity(PermissionActivity::class.java, Intent(app, PermissionActivity::class.java).putExtra("serviceType", 3)).setup().get()
        (permissions.binding as binding.ActivityPermissionBinding).tvKeepAlive.performClick()
        DetailHost.livePickerSets(shadowOf(permissions).nextStartedActivity)
        assertTrue(LiveWallpaperView.isKeepAlive(app))

        val (_, engine) = engine()
        assertTrue(engine is VideoWallpaperService.LiveWallpaperEngine)
        val screen = Screen()
        // Creating the surface must draw exactly one frame.
        engine.onSurfaceCreated(screen)
        // (Robolectric's WallpaperManager has no drawable of the phone's wallpaper: the frame is the black ground)
        assertEquals(1, screen.frames.size)
        screen.surface.release()
    }

    @Test
    fun staticEngineTakesTheNextCachedPictureOnANewDay() {
        // as a suit screen and the settings' auto switch leave it, the day before
        val pictures = listOf(StandIn.server.url + "/files/placeholder.png?day=1", StandIn.server.url + "/files/placeholder.png?day=2")
        FzPref.updateCachedList(pictures)
        FzPref.setOpenAutoSwitchWp(true)
        FzPref.setLiveWallpaper(false)
        FzPref.setStaticWallpaper(true)
        FzPref.setCondomCurrUseIndex(0)
        FzPref.setAutoUpdateCondomWp(true)
        FzPref.setAutoUpdateStaticWpDate("2000-01-01")
        FzPref.setShowNotification(true)

        val (_, engine) = engine()
        assertTrue(engine is VideoWallpaperService.StaticWallpaperEngine)
        // The tick makes the engine check the day, advance the index from 0 to 1 and save the
        // picture under the public Downloads folder.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        // The saved file is named placeholder.png, without the query part of the URL.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "placeholder.png")
        Device.pumpUntil { FzPref.getStaticWpUrl() == saved.absolutePath }
        assertEquals(1, FzPref.getCondomCurrUseIndex())
        // the engine takes the new picture when the service tells it to, and draws it on the screen
        Device.pumpUntil { shadowOf(app).broadcastIntents.any { it.action == AppConstants.getWallpaperAction() } }
        Device.pump(100)
        val screen = Screen()
        engine.onSurfaceCreated(screen)
        // ShadowCanvas.visualize describes the drawing calls, so the single frame must mention the
        // saved file's path.
        assertTrue(ShadowCanvas.visualize(screen.frames.single()).contains(saved.absolutePath))
        screen.surface.release()
    }

    @Test
    fun dailyRecommendationOpensItsItemThroughTheMainScreen() {
        Device.guest("detail-guest")
        // Emptied first, so the wait below ends only after MainActivity has loaded the list again.
        FzPref.setCachedSearchList("")
        FzPref.setShowNotification(false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Device.pumpUntil { FzPref.getCachedSearchList().isNotEmpty() }

        // The result is not used; the service only has to exist to receive the tick.
        engine()
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Device.pumpUntil { shadowOf(manager).getNotification(NotificationUtil.getNotificationId()) != null }
        val notification = shadowOf(manager).getNotification(NotificationUtil.getNotificationId())
        // Applies the notification's RemoteViews into a throwaway parent and clicks parent_layout,
        // which sends the intent recorded just below.
        val shown = notification.contentView.apply(app, FrameLayout(app))
        shown.findViewById<android.view.View>(R.id.parent_layout).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals(NotificationUtil.getCustomAction(), opened.action)

        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        val item = opened.getSerializableExtra("result") as SourceListResult
        var detail = shadowOf(main).nextStartedActivity
        // Skips other started intents until a detail screen appears. The loop also ends on null,
        // and detail!! below then fails.
        while (detail != null && detail.component?.className !in listOf(PicDetailActivity2::class.java.name, DynamicDetailActivity::class.java.name)) {
            detail = shadowOf(main).nextStartedActivity
        }
        // wallType 1 is expected to open PicDetailActivity2; any other value opens
        // DynamicDetailActivity.
        val expected = if (item.wallType == 1) PicDetailActivity2::class.java else DynamicDetailActivity::class.java
        assertEquals(expected.name, detail!!.component!!.className)
        assertEquals(item.id, (detail.getSerializableExtra("result") as SourceListResult).id)
    }
}
