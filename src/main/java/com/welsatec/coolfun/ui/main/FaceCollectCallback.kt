/*
 * Turns a FaceItemBinding row into a collect toggle that mutates the SourceListResult it shares
 * with the adapter. One invoke picks a branch from isCollect and adjusts collectNum. It passes
 * wallType, id, cateId and the new state to onActionListener if one is set, swaps the icon, then
 * inverts isCollect.
 */
package com.welsatec.coolfun.ui.main

import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult

import analytics.Analytics

import databinding.FaceItemBinding

/** Toggles the collect state of an item and reports the change to the adapter's listener. */
internal class FaceCollectCallback(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.SourceItemViewHolder,
    private val binding: FaceItemBinding,
    private val adapter: SourceItemAdapter
) :
    () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
            val sourceId = item.id
            if (sourceId != null) {
                item.apply {
                    // cateId must be non-null whenever id is set and a listener exists, because !!
                    // throws here.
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
                    // Example: collectNum 2 on an uncollected item becomes 3 and the listener gets
                    // true.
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
