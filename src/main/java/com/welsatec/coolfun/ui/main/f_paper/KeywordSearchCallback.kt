/*
 * Opens the search screen for a keyword that was tapped inside a list item.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.content.Intent
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.coolfun.ui.search.SearchActivity2

class KeywordSearchCallback(
    private val activity: DynamicDetailActivity,
    private val holder: BaseViewHolder
) : (String) -> Unit {

    override fun invoke(keyword: String) {
        // The intent is built from the item view's context but started through the activity, with
        // the keyword passed as the "keyword" extra.
        val intent = Intent(
            holder.itemView.context,
            SearchActivity2::class.java
        ).putExtra("keyword", keyword)
        activity.startActivity(intent)
    }
}
