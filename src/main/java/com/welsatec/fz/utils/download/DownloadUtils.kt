package com.welsatec.fz.utils.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Downloads a url into the app's own files (folder "download", kept for the next call) and hands
 * the local path to the callback on the main thread. A failed download is only logged.
 */
object DownloadUtils {

    fun download(context: Context, url: String?, callback: (String) -> Unit) {
        val dir = (context.getExternalFilesDir("download") ?: context.filesDir.resolve("download")).absolutePath
        val main = Handler(Looper.getMainLooper())
        DownloadManager.getInstance().download(url, dir) { status, data, _, _, _ ->
            when (status) {
                1 -> main.post { callback(DownloadManager.getInstance().getFile(url, dir).absolutePath) }
                -1 -> Log.d("DownloadUtils", "download failed: $url $data")
            }
        }
    }
}
