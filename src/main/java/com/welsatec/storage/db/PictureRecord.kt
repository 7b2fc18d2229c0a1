/*
 * In-memory copy of one picture table row; only isLock, time, dateTime and count can change after
 * construction.
 */
package com.welsatec.storage.db

class PictureRecord(
    val recordId: Long = 0L, val categoryId: String? = "",
    val picId: String? = "", val thumbUrl: String? = "",
    val detailUrl: String? = "", val oriImage: String? = "",
    var isLock: Int = 0, var time: Int = 1,
    var dateTime: String, var count: Int = 0
)
