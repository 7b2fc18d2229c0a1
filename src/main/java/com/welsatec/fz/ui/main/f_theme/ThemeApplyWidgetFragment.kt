/*
 * Shows widget styles for a theme in four sections and opens an editor for the one the user taps.
 * The fragment reads two lists from its arguments: the preview list supplies the section items,
 * and the origin list supplies what the editor gets. Each section has its own adapter, filled from
 * the preview list by moduleType. A section's container is hidden when it has no items. All four
 * adapters share one callback, which finds the matching origin item and starts
 * WidgetMetaEditActivity with it.
 */
package com.welsatec.fz.ui.main.f_theme

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaEditActivity
import ui.binding.ItemPreviewBinding
import ui.binding.ItemStyleBinding
import ui.binding.ItemThumbnailBinding
import ui.binding.ThemeApplyWidgetBinding
import ui.binding.ThemeApplyWidgetItemBinding
import decoration.SpaceItemDecoration

class ThemeApplyWidgetFragment : BaseFragment() {

    companion object {

        /**
         * Use this to create the fragment. onViewCreated reads both lists back under these same
         * keys, so the keys must stay in step.
         */
        fun newInstance(
            originList: ArrayList<SourceListResult.CondomChild>,
            previewList: ArrayList<SourceListResult.CondomChild>,
        ) = ThemeApplyWidgetFragment().apply {
            arguments = Bundle().apply {
                putSerializable("originList", originList)
                putSerializable("previewList", previewList)
            }
        }
    }

    lateinit var binding: ThemeApplyWidgetBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ThemeApplyWidgetBinding.inflate(inflater, container, false)
        return binding.root
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is to a non-null type, so onViewCreated throws if arguments are missing or a
        // key has no value. This is why the fragment must be built with newInstance.
        val originList: ArrayList<SourceListResult.CondomChild> =
            arguments?.getSerializable("originList") as ArrayList<SourceListResult.CondomChild>
        val previewList: ArrayList<SourceListResult.CondomChild> =
            arguments?.getSerializable("previewList") as ArrayList<SourceListResult.CondomChild>
        // Sections 1 and 2 are three-column grids, and sections 3 and 4 scroll horizontally in a
        // single row.
        binding.rvSec1.layoutManager = GridLayoutManager(hostContext, 3)
        binding.rvSec2.layoutManager = GridLayoutManager(hostContext, 3)
        binding.rvSec3.layoutManager = LinearLayoutManager(hostContext, RecyclerView.HORIZONTAL, false)
        binding.rvSec4.layoutManager = LinearLayoutManager(hostContext, RecyclerView.HORIZONTAL, false)
        binding.rvSec1.addItemDecoration(SpaceItemDecoration(12f))
        binding.rvSec2.addItemDecoration(SpaceItemDecoration(12f))
        binding.rvSec3.addItemDecoration(SpaceItemDecoration(12f))
        binding.rvSec4.addItemDecoration(SpaceItemDecoration(12f))
        // Links a tapped preview to its origin item by matching the origin's category to the
        // preview's id. For example, a preview with id 7 opens the first origin item whose
        // category is 7. Later origin items with the same category are never reached.
        val cb: (value: SourceListResult.CondomChild) -> Unit = { preview ->
            val condomChild = originList.firstOrNull { condomChild ->
                condomChild.category == preview.id
            }
            if (condomChild == null) {
                // When nothing matches, only a toast is shown and no screen is opened.
                showToast("没有找到组件对应的背景图！")
            } else {
                Intent(hostContext, WidgetMetaEditActivity::class.java).apply {
                    // The editor receives the origin item, not the preview that was tapped.
                    this.putExtra("condomChild", condomChild)
                    startActivity(this)
                }
            }
        }
        // Section 1 takes moduleType 3 items in list order and keeps at most three. With five such
        // items, only the first three are shown, which fills one row of the three-column grid.
        val adapter1 = Section1Adapter().apply {
            this.data.addAll(previewList.filter { value ->
                value.moduleType == 3
            }.take(3))
            this.onItemClick = cb
        }
        // Visibility is set from the adapter's filled data, so a section whose filter matched
        // nothing is hidden entirely.
        binding.layoutSec1.isVisible = adapter1.data.isNotEmpty()
        binding.rvSec1.adapter = adapter1
        val adapter2 = Section2Adapter().apply {
            this.data.addAll(previewList.filter { value ->
                value.moduleType == 4
            }.take(3))
            this.onItemClick = cb
        }
        binding.layoutSec2.isVisible = adapter2.data.isNotEmpty()
        binding.rvSec2.adapter = adapter2
        // Sections 3 and 4 have no take() limit, so every item of their moduleType is listed in
        // the horizontal row.
        val adapter3 = Section3Adapter().apply {
            this.data.addAll(previewList.filter { value ->
                value.moduleType == 1
            })
            this.onItemClick = cb
        }
        binding.layoutSec3.isVisible = adapter3.data.isNotEmpty()
        binding.rvSec3.adapter = adapter3
        val adapter4 = Section4Adapter().apply {
            this.data.addAll(previewList.filter { value ->
                value.moduleType == 2
            })
            this.onItemClick = cb
        }
        binding.layoutSec4.isVisible = adapter4.data.isNotEmpty()
        binding.rvSec4.adapter = adapter4
    }

    /**
     * Holds items for the moduleType 3 grid. The fragment fills data before the adapter is
     * attached, and there are no notify calls. If data changes after attaching, the RecyclerView
     * must be notified by the caller.
     */
    class Section1Adapter : RecyclerView.Adapter<Section1Adapter.ViewHolder>() {

        class ViewHolder(val binding: ItemThumbnailBinding) : RecyclerView.ViewHolder(binding.root)

        var data: ArrayList<SourceListResult.CondomChild> = ArrayList()

        /**
         * The listener is null until the fragment sets it. A tap made while it is null does
         * nothing.
         */
        var onItemClick: ((SourceListResult.CondomChild) -> Unit)? = null

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ViewHolder {
            val binding = ItemThumbnailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data[position]
            // Converts 10dp to pixels for the corner radius, using the system display density, and
            // toInt truncates the result. At density 2.75 this gives 27.5, which becomes 27 px.
            val dp10 = (10 * Resources.getSystem().displayMetrics.density).toInt()
            Glide
                .with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCorners(dp10))
                .into(holder.binding.ivPreview)
            // The listener is set again on every bind so that a recycled holder reports the item
            // it now shows. Only the clickArea view responds to taps, not the whole row.
            holder.binding.clickArea.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }

    /**
     * Holds items for the moduleType 4 grid. It binds like Section1Adapter, but inflates the
     * ItemPreviewBinding layout.
     */
    class Section2Adapter : RecyclerView.Adapter<Section2Adapter.ViewHolder>() {

        class ViewHolder(val binding: ItemPreviewBinding) : RecyclerView.ViewHolder(binding.root)

        var data: ArrayList<SourceListResult.CondomChild> = ArrayList()

        var onItemClick: ((SourceListResult.CondomChild) -> Unit)? = null

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ViewHolder {
            val binding = ItemPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data[position]
            val dp10 = (10 * Resources.getSystem().displayMetrics.density).toInt()
            Glide
                .with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCorners(dp10))
                .into(holder.binding.ivPreview)
            holder.binding.clickArea.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }

    /**
     * Holds items for the moduleType 1 horizontal row, using the ItemStyleBinding layout.
     */
    class Section3Adapter : RecyclerView.Adapter<Section3Adapter.ViewHolder>() {

        class ViewHolder(val binding: ItemStyleBinding) : RecyclerView.ViewHolder(binding.root)

        var data: ArrayList<SourceListResult.CondomChild> = ArrayList()

        var onItemClick: ((SourceListResult.CondomChild) -> Unit)? = null

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ViewHolder {
            val binding = ItemStyleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data[position]
            val dp10 = (10 * Resources.getSystem().displayMetrics.density).toInt()
            Glide
                .with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCorners(dp10))
                .into(holder.binding.ivPreview)
            // Here the whole item root takes the tap, unlike sections 1 and 2, which use
            // clickArea.
            holder.binding.root.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }

    /**
     * Holds items for the moduleType 2 horizontal row. The image goes into ivPic and taps are
     * taken on the root view.
     */
    class Section4Adapter : RecyclerView.Adapter<Section4Adapter.ViewHolder>() {

        class ViewHolder(val binding: ThemeApplyWidgetItemBinding) : RecyclerView.ViewHolder(binding.root)

        var data: ArrayList<SourceListResult.CondomChild> = ArrayList()

        var onItemClick: ((SourceListResult.CondomChild) -> Unit)? = null

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ViewHolder {
            val binding = ThemeApplyWidgetItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data[position]
            val dp10 = (10 * Resources.getSystem().displayMetrics.density).toInt()
            Glide
                .with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCorners(dp10))
                .into(holder.binding.ivPic)
            holder.binding.root.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }
}
