/*
 * Walks the chat-skin flow from the wallpaper tab's entry button into FaceMainActivity, whose
 * "face" fragment holds one page for each wall type: 4, 13 and 5. The first test checks what each
 * page lists, sets the WeChat page's item as a skin through PicDetailActivity2, then picks the
 * user's own photo on the QQ page and sets its transparency on FaceAlphaActivity. The second test
 * checks that a guest gets VipOrBuyDialog instead of the album. Helpers must run in order: page
 * waits for all three pages before choosing one, and list then waits for that page's single child
 * list. FzPref switches and QingService paths carry from step to step within a test.
 */
package com.welsatec.fz.ui.main.f_face

import android.app.Activity
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import binding.ActivityPermissionBinding
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.EntryButtons
import com.welsatec.fz.ui.main.f_paper.DetailHost
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.pay.Accounts
import com.welsatec.fz.ui.permission.PermissionActivity
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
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
import ui.binding.FaceAlphaActivityBinding
import ui.binding.FaceMainBinding
import viewbinding.ActivityPicDetail2Binding

/**
 * Chat skins: the wallpaper tab's 微信换脸 button, FaceMainActivity's WeChat (4), global (13) and
 * QQ (5) pages, an item or the user's own photo set as a skin, its transparency.
 */
@RunWith(RobolectricTestRunner::class)
class SkinsTest {

    /**
     * Used for its content resolver, so the picked photo's bytes can be registered.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * DetailHost.prepare sets both ad switches to 1, grants the storage permissions and registers
     * MediaStoreOnDisk under MediaStore.AUTHORITY.
     */
    @Before
    fun setUp() = DetailHost.prepare()

    /**
     * Hands every screen opened through Accounts.open to Accounts.closeAll after each test.
     */
    @After
    fun tearDown() = Accounts.closeAll()

    /** FaceMainActivity as the tab's button opens it, and its page of wall type [wallType]. */
    private fun page(face: FaceMainActivity, wallType: Int): Fragment {
        // The !! throws if the button opened the activity without its "face" fragment.
        val tab = face.supportFragmentManager.findFragmentByTag("face")!!
        // Three children means the pages for wall types 4, 13 and 5 all exist before one is
        // chosen.
        Device.pumpUntil { tab.childFragmentManager.fragments.size == 3 }
        // first{} throws NoSuchElementException if no page has that wall type, and
        // requireArguments throws if a page has no arguments.
        return tab.childFragmentManager.fragments.first { it.requireArguments().getInt(FaceMainFragment.WALL_TYPE_KEY) == wallType }
    }

    private fun list(page: Fragment): Fragment {
        // Waits for the page's list fragment. single() then fails if the page holds more than one
        // child.
        Device.pumpUntil { page.childFragmentManager.fragments.isNotEmpty() }
        return page.childFragmentManager.fragments.single()
    }

    private fun openFaceMain(): FaceMainActivity {
        // Presses btnBzMain1 and returns the intent it started, which must name FaceMainActivity.
        val started = EntryButtons.press { it.btnBzMain1 }
        assertEquals(FaceMainActivity::class.java.name, started.component!!.className)
        return Accounts.open(FaceMainActivity::class.java, started)
    }

    /** The phone's photo "me.jpg" (FaceListAlbumTest's media store) picked in the album the page opens. */
    private fun pickOwnPhoto(face: FaceMainActivity, page: Fragment) {
        // Registers under the same authority prepare gave MediaStoreOnDisk, so the album now lists
        // the GIF and the JPEG with id 2.
        Robolectric.setupContentProvider(FaceListAlbumTest.Media::class.java, "media")
        // An 8x8 PNG, encoded to bytes, stands in as the picked photo's content.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Id 2 matches the JPEG's row, so opening the picked photo's URI reads these PNG bytes.
        shadowOf(app.contentResolver).registerInputStream(
            android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), png.toByteArray().inputStream())
        // The binding is bound to the page's existing view, so the click reaches the page's own
        // button.
        FaceMainBinding.bind(page.requireView()).btnUseLocal.performClick()
        val album = Device.waitForStarted(face)
        assertEquals(EasyPhotosActivity::class.java.name, album.component!!.className)
        val picker = Robolectric.buildActivity(EasyPhotosActivity::class.java, album).setup().get()
        val root = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val grid = root.getChildAt(1) as GridView
        // The first grid cell is the JPEG, since the GIF is left out.
        grid.adapter.getView(0, null, grid).performClick()
        root.getChildAt(0).performClick()
        // Passes the picker's result back to the face screen, using the album intent as the
        // request it answers.
        shadowOf(face).receiveResult(album, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    @Test
    fun skinPagesListTheirItemsAndAnItemOrTheUsersPhotoBecomesTheSkin() {
        // Signs in a VIP user, because prepare puts every paywall in force.
        Device.signIn("skins", vip = true)
        val face = openFaceMain()
        // Each page lists exactly one item: 4001 for WeChat, 31001 for global and 31002 for QQ.
        assertEquals(listOf("4001"), EntryButtons.listed(list(page(face, 4))))
        assertEquals(listOf("31001"), EntryButtons.listed(list(page(face, 13))))
        assertEquals(listOf("31002"), EntryButtons.listed(list(page(face, 5))))

        // an item of the WeChat page, set through its detail screen
        FzPref.setWefaceSwitch(false)
        EntryButtons.tapFirst(list(page(face, 4)))
        // The detail screen receives the tapped item as a SourceListResult in the "result" extra.
        val detail = shadowOf(face).nextStartedActivity
        assertEquals(PicDetailActivity2::class.java.name, detail.component!!.className)
        assertEquals("4001", (detail.getSerializableExtra("result") as SourceListResult).id)
        val screen = Accounts.open(PicDetailActivity2::class.java, detail)
        (screen.binding as ActivityPicDetail2Binding).llSkin.performClick()
        // Setting the WeChat item starts a screen with serviceType 3; the QQ photo below leads to
        // 4.
        assertEquals(3, Device.waitForStarted(screen).getIntExtra("serviceType", -1))
        // The chosen skin is written to a real file, and the WeChat switch, turned off above,
        // comes back on.
        assertTrue(File(QingService.currentFace!!).isFile)
        assertTrue(FzPref.isWefaceSwitch())

        // the user's own photo on the QQ page, compressed, then its transparency on the permission screen's preview
        FzPref.setWefaceSwitchQq(false)
        // Page 5 is QQ. The picked PNG ends up saved as a non-empty .jpg, and that path becomes
        // selectedFace.
        pickOwnPhoto(face, page(face, 5))
        val guide = Device.waitForStarted(face)
        assertEquals(PermissionActivity::class.java.name, guide.component!!.className)
        assertEquals(4, guide.getIntExtra("serviceType", -1))
        val skin = QingService.selectedFace!!
        // The path is the failure message, so a wrong file name shows in the report.
        assertTrue(skin, skin.endsWith(".jpg") && File(skin).length() > 0)
        assertTrue(FzPref.isWefaceSwitchQq())

        val permission = Accounts.open(PermissionActivity::class.java, guide)
        (permission.binding as ActivityPermissionBinding).btnPreview.performClick()
        val preview = shadowOf(permission).nextStartedActivity
        // The preview receives the skin's path as "source" and "qq" as "type".
        assertEquals(skin to "qq", preview.getStringExtra("source") to preview.getStringExtra("type"))
        val alpha = Accounts.open(FaceAlphaActivity::class.java, preview)
        val bar = (alpha.binding as FaceAlphaActivityBinding)
        Device.pump(100)
        // Progress 40 gives an alpha of 0.4, so the seek bar maps to alpha as progress divided by
        // 100.
        bar.seek.progress = 40
        assertEquals(0.4f, bar.ivSource.alpha)
        // Confirming stores the alpha for QQ and finishes the screen.
        bar.btnOk.performClick()
        assertEquals(0.4f, FzPref.getQqFaceAlpha())
        assertTrue(alpha.isFinishing)
    }

    @Test
    fun ownPhotoWithoutPrivilegeOffersVipInsteadOfTheAlbum() {
        // A guest has no privilege, so the paywall applies.
        Device.guest("skin-guest")
        val face = openFaceMain()
        val page = page(face, 4)
        FaceMainBinding.bind(page.requireView()).btnUseLocal.performClick()
        // Runs the pending commit so the dialog can be found by its tag.
        page.childFragmentManager.executePendingTransactions()
        assertTrue(page.childFragmentManager.findFragmentByTag("open_vip") is VipOrBuyDialog)
        assertNull(shadowOf(face).nextStartedActivity)
    }
}
