/*
 * Acts as a no-argument click callback for a dynamic item's collect button and changes one
 * SourceListResult in place. invoke branches on the current isCollect flag, logs a tracking event,
 * updates the count and listener, and sets the icon. It flips the flag last, so the branch always
 * reads the old state.
 */
package com.welsatec.fz.ui.main

import ui.binding.SourceItemDynamicBinding
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.MobTracker

/**
 * Toggles the collect state of a dynamic item, adjusts its collect count,
 * notifies the adapter's listener and swaps the collect icon.
 */
internal class DynamicCollectAction(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.BindingViewHolder,
    private val binding: SourceItemDynamicBinding,
    private val adapter: SourceItemAdapter
) : () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            MobTracker.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
            // A null id skips the count and listener but not the icon or flag. With an id, cateId
            // must be non-null. Example: collectNum 5 while collected becomes 4.
            item.let { bean ->
                bean.id?.let { id ->
                    bean.collectNum -= 1
                    adapter.expressListener?.invoke(bean.wallType, id, bean.cateId!!, false)
                }
            }
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        } else {
            MobTracker.trackEvent(holder.itemView.context, "dynamic_collect")
            item.let { bean ->
                bean.id?.let { id ->
                    bean.collectNum += 1
                    adapter.expressListener?.invoke(bean.wallType, id, bean.cateId!!, true)
                }
            }
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        }
        item.isCollect = !item.isCollect
    }
}
