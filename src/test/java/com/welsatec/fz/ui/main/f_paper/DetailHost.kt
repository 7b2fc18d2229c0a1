package com.welsatec.fz.ui.main.f_paper

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.welsatec.fz.ad.setAdVersionSwitchCode
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.createItemClickHandler
import com.welsatec.fz.utils.wallpaper.VideoWallpaperService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** The phone and the user of the detail screens' tests; the screens are opened as their lists open them. */
object DetailHost {

    /** The stand-in server, its switches (every paywall in force), storage allowed. */
    fun prepare() {
        Device.prepare()
        setGeneralSwitch(1)
        setAdVersionSwitchCode(1)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        FzPref.setPicDetailCount("500", 1)
        FzPref.setVideoDetailCount("501", 1)
        Robolectric.setupContentProvider(MediaStoreOnDisk::class.java, MediaStore.AUTHORITY)
    }

    /** The phone's live-wallpaper picker, opened with [started], sets the app's service it names as the live wallpaper. */
    fun livePickerSets(started: Intent): ComponentName {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.action)
        val service = started.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!
        assertEquals(VideoWallpaperService::class.java.name, service.className)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        WallpaperManager::class.java.getMethod("setWallpaperComponent", ComponentName::class.java)
            .invoke(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()), service)
        return service
    }

    /** The intent that a list's tap on the item starts (SourceItemAdapter's routing). */
    fun tap(id: String): Intent {
        val item = PicRepo.getWallpaperByIds(id, 1, 1).answer().result!![0]
        val list = Robolectric.buildActivity(Activity::class.java).setup().get()
        createItemClickHandler(list)(item)
        return shadowOf(list).nextStartedActivity
    }
}

/**
 * The phone's media store, on disk: an insert names a file under its RELATIVE_PATH of the shared
 * storage (or registers the file at _data), written through the resolver, its path queried as _data.
 */
class MediaStoreOnDisk : ContentProvider() {
    private val files = ArrayList<File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val dir = values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_DOWNLOADS
        val file = values?.getAsString(MediaStore.MediaColumns.DATA)?.let { File(it) }
            ?: File(Environment.getExternalStoragePublicDirectory(dir).apply { mkdirs() }, values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)!!)
        files.add(file)
        return ContentUris.withAppendedId(uri, files.size.toLong()).also {
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { FileOutputStream(file) }
        }
    }

    private fun file(uri: Uri) = files[ContentUris.parseId(uri).toInt() - 1]

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(file(uri).absolutePath)) }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (file(uri).delete()) 1 else 0
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
