/*
 * Binds one SourceListResult, its view holder, a DynamicItemBinding and the adapter into a click
 * handler. Each invoke reads isCollect to choose a direction, logs an event, changes collectNum
 * and calls adapter.onActionListener, updates the icon, then flips isCollect on the shared item.
 */
package com.welsatec.coolfun.ui.main

import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult

import analytics.Analytics

import databinding.DynamicItemBinding

/** Toggles the collect state of an item and reports the change to the adapter's listener. */
internal class DynamicCollectCallback(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.SourceItemViewHolder,
    private val binding: DynamicItemBinding,
    private val adapter: SourceItemAdapter
) :
    () -> Unit {
    override fun invoke() {
        // Example: isCollect true with collectNum 5 gives collectNum 4, a listener call with
        // false, icon ic_collect_0 and isCollect false.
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
        // This flips even when id is null, so the icon and flag toggle while the count and
        // listener stay as they were.
        item.isCollect = !item.isCollect
    }
}
