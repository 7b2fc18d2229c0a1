/*
 * Shows one theme's widget previews in four sections and opens the widget editor for the matching
 * source item when a preview is tapped. newInstance stores two lists, origin items and preview
 * items, in the fragment arguments. onViewCreated reads both lists back and splits the previews by
 * moduleType: 3 and 4 go into two three-column grids capped at three items each, and 1 and 2 go
 * into two horizontal rows with no cap. The four adapters differ only in item binding and click
 * target, and each reports taps through onItemClick to one shared callback.
 */
package com.welsatec.coolfun.ui.main.f_theme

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
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.main.f_widgef.WidgetMetaEditActivity

import transformation.RoundedCornersTransform

import databinding.ItemSec1Binding
import databinding.ItemSec2Binding
import databinding.ItemSec3Binding
import databinding.ItemSec4Binding
import databinding.ThemeApplyBinding

import decoration.SpaceItemDecoration

class ThemeApplyWidgetFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so it may only be used from onViewCreated onward; reading it
     * earlier throws.
     */
    lateinit var binding: ThemeApplyBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ThemeApplyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast expects non-null lists under these exact keys, so the fragment must be created
        // through newInstance; missing arguments make this line throw.
        val originList = arguments?.getSerializable("originList") as ArrayList<SourceListResult.CondomChild>
        val previewList = arguments?.getSerializable("previewList") as ArrayList<SourceListResult.CondomChild>

        // Three columns match the take(3) below, so each grid section fills at most one row.
        binding.recyclerViewSec1.layoutManager = GridLayoutManager(hostContext(), 3)
        binding.recyclerViewSec2.layoutManager = GridLayoutManager(hostContext(), 3)
        binding.recyclerViewSec3.layoutManager = LinearLayoutManager(hostContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerViewSec4.layoutManager = LinearLayoutManager(hostContext(), LinearLayoutManager.HORIZONTAL, false)
        // Every list gets the same spacing decoration, so all four sections keep one gap style.
        binding.recyclerViewSec1.addItemDecoration(SpaceItemDecoration(12f))
        binding.recyclerViewSec2.addItemDecoration(SpaceItemDecoration(12f))
        binding.recyclerViewSec3.addItemDecoration(SpaceItemDecoration(12f))
        binding.recyclerViewSec4.addItemDecoration(SpaceItemDecoration(12f))

        // Opens the editor for the origin item whose category matches the clicked preview's id
        val cb: (SourceListResult.CondomChild) -> Unit = cb@{ preview ->
            val origin = originList.find { it.category == preview.id } ?: run {
                // find returns the first origin whose category equals the preview's id, so
                // duplicates after it are never opened; with no match the user only sees this
                // message and nothing starts.
                showMessage("没有找到组件对应的背景图！")
                return@cb
            }
            // The editor receives the origin item, not the tapped preview; the preview only serves
            // to look it up.
            val intent = Intent(hostContext(), WidgetMetaEditActivity::class.java)
            intent.putExtra("condomChild", origin)
            startActivity(intent)
        }

        // Data is filled inside apply before the adapter is attached, so no change notification is
        // needed. Example: five previews with moduleType 3 show only the first three, in list
        // order.
        binding.recyclerViewSec1.adapter = Sec1Adapter().apply {
            data.addAll(previewList.filter { it.moduleType == 3 }.take(3))
            this.onItemClick = cb

            // No adapter has a binding property, so this names the fragment's binding and hides
            // the whole section, header included, when nothing matched.
            binding.layoutSec1.isVisible = data.isNotEmpty()
        }

        binding.recyclerViewSec2.adapter = Sec2Adapter().apply {
            data.addAll(previewList.filter { it.moduleType == 4 }.take(3))
            this.onItemClick = cb

            binding.layoutSec2.isVisible = data.isNotEmpty()
        }

        binding.recyclerViewSec3.adapter = Sec3Adapter().apply {
            // Sections 3 and 4 are not capped because their rows scroll sideways.
            data.addAll(previewList.filter { it.moduleType == 1 })
            this.onItemClick = cb

            binding.layoutSec3.isVisible = data.isNotEmpty()
        }

        binding.recyclerViewSec4.adapter = Sec4Adapter().apply {
            data.addAll(previewList.filter { it.moduleType == 2 })
            this.onItemClick = cb

            binding.layoutSec4.isVisible = data.isNotEmpty()
        }
    }

    companion object {

        /**
         * Both lists go into the arguments as Serializable, so their elements must be serializable
         * when the bundle is saved.
         */
        fun newInstance(originList: ArrayList<SourceListResult.CondomChild>, previewList: ArrayList<SourceListResult.CondomChild>): ThemeApplyWidgetFragment {
            val args = Bundle()
            args.putSerializable("originList", originList)
            args.putSerializable("previewList", previewList)

            val fragment = ThemeApplyWidgetFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * data is public and mutable, and this adapter calls no notify method itself, so changes after
     * attachment show only if the caller notifies.
     */
    class Sec1Adapter() : RecyclerView.Adapter<Sec1Adapter.Sec1ViewHolder>() {

        var data = arrayListOf<SourceListResult.CondomChild>()
        var onItemClick: ((SourceListResult.CondomChild) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Sec1ViewHolder {
            val binding = ItemSec1Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            return Sec1ViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: Sec1ViewHolder, position: Int) {
            val item = data[position]

            // The corner radius is 10 times the system display density, cut to an int: density 2.0
            // gives 20 px and 2.75 gives 27.
            Glide.with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivPreview)

            // Only the edit button reacts to taps. The listener is reset on every bind, so a
            // recycled holder reports its current item and never a stale one.
            holder.binding.btnEdit.setOnClickListener { handleItemClick(item, it) }
        }

        class Sec1ViewHolder(val binding: ItemSec1Binding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Hands the item to onItemClick; if no callback was set, the tap is ignored.
         */
        private fun handleItemClick(item: SourceListResult.CondomChild, it: View) {
            onItemClick?.invoke(item)
        }
    }

    /**
     * Identical to Sec1Adapter except that it inflates ItemSec2Binding; it holds the moduleType 4
     * previews.
     */
    class Sec2Adapter() : RecyclerView.Adapter<Sec2Adapter.Sec2ViewHolder>() {

        var data = arrayListOf<SourceListResult.CondomChild>()
        var onItemClick: ((SourceListResult.CondomChild) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Sec2ViewHolder {
            val binding = ItemSec2Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            return Sec2ViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: Sec2ViewHolder, position: Int) {
            val item = data[position]

            Glide.with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivPreview)

            holder.binding.btnEdit.setOnClickListener { handleItemClick(item, it) }
        }

        class Sec2ViewHolder(val binding: ItemSec2Binding) : RecyclerView.ViewHolder(binding.root)

        private fun handleItemClick(item: SourceListResult.CondomChild, it: View) {
            onItemClick?.invoke(item)
        }
    }

    /**
     * Used for the moduleType 1 row. Unlike the grid adapters, it makes the whole item tappable
     * instead of an edit button.
     */
    class Sec3Adapter() : RecyclerView.Adapter<Sec3Adapter.Sec3ViewHolder>() {

        var data = arrayListOf<SourceListResult.CondomChild>()
        var onItemClick: ((SourceListResult.CondomChild) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Sec3ViewHolder {
            val binding = ItemSec3Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            return Sec3ViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: Sec3ViewHolder, position: Int) {
            val item = data[position]

            Glide.with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivPreview)

            // The listener sits on the item root, so a tap anywhere on the card opens the editor,
            // and rebinding replaces it with the current item.
            holder.binding.root.setOnClickListener { handleItemClick(item, it) }
        }

        class Sec3ViewHolder(val binding: ItemSec3Binding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Ignores the tap when onItemClick is null.
         */
        private fun handleItemClick(item: SourceListResult.CondomChild, it: View) {
            onItemClick?.invoke(item)
        }
    }

    /**
     * Same as Sec3Adapter, with ItemSec4Binding, and holds the moduleType 2 previews.
     */
    class Sec4Adapter() : RecyclerView.Adapter<Sec4Adapter.Sec4ViewHolder>() {

        var data = arrayListOf<SourceListResult.CondomChild>()
        var onItemClick: ((SourceListResult.CondomChild) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Sec4ViewHolder {
            val binding = ItemSec4Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            return Sec4ViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: Sec4ViewHolder, position: Int) {
            val item = data[position]

            Glide.with(holder.itemView.context)
                .load(item.detailUrl)
                .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivPreview)

            // The whole card is the click target, and each bind points the listener at the current
            // item.
            holder.binding.root.setOnClickListener { handleItemClick(item, it) }
        }

        class Sec4ViewHolder(val binding: ItemSec4Binding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Does nothing unless onItemClick has been set.
         */
        private fun handleItemClick(item: SourceListResult.CondomChild, it: View) {
            onItemClick?.invoke(item)
        }
    }
}
