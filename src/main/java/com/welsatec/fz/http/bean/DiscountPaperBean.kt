/*
 * A reply whose result defaults to an empty SourceListResult when the field is missing.
 */
package com.welsatec.fz.http.bean

data class DiscountPaperBean(
        val errorCode: Int = 0,
        val result: SourceListResult = SourceListResult()
)
