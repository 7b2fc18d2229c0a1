/*
 * Covers unlocking content by rewarded videos, and the server's count of videos needed.
 * FzPref.setJlspTotalCount sets how many videos unlock an item. Progress is read back from
 * PictureDbHelper for wallpapers and from VideoDb for video wallpapers: count rises with each
 * video, and isLock reads 1 once count reaches the total. UnlockDialog is also tested on its own
 * with its callbacks. The last test feeds three server values through SplashActivity and checks
 * that the stored total is clamped to between 1 and 10.
 */
package com.welsatec.fz.ui.pay

import android.Manifest
import android.content.Intent
import com.welsatec.fz.ad.setAdVersionSwitchCode
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.ad.setXqyDetailFunSwitch
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.Device
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.SplashActivity
import com.welsatec.fz.ui.dialog.UnlockDialog
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.ui.dialog.VipOrUnlockDialog
import com.welsatec.storage.db.PictureDbHelper
import com.welsatec.storage.db.VideoDb
import databinding.ActivityDynamicDetailBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.binding.DialogUnlockBinding
import ui.binding.VipOrBuyDialogBinding

/** Unlocking a wallpaper (useAccess 1) by watching the stand-in's rewarded videos. */
@RunWith(RobolectricTestRunner::class)
class UnlockTest {

    @Before
    fun setUp() {
        Device.prepare()
        setAdVersionSwitchCode(1)
        setXqyDetailFunSwitch(1)
    }

    @After
    fun tearDown() = Accounts.closeAll()

    @Test
    fun rewardedVideosUnlockTheWallpaper() {
        Device.wechat("unlocker")
        // A total of two videos, which is why the button label ends in (2).
        FzPref.setJlspTotalCount(2)
        val detail = Accounts.openPicture("1002")
        Accounts.setAsDesktop(detail)
        val dialog = detail.supportFragmentManager.findFragmentByTag("VideoUnlockDialog") as VipOrUnlockDialog
        val binding = VipOrBuyDialogBinding.bind(dialog.requireView())
        assertEquals("看视频免费获取(2)", binding.tvVideoUnlock.text.toString())
        val pictures = PictureDbHelper(detail)

        binding.videoUnlock.performClick()
        // After one of two videos, count is 1 and isLock is still 0. No FzPref entry exists yet
        // under the original image's address, so the original has not been saved.
        Device.pumpUntil { pictures.getPicture("1002")?.count == 1 }
        assertEquals(0, pictures.getPicture("1002")!!.isLock)
        assertEquals("再看1次即可免费解锁", binding.tvVideoCount.text.toString())
        assertTrue(FzPref.getStringPref(Accounts.shown(detail).oriImage!!).isEmpty())

        Thread.sleep(1100) // the button takes one tap a second
        binding.videoUnlock.performClick()
        // The second video reaches the total of 2: isLock turns 1, the original is saved and the
        // dialog closes.
        Device.pumpUntil { pictures.getPicture("1002")?.isLock == 1 }
        assertEquals(2, pictures.getPicture("1002")!!.count)
        Accounts.awaitOriginalSaved(detail)
        Device.pumpUntil { !dialog.isAdded }
    }

    @Test
    fun oneRewardedVideoUnlocksAVideoWallpaper() {
        Device.wechat("video-unlocker")
        FzPref.setJlspTotalCount(1)
        setGeneralSwitch(1)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val item = PicRepo.getWallpaperByIds("2002", 1, 1).answer().result!!.single()
        val intent = Intent(app, DynamicDetailActivity::class.java).putExtra("result", item)
        val detail = Accounts.open(DynamicDetailActivity::class.java, intent)
        (detail.binding as ActivityDynamicDetailBinding).llSetWallpaper.performClick()
        var dialog: VipOrUnlockDialog? = null
        // The same capture-while-polling pattern as in the discount test, since the dialog
        // attaches some time after the tap.
        Device.pumpUntil { (detail.supportFragmentManager.findFragmentByTag("UnlockDialog") as? VipOrUnlockDialog)?.also { dialog = it }?.view != null }
        val binding = VipOrBuyDialogBinding.bind(dialog!!.requireView())
        // With a total of 1 the label has no count in brackets, unlike the (2) in the wallpaper
        // test.
        assertEquals("看视频免费获取", binding.tvVideoUnlock.text.toString())

        binding.videoUnlock.performClick()
        val videos = VideoDb(detail)
        // One video against a total of 1 unlocks at once, leaving count at 1.
        Device.pumpUntil { videos.findByPicId("2002")?.isLock == 1 }
        assertEquals(1, videos.findByPicId("2002")!!.count)
        Device.pumpUntil { !dialog!!.isAdded }
    }

    @Test
    fun unlockDialogShowsTheProgressPlaysTheVideoAndOffersTheYearlyVip() {
        Device.wechat("unlock-dialog")
        FzPref.setJlspTotalCount(3)
        val host = Accounts.open(SettingActivity::class.java)
        val item = PicRepo.getWallpaperByIds("1005", 1, 1).answer().result!!.single()
        // This row leaves 2 of the 3 videos still to watch, which the dialog's first label checks.
        PictureDbHelper(host).insertPicture(item.cateId!!, "1005", "t", "d", "o", 0, "2026-12-15", 1)
        var closed = false
        var offered: SourceListResult? = null
        val dialog = UnlockDialog.newInstance(item).apply {
            dismissCallback = { closed = true }
            purchaseCallback = { offered = it }
        }
        dialog.show(host.supportFragmentManager, "unlock")
        Device.pump(100)
        val binding = DialogUnlockBinding.bind(dialog.requireView())
        assertEquals("再看2次即可免费解锁", binding.tvVideoCount.text.toString())
        assertEquals("会员专属壁纸", binding.tvVipTitle.text.toString())
        // The yearly price is polled for rather than read at once, because it fills in after the
        // dialog shows.
        Device.pumpUntil { binding.tvVipPrice.text.toString() == "开通超级会员68.0/年" }

        // A video tap ends in dismissCallback; the VIP button then passes the item with productId
        // 7007 to purchaseCallback.
        binding.videoUnlock.performClick()
        Device.pumpUntil { closed }
        binding.vipUnlock.performClick()
        Device.pumpUntil { offered != null }
        assertEquals(7007, offered!!.productId)
    }

    @Test
    fun videoCountFromTheServerIsClampedToOneToTen() {
        // Both flags are set so SplashActivity runs without the privacy prompts.
        AppEnterConfig.showUserPermissionNotice = false
        AppEnterConfig.isAgreePrivacy = true
        val name = "激励视频次数-炫酷美化大全|次数"
        // The server's own value is restored in finally, so later tests see it even when an
        // assertion fails.
        val configured = StandIn.server.baseConfigs[name]
        try {
            // Each pair maps a server value to the expected stored total: 25 is cut to 10, 0 is
            // raised to 1, and 4 stays 4. The stored total is set to 7 first, which no pair
            // expects, so a match proves the splash stored the new value.
            for ((value, expected) in listOf(25 to 10, 0 to 1, 4 to 4)) {
                StandIn.server.baseConfigs.addProperty(name, value)
                FzPref.setJlspTotalCount(7)
                Accounts.open(SplashActivity::class.java)
                Device.pumpUntil { FzPref.getJlspTotalCount() == expected }
            }
        } finally {
            StandIn.server.baseConfigs.add(name, configured)
        }
    }
}
