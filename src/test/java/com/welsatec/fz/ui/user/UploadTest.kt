/*
 * Follows the upload of a user's own picture. The path runs from the add tile of
 * ProductionFragment through the EasyPhotos album and UploadPicActivity to the success dialog and
 * back to the refreshed works list. A second test checks that the upload is refused without a
 * contact. picture() supplies a temp file as the album would return it, and fill() completes the
 * form, including the category picker and the contact dialog.
 */
package com.welsatec.fz.ui.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.setting.Setting
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.ui.Device
import com.welsatec.push.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Uploading a picture of my own: from my works through the album and the upload screen, and back. */
@RunWith(RobolectricTestRunner::class)
class UploadTest {

    @Before
    fun setUp() = Device.prepare()

    /** Logs a WeChat user in. */
    private fun loggedIn(code: String) {
        StandIn.wechatUser(code)
    }

    @Test
    fun aPictureUploadedFromMyWorksIsInMyWorks() {
        loggedIn("lists-uploader")
        // The controller is kept, so the host can be paused and resumed later to reload the works.
        val hostController = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = hostController.get()
        val works = ProductionFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, works).commitNow()
        val grid = works.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the add tile in the first position is laid out.
        Device.pumpUntil { grid.findViewHolderForAdapterPosition(0) != null }

        // the add tile opens the album for pictures and videos up to 20 MiB
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.add_production_layout).performClick()
        val album = shadowOf(host).nextStartedActivity
        assertEquals(EasyPhotosActivity::class.java.name, album.component?.className)
        // Both album settings are static and are checked right after the tap: video is shown, and
        // the size limit is 20 × 1024 × 1024 = 20,971,520 bytes.
        assertTrue(Setting.showVideo)
        assertEquals(20L * 1024 * 1024, Setting.maxSize)
        // Returns the picture as the album's result; the host then starts the upload screen with
        // it, which is read at the next step.
        shadowOf(host).receiveResult(album, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, arrayListOf(picture())))

        val upload = Robolectric.buildActivity(UploadPicActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        fill(upload, keyword = "海边的家", contact = "qq 10001")
        upload.binding.btnUpload.performClick()
        var done: DialogFragment? = null
        // done is captured as soon as the fragment is found, and the wait ends once its view
        // exists.
        Device.pumpUntil { (upload.supportFragmentManager.findFragmentByTag("UploadSuccDialog") as? DialogFragment)?.also { done = it }?.view != null }
        done!!.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(upload.isFinishing)

        // Pausing and resuming the host makes the works list load again, now including the upload.
        hostController.pause().resume()
        val adapter = grid.adapter as ProductionFragment.ProductionAdapter
        Device.pumpUntil { adapter.data.size == 2 } // the add tile, then the work
        val work = adapter.data[1]
        assertEquals("海边的家", work.title)
        // The category id expected from the option that fill's picker confirms.
        assertEquals("12", work.cateId)
    }

    @Test
    fun noUploadWithoutAContact() {
        loggedIn("lists-nocontact")
        // The photo is put straight into the intent, so the album is skipped.
        val intent = Intent(RuntimeEnvironment.getApplication(), UploadPicActivity::class.java).putExtra("photo", picture())
        val upload = Robolectric.buildActivity(UploadPicActivity::class.java, intent).setup().get()
        fill(upload, keyword = "山", contact = null)
        upload.binding.btnUpload.performClick()
        // Leaves time for any asynchronous step after the tap before checking that nothing
        // started.
        Device.pump(500)

        assertEquals("请先填写联系方式", ShadowToast.getTextOfLatestToast())
        // no progress dialog: the upload never started
        assertTrue(upload.supportFragmentManager.fragments.none { it is DialogFragment })
    }

    /** A picture in the phone's storage, as the album answers it. */
    private fun picture(): Photo {
        // A small temp file that the Photo below describes by its name, URI, path, modification
        // time and length, with image/png as its type.
        val file = File.createTempFile("beach", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        return Photo(file.name, Uri.fromFile(file), file.path, file.lastModified(), 0, 0, 0, file.length(), 0, "image/png")
    }

    /** Agrees to the terms, types the keyword, picks the offered category and, when given, the contact. */
    private fun fill(upload: UploadPicActivity, keyword: String, contact: String?) {
        val b = upload.binding
        // The agreement box is clicked only when FzPref has no agreement stored yet.
        if (!FzPref.isUploadAgreeCheck()) b.ivProtocolCheck.performClick()
        b.etKeyword.setText(keyword)
        b.btnSelectCategory.performClick()
        // Waits until the OptionPicker dialog is showing, then confirms its offered option.
        Device.pumpUntil { ShadowDialog.getLatestDialog() is OptionPicker && ShadowDialog.getLatestDialog().isShowing }
        (ShadowDialog.getLatestDialog() as OptionPicker).okView.performClick()
        if (contact != null) {
            b.btnContact.performClick()
            // Waits for the contact dialog's view before typing into it and confirming.
            Device.pumpUntil { upload.supportFragmentManager.findFragmentByTag("InputContactDialog")?.view != null }
            val dialog = upload.supportFragmentManager.findFragmentByTag("InputContactDialog")!!.requireView()
            dialog.findViewById<EditText>(R.id.et_contact).setText(contact)
            dialog.findViewById<View>(R.id.tv_confirm).performClick()
        }
    }
}
