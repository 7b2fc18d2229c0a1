/*
 * Opens DynamicDetailActivity through the intent a list tap starts, signed in as a VIP member or
 * as a guest. The member test follows one item from playback, through the download to Movies and
 * setting it as the live wallpaper, to VideoWallpaperService's engine playing the saved file. The
 * other tests cover a failed download, collecting the item, which shows its tags, and the guest's
 * unlock dialog. setUp adds a live-wallpaper picker so the wallpaper intent resolves, and
 * StandIn.server is shared state that tests must restore.
 */
package com.welsatec.fz.ui.main.f_paper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.VipOrUnlockDialog
import com.welsatec.fz.utils.wallpaper.VideoWallpaperService
import com.welsatec.fz.widget.video.CustomVideoView
import com.welsatec.push.R
import databinding.ActivityDynamicDetailBinding
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class DynamicDetailTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * setUp registers this component as the activity that handles ACTION_CHANGE_LIVE_WALLPAPER.
     */
    private val picker = ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange")

    @Before
    fun setUp() {
        DetailHost.prepare()
        // the phone's live-wallpaper picker, which may set a wallpaper service
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        // The DEFAULT category is required because implicit activity starts only resolve to
        // filters that declare it.
        shadowOf(app.packageManager).addIntentFilterForActivity(picker, IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    private fun open(id: String, vip: Boolean): Pair<DynamicDetailActivity, ActivityDynamicDetailBinding> {
        // The vip flag decides whether the screen sees a member or a guest.
        if (vip) Device.signIn("detail-member", vip = true) else Device.guest("detail-guest")
        // DetailHost.tap returns the intent the list's click handler starts for this id, so the
        // screen opens with the extras a real tap supplies.
        val screen = Robolectric.buildActivity(DynamicDetailActivity::class.java, DetailHost.tap(id)).setup().get()
        // Waits until the user is loaded and their privilege matches vip, so the test does not act
        // before the account applies.
        Device.pumpUntil { UserHolder.getUser() != null && UserHolder.hasEffectivePrivilege() == vip }
        return screen to screen.binding as ActivityDynamicDetailBinding
    }

    /**
     * The entry item's page is the RecyclerView's first child.
     */
    private fun page(binding: ActivityDynamicDetailBinding) = binding.rvVideo.getChildAt(0)

    @Test
    fun playsDownloadsAndBecomesTheLiveWallpaper() {
        val (screen, binding) = open("35101", vip = true)
        // data[0] is the entry item whose video the first page plays.
        val item = (binding.rvVideo.adapter as DynamicDetailActivity.VideoAdapter).data[0]
        // the entry video plays at once, from the stream while it is not downloaded
        val video = page(binding).findViewById<FrameLayout>(R.id.video_layout).getChildAt(0) as CustomVideoView
        // Before the download, the video plays from the item's thumbVideoUrl stream.
        assertEquals(item.thumbVideoUrl, shadowOf(video).videoPath)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)

        binding.llDownload.performClick()
        // The download is expected as placeholder.mp4 in the shared Movies folder.
        val movie = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "placeholder.mp4")
        // The download ends asynchronously, and its toast is "已下载到" followed by the path.
        Device.pumpUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已下载到") == true }
        assertEquals("已下载到" + movie.absolutePath, ShadowToast.getTextOfLatestToast())
        assertTrue(movie.length() > 0)

        binding.llSetWallpaper.performClick()
        // Setting the wallpaper starts the picker intent and points FzPref's video wallpaper at
        // the downloaded file.
        val started = Device.waitForStarted(screen)
        assertEquals(movie.absolutePath, FzPref.getVideoWpUrl())
        // The server records the use of item 35101.
        assertTrue(StandIn.server.reports.contains("use 35101"))
        // livePickerSets checks the intent names VideoWallpaperService, grants
        // SET_WALLPAPER_COMPONENT and sets the service through setWallpaperComponent, called by
        // reflection.
        val service = DetailHost.livePickerSets(started)
        // RESULT_OK from the picker is what makes the screen report "设置成功".
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null)
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals(service.className, WallpaperManager.getInstance(app).wallpaperInfo.serviceName)

        // the wallpaper's engine plays the saved video
        var player: android.media.MediaPlayer? = null
        // Captures the player the engine creates, since the engine does not expose it.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        // ShadowMediaPlayer needs media info for a data source before it can be prepared. Here
        // that is 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(movie.absolutePath)), ShadowMediaPlayer.MediaInfo(1000, 0))
        val engine = Robolectric.buildService(VideoWallpaperService::class.java).create().get().onCreateEngine()
        // Surface creation alone must not start playback; the player only starts once the
        // wallpaper becomes visible.
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        assertFalse(player!!.isPlaying)
        engine.onVisibilityChanged(true)
        // The engine plays the saved local file, not the stream.
        assertEquals(DataSource.toDataSource(app, Uri.parse(movie.absolutePath)), shadowOf(player!!).dataSource)
        assertTrue(player!!.isPlaying)
    }

    @Test
    fun aFailedDownloadClosesItsDialog() {
        val (screen, binding) = open("35101", vip = true)
        StandIn.server.failing.add("files/placeholder.mp4")
        try {
            binding.llDownload.performClick()
            // Runs the pending commit so the "download" dialog can be found. The !! fails if no
            // dialog was shown.
            val dialog = screen.supportFragmentManager.run { executePendingTransactions(); findFragmentByTag("download") }!!
            Device.pumpUntil { !dialog.isAdded }
            // A failed download leaves no file behind.
            assertFalse(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "placeholder.mp4").exists())
        } finally {
            // Clears the failure in finally, because the server is shared with later tests.
            StandIn.server.failing.clear()
        }
    }

    @Test
    fun collectReachesTheServerAndTheTagsShow() {
        val (_, binding) = open("35101", vip = false)
        val tags = page(binding).findViewById<RecyclerView>(R.id.rvTag)
        // Item 35101 carries two tags.
        assertEquals(2, tags.adapter!!.itemCount)
        page(binding).findViewById<View>(R.id.rlLike).performClick()
        Device.pumpUntil { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        // The server's collection list then holds exactly 35101.
        assertEquals(listOf("35101"), PicRepo.getCollectionPic(2, 1, 10).answer().result!!.map { it.id })
    }

    @Test
    fun guestMustUnlockBeforeTheLiveWallpaper() {
        val (screen, binding) = open("35101", vip = false)
        binding.llSetWallpaper.performClick()
        // A guest gets VipOrUnlockDialog; no picker is started and no live wallpaper is set.
        Device.pumpUntil { screen.supportFragmentManager.findFragmentByTag("UnlockDialog") is VipOrUnlockDialog }
        assertNull(shadowOf(screen).nextStartedActivity)
        assertNull(WallpaperManager.getInstance(app).wallpaperInfo)
    }
}
