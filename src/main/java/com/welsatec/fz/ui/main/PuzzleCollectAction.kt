/*
 * Used as the click callback for a puzzle item's collect button and changes one SourceListResult
 * in place. invoke branches on isCollect, logs an event, and adjusts collectNum. It passes
 * wallType, id, cateId and the new state to expressListener, sets the icon, then inverts
 * isCollect.
 */
package com.welsatec.fz.ui.main

import ui.binding.SourceItemPuzzleBinding
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.MobTracker

/**
 * Toggles the collect state of a puzzle item, adjusts its collect count,
 * notifies the adapter's listener and swaps the collect icon.
 */
internal class PuzzleCollectAction(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.BindingViewHolder,
    private val binding: SourceItemPuzzleBinding,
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
