/*
 * Shows a list of Meta records as preview rows. Each bind draws images chosen by meta.major and
 * adds a style view chosen by meta.code into the row's nest container. It also reinstalls click
 * and long-click handlers for that row's meta. The metas list is filled from outside, and the
 * owner must call a notify method after changing it.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.binding.ItemMetaBinding

class WidgetMetaAdapter : RecyclerView.Adapter<WidgetMetaAdapter.MetaViewHolder>() {

    var longClickListener: ((Meta, View) -> Unit)? = null

    var clickListener: ((Meta) -> Unit)? = null

    /**
     * Public backing list that the owning screen clears, fills and trims directly; RecyclerView
     * sees changes only after notifyDataSetChanged.
     */
    val metas = ArrayList<Meta>()

    class MetaViewHolder(val binding: ItemMetaBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return metas.size
    }

    override fun onBindViewHolder(holder: MetaViewHolder, pos: Int) {
        val meta = metas[pos]

        // bind images
        val major = meta.major
        // Majors 1 and 2 use the anniversary renderer and majors 3 and 4 use the clock renderer.
        // Any other value binds no images in this call.
        when (major) {
            1, 2 -> AnniversaryWidget.renderToImageViews(meta, holder.binding.picFull, holder.binding.mask, holder.binding.stroke)
            3, 4 -> ClockWidget.bindImages(meta, holder.binding.picFull, holder.binding.mask, holder.binding.stroke)
        }

        // inflate style
        when (meta.code) {
            // anniversary
            257 -> AnniversaryWidget.addElapsedCard(meta, holder.binding.nest)
            // Codes 257–259 and 513–515 go to anniversary cards, and 769–771 and 1025–1027 go to
            // clock styles. Unlisted codes add nothing to nest.
            258 -> AnniversaryWidget.addDateCard(meta, holder.binding.nest)
            259 -> AnniversaryWidget.addFaintElapsedCard(meta, holder.binding.nest)
            513 -> AnniversaryWidget.addCountdownTimeCard(meta, holder.binding.nest)
            514 -> AnniversaryWidget.addCountdownCard(meta, holder.binding.nest)
            515 -> AnniversaryWidget.addFaintCountdownCard(meta, holder.binding.nest)
            // clock
            769 -> ClockWidget.inflateStyle1(meta, holder.binding.nest)
            770 -> ClockWidget.inflateStyle2(meta, holder.binding.nest)
            771 -> ClockWidget.inflateStyle3(meta, holder.binding.nest)
            1025 -> ClockWidget.inflateStyle4(meta, holder.binding.nest)
            1026 -> ClockWidget.inflateStyle5(meta, holder.binding.nest)
            1027 -> ClockWidget.inflateStyle6(meta, holder.binding.nest)
        }

        // set listeners
        holder.itemView.setOnLongClickListener {
            // The handlers are set again on every bind so they capture this row's meta instead of
            // the one the recycled holder showed before.
            longClickListener?.invoke(meta, holder.itemView)
            // Returning true consumes the long press, so the click handler does not also fire.
            return@setOnLongClickListener true
        }
        holder.itemView.setOnClickListener {
            clickListener?.invoke(meta)
        }
    }

    /**
     * The view type is ignored because every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): MetaViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemMetaBinding.inflate(inflater, parent, false)
        return MetaViewHolder(binding)
    }
}
