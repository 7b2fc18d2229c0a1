package com.welsatec.fz.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import java.io.File
import java.io.FileOutputStream

/**
 * 把 Uri 转成文件路径：file:// 直接取路径；content:// 先查媒体库的 _data 列，查不到（或文件不可直接读）时
 * 把内容复制到缓存目录再给出副本的路径。失败时为空串。
 */
object UriPathUtils {

    private const val TAG = "UriPathUtils"

    fun getPath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path ?: ""
        val data = query(context, uri, MediaStore.MediaColumns.DATA)
        if (!data.isNullOrEmpty() && File(data).canRead()) return data
        return copyToCache(context, uri)
    }

    private fun query(context: Context, uri: Uri, column: String): String? = try {
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }
    } catch (e: Exception) {
        Log.d(TAG, "query $column failed: $uri " + e.message)
        null
    }

    private fun copyToCache(context: Context, uri: Uri): String {
        val name = query(context, uri, OpenableColumns.DISPLAY_NAME) ?: uri.lastPathSegment ?: "file"
        val target = File(File(context.cacheDir, "uri_files"), File(name).name)
        return try {
            target.parentFile?.mkdirs()
            val input = context.contentResolver.openInputStream(uri) ?: return ""
            input.use { inp -> FileOutputStream(target).use { out -> inp.copyTo(out) } }
            target.absolutePath
        } catch (e: Exception) {
            Log.d(TAG, "copy failed: $uri " + e.message)
            ""
        }
    }
}
