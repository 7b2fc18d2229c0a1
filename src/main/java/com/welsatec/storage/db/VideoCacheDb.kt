/*
 * Stores raw string payloads in a one-table SQLite database and reads them back as VideoCacheEntry
 * objects. insert adds one row and returns the id SQLite assigns. getAllEntries reads every row by
 * column position, so the column order set in onCreate (id first, data second) must stay in step
 * with those reads.
 */
package com.welsatec.storage.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

//视频缓存初始数据表
class VideoCacheDb(context: Context) : SQLiteOpenHelper(context, VideoCacheDb.DATABASE_NAME, null, 1) {

    companion object {
        const val DATABASE_NAME = "videoCache.db"
        const val TABLE_NAME = "videoCache"

        // 表字段名
        const val COLUMN_ID = "id"
        const val COLUMN_DATA = "data"
    }

    fun insert(data: String) : Long{
        Log.d("VideoCacheDb","insert: " + data)

        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_DATA, data)
        //返回值为id
        val id = db.insert(TABLE_NAME, null, values)

        Log.d("VideoCacheDb","insertVideoCache id: " + id)

        return id
    }

    //查询所有视频缓存
    fun getAllEntries(): ArrayList<VideoCacheEntry>{
        val db = this.writableDatabase
        val cursor = db.rawQuery("select * from " + VideoCacheDb.TABLE_NAME + ";", emptyArray())
        var list = ArrayList<VideoCacheEntry>()

        // The count check keeps moveToFirst and the do-while from reading a row that isn't there;
        // an empty table gives an empty list.
        if(cursor.count > 0){
            cursor.moveToFirst()
            do {
                val entry = VideoCacheEntry(
                    id = cursor.getLong(0),
                    data = cursor.getString(1)
                )
                list.add(entry)
            }while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            """create table if not exists $TABLE_NAME (
  id integer primary key autoincrement,
  data text
 );"""
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // 在需要的情况下处理数据库升级
    }

}
