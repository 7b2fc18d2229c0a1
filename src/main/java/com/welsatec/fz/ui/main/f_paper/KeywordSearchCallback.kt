/*
 * Opens the search screen with the tapped keyword passed as the "keyword" extra; the intent uses
 * the item view's context but is started from the activity.
 */
package com.welsatec.fz.ui.main.f_paper

import android.content.Intent
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.fz.ui.search.SearchActivity2

internal class KeywordSearchCallback(
    private val activity: DynamicDetailActivity,
    private val holder: BaseViewHolder,
) : (String) -> Unit {
    override fun invoke(keyword: String) {
        activity.startActivity(
            Intent(holder.itemView.context, SearchActivity2::class.java)
                .putExtra("keyword", keyword)
        )
    }
}
