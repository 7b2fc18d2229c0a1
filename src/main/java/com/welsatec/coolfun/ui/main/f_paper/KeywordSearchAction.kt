/*
 * Opens SearchActivity2 with the tapped keyword passed as the "keyword" extra, building the Intent
 * from the view holder's context and starting it from the activity.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.content.Intent
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.coolfun.ui.search.SearchActivity2

class KeywordSearchAction(
    val activity: PicDetailActivity2,
    val holder: BaseViewHolder
) : (String) -> Unit {
    override fun invoke(keyword: String) {
        activity.startActivity(
            Intent(holder.itemView.context, SearchActivity2::class.java)
                .putExtra("keyword", keyword)
        )
    }
}
