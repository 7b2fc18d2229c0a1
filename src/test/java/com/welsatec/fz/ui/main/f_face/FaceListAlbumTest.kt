/*
 * Checks FaceListActivity's btnLocal button under both general-switch settings. With
 * setGeneralSwitch(0), the button starts EasyPhotosActivity for result with request code 1234, and
 * the test then drives that picker through its own views to show that it keeps the JPEG, drops the
 * GIF and returns the JPEG's size. With setGeneralSwitch(1), the button shows VipDialog under the
 * tag "open_vip" and starts nothing. setUp registers the fake media store before each test opens
 * the screen.
 */
package com.welsatec.fz.ui.main.f_face

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.VipDialog
import databinding.ActivityFaceListBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceListAlbumTest {

    /** The phone's media store: a GIF and a 1080x1920 JPEG. */
    class Media : ContentProvider() {
        /**
         * Returning true marks the provider as loaded, so queries reach it.
         */
        override fun onCreate() = true
        /**
         * Every query returns the same two rows whatever the uri, selection or sort. The caller's
         * projection becomes the column names, so MatrixCursor.addRow throws unless exactly eight
         * columns are asked for.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                // The GIF is the row the picker must leave out, which is why the grid count below
                // is 1.
                addRow(arrayOf<Any>(1, "moving.gif", "/sdcard/moving.gif", 200, 480, 480, 4096, "image/gif"))
                // The JPEG has id 2, and its 1080 and 1920 are the width and height asserted after
                // picking.
                addRow(arrayOf<Any>(2, "me.jpg", "/sdcard/me.jpg", 100, 1080, 1920, 8192, "image/jpeg"))
            }
        /**
         * Writes are no-ops that report nothing changed.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        Device.prepare()
        // "media" is MediaStore's authority, so the picker's image queries land on Media.
        Robolectric.setupContentProvider(Media::class.java, "media")
    }

    /**
     * Builds the screen through its full lifecycle. The binding cast throws ClassCastException if
     * the screen holds another binding type.
     */
    private fun openFaceList(): Pair<FaceListActivity, ActivityFaceListBinding> {
        val screen = Robolectric.buildActivity(FaceListActivity::class.java).setup().get()
        Device.pump(300)
        return screen to screen.binding as ActivityFaceListBinding
    }

    @Test
    fun ownPhotoOpensThePickerWithTheScreensOptions() {
        setGeneralSwitch(0)
        val (screen, binding) = openFaceList()
        binding.btnLocal.performClick()
        // Returns null if nothing was started for result, so the next line would fail with a
        // NullPointerException.
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(EasyPhotosActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1234, started.requestCode)

        // Passes the started intent so the picker runs with the options the screen put in it.
        val picker = Robolectric.buildActivity(EasyPhotosActivity::class.java, started.intent).setup().get()
        // Depends on the picker's layout order: the first child of the root acts as the confirm
        // control and the second is the photo grid.
        val root = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val grid = root.getChildAt(1) as GridView
        // GIFs stay out of the album; the photo comes back with its width and height
        assertEquals(1, grid.adapter.count)
        grid.adapter.getView(0, null, grid).performClick()
        // Confirming finishes the picker with RESULT_OK and the picked photos.
        root.getChildAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // single() fails unless exactly one photo came back.
        val photo = shadowOf(picker).resultIntent.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)!!.single()
        assertEquals("me.jpg", photo.name)
        assertEquals(1080 to 1920, photo.width to photo.height)
    }

    @Test
    fun ownPhotoWithoutPrivilegeOffersVipInsteadOfThePicker() {
        setGeneralSwitch(1)
        val (screen, binding) = openFaceList()
        binding.btnLocal.performClick()
        Device.pump(100)
        assertTrue(screen.supportFragmentManager.findFragmentByTag("open_vip") is VipDialog)
        // A null here means neither the picker nor any other screen was started.
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
