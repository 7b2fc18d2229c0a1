/*
 * Feeds pushes into the app the way each route delivers them and follows them to
 * MultiMediaPushActivity. channelClick hands OfflinePushActivity a message JSON. openDetail
 * replays the intent it starts into a real detail activity and waits for the image or the video
 * cover. Each test then acts on the detail's buttons. setUp fixes the general, ad version and
 * detail function switches so the paywall path is the same in every test. Users are made through
 * Device.signIn before the detail opens. Results are read back from the shadow WallpaperManager,
 * from started intents and from the server's reports.
 */
package com.welsatec.fz.ui

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import com.welsatec.fz.ad.setAdVersionSwitchCode
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.ad.setXqyDetailFunSwitch
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.push.MultiMediaPushActivity
import com.welsatec.fz.push.OfflinePushActivity
import com.welsatec.fz.push.OnlinePushActivity
import com.welsatec.fz.push.bean.MiPushExtra
import com.welsatec.fz.ui.dialog.VipOrUnlockDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.utils.wallpaper.VideoWallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.binding.ActivityMultiMediaPushBinding
import ui.binding.PrivacyPolicyDialogBinding
import ui.binding.VipOrBuyDialogBinding
import java.io.File

/** A push as its channel delivers it, up to the wallpaper it sets and the paywall in front of it. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * A getter, so the URL is read from StandIn.server on each use, after Device.prepare has set
     * the server up.
     */
    private val files get() = "${StandIn.server.url}/files"

    @Before
    fun setUp() {
        Device.prepare()
        setGeneralSwitch(1)
        setAdVersionSwitchCode(0)
        setXqyDetailFunSwitch(1)
    }

    /**
     * A vendor channel's click: OfflinePushActivity opens, and Umeng's agoo hands it the message as it
     * parsed it from the channel: the message JSON in the "body" extra.
     */
    private fun channelClick(type: String, media: String = "picture"): OfflinePushActivity {
        val offline = Robolectric.buildActivity(OfflinePushActivity::class.java).setup().get()
        // type picks where the push leads: in the tests below, "1" opens MultiMediaPushActivity
        // and "2" opens MainActivity. Every media URL points at the server's files path, so all
        // downloads go to the StandIn server.
        offline.onMessage(Intent().putExtra("id", "uu34001").putExtra("body", """{"msg_id":"uu34001","display_type":"notification",
            "body":{"ticker":"新壁纸","title":"新壁纸","text":"雪山日出","after_open":"go_app"},
            "extra":{"type":"$type","mediaType":"$media","categoryId":"11","picId":"34001","thumbUrl":"$files/placeholder.png",
            "detailUrl":"$files/placeholder.png","oriImage":"$files/placeholder.png","coverUrl":"$files/placeholder.png",
            "thumbVideoUrl":"$files/placeholder.mp4","videoUrl":"$files/placeholder.mp4"}}"""))
        return offline
    }

    private fun startedFrom(activity: Activity): Intent {
        // Waits until the activity has started something, then takes that intent with
        // nextStartedActivity, so a later call sees only newer starts.
        Device.pumpUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** The push detail the channel's click leads to, once it shows the picture (or the video's cover). */
    private fun openDetail(media: String = "picture"): Pair<MultiMediaPushActivity, ActivityMultiMediaPushBinding> {
        val offline = channelClick("1", media)
        val next = startedFrom(offline)
        assertEquals(MultiMediaPushActivity::class.java.name, next.component?.className)
        // The offline activity must finish once it has forwarded the push.
        Device.pumpUntil { offline.isFinishing }
        // Robolectric only records the start, so the recorded intent is replayed into a real
        // MultiMediaPushActivity.
        val detail = Robolectric.buildActivity(MultiMediaPushActivity::class.java, next).setup().get()
        val binding = detail.binding
        if (media == "picture") {
            // For a picture, a GONE progress bar means loading has ended; a drawable must be set
            // at that point.
            Device.pumpUntil { binding.progressBar.visibility == View.GONE }
            assertNotNull(binding.ivWallpaper.drawable)
        } else {
            // For a video, the cover drawable appears inside videoLayout, which must be visible.
            Device.pumpUntil { binding.ivCover.drawable != null }
            assertEquals(View.VISIBLE, binding.videoLayout.visibility)
        }
        return detail to binding
    }

    /**
     * Stays null until something sets the home screen wallpaper, so the tests can check whether
     * the paywall held it back.
     */
    private fun homeWallpaper() = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
        .getBitmap(WallpaperManager.FLAG_SYSTEM)

    @Test
    fun channelPushOpensThePictureAndAGuestUnlocksItWithARewardedVideo() {
        Device.signIn("push-guest")
        // The rewarded-video count and first-use flag are stored before the detail opens.
        FzPref.setJlspTotalCount(1)
        FzPref.setUseJlspOne(true)
        val (detail, binding) = openDetail()

        binding.llDesktop.performClick()
        var dialog: VipOrUnlockDialog? = null
        // The dialog is captured inside the wait, and a non-null view means it has been created.
        // The wallpaper is still null, so tapping desktop alone did not set it.
        Device.pumpUntil { (detail.supportFragmentManager.findFragmentByTag("VideoUnlockDialog") as? VipOrUnlockDialog)?.also { dialog = it }?.view != null }
        assertNull(homeWallpaper())

        // After the video unlock, the test waits for the wallpaper to be set and then for the ad
        // show line to reach the server's reports.
        VipOrBuyDialogBinding.bind(dialog!!.requireView()).videoUnlock.performClick()
        Device.pumpUntil { homeWallpaper() != null }
        Device.pumpUntil { "ad xk_unlock_dt_jlsp_code show" in StandIn.reports() }
    }

    @Test
    fun aVipSetsThePushedVideoAsLiveWallpaperWithoutThePaywall() {
        Device.signIn("push-vip", vip = true)
        val (detail, binding) = openDetail("video")
        // Registers an activity for the live wallpaper action. Without it, the package manager
        // resolves nothing for that intent.
        shadowOf(detail.packageManager).addResolveInfoForIntent(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "LiveWallpaperChooser" } })

        binding.llDesktop.performClick()
        // Waits for the live wallpaper chooser intent specifically, then takes it. Its component
        // extra must name VideoWallpaperService.
        Device.pumpUntil { shadowOf(detail).peekNextStartedActivity()?.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER }
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(VideoWallpaperService::class.java.name,
            chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!.className)
        // The video file at the path stored in FzPref must be non-empty, so the download finished
        // before the chooser started.
        assertTrue(File(FzPref.getVideoWpUrl()).length() > 0)
        // A VIP never sees the unlock dialog.
        assertNull(detail.supportFragmentManager.findFragmentByTag("VideoUnlockDialog"))
    }

    @Test
    fun aFailedVideoDownloadClosesItsDialog() {
        Device.signIn("push-fail", vip = true)
        val (detail, binding) = openDetail("video")
        // The video path fails only from this point on, so the detail opened normally and only the
        // download started by llOriginal meets the failure.
        StandIn.server.failing.add("files/placeholder.mp4")
        try {
            binding.llOriginal.performClick()
            // Runs the pending fragment transaction at once, so the download dialog committed by
            // the click can be found without pumping.
            detail.supportFragmentManager.executePendingTransactions()
            assertNotNull(detail.supportFragmentManager.findFragmentByTag("download"))
            // The dialog must remove itself once the download has failed.
            Device.pumpUntil { detail.supportFragmentManager.findFragmentByTag("download") == null }
        } finally {
            StandIn.server.failing.clear()
        }
    }

    @Test
    fun notificationClickGoesToTheDetailOnlyWhenItNamesIt() {
        // A shared base intent; each activity below gets a copy that differs only in goActivity.
        val extras = Intent(RuntimeEnvironment.getApplication(), OnlinePushActivity::class.java)
            .putExtra("type", "1").putExtra("mediaType", "picture").putExtra("picId", "34001")
            .putExtra("oriImage", "$files/placeholder.png")
        val online = Robolectric.buildActivity(OnlinePushActivity::class.java,
            Intent(extras).putExtra("goActivity", "com.welsatec.fz.push.MultiMediaPushActivity")).setup().get()
        // No pump is needed: the start is already recorded when setup returns.
        val next = shadowOf(online).nextStartedActivity
        assertEquals(MultiMediaPushActivity::class.java.name, next.component?.className)
        // The forwarded MiPushExtra carries the oriImage taken from the incoming extras.
        assertEquals("$files/placeholder.png", (next.getSerializableExtra("miPushExtra") as MiPushExtra).oriImage)
        assertTrue(online.isFinishing)

        val elsewhere = Robolectric.buildActivity(OnlinePushActivity::class.java,
            Intent(extras).putExtra("goActivity", MainActivity::class.java.name)).setup().get()
        // With goActivity naming MainActivity, nothing is started.
        assertNull(shadowOf(elsewhere).nextStartedActivity)
    }

    @Test
    fun consentRegistersPushAndTheVendorChannels() {
        // The static registered flags are cleared first, so a true value can only come from this
        // test's consent.
        MiPushRegistar.registered = false; HuaWeiRegister.registered = false
        OppoRegister.registered = false; VivoRegister.registered = false
        AppEnterConfig.showUserPermissionNotice = true
        AppEnterConfig.isAgreePrivacy = false
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        PrivacyPolicyDialogBinding.bind(Device.waitForPrivacyDialog(splash).requireView()).positiveButton.performClick()

        assertTrue(MiPushRegistar.registered && HuaWeiRegister.registered && OppoRegister.registered && VivoRegister.registered)
    }

    @Test
    fun channelPushOfTypeTwoOpensTheMainScreen() {
        // A type "2" channel push opens MainActivity, and the type is passed on as an extra.
        val offline = channelClick("2")
        val next = startedFrom(offline)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("2", next.getStringExtra("type"))
    }
}
