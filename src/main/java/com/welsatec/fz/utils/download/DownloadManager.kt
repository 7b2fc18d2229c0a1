package com.welsatec.fz.utils.download

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.welsatec.push.AppContextHolder
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Downloads a url into a directory in the background and reports through a callback
 * (status, data, progress, current bytes, total bytes): status 0 while loading (progress in percent),
 * 1 when done (data is the File, or a content Uri for a download into the public MediaStore), -1 on
 * failure (data is the Throwable). The callback runs on the download thread.
 *
 * A directory is either an absolute path or a public directory name such as
 * Environment.DIRECTORY_MOVIES. The file name comes from the url, so getFile tells at once whether a
 * url was downloaded before.
 */
class DownloadManager private constructor() {

    private val executor: ExecutorService = Executors.newFixedThreadPool(3)

    /** The file that download(url, dir, ...) writes for this url. */
    fun getFile(url: String?, dir: String): File {
        val base = if (dir.startsWith("/")) File(dir) else Environment.getExternalStoragePublicDirectory(dir)
        return File(base, fileName(url))
    }

    /**
     * Downloads url into getFile(url, dir). overwrite loads it again even if the file is there;
     * notifyMedia adds the finished file to the media store, so it shows in the gallery.
     */
    fun download(
        url: String?,
        dir: String,
        overwrite: Boolean = false,
        notifyMedia: Boolean = false,
        callback: (Int, Any?, Int, Long, Long) -> Unit
    ) {
        val target = getFile(url, dir)
        executor.execute {
            try {
                if (url.isNullOrEmpty()) throw IllegalArgumentException("empty url")
                if (overwrite || !target.exists()) {
                    target.parentFile?.mkdirs()
                    val part = File(target.parentFile, target.name + ".part")
                    FileOutputStream(part).use { out -> copy(url, out, callback) }
                    if (target.exists()) target.delete()
                    if (!part.renameTo(target)) throw IllegalStateException("cannot move to $target")
                }
                if (notifyMedia) {
                    MediaScannerConnection.scanFile(AppContextHolder.instance, arrayOf(target.absolutePath), null, null)
                }
                callback(1, target, 100, target.length(), target.length())
            } catch (e: Throwable) {
                Log.d(TAG, "download failed: $url " + e.message)
                callback(-1, e, 0, 0, 0)
            }
        }
    }

    /**
     * Downloads url into the public directory dir (Environment.DIRECTORY_*): from Android 10 on
     * through the MediaStore (data is then the content Uri), before that as a plain File.
     */
    fun download(url: String?, context: Context, dir: String, callback: (Int, Any?, Int, Long, Long) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            download(url, dir, false, true, callback)
            return
        }
        val resolver = context.applicationContext.contentResolver
        executor.execute {
            var uri: Uri? = null
            try {
                if (url.isNullOrEmpty()) throw IllegalArgumentException("empty url")
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName(url))
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    ?: throw IllegalStateException("media store refused $url")
                resolver.openOutputStream(uri)!!.use { out -> copy(url, out, callback) }
                callback(1, uri, 100, 0, 0)
            } catch (e: Throwable) {
                Log.d(TAG, "download failed: $url " + e.message)
                uri?.let { resolver.delete(it, null, null) }
                callback(-1, e, 0, 0, 0)
            }
        }
    }

    private fun copy(url: String, out: OutputStream, callback: (Int, Any?, Int, Long, Long) -> Unit) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 30000
        try {
            if (conn.responseCode !in 200..299) throw IllegalStateException("http " + conn.responseCode)
            val total = conn.contentLength.toLong()
            conn.inputStream.use { input: InputStream ->
                val buf = ByteArray(16 * 1024)
                var current = 0L
                var lastProgress = -1
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    current += n
                    val progress = if (total > 0) (current * 100 / total).toInt() else 0
                    if (progress != lastProgress) {
                        lastProgress = progress
                        callback(0, null, progress, current, total)
                    }
                }
            }
        } finally {
            conn.disconnect()
        }
    }

    private fun fileName(url: String?): String {
        val path = url?.let { Uri.parse(it).lastPathSegment }
        if (!path.isNullOrEmpty() && path.matches(Regex("[\\w.\\-]+"))) return path
        val md5 = MessageDigest.getInstance("MD5").digest((url ?: "").toByteArray())
        return md5.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val TAG = "DownloadManager"
        private val shared by lazy { DownloadManager() }

        @JvmStatic
        fun getInstance(): DownloadManager = shared
    }
}
