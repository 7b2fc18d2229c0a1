/*
 * A category list reply. result stays null when the answer lacks it.
 */
package com.welsatec.fz.http.bean

data class CategoryBean(
        val errorCode: Int = 0,
        val result: ArrayList<CategoryData>? = null
)
