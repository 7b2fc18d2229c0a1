/*
 * Toggles a picture template item's collect state when invoked as a no-argument click callback and
 * changes the SourceListResult in place. invoke reads isCollect first, so the event, count change,
 * listener call and icon all follow the old state, and the final line then flips the flag.
 */
package com.welsatec.fz.ui.main

import ui.binding.SourceItemPicTemplateBinding
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.MobTracker

/**
 * Toggles the collect state of a picture template item, adjusts its collect count,
 * notifies the adapter's listener and swaps the collect icon.
 */
internal class PicTemplateCollectAction(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.BindingViewHolder,
    private val binding: SourceItemPicTemplateBinding,
    private val adapter: SourceItemAdapter
) : () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            MobTracker.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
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
