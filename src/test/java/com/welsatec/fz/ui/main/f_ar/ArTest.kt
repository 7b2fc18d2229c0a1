/*
 * Drives the AR wallpaper flow under Robolectric, starting each test from the wallpaper tab that
 * EntryButtons.tab() builds, with DetailHost.prepare() before and screens plus any wallpaper
 * service torn down after. openPreview grants the camera permission by hand: it checks the
 * request, records the grant on the shadow application and feeds the result back to the main
 * activity, which then starts the preview. A member's OK tap is followed through the
 * live-wallpaper picker into a real service and then the settings switch. A guest gets the paywall
 * fragment instead. The guide test reads GuideDialog's private highlight view by reflection.
 */
package com.welsatec.fz.ui.main.f_ar

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import com.kongzue.dialogx.dialogs.GuideDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.EntryButtons
import com.welsatec.fz.ui.main.f_paper.DetailHost
import com.welsatec.fz.ui.pay.Accounts
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.push.R
import databinding.ActivitySettingBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import ui.binding.ActivityArPreviewBinding

/** AR wallpaper: the wallpaper tab's AR button (camera permission, guide), the preview screen, its paywall, the settings switch. */
@RunWith(RobolectricTestRunner::class)
class ArTest {

    /**
     * Robolectric's application; its shadow records granted permissions for the whole test.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = DetailHost.prepare()

    /** The AR wallpaper service as the system runs it once set. */
    private var service: ServiceController<ARWallpaperService>? = null

    @After
    fun tearDown() {
        // Screens close first; the wallpaper service is destroyed only if a test created one, and
        // it stays null in the other tests.
        Accounts.closeAll()
        service?.destroy()
    }

    /** The tab's AR button: the camera permission asked and granted, then the preview screen. */
    private fun openPreview(): Pair<ArPreviewActivity, ActivityArPreviewBinding> {
        // Clears the AR guide flag so the guide dialog, which the guide test shows appearing on
        // the tab, does not come up during this flow.
        FzPref.setNeedGuideAr(false)
        val (main, tab) = EntryButtons.tab()
        tab.btnBzMain4.performClick()
        // The tap must ask for exactly the camera permission; an extra or missing entry fails the
        // list comparison.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Robolectric does not answer permission requests itself, so the grant is recorded on the
        // shadow and the result is handed to the main activity directly, with request code 888.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(888, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The granted result makes the main activity start the preview; Device.waitForStarted
        // returns that intent and Accounts.open builds the screen from it.
        val preview = Accounts.open(ArPreviewActivity::class.java, Device.waitForStarted(main))
        return preview to preview.binding as ActivityArPreviewBinding
    }

    /**
     * Resource id the current drawable was created from, as Robolectric's shadow records it; it
     * tells the switch's on and off images apart.
     */
    private fun ImageView.shows() = shadowOf(drawable).createdFromResId

    @Test
    fun memberSetsTheArWallpaperAndTheSettingsSwitchTurnsItOff() {
        Device.signIn("ar", vip = true)
        val (preview, b) = openPreview()
        // Pumping 200 ms gives the preview time to open the camera before the camera id is read.
        Device.pump(200)
        assertEquals(0, ShadowCamera.getLastOpenedCameraId()) // the camera shows behind the icons
        b.btnOk.performClick()
        // OK must start the system live-wallpaper picker for a result, naming the component to set
        // in its extra.
        val picker = EntryButtons.startedForResult(preview) { it.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER }
        val service = picker.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!
        assertEquals(ARWallpaperService::class.java.name, service.className)

        // the system's picker sets it and starts the service
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        // setWallpaperComponent is not in the public SDK, so it is reached by reflection after
        // granting the permission it requires.
        WallpaperManager::class.java.getMethod("setWallpaperComponent", ComponentName::class.java)
            .invoke(WallpaperManager.getInstance(app), service)
        // Kept in the field so tearDown destroys it.
        this.service = Robolectric.buildService(ARWallpaperService::class.java).create()
        // Answering the picker with RESULT_OK is what makes the preview show its success toast.
        shadowOf(preview).receiveResult(picker, Activity.RESULT_OK, null)
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())

        val settings = Accounts.open(SettingActivity::class.java)
        val switch = (settings.binding as ActivitySettingBinding).ivArSwitch
        Device.pump(100)
        // After a 100 ms pump the settings switch must show the on image while the AR service is
        // set.
        assertEquals(R.drawable.check_open, switch.shows())
        // One tap turns AR off and the switch flips to the off image.
        switch.performClick()
        assertEquals(R.drawable.check_close, switch.shows())
    }

    @Test
    fun withoutAPrivilegeThePreviewOffersVipInstead() {
        Device.guest("ar-guest")
        val (preview, b) = openPreview()
        b.btnOk.performClick()
        // Commits the dialog transaction so findFragmentByTag sees the VipOrBuyDialog under tag
        // vipor.
        preview.supportFragmentManager.executePendingTransactions()
        assertTrue(preview.supportFragmentManager.findFragmentByTag("vipor") is VipOrBuyDialog)
        // Drains every activity started for a result until the shadow returns null; none may be
        // the live-wallpaper picker.
        assertTrue(generateSequence { shadowOf(preview).nextStartedActivityForResult }.none { it.intent.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER })
    }

    @Test
    fun theGuideShowsOnceAndItsLitButtonIsTheArButton() {
        // Here the guide flag is left as it was, and 1200 ms of pumping lets the guide appear over
        // the tab.
        val (main, _) = EntryButtons.tab()
        Device.pump(1200)
        // single() fails if no guide or more than one guide is running.
        val guide = BaseDialog.getRunningDialogList().filterIsInstance<GuideDialog>().single()
        // Showing the guide clears the flag at once, which is what keeps it from showing again.
        assertFalse(FzPref.isNeedGuideAr())
        // stageLightPathStub is a private GuideDialog field read by reflection; clicking this lit
        // view must act like the AR button and ask for the camera.
        val lit = GuideDialog::class.java.getDeclaredField("stageLightPathStub").apply { isAccessible = true }.get(guide) as View
        lit.performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        Device.pump(500)
        // Rebuilding the tab with the flag cleared must not bring the guide back.
        EntryButtons.tab()
        Device.pump(1200)
        assertTrue(BaseDialog.getRunningDialogList().none { it is GuideDialog })
    }
}
