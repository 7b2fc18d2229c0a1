/*
 * Tests the theme screens against the server: boughtItem, which WidgetTest also uses, signs in a
 * WeChat user, marks an order for productId as paid, and returns that item as the source list then
 * reports it. The first test goes from the content screen to ThemeApplyActivity, built from the
 * intent the content screen started. On that activity's three pager pages it sets the wallpaper,
 * saves a widget meta into WidgetDatabaseHelper, and pins a launcher shortcut. The second test
 * checks that a user who has bought nothing gets the buy dialog and no new screen.
 */
package com.welsatec.fz.ui.main.f_theme

import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.ShortcutManager
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.answer
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.f_widgef.WidgetDatabaseHelper
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaEditActivity
import databinding.ActivityWidgetMetaEditBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.binding.ActivityThemeContentBinding
import ui.binding.DialogAppPickerBinding

/** A WeChat user who has bought the item of productId (the test pays the order), as the lists show it to them. */
internal fun boughtItem(code: String, productId: Int, cateId: String, wallType: Int): SourceListResult {
    StandIn.wechatUser(code)
    // The order is paid before the list is fetched, so the item returned carries the purchase; the
    // unionid string is built from the same code as the signed-in user.
    StandIn.server.markPaid(PayRepo.pay(productId, 1, "union-$code", "WECHAT").answer().data!!.orderId!!)
    // single fails if the list holds none, or more than one, item with this productId.
    return PicRepo.getSourceList(cateId, wallType, 1, 10, 3).answer().result!!.single { it.productId == productId }
}

@RunWith(RobolectricTestRunner::class)
class ThemeTest {

    @Before
    fun setUp() {
        Device.prepare()
        setGeneralSwitch(1) // as the stand-in answers it: paywalls in force
    }

    /** The theme screen as the theme list opens it. */
    private fun openContent(theme: SourceListResult): ThemeContentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ThemeContentActivity::class.java)
            .putExtra("result", theme).putExtra("category", CategoryData(theme.cateId, theme.wallType, theme.category))
        return Robolectric.buildActivity(ThemeContentActivity::class.java, intent).setup().get()
    }

    /**
     * Switches the pager, pumps 300 ms so the page's fragment is attached, then picks it by its
     * reified type; single fails if that type isn't attached or is attached twice.
     */
    private inline fun <reified T> ThemeApplyActivity.page(index: Int): T {
        binding.viewPager.currentItem = index
        Device.pump(300)
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    @Test
    fun boughtThemeSetsWallpaperSavesWidgetAndPinsIcon() {
        // Bought theme 36001, in category 550 with wallType 17.
        val content = openContent(boughtItem("theme-buyer", 36001, "550", 17))
        (content.binding as ActivityThemeContentBinding).btnApply.performClick()
        // The apply screen is built from the intent the content screen started.
        val apply = Robolectric.buildActivity(ThemeApplyActivity::class.java, Device.waitForStarted(content)).setup().get()

        apply.page<ThemeApplyPaperFragment>(0).binding.btnApplyWallpaper.performClick()
        val wallpapers = shadowOf(WallpaperManager.getInstance(apply))
        Device.pumpUntil { wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }

        val widgets = apply.page<ThemeApplyWidgetFragment>(1).binding.rvSec1
        (widgets.findViewHolderForAdapterPosition(0) as ThemeApplyWidgetFragment.Section1Adapter.ViewHolder).binding.clickArea.performClick()
        val editor = Robolectric.buildActivity(WidgetMetaEditActivity::class.java, Device.waitForStarted(apply)).setup().get()
        val edit = editor.binding as ActivityWidgetMetaEditBinding
        // The title fills in once the editor has loaded the meta, so the save below has data to
        // store.
        Device.pumpUntil { edit.etTitle.text.isNotEmpty() }
        edit.btnSave.performClick()
        // the clock widget (module 3, style 1) of the theme's widget picture
        val meta = WidgetDatabaseHelper(editor).getAllMeta().single()
        assertEquals(36102 to 0x0301, meta.group to meta.code)

        val icons = apply.page<ThemeApplyLaunchFragment>(2)
        (icons.binding.recyclerView.findViewHolderForAdapterPosition(0) as ThemeApplyLaunchFragment.Adapter.LaunchViewHolder).binding.btnChoose.performClick()
        Device.pump(300)
        // The picker is a child fragment of the icons page, tagged "choose_launch"; it is
        // confirmed with its default choice.
        val picker = icons.childFragmentManager.findFragmentByTag("choose_launch") as AppPickerDialog
        DialogAppPickerBinding.bind(picker.requireView()).btnConfirm.performClick()
        icons.binding.btnApply.performClick()
        val shortcuts = apply.getSystemService(ShortcutManager::class.java)
        Device.pumpUntil { shortcuts.pinnedShortcuts.isNotEmpty() }
        val icon = shortcuts.pinnedShortcuts.single()
        // The pinned shortcut is named by id 36103 and opens a component of the app's own package.
        assertEquals("36103", icon.id)
        assertEquals(apply.packageName, icon.intent!!.component!!.packageName)
    }

    @Test
    fun themesAccessCheckAsksToBuyAPaidThemeAndOpensNoFreeOne() {
        // a signed-in user who has bought nothing
        StandIn.wechatUser("theme-visitor")
        // The user's id comes from the server, and UserHolder is refreshed until it holds that
        // same user, so the access check sees a signed-in user.
        val me = UserRepo.getUserInfo().answer().result!!.id
        UserHolder.refreshUser()
        Device.pumpUntil { UserHolder.getUser()?.id == me }
        // The list holds one item, which this user has not bought.
        val theme = PicRepo.getSourceList("550", 17, 1, 10, 3).answer().result!!.single()
        val paid = openContent(theme)
        (paid.binding as ActivityThemeContentBinding).btnApply.performClick()
        Device.pump(300)
        assertTrue(paid.supportFragmentManager.findFragmentByTag("vip_or_buy") is VipOrBuyDialog)
        // The buy dialog shows, and no activity is started.
        assertNull(shadowOf(paid).nextStartedActivity)

        // unlike a picture's, the theme's check lets useAccess 0 through nowhere while the switch is on
        val free = openContent(theme.copy(useAccess = 0))
        (free.binding as ActivityThemeContentBinding).btnApply.performClick()
        Device.pump(300)
        assertNull(free.supportFragmentManager.findFragmentByTag("vip_or_buy"))
        // With useAccess 0, neither a dialog nor a new screen appears.
        assertNull(shadowOf(free).nextStartedActivity)
    }
}
