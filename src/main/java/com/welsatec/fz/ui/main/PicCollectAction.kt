/*
 * Works as the collect-button callback for a picture item and holds the item, its view holder,
 * binding and the adapter. Each call reverses the item's collect state: it branches on isCollect,
 * logs, adjusts the count and listener, sets the icon and inverts the flag at the end.
 */
package com.welsatec.fz.ui.main

import ui.binding.SourceItemPicBinding
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.MobTracker

/**
 * Toggles the collect state of a picture item, adjusts its collect count,
 * notifies the adapter's listener and swaps the collect icon.
 */
internal class PicCollectAction(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.BindingViewHolder,
    private val binding: SourceItemPicBinding,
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
