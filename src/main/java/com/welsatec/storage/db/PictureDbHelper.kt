/*
 * Keeps one SQLite table of picture records in picture.db, looked up by the item's picId. onCreate
 * builds the table for schema version 1, and onUpgrade leaves an existing table untouched. Rows
 * enter through insertPicture and are read back as PictureRecord objects, either one by picId or
 * all at once. After insertion, updatePicture changes only isLock and count, matched on the row's
 * autoincrement id.
 */
package com.welsatec.storage.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class PictureDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, 1) {

    companion object {
        const val DB_NAME = "picture.db"
        const val TABLE_NAME = "picture"
        const val ID_COLUMN = "id"
        const val CATEGORY_ID_COLUMN = "categoryId"
        const val PIC_ID_COLUMN = "picId"
        const val THUMB_URL_COLUMN = "thumbUrl"
        const val DETAIL_URL_COLUMN = "detailUrl"
        const val ORI_IMAGE_COLUMN = "oriImage"
        const val IS_LOCK_COLUMN = "isLock"
        const val TIME_COLUMN = "time"
        const val DATE_TIME_COLUMN = "dateTime"
        const val COUNT_COLUMN = "count"
    }

    /**
     * The column order here fixes the positions 0 to 9 that getAllPictures reads. insertPicture
     * never writes time, so every row keeps its default of 1.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            """
            create table if not exists $TABLE_NAME (
              $ID_COLUMN integer primary key autoincrement,
              $CATEGORY_ID_COLUMN text,
              $PIC_ID_COLUMN text,
              $THUMB_URL_COLUMN text,
              $DETAIL_URL_COLUMN text,
              $ORI_IMAGE_COLUMN text,
              $IS_LOCK_COLUMN integer default 0,
              $TIME_COLUMN integer default 1,
              $DATE_TIME_COLUMN text,
              $COUNT_COLUMN integer
             );""".trimIndent()
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Returns an empty list when the table has no rows. The cursor is closed in finally even if
     * building a record throws.
     */
    fun getAllPictures(): ArrayList<PictureRecord> {
        val sql = "select * from $TABLE_NAME desc;"
        val cursor = readableDatabase.rawQuery(sql, arrayOf())
        val result = ArrayList<PictureRecord>()
        try {
        // The count check matters because the do-while reads a row before it tests moveToNext,
        // which would fail on an empty cursor.
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val id = cursor.getLong(0)
                val categoryId = cursor.getString(1)
                val picId = cursor.getString(2)
                val thumbUrl = cursor.getString(3)
                val detailUrl = cursor.getString(4)
                val oriImage = cursor.getString(5)
                val isLock = cursor.getInt(6)
                val time = cursor.getInt(7)
                val dateTime = cursor.getString(8)
                val count = cursor.getInt(9)
                val record = PictureRecord(
                    id, categoryId, picId, thumbUrl,
                    detailUrl, oriImage, isLock, time, dateTime, count
                )
                result.add(record)
            } while (cursor.moveToNext())
        }
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     * Columns are looked up by name here, so this does not depend on their order. Nothing makes
     * picId unique, so if several rows share one, only the first the query returns is used. Any
     * exception is printed and yields null.
     */
    fun getPicture(picId: String): PictureRecord? {
        var cursor: Cursor? = null
        var record: PictureRecord? = null
        try {
            val sql = "select * from $TABLE_NAME where $PIC_ID_COLUMN = ?"
            cursor = readableDatabase.rawQuery(sql, arrayOf(picId))
            cursor?.let {
                if (it.moveToFirst()) {
                    val id = it.getLong(it.getColumnIndex(ID_COLUMN))
                    val categoryId = it.getString(it.getColumnIndex(CATEGORY_ID_COLUMN))
                    val picId1 = it.getString(it.getColumnIndex(PIC_ID_COLUMN))
                    val thumbUrl = it.getString(it.getColumnIndex(THUMB_URL_COLUMN))
                    val detailUrl = it.getString(it.getColumnIndex(DETAIL_URL_COLUMN))
                    val oriImage = it.getString(it.getColumnIndex(ORI_IMAGE_COLUMN))
                    val isLock = it.getInt(it.getColumnIndex(IS_LOCK_COLUMN))
                    val time = it.getInt(it.getColumnIndex(TIME_COLUMN))
                    val dateTime = it.getString(it.getColumnIndex(DATE_TIME_COLUMN))
                    val count = it.getInt(it.getColumnIndex(COUNT_COLUMN))
                    record = PictureRecord(
                        id, categoryId, picId1, thumbUrl,
                        detailUrl, oriImage, isLock, time, dateTime, count
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return record
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. When count is omitted it is
     * stored as 0.
     */
    fun insertPicture(
        categoryId: String, picID: String, thumbUrl: String,
        detailUrl: String, oriUrl: String, isLock: Int,
        dateTime: String, count: Int? = 0
    ): Long {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(CATEGORY_ID_COLUMN, categoryId)
            put(PIC_ID_COLUMN, picID)
            put(THUMB_URL_COLUMN, thumbUrl)
            put(DETAIL_URL_COLUMN, detailUrl)
            put(ORI_IMAGE_COLUMN, oriUrl)
            put(IS_LOCK_COLUMN, isLock)
            put(DATE_TIME_COLUMN, dateTime)
            put(COUNT_COLUMN, count)
        }
        val rowId = db.insert(TABLE_NAME, null, values)
        Log.d("PictureDb", "insertPicture id: $rowId")
        return rowId
    }

    /**
     * Only isLock and count are written, and rows are matched on recordId, so the other fields of
     * the passed record are ignored. The quoted isLock value is stored as an integer through
     * SQLite's column affinity.
     */
    fun updatePicture(picture: PictureRecord) {
        val sql = """
            update $TABLE_NAME set ${IS_LOCK_COLUMN} = '${picture.isLock}', ${COUNT_COLUMN} = ${picture.count} where ${ID_COLUMN} = ${picture.recordId};
          """.trimIndent()
        writableDatabase.execSQL(sql)
    }
}
