/*
 * Click handler for the collect button of an avatar row. Each invoke reads the current collect
 * flag, logs an analytics event, moves collectNum by one and tells the listener the new state,
 * then updates the icon and flips the flag.
 */
package com.welsatec.fz.ui.main

import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.MobTracker
import ui.binding.SourceItemAvatarBinding

// Toggles the item's collect state and reports it to the adapter's collect listener
internal class AvatarCollectAction(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.BindingViewHolder,
    private val binding: SourceItemAvatarBinding,
    private val adapter: SourceItemAdapter,
) :
    () -> Unit {
    override operator fun invoke() {
        if (item.isCollect) {
            MobTracker.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
            // A null id skips the count change and the listener call, but the icon and flag below
            // still toggle. cateId must be non-null or !! throws.
            item.id?.let { id ->
                item.collectNum--
                adapter.expressListener?.invoke(
                    item.wallType,
                    id,
                    item.cateId!!,
                    false
                )
            }
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        } else {
            MobTracker.trackEvent(holder.itemView.context, "dynamic_collect")
            item.id?.let { id ->
                item.collectNum++
                adapter.expressListener?.invoke(
                    item.wallType,
                    id,
                    item.cateId!!,
                    true
                )
            }
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        }
        item.isCollect = !item.isCollect
    }

}
