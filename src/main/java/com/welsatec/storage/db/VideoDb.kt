/*
 * Keeps one SQLite table of video records and maps its rows to and from VideoRecord. insertVideo
 * writes a row and returns its generated id, and findByPicId returns the first row matching a
 * picId. getAllVideos reads all rows by column position, and updateVideo rewrites only the isLock
 * and count columns of the row with the record's id. Because getAllVideos reads by index, the
 * column order in onCreate must match both those positions and the VideoRecord constructor order.
 * insertVideo never writes the time column, so new rows take its default.
 */
package com.welsatec.storage.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

//视频数据表
class VideoDb(context: Context) : SQLiteOpenHelper(context, VideoDb.DATABASE_NAME, null, 1) {

    companion object {
        const val DATABASE_NAME = "video.db"
        const val TABLE_NAME = "video"

        // 表字段名
        const val COLUMN_ID = "id"
        const val COLUMN_CATEGORY_ID = "categoryId"
        const val COLUMN_PIC_ID = "picId"
        const val COLUMN_THUMB_URL = "thumbUrl"
        const val COLUMN_COVER_URL = "coverUrl"
        const val COLUMN_THUMB_VIDEO_URL = "thumbVideoUrl"
        const val COLUMN_VIDEO_URL = "videoUrl"
        const val COLUMN_IS_LOCK = "isLock"
        const val COLUMN_TIME = "time"
        const val COLUMN_DATE_TIME = "dateTime"
        const val COLUMN_COUNT = "count"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // The defaults apply to any row inserted without these columns: isLock starts at 0 and
        // time at 1, and insertVideo always relies on the time default.
        db?.execSQL(
            """create table if not exists $TABLE_NAME (
  id integer primary key autoincrement,
  categoryId text,
  picId text,
  thumbUrl text,
  coverUrl text,
  thumbVideoUrl text,
  videoUrl text,
  isLock integer default 0,
  time integer default 1,
  dateTime text,
  count integer
 );"""
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // 在需要的情况下处理数据库升级
    }

    //通过videoId查询视频数据
    fun findByPicId(videoId: String?): VideoRecord? {
        var cursor: Cursor? = null
        var videoRecord: VideoRecord? = null

        try {
            val query = "select * from $TABLE_NAME where $COLUMN_PIC_ID = ?"
            // The picId is bound as a selection argument, so it is passed as a value rather than
            // joined into the SQL text.
            cursor = readableDatabase.rawQuery(query, arrayOf(videoId))

            // 移动到结果集的第一行
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID))
                val categoryId = cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY_ID))
                val picId = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_ID))
                val thumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_URL))
                val coverUrl = cursor.getString(cursor.getColumnIndex(COLUMN_COVER_URL))
                val thumbVideoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_VIDEO_URL))
                val videoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_URL))
                val isLock = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_LOCK))
                val time = cursor.getInt(cursor.getColumnIndex(COLUMN_TIME))
                val dateTime = cursor.getString(cursor.getColumnIndex(COLUMN_DATE_TIME))
                val count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT))

                // 创建 VideoRecord 对象
                videoRecord = VideoRecord(id, categoryId, picId, thumbUrl, coverUrl, thumbVideoUrl, videoUrl, isLock, time, dateTime, count)
            }

        } catch (e: Exception) {
            // Any failure during the query or the reads is printed and swallowed, so callers get
            // null both for a missing row and for an error.
            e.printStackTrace()
        } finally {
            cursor?.close() // 关闭游标，释放资源
        }

        return videoRecord
    }


    //查询所有数据
    fun getAllVideos(): ArrayList<VideoRecord>{
        val db = this.readableDatabase
        val cursor = db.rawQuery("select * from video desc;", emptyArray())
        var list = ArrayList<VideoRecord>()

        try {
        if(cursor != null && cursor.count > 0){
            cursor.moveToFirst()
            do {
                // Positions 0 to 10 follow the create order: id, categoryId, picId, thumbUrl,
                // coverUrl, thumbVideoUrl, videoUrl, isLock, time, dateTime, count.
                val id = cursor.getLong(0)
                val categoryId = cursor.getString(1)
                val picId = cursor.getString(2)
                val thumbUrl = cursor.getString(3)
                val coverUrl = cursor.getString(4)
                val thumbVideoUrl = cursor.getString(5)
                val videoUrl = cursor.getString(6)
                val isLock = cursor.getInt(7)
                val time = cursor.getInt(8)
                val dateTime = cursor.getString(9)
                val count = cursor.getInt(10)

                var video = VideoRecord(id, categoryId, picId, thumbUrl,
                    coverUrl, thumbVideoUrl, videoUrl, isLock, time, dateTime, count)
                list.add(video)
            }while (cursor.moveToNext())
        }
        } finally {
            cursor?.close()
        }
        return list
    }

    //插入视频数据
    fun insertVideo(categoryId: String?,
                    picId: String?,
                    thumbUrl: String?,
                    coverUrl: String?,
                    thumbVideoUrl: String?,
                    videoUrl: String?,
                    isLock: Int,
                    dateTime: String,
                    count: Int): Long{

        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_CATEGORY_ID, categoryId)
        values.put(COLUMN_PIC_ID, picId)
        values.put(COLUMN_THUMB_URL, thumbUrl)
        values.put(COLUMN_COVER_URL, coverUrl)
        values.put(COLUMN_THUMB_VIDEO_URL, thumbVideoUrl)
        values.put(COLUMN_VIDEO_URL, videoUrl)
        values.put(COLUMN_IS_LOCK, isLock)
        values.put(COLUMN_DATE_TIME, dateTime)
        values.put(COLUMN_COUNT, count)

        //返回值为id
        val id = db.insert(TABLE_NAME, null, values)

        // SQLite returns -1 here when it rejects the insert, so callers can tell failure from a
        // real row id.
        return id
    }

    //更新数据
    fun updateVideo(video: VideoRecord){
        val id = video.id
        val isLock = video.isLock
        // Only isLock and count are written back; changes to other VideoRecord fields such as
        // coverUrl or videoUrl are not saved by this method.
        val count = video.count
        val sql = """
    update $TABLE_NAME set $COLUMN_IS_LOCK = '$isLock', $COLUMN_COUNT = $count where $COLUMN_ID = $id;
  """
        // trimIndent removes the shared leading whitespace and the blank first and last lines of
        // the raw string before the statement runs.
        writableDatabase.execSQL(sql.trimIndent())
    }

}
