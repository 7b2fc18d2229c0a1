/*
 * Handles a collect tap on a FaceGlobalItemBinding row by mutating the shared SourceListResult and
 * reporting to the adapter. The current isCollect selects whether collectNum goes down or up, the
 * listener flag and the icon. isCollect is inverted only after that, so every branch reads the
 * state from before the tap.
 */
package com.welsatec.coolfun.ui.main

import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult

import analytics.Analytics

import databinding.FaceGlobalItemBinding

/** Toggles the collect state of an item and reports the change to the adapter's listener. */
internal class FaceGlobalCollectCallback(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.SourceItemViewHolder,
    private val binding: FaceGlobalItemBinding,
    private val adapter: SourceItemAdapter
) :
    () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
            val sourceId = item.id
            // With a null id the count and listener are skipped, yet the icon and flag still
            // toggle.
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
                // Inside apply, wallType, cateId and collectNum refer to the item's own
                // properties.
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
