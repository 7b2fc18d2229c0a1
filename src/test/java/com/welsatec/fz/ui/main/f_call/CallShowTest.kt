/*
 * Tests the call-show screens under Robolectric as a guest, with DetailHost.prepare() before each
 * test and Accounts.closeAll() after. Recreating CallingMainActivity must leave a single
 * calling_main fragment. The button test follows the path from the wallpaper tab to calling_main,
 * whose two CallingListFragment children are told apart by their wallType argument, then from a
 * WeChat item through PicDetailActivity2 to the permission guide. Setting the call show saves the
 * picture to the public Pictures directory and hands its path to QingService.
 */
package com.welsatec.fz.ui.main.f_call

import android.os.Environment
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.EntryButtons
import com.welsatec.fz.ui.main.f_face.QingService
import com.welsatec.fz.ui.main.f_paper.DetailHost
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.pay.Accounts
import com.welsatec.fz.ui.permission.PermissionActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import viewbinding.ActivityPicDetail2Binding

/** Call show: the wallpaper tab's 微信来电 button, the WeChat (7) and QQ (10) lists, an item set through the picture detail. */
@RunWith(RobolectricTestRunner::class)
class CallShowTest {

    @Before
    fun setUp() {
        DetailHost.prepare()
        Device.guest("caller")
    }

    @After
    fun tearDown() = Accounts.closeAll()

    @Test
    fun theCallShowScreenKeepsOneListWhenRecreated() {
        // setup() then recreate() runs the full lifecycle twice; the count shows the restored
        // fragment is not added a second time.
        val screen = Robolectric.buildActivity(CallingMainActivity::class.java).setup().recreate().get()
        Device.pump(100)
        assertEquals(1, screen.supportFragmentManager.fragments.count { it.tag == "calling_main" })
    }

    @Test
    fun wechatCallShowIsSetFromItsListThroughThePictureDetail() {
        val started = EntryButtons.press { it.btnBzMain3 }
        assertEquals(CallingMainActivity::class.java.name, started.component!!.className)
        val calling = Accounts.open(CallingMainActivity::class.java, started)
        val outer = calling.supportFragmentManager.findFragmentByTag("calling_main")!!
        // Waits until both child lists are attached before reading them.
        Device.pumpUntil { outer.childFragmentManager.fragments.size >= 2 }
        // Sorting by wallType puts WeChat's 7 before QQ's 10, so destructuring yields wechat then
        // qq.
        val (wechat, qq) = outer.childFragmentManager.fragments.filterIsInstance<CallingListFragment>()
            .sortedBy { it.requireArguments().getInt("wallType") }
        // Each list must hold exactly these item ids, in this order.
        assertEquals(listOf("38001", "38002"), EntryButtons.listed(wechat))
        assertEquals(listOf("38011"), EntryButtons.listed(qq))

        EntryButtons.tapFirst(wechat)
        // A tap starts the picture detail directly, with the tapped item serialized under the
        // result extra.
        val detail = shadowOf(calling).nextStartedActivity
        assertEquals(PicDetailActivity2::class.java.name, detail.component!!.className)
        assertEquals("38001", (detail.getSerializableExtra("result") as SourceListResult).id)

        // The WeChat switch starts off so the last assertion shows that setting the call show
        // turns it on.
        FzPref.setWechatCallingSwitch(false)
        val screen = Accounts.open(PicDetailActivity2::class.java, detail)
        (screen.binding as ActivityPicDetail2Binding).llCallShow.performClick()
        val permission = Device.waitForStarted(screen)
        assertEquals(PermissionActivity::class.java.name, permission.component!!.className)
        // The guide is asked for type 7, the WeChat type named in the class comment.
        assertEquals(7, permission.getIntExtra("serviceType", -1))
        // The picture is saved as placeholder.png in the public Pictures directory, and
        // QingService keeps that absolute path as wechatKeyword.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "placeholder.png")
        assertEquals(saved.absolutePath, QingService.wechatKeyword)
        assertTrue(FzPref.isWechatCallingSwitch())
    }
}
