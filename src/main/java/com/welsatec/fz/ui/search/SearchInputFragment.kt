/*
 * Builds the search start screen: a history of past queries from a local database, hot search
 * terms from a remote config, and a two-column grid of wallpapers whose ids come from a second
 * config entry. onCreateView inflates the binding, and onViewCreated then calls initViews, which
 * wires the three lists and starts all three loads. Tapping a history or hot term records it in
 * history and passes it to the host SearchActivity2's performSearch. Tapping a wallpaper opens a
 * detail screen chosen by its wallType under request code 23456, and an OK result for that code
 * reloads the wallpaper grid from page 1.
 */
package com.welsatec.fz.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.push.R
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.ConfigResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargePicDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargeVideoDetailActivity
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_template.PuzzleDetailActivity
import com.welsatec.fz.ui.main.f_template.TemplateDetailActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.widget.FlowLayoutManager
import ui.binding.SearchInputBinding
import decoration.SpaceItemDecoration

class SearchInputFragment : BaseFragment() {

    /**
     * Both adapters are assigned only in initViews, so updateHistoryVisibility and search throw if
     * they run before onViewCreated.
     */
    private lateinit var historySearchAdapter: HistorySearchAdapter
    private lateinit var hotSearchAdapter: HotSearchAdapter
    private lateinit var binding: SearchInputBinding

    /**
     * The lazy delegate reads hostContext on first use rather than when the fragment is
     * constructed.
     */
    private val dbHelper by lazy { SearchHistoryDb(hostContext) }

    /**
     * loadWallpapers edits this adapter's items list directly and then calls notifyDataSetChanged
     * itself.
     */
    private var wallpaperAdapter = SourceItemAdapter()

    private val TAG = "SearchInputFragment"

    /**
     * Holds the next page to request. refreshData resets it to 1, and every non-null result
     * advances it, including an empty one.
     */
    private var page = 1
    private val pageSize = 10

    /**
     * Rereads the whole history on each call. A non-empty list shows the header and list and
     * replaces the adapter data. An empty list only hides them and leaves the adapter data as it
     * was.
     */
    private fun updateHistoryVisibility() {
        val history = dbHelper.getHistory()
        if (history.size > 0) {
            if (binding.historyHeader.visibility == View.GONE) {
                binding.historyHeader.visibility = View.VISIBLE
            }
            if (binding.historyList.visibility == View.GONE) {
                binding.historyList.visibility = View.VISIBLE
            }
            historySearchAdapter.setList(null)
            historySearchAdapter.setList(history)
        } else {
            if (binding.historyHeader.visibility == View.VISIBLE) {
                binding.historyHeader.visibility = View.GONE
            }
            if (binding.historyList.visibility == View.VISIBLE) {
                binding.historyList.visibility = View.GONE
            }
        }
    }

    private fun loadHotSearch() {
        // The first entry's configInfo prefills the search box, and the whole list, that entry
        // included, becomes the hot terms. The cast fails with ClassCastException if the host
        // activity is not SearchActivity2.
        addDisposable(CommonRepo.getCommonConfigs("197", "205")
            .subscribe({
                if (it != null) {
                    val list = it.result
                    // A null or empty result leaves the hot-term list showing whatever it held
                    // before.
                    if (list != null && list.size > 0) {
                        val configBean = list[0]
                        val configInfo = configBean.configInfo
                        // 存在的情况下填充搜索框
                        if (configInfo != null) {
                            (activity as SearchActivity2).fillSearchBox(configInfo)
                        }
                        hotSearchAdapter.setList(null)
                        hotSearchAdapter.setList(list)
                    }
                }
            }, {
                Log.d(TAG, "获取公共配置失败: ${it.message}")
            }))
    }

    private fun getHotWallpaper() {

        // Two columns stacked vertically with staggered heights, so tiles of different heights
        // pack without gaps.
        binding.wallpaperList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // Routes a tapped wallpaper by wallType. Every branch sends the same category and result
        // extras and request code 23456, which onActivityResult checks. For example, wallType 5
        // opens PicDetailActivity2, 2 opens DynamicDetailActivity, and a type not listed, such as
        // 8, does nothing.
        wallpaperAdapter.itemClickListener = { data ->
            val categoryData = CategoryData(data.cateId, data.wallType, data.category)
            when (data.wallType) {
                1, 4, 5, 6, 7, 10, 13 -> {
                    val intent = Intent(hostContext, PicDetailActivity2::class.java)
                    intent.putExtra("category", categoryData)
                    intent.putExtra("result", data)
                    startActivityForResult(intent, 23456)
                }
                2 -> {
                    val intent = Intent(hostContext, DynamicDetailActivity::class.java)
                    intent.putExtra("category", categoryData)
                    intent.putExtra("result", data)
                    startActivityForResult(intent, 23456)
                }
                3 -> {
                    // For type 3, the image and the video are checked separately, each opening its
                    // own detail screen when its value is non-empty.
                    if (!data.oriImage.isNullOrEmpty()) {
                        val intent = Intent(hostContext, ChargePicDetailActivity::class.java)
                        intent.putExtra("category", categoryData)
                        intent.putExtra("result", data)
                        startActivityForResult(intent, 23456)
                    }
                    if (!data.videoUrl.isNullOrEmpty()) {
                        val intent = Intent(hostContext, ChargeVideoDetailActivity::class.java)
                        intent.putExtra("category", categoryData)
                        intent.putExtra("result", data)
                        startActivityForResult(intent, 23456)
                    }
                }
                9 -> {
                    val intent = Intent(hostContext, TemplateDetailActivity::class.java)
                    intent.putExtra("result", data)
                    intent.putExtra("category", categoryData)
                    startActivityForResult(intent, 23456)
                }
                11 -> {
                    // Handle puzzle wallpaper click
                    val intent = Intent(hostContext, PuzzleDetailActivity::class.java)
                    intent.putExtra("result", data)
                    intent.putExtra("category", categoryData)
                    startActivityForResult(intent, 23456)
                }
                12 -> {
                    // Handle avatar DIY wallpaper click
                    val intent = Intent(hostContext, AvatarDIYDetailActivity::class.java)
                    intent.putExtra("result", data)
                    intent.putExtra("category", categoryData)
                    startActivityForResult(intent, 23456)
                }
                else -> {
                }
            }
        }

        binding.wallpaperList.addItemDecoration(
            SpaceItemDecoration(8f)
        )

        binding.wallpaperList.adapter = wallpaperAdapter

        // Favourite toggles from the grid items are routed to collect with the item's wallType,
        // flag, title and desired state.
        wallpaperAdapter.expressListener = ::collect

        // Loads the first page, replacing the grid contents because refresh is true.
        refreshData(true)

    }

    /**
     * Sends the favourite or unfavourite request. A toast appears only when the response is
     * non-null with errorCode 0; other responses are ignored, and errors are only logged.
     */
    private fun collect(
        wallType: Int,
        expressFlag: String,
        title: String,
        collect: Boolean
    ) {
        addDisposable(PicRepo.collectPic(wallType, expressFlag, title, collect)
            .subscribe({ baseBean ->
                if (baseBean != null && baseBean.errorCode == 0) {
                    if (collect) {
                        showToast("收藏成功")
                    } else {
                        showToast("取消收藏")
                    }
                }
            }) { throwable ->
                Log.d(TAG, "收藏 取消收藏失败: ${throwable.message}")
            })
    }

    private fun initViews() {
        // The double-click guard keeps rapid taps from clearing twice. Clearing empties the
        // database, hides the history section and drops the adapter data.
        binding.btnClearHistory.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                SearchHistoryDb(hostContext).clearHistory()
                if (binding.historyHeader.visibility == View.VISIBLE) {
                    binding.historyHeader.visibility = View.GONE
                }
                if (binding.historyList.visibility == View.VISIBLE) {
                    binding.historyList.visibility = View.GONE
                }
                historySearchAdapter.setList(null)
            }
        })

        // 14dp in system density: at density 2.75 this gives 38 px.
        binding.historyList.layoutManager = FlowLayoutManager().apply {
            setItemSpacing(
                (Resources.getSystem().displayMetrics.density * 14).toInt(),
                (Resources.getSystem().displayMetrics.density * 14).toInt()
            )
        }
        historySearchAdapter = HistorySearchAdapter(R.layout.item_search_list)
        binding.historyList.adapter = historySearchAdapter
        // The tapped term is saved to history again through search before the host activity runs
        // the query.
        historySearchAdapter.setOnItemClickListener { adapter, view, position ->
            MobTracker.trackEvent(view.context, "history_search")
            (activity as SearchActivity2).hideKeyboard()
            val history = adapter.data[position] as String
            search(history)
            (activity as SearchActivity2).performSearch(history)
        }

        binding.hotSearchList.layoutManager = FlowLayoutManager().apply {
            setItemSpacing(
                (Resources.getSystem().displayMetrics.density * 14).toInt(),
                (Resources.getSystem().displayMetrics.density * 14).toInt()
            )
        }
        hotSearchAdapter = HotSearchAdapter(R.layout.item_search_list)
        binding.hotSearchList.adapter = hotSearchAdapter
        hotSearchAdapter.setOnItemClickListener { adapter, view, position ->
            MobTracker.trackEvent(view.context, "hot_search")
            (activity as SearchActivity2).hideKeyboard()
            // A hot item whose configInfo is null still logs the event and hides the keyboard, but
            // starts no search.
            val item = adapter.data[position] as ConfigResult
            item.configInfo?.let {
                search(it)
                (activity as SearchActivity2).performSearch(it)
            }
        }

        // Both adapters must exist before this call because updateHistoryVisibility sets the
        // history adapter's data.
        updateHistoryVisibility()

        loadHotSearch()

        getHotWallpaper()

    }

    /**
     * When refresh is true, the new result replaces the grid items; otherwise a non-empty result
     * is appended. For example, a refresh with page 1 that returns 10 items shows those 10 and
     * sets page to 2. The header becomes visible on any non-null result, even an empty one.
     */
    private fun loadWallpapers(refresh: Boolean, wallpaperIds: String) {
        addDisposable(PicRepo.getWallpaperByIds(wallpaperIds, page, pageSize).subscribe({ bean ->
            if (bean != null && bean.errorCode == 0) {
                val result = bean.result
                if (result != null) {
                    if (binding.hotWallpaperHeader.visibility == View.GONE) {
                        binding.hotWallpaperHeader.visibility = View.VISIBLE
                    }
                    val size = result.size
                    if (refresh) {
                        // Items are cleared inside the success callback, so the old grid stays
                        // visible until new data arrives.
                        wallpaperAdapter.items.clear()
                        wallpaperAdapter.items.addAll(result)
                    } else {
                        if (size > 0) {
                            wallpaperAdapter.items.addAll(result)
                        }
                    }
                    wallpaperAdapter.notifyDataSetChanged()
                    page++
                }
            }
        }) {
        })
    }

    /**
     * Always restarts from page 1. The wallpaper ids are taken from the first config entry's
     * configInfo, and nothing loads when that value is null.
     */
    private fun refreshData(refresh: Boolean) {
        // The page is reset before the asynchronous config request, so the loadWallpapers call it
        // triggers asks for page 1.
        page = 1
        // The first entry's configInfo is passed to getWallpaperByIds as the ids string, so a null
        // or empty config list loads nothing and leaves the grid unchanged.
        addDisposable(CommonRepo.getCommonConfigs("197", "207")
            .subscribe({
                if (it != null) {
                    val list = it.result
                    if (list != null && list.size > 0) {
                        val configBean = list[0]
                        val configInfo = configBean.configInfo
                        if (configInfo != null) {
                            loadWallpapers(refresh, configInfo)
                        }
                    }
                }
            }, {
                Log.d(TAG, "获取公共配置失败: ${it.message}")
            }))
    }

    /**
     * Public so the host activity can record a query. It needs initViews to have run, because
     * updateHistoryVisibility uses the binding and the history adapter.
     */
    fun search(searchStr: String) {
        // 插入一条数据
        dbHelper.insertHistory(searchStr)
        updateHistoryVisibility()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "onActivityCreated: ")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and results that are not OK leave the grid as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 23456) {
            // 重新刷新一遍数据
            refreshData(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d(TAG, "onAttach: ")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: ")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView: ")
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = SearchInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated: ")
        // The lists are set up here because the binding is guaranteed to exist only after
        // onCreateView.
        initViews()
    }

    /**
     * Each history entry is a plain string written into tv_content of the shared item layout.
     */
    inner class HistorySearchAdapter(layoutResId: Int) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.tv_content).text = item
        }
    }

    inner class HotSearchAdapter(layoutResId: Int) :
        BaseQuickAdapter<ConfigResult, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: ConfigResult) {
            // A null configInfo sets null text, which a TextView shows as an empty label.
            holder.getView<TextView>(R.id.tv_content).text = item.configInfo
        }
    }

}
