/*
 * Tests the single-app list of PilipalaActivity. An app that is not installed goes through the
 * install-permission setting, is downloaded into the shared Download folder through
 * MediaDownloads, and is handed to the installer as a FileProvider URI. A failed download closes
 * its "download" dialog and starts nothing. An installed app with a launcher activity is opened.
 * MediaDownloads is registered under the "media" authority before each test, so media-store
 * inserts from the download code write real files. StandIn.server.failing holds paths the server
 * fails, and it is emptied in a finally block so later tests download normally.
 */
package com.welsatec.fz.ui.user

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.ui.Device
import com.welsatec.push.R
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app list (common configs 197/8): an app that is not on the phone is downloaded and installed, one that is is opened. */
@RunWith(RobolectricTestRunner::class)
class AppListTest {

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Device.prepare()
        Robolectric.setupContentProvider(MediaDownloads::class.java, "media")
    }

    @Test
    fun anAppNotOnThePhoneIsDownloadedAndHandedToTheInstaller() {
        val list = Robolectric.buildActivity(PilipalaActivity::class.java).setup().get()
        tapFirstApp(list)

        // no leave to install packages yet: the user is sent to that setting, and comes back with it
        val settings = Device.waitForStarted(list)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        // Install permission is granted first, and then the settings result is delivered with that
        // same intent, so the activity goes on as if the user came back with the permission set.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(list).receiveResult(settings, Activity.RESULT_OK, null)

        val install = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The path MediaDownloads built from the RELATIVE_PATH and DISPLAY_NAME of the insert; the
        // installer URI must point at this file.
        val apk = File(Environment.getExternalStorageDirectory(), "Download/placeholder.apk")
        assertEquals(FileProvider.getUriForFile(app, "com.welsatec.push.fileProvider", apk), install.data)
        // The downloaded bytes must equal the test resource byte for byte.
        assertArrayEquals(javaClass.getResourceAsStream("/files/placeholder.apk")!!.readBytes(), apk.readBytes())
    }

    @Test
    fun aFailedDownloadClosesItsDialog() {
        StandIn.server.failing.add("files/placeholder.apk")
        try {
            val list = Robolectric.buildActivity(PilipalaActivity::class.java).setup().get()
            tapFirstApp(list)
            // Runs pending fragment transactions, so the dialog fragment can be found right after
            // the tap.
            list.supportFragmentManager.executePendingTransactions()
            assertNotNull(list.supportFragmentManager.findFragmentByTag("download"))
            // The dialog must go away by itself once the download fails, and nothing may be
            // started afterwards.
            Device.pumpUntil { list.supportFragmentManager.findFragmentByTag("download") == null }
            assertNull(shadowOf(list).nextStartedActivity)
        } finally {
            StandIn.server.failing.clear()
        }
    }

    @Test
    fun anAppOnThePhoneIsOpened() {
        val tools = ComponentName("org.example.tools", "org.example.tools.MainActivity")
        // An installed package plus an activity with a MAIN/LAUNCHER filter, so the package
        // manager can resolve a launch intent for it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = tools.packageName
            applicationInfo = ApplicationInfo().apply { packageName = tools.packageName }
        })
        shadowOf(app.packageManager).addActivityIfNotPresent(tools)
        shadowOf(app.packageManager).addIntentFilterForActivity(tools,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val list = Robolectric.buildActivity(PilipalaActivity::class.java).setup().get()
        tapFirstApp(list)

        // Read from the application's record of started activities.
        assertEquals(tools, shadowOf(app).nextStartedActivity.component)
    }

    /**
     * Waits until the first row is laid out, requires exactly one app in the list, then taps that
     * row.
     */
    private fun tapFirstApp(list: PilipalaActivity) {
        val apps = list.findViewById<RecyclerView>(R.id.recycler_view)
        Device.pumpUntil { apps.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, apps.adapter!!.itemCount)
        apps.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    /**
     * The phone's media store as far as downloads go: each row is a file under shared storage,
     * written through a plain file stream (the JVM here cannot hand out file descriptors).
     */
    class MediaDownloads : ContentProvider() {
        /**
         * Row ids are 1-based positions in this list: the first insert gets id 1.
         */
        private val files = ArrayList<File>()

        override fun onCreate() = true

        /**
         * values!! throws when no values are given. The id is the list size after adding, and
         * openOutputStream on the returned row writes through the registered supplier into the
         * file.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val dir = File(Environment.getExternalStorageDirectory(), values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
            dir.mkdirs()
            val file = File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
            files.add(file)
            val row = ContentUris.withAppendedId(uri, files.size.toLong())
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(row) { FileOutputStream(file) }
            return row
        }

        /**
         * Ignores the projection, selection and order, and returns a single row whose DATA column
         * is the file's absolute path.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(file(uri).absolutePath)) }

        /**
         * Nothing is updated or deleted; both report 0 rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null

        /**
         * Id 1 maps to index 0; an id that insert never returned throws IndexOutOfBoundsException.
         */
        private fun file(uri: Uri) = files[ContentUris.parseId(uri).toInt() - 1]
    }
}
