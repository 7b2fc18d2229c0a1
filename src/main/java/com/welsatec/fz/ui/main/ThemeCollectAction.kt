package com.welsatec.fz.ui.main

import ui.binding.SourceItemThemeBinding
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.MobTracker

/**
 * Toggles the collect state of a theme item, adjusts its collect count,
 * notifies the adapter's listener and swaps the collect icon.
 */
internal class ThemeCollectAction(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.BindingViewHolder,
    private val binding: SourceItemThemeBinding,
    private val adapter: SourceItemAdapter
) : () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            MobTracker.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
            // A missing id skips the count and the listener while the icon and state still update.
            item.let { bean ->
                bean.id?.let { id ->
                    bean.collectNum -= 1
                    // The listener is told only when cateId is set.
                    bean.cateId?.let { cate ->
                        adapter.expressListener?.invoke(bean.wallType, id, cate, false)
                    }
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
        // Must follow the branch, which relies on the old value to choose between decrement and
        // increment.
        item.isCollect = !item.isCollect
    }
}
