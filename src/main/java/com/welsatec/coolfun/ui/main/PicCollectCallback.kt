/*
 * Wires a PicItemBinding row's collect button to its SourceListResult. On each invoke the present
 * isCollect decides the event, the direction of collectNum, the flag passed to
 * adapter.onActionListener and the icon. The flag is then negated so the next tap takes the other
 * branch.
 */
package com.welsatec.coolfun.ui.main

import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult

import analytics.Analytics

import databinding.PicItemBinding

/** Toggles the collect state of an item and reports the change to the adapter's listener. */
internal class PicCollectCallback(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.SourceItemViewHolder,
    private val binding: PicItemBinding,
    private val adapter: SourceItemAdapter
) :
    () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
            val sourceId = item.id
            if (sourceId != null) {
                item.apply {
                    // The count changes even with no listener. With ?. the arguments, cateId!!
                    // included, are evaluated only when a listener is set.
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
        // Two taps undo each other, leaving collectNum and isCollect as they started.
        item.isCollect = !item.isCollect
    }
}
