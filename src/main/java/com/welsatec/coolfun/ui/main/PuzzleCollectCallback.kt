/*
 * Serves as the collect-button handler for a PuzzleItemBinding row, keeping the item's flag,
 * count, icon and listener in step. The branch comes from isCollect before the tap. collectNum and
 * the listener call are guarded by a non-null id, while the icon change and the final isCollect
 * inversion always happen.
 */
package com.welsatec.coolfun.ui.main

import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult

import analytics.Analytics

import databinding.PuzzleItemBinding

/** Toggles the collect state of an item and reports the change to the adapter's listener. */
internal class PuzzleCollectCallback(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.SourceItemViewHolder,
    private val binding: PuzzleItemBinding,
    private val adapter: SourceItemAdapter
) :
    () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
            val sourceId = item.id
            if (sourceId != null) {
                item.apply {
                    // cateId must be set when a listener exists, since !! throws otherwise after
                    // collectNum has moved.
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
        // This comes last so both branches above read the state from before the tap.
        item.isCollect = !item.isCollect
    }
}
