/*
 * getPath tries the cheap lookups first and falls back to a copy in the cache, so the returned
 * path may point at a copy rather than the source. An empty string means no path could be made.
 */
package com.welsatec.fz.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Uri 转文件路径：file:// 直接取路径，content:// 先查媒体库的 DATA 列，查不到时把内容复制到缓存目录
 */
object UriPathUtils {

    fun getPath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path ?: ""
        val dataPath = try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            null
        }
        // A DATA path is used only if the file can actually be read; otherwise, or if the query
        // threw, the content is copied.
        if (dataPath != null && File(dataPath).canRead()) return dataPath
        return getFilePathFromUri(context, uri)
    }

    // 把 uri 指向的内容复制到缓存目录，返回副本路径（失败或没有 context 时为空串）
    private fun getFilePathFromUri(context: Context?, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path ?: ""
        if (context == null) return ""
        // The copy is named after the Uri's last segment, or the current millis when there is
        // none, so two Uris with the same last segment write to the same cache file.
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotEmpty() }
            ?: System.currentTimeMillis().toString()
        val file = File(context.cacheDir, "uri_" + name)
        return try {
            // A null stream returns an empty string from inside the try.
            val input = context.contentResolver.openInputStream(uri) ?: return ""
            input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
