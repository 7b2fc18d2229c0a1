package com.welsatec.coolfun.ui.main

import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult

import analytics.Analytics

import databinding.SourceItemWidgetBinding

/** Toggles the collect state of an item and reports the change to the adapter's listener. */
internal class WidgetCollectCallback(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.SourceItemViewHolder,
    private val binding: SourceItemWidgetBinding,
    private val adapter: SourceItemAdapter
) :
    () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
            val sourceId = item.id
            if (sourceId != null) {
                item.apply {
                    collectNum--
                    adapter.onActionListener?.invoke(
                        wallType,
                        sourceId,
                        cateId!!,
                        false
                    )
                }
            }
            binding.collectIcon.setImageResource(R.drawable.ic_collect_0)
        } else {
            Analytics.onEvent(holder.itemView.context, "dynamic_collect")
            val sourceId = item.id
            val collectCateId = item.cateId
            if (sourceId != null && collectCateId != null) {
                item.apply {
                    // The count rises only when both the id and the category id exist.
                    collectNum++
                    adapter.onActionListener?.invoke(
                        wallType,
                        sourceId,
                        collectCateId,
                        true
                    )
                }
            }
            binding.collectIcon.setImageResource(R.drawable.ic_collect_1)
        }
        // The flag flips last, even with a null id. The icon and state toggle either way, but the
        // count and listener only change when the ids exist.
        item.isCollect = !item.isCollect
    }
}
