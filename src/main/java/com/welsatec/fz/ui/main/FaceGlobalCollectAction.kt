/*
 * Handles taps on a global face item's collect button as a no-argument function that changes its
 * SourceListResult. The old isCollect value picks the branch. The tracking event, count change,
 * listener call and icon swap follow, and the flag is inverted last.
 */
package com.welsatec.fz.ui.main

import ui.binding.SourceFaceGlobalItemBinding
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.utils.MobTracker

/**
 * Toggles the collect state of a global face item, adjusts its collect count,
 * notifies the adapter's listener and swaps the collect icon.
 */
internal class FaceGlobalCollectAction(
    private val item: SourceListResult,
    private val holder: SourceItemAdapter.BindingViewHolder,
    private val binding: SourceFaceGlobalItemBinding,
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
                    // The last argument gives the listener the new state: true here, false when
                    // cancelling. cateId must be non-null once id is set.
                    adapter.expressListener?.invoke(bean.wallType, id, bean.cateId!!, true)
                }
            }
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        }
        item.isCollect = !item.isCollect
    }
}
