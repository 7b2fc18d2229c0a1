/*
 * Shows a list of items held by the activity-scoped CondomVM and lets the user favourite or
 * unfavourite each one. The view model reloads the list on pull-to-refresh, on a failed favourite
 * call and on a successful return from the detail screen, and loads more on load-more. The adapter
 * is redrawn whenever sourceList emits a non-null list. A favourite tap updates the item and its
 * icon at once, then sends the request through PicRepo. Tapping a row stores the item in the
 * shared results flow before opening CondomContentActivity.
 */
package com.welsatec.coolfun.ui.main.f_condom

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
import analytics.Analytics
import ext.onClick
import k9.j_2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import decoration.SpaceItemDecoration
import databinding.FragmentCondomBinding
import databinding.ItemCondomBinding

class CondomListFragment : BaseFragment() {
    companion object {
        /**
         * This flow lives in the companion, so one value is shared by every instance of this
         * fragment and outlasts any single view. It stays null until a row is tapped.
         */
        private val resultFlow = MutableStateFlow<SourceListResult?>(null)

        /**
         * Returns the mutable flow itself, so any caller can both read and replace the selected
         * item.
         */
        val results
            get() = resultFlow
    }

    private lateinit var binding: FragmentCondomBinding
    private val viewModel: CondomVM by activityViewModels()

    private fun onCollectResult(isCollect: Boolean, bean: BaseBean?) {
        // A toast shows only for a non-null response with errorCode 0. Any other response reloads
        // the list so it shows the saved state.
        if (bean != null && bean.errorCode == 0) {
            if (isCollect) {
                toast("\u6536\u85cf\u6210\u529f")
            } else {
                toast("\u53d6\u6d88\u6536\u85cf")
            }
        } else {
            viewModel.refreshCondomList()
        }
    }

    /**
     * Same recovery as a rejected response: the reload replaces the icon and count already flipped
     * on tap with the server's list.
     */
    private fun onCollectError(e: Throwable) {
        viewModel.refreshCondomList()
    }

    private fun onRefresh(refreshLayout: j_2) {
        viewModel.refreshCondomList()
    }

    private fun onLoadMore(refreshLayout: j_2) {
        viewModel.loadMoreCondomList()
    }

    /**
     * isCollect true adds a favourite and false removes it. The subscription goes to
     * addDisposable, and both outcomes route into the handlers above.
     */
    private fun collectPic(wallType: Int, id: String, cateId: String, isCollect: Boolean) {
        val r = PicRepo
            .collectPic(wallType, id, cateId, isCollect)
            .subscribe({
                onCollectResult(isCollect, it)
            }, { ex ->
                onCollectError(ex)
            })
        addDisposable(r)
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.ItemViewHolder>() {
        var clickListener: ((SourceListResult) -> Unit)? = null
        /**
         * Only the sourceList collector fills this list, replacing it wholesale. Positions index
         * straight into it.
         */
        var data = ArrayList<SourceListResult>()

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = data[position]
            val binding = holder.binding
            Glide.with(binding.root).load(item.picBigUrl).into(binding.ivPic)
            Glide.with(binding.root).load(item.headimgurl).into(binding.ivAvatar)
            binding.tvTitle.text = item.title

            if (item.isCollect) {
                binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
            } else {
                binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
            }

            binding.tvLikeCount.text = "${formatCount(item.useNum)}\u4eba\u559c\u6b22"
            // The listener is set again on every bind because holders are reused, and this lambda
            // captures the item bound at this position.
            binding.btnCollect.onClick {
                if (item.isCollect) {
                    // 动态收藏取消
                    Analytics.trackEvent(holder.itemView.context, "dynamic_cancel_collect")
                    // Without an id, no request is sent and collectNum is left alone, yet the icon
                    // and isCollect still flip. Example: a favourited item with collectNum 5 shows
                    // 4 before any response arrives.
                    item.id?.let {
                        item.collectNum--
                        collectPic(item.wallType, it, item.cateId!!, false)
                    }
                    binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
                } else {
                    // 动态收藏
                    Analytics.trackEvent(holder.itemView.context, "dynamic_collect")
                    item.id?.let {
                        item.collectNum++
                        collectPic(item.wallType, it, item.cateId!!, true)
                    }
                    binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
                }
                // Flipping after the branch makes the next tap on this item go the other way, even
                // before the server replies.
                item.isCollect = !item.isCollect
            }

            holder.itemView.onClick {
                clickListener?.invoke(item)
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = ItemCondomBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            return ItemViewHolder(binding)
        }

        inner class ItemViewHolder(val binding: ItemCondomBinding) :
            RecyclerView.ViewHolder(binding.root)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 90068 is the request code used when opening CondomContentActivity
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

        // The item is stored in the companion flow before the activity starts, and only its id
        // travels in the Intent.
        adapter.clickListener = { item ->
            results.value = item
            startActivityForResult(
                Intent(fragmentContext(), CondomContentActivity::class.java).putExtra("id", item.id),
                90068
            )
        }

        binding.refreshLayout.d0 { refreshLayout ->
            onRefresh(refreshLayout)
        }

        binding.refreshLayout.b0 { refreshLayout ->
            onLoadMore(refreshLayout)
        }

        // Tied to the view lifecycle, so collection stops when the view is destroyed and never
        // touches a stale binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.sourceList.collect { data ->
                data ?: return@collect

                // A null emission keeps the current rows, and any non-null list, even an empty
                // one, replaces them all.
                adapter.data.clear()
                adapter.data.addAll(data)
                adapter.notifyDataSetChanged()
            }
        }

        // refreshState and loadMoreState each get their own coroutine because collect suspends
        // while its flow is active, so a second collect in one coroutine would not be reached.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.refreshState.collect {
                binding.refreshLayout.G(0, it.total, it.pages)
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.loadMoreState.collect {
                binding.refreshLayout.f0(0, it.total, it.pages)
            }
        }
    }
}
