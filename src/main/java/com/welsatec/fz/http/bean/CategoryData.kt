/*
 * One category. It is Serializable, so it can be put into an Intent or Bundle.
 */
package com.welsatec.fz.http.bean

import java.io.Serializable

data class CategoryData(
        var id: String? = "",
        var wallType: Int = SourceListResult.WALL_TYPE_PIC,
        // 分类名称
        var category: String? = ""
) : Serializable
