/*
 * Toggles collection for a SourceItemThemeBinding row by editing the shared SourceListResult and
 * notifying the adapter. invoke takes its branch from isCollect and changes collectNum when id is
 * non-null. It calls adapter.onActionListener with wallType, id, category and the new state, swaps
 * the icon, then negates isCollect.
 */
package com.welsatec.coolfun.ui.main

import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult

import analytics.Analytics

import databinding.SourceItemThemeBinding

/** Toggles the collect state of an item and reports the change to the adapter's listener. */
internal class ThemeCollectCallback(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.SourceItemViewHolder,
    private val binding: SourceItemThemeBinding,
    private val adapter: SourceItemAdapter
) :
    () -> Unit {
    override fun invoke() {
        // Example: collected, collectNum 3 and cateId null gives collectNum 2, no listener call,
        // icon ic_collect_0 and isCollect false.
        if (item.isCollect) {
            Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
            val sourceId = item.id
            if (sourceId != null) {
                item.apply {
                    // The decrement comes first. The listener is told only when cateId is set.
                    collectNum--
                    cateId?.let { cate ->
                        adapter.onActionListener?.invoke(
                            wallType,
                            sourceId,
                            cate,
                            false
                        )
                    }
                }
            }
            binding.collectIcon.setImageResource(R.drawable.ic_collect_0)
        } else {
            Analytics.onEvent(holder.itemView.context, "dynamic_collect")
            val sourceId = item.id
            if (sourceId != null) {
                item.apply {
                    // Here cateId is asserted with !!, so a set listener with a null cateId throws
                    // after collectNum has risen.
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
