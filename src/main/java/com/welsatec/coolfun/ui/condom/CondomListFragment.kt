/*
 * Shows the items from the activity-scoped CondomVM in a RecyclerView, passes pull-to-refresh and
 * load-more gestures to the view model, and feeds the view model's refresh and load-more states
 * back to the refresh layout. Tapping an item stores it in the companion sourceList flow and opens
 * CondomContentActivity for a result, and an OK result reloads the list. The collect button
 * changes the item's collected flag and count on screen at once, then sends the change through
 * PicRepo and shows a toast when the server reports success.
 */
package com.welsatec.coolfun.ui.condom

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.BaseBean
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.utils.formatCount
import databinding.FragmentCondomListBinding
import databinding.ItemCondomListBinding
import decoration.SpaceItemDecoration
import ext.onClick
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CondomListFragment : BaseFragment() {
    private lateinit var binding: FragmentCondomListBinding

    /**
     * Shared with the host activity, so the list state outlives this fragment's view and matches
     * what sibling screens see.
     */
    private val viewModel: CondomVM by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCondomListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * 90068 must match the request code used when an item starts CondomContentActivity, or the
     * refresh never fires.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the list after returning from the content screen
        if (requestCode == 90068 && resultCode == Activity.RESULT_OK) {
            viewModel.refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = Adapter()
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(10f))

        // The tapped item is published to the shared flow before the screen starts; the id extra
        // is item.id and may be null.
        adapter.itemClickListener = {
            sourceList.value = it
            startActivityForResult(Intent(mContext, CondomContentActivity::class.java).putExtra("id", it.id), 90068)
        }
        binding.refreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            viewModel.loadMore()
        }

        // Each emitted list replaces the adapter contents; a null emission is skipped, so the
        // previous rows stay on screen.
        lifecycleScope.launch {
            viewModel.sourceList.collect { list ->
                list ?: return@collect
                adapter.data.clear()
                adapter.data.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
        // Each refresh state ends the refresh animation, passing the state's success and
        // noMoreData flags.
        lifecycleScope.launchWhenCreated {
            viewModel.refreshState.collect { loadState ->
                binding.refreshLayout.finishRefresh(0, loadState.success, loadState.noMoreData)
            }
        }
        lifecycleScope.launchWhenCreated {
            viewModel.loadMoreState.collect { loadState ->
                binding.refreshLayout.finishLoadMore(0, loadState.success, loadState.noMoreData)
            }
        }
    }

    companion object {
        /**
         * Held in the companion object, so one value is shared by every instance and survives view
         * recreation; it starts as null.
         */
        val sourceList = MutableStateFlow<SourceListResult?>(null)
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.ItemViewHolder>() {
        /**
         * Filled and cleared only by the sourceList collector, never edited in place by the
         * adapter.
         */
        var data = arrayListOf<SourceListResult>()

        var itemClickListener: ((item: SourceListResult) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(ItemCondomListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = data[position]
            holder.binding.apply {
                Glide.with(root).load(item.picBigUrl).into(ivCover)
                Glide.with(root).load(item.headimgurl).into(ivAvatar)
                tvTitle.text = item.title
                // The icon reflects the item's current flag, which a collect tap may already have
                // changed.
                if (item.isCollect) {
                    btnCollect.setImageResource(R.drawable.ic_collect_1)
                } else {
                    btnCollect.setImageResource(R.drawable.ic_collect_0)
                }
                tvLikes.text = "${item.useNum.formatCount()}人喜欢"
                // Example: isCollect false and collectNum 5 become 6 with isAdd true, icon
                // ic_collect_1, then isCollect true. With a null id no request is sent and the
                // count stays the same, but the icon and flag still flip. When id is set, cateId
                // must be non-null.
                btnCollect.onClick {
                    if (item.isCollect) {
                        Analytics.onEvent(holder.itemView.context, "dynamic_cancel_collect")
                        item.id?.let {
                            item.collectNum = item.collectNum.minus(1)
                            requestCollect(item.wallType, it, item.cateId!!, false)
                        }
                        btnCollect.setImageResource(R.drawable.ic_collect_0)
                    } else {
                        Analytics.onEvent(holder.itemView.context, "dynamic_collect")
                        item.id?.let {
                            item.collectNum = item.collectNum.plus(1)
                            requestCollect(item.wallType, it, item.cateId!!, true)
                        }
                        btnCollect.setImageResource(R.drawable.ic_collect_1)
                    }
                    item.isCollect = !item.isCollect
                }

            }
            holder.itemView.onClick {
                itemClickListener?.invoke(item)
            }

        }

        inner class ItemViewHolder(val binding: ItemCondomListBinding) : RecyclerView.ViewHolder(binding.root)
    }

    private fun requestCollect(wallType: Int, id: String, cateId: String, isAdd: Boolean) {
        // The subscription is handed to addDisposable. Errors reach onCollectError, and the
        // on-screen toggle is not reverted.
        addDisposable(PicRepo.collectPic(wallType, id, cateId, isAdd).subscribe({ onCollectResult(isAdd, it) }, ::onCollectError))
    }

    /**
     * A toast appears only for errorCode 0. A null bean or other codes show nothing and leave the
     * local toggle in place.
     */
    private fun onCollectResult(isAdd: Boolean, baseBean: BaseBean?) {
        if (baseBean == null) return
        if (baseBean.errorCode == 0) {
            if (isAdd) showToast("收藏成功") else showToast("取消收藏")
        }
    }

    private fun onCollectError(throwable: Throwable) {
    }
}
