/*
 * Keeps widget appearance records and the link from each widget id to one of them in a local
 * SQLite database with two tables: a meta table holding title, picture file, colours and a stamp,
 * and a widget table pairing widgetId with metaId. A widget row is inserted first with metaId 0
 * and later bound by bindWidgetToMeta, and findMetaByWidgetId follows that link with an inner
 * join. Reads map columns onto Meta and Widget by position, while writes catch exceptions and at
 * most log them, so callers get no failure signal.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class WidgetDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "appwidgetdb", null, 1) {
  private val widgetTable = "table_widget"
  private val metaTable = "table_meta"
  private val logTag = "WidgetMetaHelper"

  /**
   * The version passed above is 1 and nothing is altered here, so raising it would leave existing
   * tables unchanged.
   */
  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

  /**
   * Runs only when the database file is first created; both statements share one try, so if the
   * meta table fails the widget table is never created and the error is only logged.
   */
  override fun onCreate(db: SQLiteDatabase) {
    try {
      val tableMeta = """create table if not exists $metaTable(
          id INTEGER primary key autoincrement,
          paperId INTEGER default 0,
          style INTEGER default 0,
          title text not null,
          fullPicFile text not null,
          maskColor text not null,
          strokeColor text not null,
          textColor text not null,
          recordStamp INTEGER default 0
  );""".trimMargin()
      db.execSQL(tableMeta)

      val tableWidget = """create table if not exists $widgetTable(
          id INTEGER primary key autoincrement,
          widgetId INTEGER default 0,
          metaId INTEGER default 0
  );""".trimMargin()
      db.execSQL(tableWidget)
    } catch (e: Exception) {
      Log.e(logTag, e.message.toString())
    }
  }

  fun findMetaById(id: Int): Meta? {
    val cursor =
        readableDatabase.rawQuery(
            "select id, paperId, style, title, fullPicFile, maskColor, strokeColor, textColor, recordStamp from $metaTable where id=?",
            arrayOf(id.toString())
        )
    var value: Meta? = null
    // The count check comes before moving, so an empty result returns null instead of reading a
    // missing row; only the first row is used.
    if (cursor.count > 0) {
      cursor.moveToNext()
      value = Meta()
      // Columns are read by position in the select list: paperId goes to group, style to code,
      // fullPicFile to picFile and recordStamp to timeMillis, so reordering the select would
      // misassign them.
      value.id = cursor.getInt(0)
      value.group = cursor.getInt(1)
      value.code = cursor.getInt(2)
      value.title = cursor.getString(3)
      value.picFile = cursor.getString(4)
      value.maskColor = cursor.getString(5)
      value.strokeColor = cursor.getString(6)
      value.textColor = cursor.getString(7)
      value.timeMillis = cursor.getLong(8)
    }
    cursor.close()
    return value
  }

  /**
   * An unbound widget (metaId 0) or one whose meta was deleted matches nothing in the inner join
   * and yields null; duplicate widget rows give the first match.
   */
  fun findMetaByWidgetId(widgetId: Int): Meta? {
    val cursor =
        readableDatabase.rawQuery(
            """select m.id, m.paperId, m.style, m.title, m.fullPicFile, m.maskColor, m.strokeColor, m.textColor, m.recordStamp 
      from $metaTable as m 
      inner join $widgetTable as w 
      on m.id=w.metaId
      where w.widgetId=?""".trimMargin(),
            arrayOf(widgetId.toString())
        )
    var value: Meta? = null
    if (cursor.count > 0) {
      cursor.moveToNext()
      value = Meta()
      value.id = cursor.getInt(0)
      value.group = cursor.getInt(1)
      value.code = cursor.getInt(2)
      value.title = cursor.getString(3)
      value.picFile = cursor.getString(4)
      value.maskColor = cursor.getString(5)
      value.strokeColor = cursor.getString(6)
      value.textColor = cursor.getString(7)
      value.timeMillis = cursor.getLong(8)
    }
    cursor.close()
    return value
  }

  /**
   * 0 means no match, since inserts here leave id to autoincrement, which starts at 1.
   */
  fun getMetaIdByPaperId(paperId: Int): Int {
    val cursor =
        readableDatabase.rawQuery(
            "select id from $metaTable where paperId=?",
            arrayOf(paperId.toString())
        )
    if (cursor.moveToNext()) {
      val value = cursor.getInt(0)
      cursor.close()
      return value
    }
    cursor.close()
    return 0
  }

  fun getAllMeta(): ArrayList<Meta> {
    val cursor =
        readableDatabase.rawQuery(
            "select id, paperId, style, title, fullPicFile, maskColor, strokeColor, textColor, recordStamp from $metaTable;",
            arrayOf()
        )
    val list = ArrayList<Meta>()
    if (cursor.count > 0) {
      while (cursor.moveToNext()) {
        val value = Meta()
        value.id = cursor.getInt(0)
        value.group = cursor.getInt(1)
        value.code = cursor.getInt(2)
        value.title = cursor.getString(3)
        value.picFile = cursor.getString(4)
        value.maskColor = cursor.getString(5)
        value.strokeColor = cursor.getString(6)
        value.textColor = cursor.getString(7)
        value.timeMillis = cursor.getLong(8)
        list.add(value)
      }
    }
    cursor.close()
    return list
  }

  /**
   * major is tested when only id, group and code are set; the remaining columns are read only for
   * rows that pass, and an empty modules array gives an empty list.
   */
  fun getMetaForModules(modules: IntArray): ArrayList<Meta> {
    val cursor =
        readableDatabase.rawQuery(
            "select id, paperId, style, title, fullPicFile, maskColor, strokeColor, textColor, recordStamp from $metaTable;",
            arrayOf()
        )
    val list = ArrayList<Meta>()
    if (cursor.count > 0) {
      while (cursor.moveToNext()) {
        val value = Meta()
        value.id = cursor.getInt(0)
        value.group = cursor.getInt(1)
        value.code = cursor.getInt(2)
        if (modules.contains(value.major)) {
          value.title = cursor.getString(3)
          value.picFile = cursor.getString(4)
          value.maskColor = cursor.getString(5)
          value.strokeColor = cursor.getString(6)
          value.textColor = cursor.getString(7)
          value.timeMillis = cursor.getLong(8)
          list.add(value)
        }
      }
    }
    cursor.close()
    return list
  }

  fun findWidgetByWidgetId(widgetId: Int): Widget? {
    val cursor =
        readableDatabase.rawQuery(
            "select id,widgetId,metaId from $widgetTable where widgetId=?",
            arrayOf(widgetId.toString())
        )
    var value: Widget? = null
    if (cursor.count > 0) {
      cursor.moveToNext()
      value = Widget()
      // The widget table's own primary key goes into moduleId.
      value.moduleId = cursor.getInt(0)
      value.appWidgetId = cursor.getInt(1)
      value.widgetMetaId = cursor.getInt(2)
    }
    cursor.close()
    return value
  }

  fun getAllWidgets(): ArrayList<Widget> {
    val cursor =
        readableDatabase.rawQuery("select id,widgetId,metaId from $widgetTable", arrayOf())
    val list = ArrayList<Widget>()
    while (cursor.moveToNext()) {
      val value = Widget()
      value.moduleId = cursor.getInt(0)
      value.appWidgetId = cursor.getInt(1)
      value.widgetMetaId = cursor.getInt(2)
      list.add(value)
    }
    cursor.close()
    return list
  }

  /**
   * Passing 0 lists widgets that are not yet bound.
   */
  fun getWidgetsByMetaId(metaId: Int): ArrayList<Widget> {
    val cursor =
        readableDatabase.rawQuery(
            "select id,widgetId,metaId from $widgetTable where metaId=?",
            arrayOf(metaId.toString())
        )
    val list = ArrayList<Widget>()
    while (cursor.moveToNext()) {
      val value = Widget()
      value.moduleId = cursor.getInt(0)
      value.appWidgetId = cursor.getInt(1)
      value.widgetMetaId = cursor.getInt(2)
      list.add(value)
    }
    cursor.close()
    return list
  }

  fun insertMetaRow(
      paperId: Int,
      style: Int,
      title: String,
      fullPicFile: String,
      maskColor: String,
      strokeColor: String,
      textColor: String,
      recordStamp: Long
  ) {
    try {
      // paperId, style and recordStamp are numbers written into the SQL text, while the five
      // strings go through placeholders in the same order as the argument array; the new id is not
      // returned.
      val sql =
          """
        insert into $metaTable (paperId, style, title, fullPicFile, maskColor, strokeColor, textColor, recordStamp) values (
        $paperId, $style, ?, ?, ?, ?, ?, $recordStamp);
      """
              .trimIndent()
      writableDatabase.execSQL(sql, arrayOf(title, fullPicFile, maskColor, strokeColor, textColor))
    } catch (e: Exception) {
      Log.e(logTag, e.message.toString())
    }
  }

  fun insertMeta(meta: Meta) {
    // The Meta's id is ignored, so the stored row gets a fresh id that the object does not learn.
    insertMetaRow(meta.group, meta.code, meta.title, meta.picFile, meta.maskColor, meta.strokeColor, meta.textColor, meta.timeMillis)
  }

  /**
   * metaId takes its default 0 until bindWidgetToMeta runs; widgetId has no unique constraint, so
   * repeated calls add duplicate rows, which deleteWidget removes together.
   */
  fun insertWidget(widgetId: Int) {
    try {
      val sql =
          """
        insert into $widgetTable (widgetId) values ($widgetId);
      """
              .trimIndent()
      writableDatabase.execSQL(sql)
    } catch (e: Exception) {
      Log.e(logTag, e.message.toString())
    }
  }

  fun bindWidgetToMeta(widgetId: Int, metaId: Int) {
    try {
      // Only updates an existing row, so insertWidget must come first; otherwise nothing changes
      // and nothing is logged.
      writableDatabase.execSQL("update $widgetTable set metaId=$metaId where widgetId=?", arrayOf(widgetId.toString()))
    } catch (e: Exception) {
      Log.e(logTag, e.message.toString())
    }
  }

  // Only the fields that are not null are written.
  fun updateMetaFields(
    id: Int,
    title: String? = null,
    fullPicFile: String? = null,
    maskColor: String? = null,
    strokeColor: String? = null,
    textColor: String? = null,
    recordStamp: Long? = null
  ) {
    val fields = StringBuilder()
    val args = ArrayList<Any>()
    // Example: title "A" and recordStamp 5 give fields " title = ?, recordStamp = 5," with args
    // ["A"]; dropLast removes the trailing comma, and id is appended last to match the final
    // placeholder.
    if (title != null) { fields.append(" title = ?,"); args.add(title) }
    if (fullPicFile != null) { fields.append(" fullPicFile = ?,"); args.add(fullPicFile) }
    if (maskColor != null) { fields.append(" maskColor = ?,"); args.add(maskColor) }
    if (strokeColor != null) { fields.append(" strokeColor = ?,"); args.add(strokeColor) }
    if (textColor != null) { fields.append(" textColor = ?,"); args.add(textColor) }
    // The Long goes into the text itself, so it adds no argument.
    if (recordStamp != null) fields.append(" recordStamp = $recordStamp,")
    val sql = fields.dropLast(1)
    args.add(id.toString())
    try {
      writableDatabase.execSQL("update $metaTable set $sql where id=?", args.toArray())
    } catch (e: Exception) {
      Log.e(logTag, e.message.toString())
    }
  }

  fun updateMeta(meta: Meta) {
    // group and code are not passed, so paperId and style keep their inserted values.
    updateMetaFields(
      meta.id,
      meta.title,
      meta.picFile,
      meta.maskColor,
      meta.strokeColor,
      meta.textColor,
      meta.timeMillis
    )
  }

  fun deleteWidget(widgetId: Int) {
    try {
      writableDatabase.execSQL("delete from $widgetTable where widgetId=?", arrayOf(widgetId.toString()))
    } catch (e: Exception) {
      Log.e(logTag, e.message.toString())
    }
  }

  fun deleteMeta(id: Int) {
    try {
      // Widget rows that point at this id remain, and findMetaByWidgetId then returns null for
      // them.
      writableDatabase.execSQL("delete from $metaTable where id=?", arrayOf(id.toString()))
    } catch (e: Exception) {
      Log.e(logTag, e.message.toString())
    }
  }

  /**
   * Unlike the other writes, a failure here is dropped without logging.
   */
  fun deleteAllMeta() {
    try {
      writableDatabase.execSQL("delete from $metaTable")
    } catch (e: Exception) {}
  }

  fun deleteAllWidgets() {
    try {
      writableDatabase.execSQL("delete from $widgetTable")
    } catch (e: Exception) {}
  }
}
