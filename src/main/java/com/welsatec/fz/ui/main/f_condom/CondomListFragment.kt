/*
 * Shows a paged list of SourceListResult items that CondomVM supplies through its sourceList flow,
 * with pull-to-refresh and load-more passed to the view model and the refresh layout closed by its
 * state flows. Tapping a row stores the item in resultFlow and opens CondomContentActivity for a
 * result, and an OK result reloads the list. The collect button flips the item's state and count
 * at once, then sends PicRepo.collectPic, and rollbackCollect undoes the change if the request
 * fails.
 */
package com.welsatec.fz.ui.main.f_condom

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
import com.welsatec.push.R
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.formatCount
import ui.binding.FragmentCondomBinding
import ui.binding.ItemCondomBinding
import decoration.SpaceItemDecoration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CondomListFragment : BaseFragment() {

    companion object {
        /**
         * Companion-level, so the value outlives any one fragment instance; the item click sets it
         * just before starting the content activity, next to the id extra.
         */
        val resultFlow = MutableStateFlow<SourceListResult?>(null)

        /**
         * A toast appears only for a non-null bean with errorCode 0; any other code shows nothing
         * and keeps the changed state, because rollback runs only from the error callback.
         */
        private fun onCollectResult(collect: Boolean, fragment: CondomListFragment, it: BaseBean?) {
            if (it != null && it.errorCode == 0) {
                if (collect) fragment.showToast("收藏成功")
                else fragment.showToast("取消收藏")
            }
        }

        // Nothing more is done here; collectPic restores the item state on failure.
        private fun onCollectError(error: Throwable) {
        }
    }

    private lateinit var binding: FragmentCondomBinding
    private val viewModel: CondomVM by activityViewModels()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code must match the one passed to startActivityForResult in the click
        // listener, and only RESULT_OK reloads the list.
        if (requestCode == 90068 && resultCode == Activity.RESULT_OK) {
            viewModel.refreshCondomList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCondomBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = Adapter()
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(10F))
        adapter.itemClickListener = {
            resultFlow.value = it
            startActivityForResult(
                Intent(hostContext, CondomContentActivity::class.java).putExtra("id", it.id),
                90068
            )
        }
        binding.refreshLayout.setOnRefreshListener {
            viewModel.refreshCondomList()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            viewModel.loadMoreCondomList()
        }
        lifecycleScope.launch {
            // Null values are skipped, so the flow's empty start leaves the adapter alone; each
            // list received replaces all rows and redraws the whole list.
            viewModel.sourceList.collect {
                if (it == null) return@collect
                adapter.data.clear()
                adapter.data.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
        lifecycleScope.launchWhenCreated {
            viewModel.refreshState.collect {
                // The zero is the delay; the layout is told whether the load succeeded and whether
                // more pages remain.
                binding.refreshLayout.finishRefresh(0, it.success, it.noMoreData)
            }
        }
        lifecycleScope.launchWhenCreated {
            viewModel.loadMoreState.collect {
                binding.refreshLayout.finishLoadMore(0, it.success, it.noMoreData)
            }
        }
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.ItemViewHolder>() {
        var itemClickListener: ((SourceListResult) -> Unit)? = null
        /**
         * The collector and rollbackCollect change this list in place, and rollbackCollect finds
         * rows in it by id.
         */
        var data = arrayListOf<SourceListResult>()
        inner class ItemViewHolder(val binding: ItemCondomBinding) :
            RecyclerView.ViewHolder(binding.root)

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = data[position]
            // Listeners are set again on each bind, so a recycled holder always acts on the item
            // now at its position.
            holder.binding.run {
                Glide.with(root)
                    .load(item.picBigUrl)
                    .into(ivCover)
                Glide.with(root)
                    .load(item.headimgurl)
                    .into(ivAvatar)
                tvTitle.text = item.title
                if (item.isCollect) btnCollect.setImageResource(R.drawable.ic_collect_1)
                else btnCollect.setImageResource(R.drawable.ic_collect_0)
                tvLikeCount.text = "${formatCount(item.useNum)}人喜欢"
                btnCollect.setDebouncedClickListener {
                    // The state is updated before the server answers and is rolled back if the
                    // call fails. This branch reads the old isCollect value, which is flipped at
                    // the end of the handler.
                    if (item.isCollect) {
                        MobTracker.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
                        // The count and the request change only when id is non-null, but the icon
                        // and isCollect still flip without it.
                        item.id?.let {
                            item.collectNum--
                            collectPic(item.wallType, it, item.cateId!!, false)
                        }
                        btnCollect.setImageResource(R.drawable.ic_collect_0)
                    } else {
                        MobTracker.trackEvent(holder.itemView.context, "dynamic_collect")
                        item.id?.let {
                            item.collectNum++
                            collectPic(item.wallType, it, item.cateId!!, true)
                        }
                        btnCollect.setImageResource(R.drawable.ic_collect_1)
                    }
                    // Example: with isCollect false and collectNum 5, the else branch sets the
                    // count to 6, sends collect=true and shows ic_collect_1, and this line makes
                    // isCollect true.
                    item.isCollect = !item.isCollect
                }
                holder.itemView.setDebouncedClickListener {
                    itemClickListener?.invoke(item)
                }
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                ItemCondomBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    private fun collectPic(wallType: Int, id: String, cateId: String, collect: Boolean) {
        // The subscription goes to addDisposable. On error the rollback runs before
        // onCollectError.
        addDisposable(
            PicRepo.collectPic(wallType, id, cateId, collect)
                .subscribe({
                    onCollectResult(collect, this, it)
                }, {
                    rollbackCollect(id, collect)
                    onCollectError(it)
                })
        )
    }

    /**
     * Looks the item up by id, not by position, because the list may have been refreshed while the
     * request was pending; it returns if the adapter or the item is gone.
     */
    private fun rollbackCollect(id: String, collect: Boolean) {
        val adapter = binding.recyclerView.adapter as? Adapter ?: return
        val index = adapter.data.indexOfFirst { it.id == id }
        if (index < 0) return
        val item = adapter.data[index]
        // If the user has toggled again since the request, the state no longer equals collect and
        // is left as it is. Example: a failed collect=true with isCollect true and count 6 becomes
        // false and 5, and the row is bound again.
        if (item.isCollect != collect) return
        item.isCollect = !collect
        if (collect) item.collectNum-- else item.collectNum++
        adapter.notifyItemChanged(index)
    }

}
