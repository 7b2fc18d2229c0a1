/*
 * Holds a VIP payment date in its own SQLite database, in one row that is inserted the first time
 * and updated afterwards. saveVip is the entry point: it reads the current row with getVip and
 * then calls either insertVip or updateVip. As a result, callers that go through saveVip never add
 * a second row.
 */
package com.welsatec.storage.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

//vip数据表
class VipDb(context: Context) : SQLiteOpenHelper(context, VipDb.DATABASE_NAME, null, 1) {

    companion object {
        const val DATABASE_NAME = "vip.db"
        const val TABLE_NAME = "vip"

        // 表字段名
        const val COLUMN_ID = "id"
        const val COLUMN_DATE_TIME = "dateTime"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            """create table if not exists $TABLE_NAME (
  id integer primary key autoincrement,
  dateTime text
 );"""
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // 在需要的情况下处理数据库升级
    }

    //查询vip
    fun getVip(): VipRecord? {
        var cursor: Cursor? = null
        var vip: VipRecord? = null

        try {
            val query = "select * from ${VipDb.TABLE_NAME}"
            cursor = readableDatabase.rawQuery(query, null)

            // 移动到结果集的第一行
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndex(VipDb.COLUMN_ID))
                val dateTime = cursor.getString(cursor.getColumnIndex(VipDb.COLUMN_DATE_TIME))
                // 创建 VipRecord 对象
                vip = VipRecord(id, dateTime)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close() // 关闭游标，释放资源
        }

        return vip
    }

    //插入vip数据
    fun insertVip(dateTime: String): Long{
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_DATE_TIME, dateTime)
        //返回值为id
        val id = db.insert(TABLE_NAME, null, values)
        return id
    }

    //记录会员支付日期: 第一次插入, 之后更新已存的记录
    fun saveVip(dateTime: String) {
        val vip = getVip()
        // Example: on the first call getVip returns null, so a new row is inserted. A later call
        // finds that row, sets its dateTime in place and updates it by its existing id.
        if (vip == null) insertVip(dateTime) else updateVip(vip.apply { this.dateTime = dateTime })
    }

    //更新数据
    fun updateVip(vip: VipRecord){
        val sql = """
    update $TABLE_NAME set $COLUMN_DATE_TIME = ? where $COLUMN_ID = ?;
  """
        // Both values are bound as arguments, so the date string is passed as data rather than
        // joined into the SQL.
        writableDatabase.execSQL(sql.trimIndent(), arrayOf<Any>(vip.dateTime, vip.id))
    }

}
