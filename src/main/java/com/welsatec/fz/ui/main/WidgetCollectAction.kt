package com.welsatec.fz.ui.main

import ui.binding.SourceItemWidgetBinding
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.MobTracker

/**
 * Toggles the collect state of a widget item, adjusts its collect count,
 * notifies the adapter's listener and swaps the collect icon.
 */
internal class WidgetCollectAction(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.BindingViewHolder,
    private val binding: SourceItemWidgetBinding,
    private val adapter: SourceItemAdapter
) : () -> Unit {
    override fun invoke() {
        if (item.isCollect) {
            MobTracker.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
            // Without an id neither the count nor the listener is touched; only the view and state
            // toggle.
            item.let { bean ->
                bean.id?.let { id ->
                    bean.collectNum -= 1
                    // cateId must not be null.
                    adapter.expressListener?.invoke(bean.wallType, id, bean.cateId!!, false)
                }
            }
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        } else {
            MobTracker.trackEvent(holder.itemView.context, "dynamic_collect")
            item.let { bean ->
                bean.id?.let { id ->
                    // The count rises only when both the id and the category id exist.
                    bean.cateId?.let { cate ->
                        bean.collectNum += 1
                        adapter.expressListener?.invoke(bean.wallType, id, cate, true)
                    }
                }
            }
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        }
        // Flip after the branch; it relies on the previous value, and an earlier flip would
        // reverse the counted direction and icon.
        item.isCollect = !item.isCollect
    }
}
