/*
 * Stores search keywords in one SQLite table, one row per keyword, capped at MAX_COUNT rows.
 * insertHistory writes and trims the table, and getHistory reads it newest first. Both order by
 * time and then by id.
 */
package com.welsatec.fz.ui.search

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

//搜索历史数据表：同一关键字只留一条，最近搜索的排在最前
class SearchHistoryDb(context: Context) : SQLiteOpenHelper(context, SearchHistoryDb.DATABASE_NAME, null, 1) {

    companion object {
        const val DATABASE_NAME = "search_history.db"
        const val TABLE_NAME = "search_history"

        // 表字段名
        const val COLUMN_ID = "id"
        const val COLUMN_KEYWORD = "keyword"
        const val COLUMN_TIME = "time"

        // 最多保留的历史条数
        const val MAX_COUNT = 10
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // The unique keyword column is what lets the replace in insertHistory drop the old row of
        // a repeated keyword.
        db?.execSQL(
            """create table if not exists $TABLE_NAME (
  $COLUMN_ID integer primary key autoincrement,
  $COLUMN_KEYWORD text unique,
  $COLUMN_TIME integer
 );"""
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    //查询历史，最近的在前
    fun getHistory(): ArrayList<String> {
        val list = ArrayList<String>()
        readableDatabase.query(
            TABLE_NAME, arrayOf(COLUMN_KEYWORD), null, null, null, null,
            "$COLUMN_TIME desc, $COLUMN_ID desc", "$MAX_COUNT"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        }
        return list
    }

    //插入一条历史；已有的关键字移到最前，超出条数的旧记录删除
    fun insertHistory(keyword: String) {
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_KEYWORD, keyword)
        values.put(COLUMN_TIME, System.currentTimeMillis())
        // On a duplicate keyword, the replace deletes the old row and inserts a new one with a
        // fresh id and the current time.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // With 11 rows, the row with the oldest time falls outside the newest 10 and is deleted.
        db.execSQL(
            "delete from $TABLE_NAME where $COLUMN_ID not in " +
                "(select $COLUMN_ID from $TABLE_NAME order by $COLUMN_TIME desc, $COLUMN_ID desc limit ?)",
            arrayOf<Any>(MAX_COUNT)
        )
    }

    //清空历史
    fun clearHistory() {
        writableDatabase.delete(TABLE_NAME, null, null)
    }
}
