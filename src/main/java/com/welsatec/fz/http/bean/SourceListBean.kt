/*
 * A paged list reply: items in result, plus the total page and item counts.
 */
package com.welsatec.fz.http.bean

data class SourceListBean(
        val errorCode: Int = 0,
        val result: ArrayList<SourceListResult>? = null,
        val totalPages: Int = 0,
        val totalSize: Int = 0
)
