/*
 * Opens SearchActivity2 and passes the keyword as the "keyword" extra. The intent is built from
 * the view holder's item context but started from the activity.
 */
package com.welsatec.coolfun.ui.main.bz

import android.content.Intent

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.coolfun.ui.search.SearchActivity2

/**
 * 关键词搜索回调
 */
class KeywordSearchCallback(
    private val activity: PicDetailActivity2,
    private val holder: BaseViewHolder
) : (String) -> Unit {
    override fun invoke(keyword: String) {
        activity.startActivity(
            Intent(
                holder.itemView.context,
                SearchActivity2::class.java
            ).putExtra("keyword", keyword)
        )
    }
}
