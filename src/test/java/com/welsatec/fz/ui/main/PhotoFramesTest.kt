/*
 * Runs the avatar DIY, template and puzzle detail screens under Robolectric, from a tap on save to
 * the saved picture. setUp writes a 60x80 yellow PNG to app storage and serves it through the
 * Media provider and an input stream registered for media id 1, so the photo picker finds one
 * photo. Most tests mark an item bought for a user, build its detail screen with tapSave, then
 * play each started screen and hand its result back with receiveResult. The screens are the
 * picker, then crop or the puzzle editor, in the order the detail screen starts them. The last
 * tests cover unbought items, failed frame downloads and the template's done screen.
 */
package com.welsatec.fz.ui.main

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYCropSuccActivity
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYDetailActivity
import com.welsatec.fz.ui.main.f_template.GestureImageActivity
import com.welsatec.fz.ui.main.f_template.PuzzleDetailActivity
import com.welsatec.fz.ui.main.f_template.PuzzleSuccActivity
import com.welsatec.fz.ui.main.f_template.TabMainPuzzleFragment
import com.welsatec.fz.ui.main.f_template.TemplateDetailActivity
import com.welsatec.fz.ui.main.f_template.TemplatePicCropSuccActivity
import com.welsatec.push.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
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
import org.robolectric.shadows.ShadowToast
import ui.binding.GestureImageBinding
import ui.binding.TemplatePicCropSuccBinding

/** Avatar DIY, templates and puzzles: a picked photo put into the item's frame and saved to a file. */
@RunWith(RobolectricTestRunner::class)
class PhotoFramesTest {

    /** The phone's media store: one yellow 60x80 photo, a real file. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores selection and sort, so every query answers one row for media id 1 with the
         * photo's path, its 60x80 size, its byte length and its type. Values fill the projection's
         * columns by position, so they line up only with the column order the picker asks for.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { addRow(arrayOf<Any>(1, "me.png", photo.path, 100, 60, 80, photo.length(), "image/png")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * A getter, so each use resolves the path against the current application's filesDir.
         */
        val photo: File get() = File(RuntimeEnvironment.getApplication().filesDir, "me.png")
        const val PHOTO_COLOR = Color.YELLOW
    }

    @Before
    fun setUp() {
        Device.prepare()
        setGeneralSwitch(1) // as the stand-in answers: paywalls in force
        val app = RuntimeEnvironment.getApplication()
        // Granting the permission up front lets the screens' storage checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The photo is rewritten before every test: 60x80 pixels, all PHOTO_COLOR.
        photo.outputStream().use {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(PHOTO_COLOR) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Registers Media under authority "media", the authority MediaStore URIs use, so the
        // picker's queries reach it.
        Robolectric.setupContentProvider(Media::class.java, "media")
        // Opening the image with id 1, the id the query row gives, reads the photo file.
        shadowOf(app.contentResolver).registerInputStreamSupplier(
            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)) { photo.inputStream() }
    }

    /** Item [id] as a user who bought it sees it. */
    private fun bought(id: String, productId: Int, user: String): SourceListResult {
        // Signs in as a WeChat user, pays for productId and marks that order paid. The item is
        // fetched afterwards so haveBuyWall reflects the purchase, and the check fails the test
        // early if it does not.
        StandIn.wechatUser(user)
        StandIn.server.markPaid(PayRepo.pay(productId, 1, "union-$user", "WECHAT").answer().data!!.orderId!!)
        val item = PicRepo.getWallpaperByIds(id, 1, 5).answer().result!!.single()
        assertTrue(item.haveBuyWall)
        return item
    }

    /** The detail screen as a list opens it, with its save button tapped. */
    private fun <T : BaseActivity> tapSave(screen: Class<T>, item: SourceListResult, category: CategoryData, fromType: String? = null): T {
        // The extras match what a list passes: the item as "result" and the category as
        // "category".
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra("result", item).putExtra("category", category)
        // fromType is put even when it is null.
        val detail = Robolectric.buildActivity(screen, intent.putExtra("fromType", fromType)).setup().get()
        detail.binding.root.findViewById<View>(R.id.tvSave).performClick()
        return detail
    }

    /** Picks the album's photo for the picker that [activity] started, and hands the result back. */
    private fun pickPhoto(activity: FragmentActivity) {
        // Peeking waits without consuming the record; the next call takes it.
        Device.pumpUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EasyPhotosActivity::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(EasyPhotosActivity::class.java, started.intent).setup().get()
        // Walks the picker's layout by position. The root's second child is the photo grid;
        // clicking its first cell picks the photo. The root's first child is clicked afterwards to
        // finish the pick.
        val root = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val grid = root.getChildAt(1) as GridView
        grid.adapter.getView(0, null, grid).performClick()
        root.getChildAt(0).performClick()
        // Passes the picker's own result code and intent back to the screen that started it, as a
        // return from the picker would.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * The crop [activity] asked uCrop for: the framed picture, at the frame's size, into a new file
     * beside the frame, at the frame's aspect and size; uCrop's own screen opens on it. Its crop
     * needs drawn pixels, which Robolectric's legacy graphics (Linux on Arm has no native ones) do
     * not give, so [confirm] answers as uCrop does once it saved; otherwise its back button leaves.
     */
    private fun crop(activity: FragmentActivity, width: Int, height: Int, confirm: Boolean): File {
        Device.pumpUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, started.intent.component!!.className)
        assertEquals(UCrop.REQUEST_CROP, started.requestCode)
        // The input is the framed picture the detail screen wrote, and its decoded bounds must
        // equal the frame's size.
        val framed = File(started.intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!.path!!)
        assertEquals(width to height, size(framed))
        assertEquals(width.toFloat() to height.toFloat(),
            started.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f) to started.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        assertEquals(width to height, started.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0) to started.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0))
        val output = started.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // The output is a new file in the public DCIM folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path, File(output.path!!).parent)

        // visible() attaches the window so uCrop's views lay out.
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, started.intent).setup().visible().get()
        Device.pump(300)
        if (confirm) {
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } else {
            // Back makes uCrop finish with its own result, which is passed on unchanged.
            cropper.onBackPressed()
            Device.pumpUntil { cropper.isFinishing }
            shadowOf(activity).receiveResult(started.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        }
        // Answers the output path whether or not anything was written there.
        return File(output.path!!)
    }

    private fun size(file: File): Pair<Int, Int> {
        // inJustDecodeBounds reads only width and height, without decoding pixels. For a missing
        // or unreadable file both come back as -1.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        return bounds.outWidth to bounds.outHeight
    }

    @Test
    fun avatarDiyPutsThePickedPhotoIntoTheFrameAndSavesIt() {
        // The avatar frame uses category wallType 12 and is 120x120.
        val detail = tapSave(AvatarDIYDetailActivity::class.java, bought("37001", 37001, "frame-avatar"), CategoryData("600", 12, "头像框"))
        pickPhoto(detail)
        crop(detail, 120, 120, confirm = true)

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Device.waitForStarted answers the next started screen, which must be the avatar done
        // screen.
        val succ = Device.waitForStarted(detail)
        assertEquals(AvatarDIYCropSuccActivity::class.java.name, succ.component!!.className)
    }

    @Test
    fun templatePutsThePickedPhotoIntoTheTemplateAndSavesIt() {
        val detail = tapSave(TemplateDetailActivity::class.java, bought("37002", 37002, "frame-template"),
            CategoryData("601", 9, "证件模板"), TabMainPuzzleFragment.fromTypePic)
        pickPhoto(detail)
        // The template frame is 90x120.
        crop(detail, 90, 120, confirm = true)

        val succ = Device.waitForStarted(detail)
        assertEquals(TemplatePicCropSuccActivity::class.java.name, succ.component!!.className)
        // The fromType given to the detail screen is carried on to the done screen.
        assertEquals(TabMainPuzzleFragment.fromTypePic, succ.getStringExtra("fromType"))
    }

    @Test
    fun puzzlePlacesThePickedPhotoUnderTheFrameAndSavesIt() {
        val detail = tapSave(PuzzleDetailActivity::class.java, bought("37003", 37003, "frame-puzzle"), CategoryData("602", 11, "双拼"))
        pickPhoto(detail)

        // Puzzles skip uCrop: after the pick, the detail screen starts GestureImageActivity for a
        // result.
        Device.pumpUntil { shadowOf(detail).peekNextStartedActivityForResult() != null }
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(GestureImageActivity::class.java.name, started.intent.component!!.className)
        val editor = Robolectric.buildActivity(GestureImageActivity::class.java, started.intent).setup().visible().get()
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val binding = editor.binding as GestureImageBinding
        // Save needs a rendered PuzzleView, so the wait is for render to return non-null.
        Device.pumpUntil { (binding.gestureView.getChildAt(0) as GestureImageActivity.PuzzleView).render() != null }
        binding.tvSave.performClick()
        Device.pumpUntil { editor.isFinishing }
        shadowOf(detail).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(PuzzleSuccActivity::class.java.name, Device.waitForStarted(detail).component!!.className)
        // Finds the saved file in DCIM by its "puzzle_" prefix. single() fails if the save wrote
        // no file or several.
        val saved = dcim.listFiles { f -> f.name.startsWith("puzzle_") }!!.single()
        assertEquals(120 to 120, size(saved))
    }

    @Test
    fun aCancelledCropSavesNothingAndStaysOnTheTemplate() {
        val detail = tapSave(TemplateDetailActivity::class.java, bought("37002", 37002, "frame-cancel"), CategoryData("601", 9, "证件模板"))
        pickPhoto(detail)
        // Counts toasts first, so the check can tell that the cancelled crop showed none.
        val before = ShadowToast.shownToastCount()
        crop(detail, 90, 120, confirm = false)

        Device.pump(300)
        assertEquals(before, ShadowToast.shownToastCount())
        // Drains every started-activity record; none of them may be the template's done screen.
        val started = generateSequence { shadowOf(detail).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), TemplatePicCropSuccActivity::class.java.name !in started)
    }

    /** Unbought, a paid item's save opens the offer of VIP or a purchase, as each screen's own check has it. */
    @Test
    fun paidItemsOpenTheVipOrBuyOfferInsteadOfThePicker() {
        listOf(
            Triple<Class<out BaseActivity>, String, CategoryData>(AvatarDIYDetailActivity::class.java, "37001", CategoryData("600", 12, "头像框")),
            Triple(TemplateDetailActivity::class.java, "37002", CategoryData("601", 9, "证件模板")),
            Triple(PuzzleDetailActivity::class.java, "37003", CategoryData("602", 11, "双拼")),
        ).forEach { (screen, id, category) ->
            val item = SourceListResult(id = id, cateId = category.id, wallType = category.wallType, useAccess = if (id == "37002") 3 else 2)
            val detail = tapSave(screen, item, category)
            Device.pump(100)
            // The offer is a VipOrBuyDialog tagged "vip_or_buy", and no picker is started for a
            // result.
            assertTrue(screen.simpleName, detail.supportFragmentManager.findFragmentByTag("vip_or_buy") is VipOrBuyDialog)
            assertNull(screen.simpleName, shadowOf(detail).peekNextStartedActivityForResult())
        }
    }

    /** The frame not yet on the phone, save downloads it under the loading view; a failed download closes the view and opens no picker. */
    @Test
    fun aFailedFrameDownloadClosesTheLoadingView() {
        // Fails the three frames' file paths. The finally clause clears them even if an assertion
        // in the loop throws.
        StandIn.server.failing += listOf("files/frame_puzzle4.png", "files/frame_template.png", "files/frame_round.png")
        try {
            listOf(
                Triple<Class<out BaseActivity>, String, CategoryData>(PuzzleDetailActivity::class.java, "37003", CategoryData("602", 11, "双拼")),
                Triple(TemplateDetailActivity::class.java, "37002", CategoryData("601", 9, "证件模板")),
                Triple(AvatarDIYDetailActivity::class.java, "37001", CategoryData("600", 12, "头像框")),
            ).forEach { (screen, id, category) ->
                val detail = tapSave(screen, bought(id, id.toInt(), "frame-failed-$id"), category)
                // Runs the pending show of the loading dialog, so its tag can be found at once.
                detail.supportFragmentManager.executePendingTransactions()
                assertTrue(screen.simpleName, detail.supportFragmentManager.findFragmentByTag("loading") != null)
                // The loading fragment is removed once the download fails.
                Device.pumpUntil { detail.supportFragmentManager.findFragmentByTag("loading") == null }
                assertNull(screen.simpleName, shadowOf(detail).peekNextStartedActivityForResult())
            }
        } finally {
            StandIn.server.failing.clear()
        }
    }

    @Test
    fun theTemplatesDoneScreenMakesAnotherPictureAndClosesTheTemplate() {
        val detail = tapSave(TemplateDetailActivity::class.java, bought("37002", 37002, "frame-again"), CategoryData("601", 9, "证件模板"))
        pickPhoto(detail)
        // Keeps the first crop's output file to compare with the second.
        val first = crop(detail, 90, 120, confirm = true)
        // The done screen is built from the intent the detail screen started.
        val done = Robolectric.buildActivity(TemplatePicCropSuccActivity::class.java, Device.waitForStarted(detail)).setup().get()
        val binding = done.binding as TemplatePicCropSuccBinding

        // go on: another photo into the same template, saved to another file
        binding.tvGoOn.performClick()
        // The done screen starts the picker itself, so the results come back to it rather than to
        // the detail screen.
        pickPhoto(done)
        val second = crop(done, 90, 120, confirm = true)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Each save writes to a distinct output file.
        assertTrue(first != second)

        // Commit finishes the done screen and the template detail screen behind it.
        binding.tvCommit.performClick()
        assertTrue(done.isFinishing)
        assertTrue(detail.isFinishing)
    }
}
