/*
 * Makes the collect icon on a PicTemplateItemBinding row a toggle over one shared
 * SourceListResult. Reading isCollect first, invoke sends a cancel or collect event and moves
 * collectNum by one. It then tells adapter.onActionListener the item's wallType, id, cateId and
 * new state, sets ic_collect_0 or ic_collect_1, and ends by inverting isCollect.
 */
package com.welsatec.coolfun.ui.main

import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult

import analytics.Analytics

import databinding.PicTemplateItemBinding

/** Toggles the collect state of an item and reports the change to the adapter's listener. */
internal class PicTemplateCollectCallback(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.SourceItemViewHolder,
    private val binding: PicTemplateItemBinding,
    private val adapter: SourceItemAdapter
) :
    () -> Unit {
    override fun invoke() {
        // Example: a collected item with collectNum 1 leaves with 0, icon ic_collect_0 and
        // isCollect false.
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
            // Copying id into a local lets the null check smart-cast it to non-null for the
            // listener call.
            if (sourceId != null) {
                item.apply {
                    collectNum++
                    adapter.onActionListener?.invoke(
                        wallType,
                        sourceId,
                        cateId!!,
                        true
                    )
                }
            }
            binding.collectIcon.setImageResource(R.drawable.ic_collect_1)
        }
        item.isCollect = !item.isCollect
    }
}
