/*
 * Shows the user's works as a paged two-column grid fetched from PicRepo.getProduction, with
 * pull-to-refresh and automatic load-more. onResume, the refresh listener and the load-more
 * listener all call loadData. loadData keeps currentPage across calls: it resets it on refresh and
 * advances it after each page that returns a result list. A refresh puts a placeholder item with
 * itemType 0 at the head of the list, and ProductionAdapter draws that item as an add tile.
 * Tapping the tile opens the EasyPhotos picker, whose result comes back through onActivityResult
 * and goes to UploadPicActivity; tapping a picture opens a detail screen chosen by wallType.
 */
package com.welsatec.fz.ui.user

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.push.R
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.utils.PackageUtils
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import ui.binding.FragmentProductionBinding
import decoration.SpaceItemDecoration
import image.loader.GlideImageLoader

class ProductionFragment : BaseFragment() {
    private lateinit var binding: FragmentProductionBinding
    /**
     * Created in onViewCreated and reached only through safe calls everywhere else.
     */
    private var adapter: ProductionAdapter? = null
    private val tag = "ProductionFragment"
    /**
     * The same value is passed to start(...) in the add-tile click and checked in onActivityResult.
     */
    private val requestCode = 101
    /**
     * 1-based, and it names the page the next request will ask for. loadData resets it to 1 on
     * refresh and increments it after each response that carries a result list; a failed request
     * leaves it unchanged.
     */
    private var currentPage = 1  // 当前页码
    /**
     * Sent to the server as the page size. A page with fewer items than this is treated as the
     * last one.
     */
    private val pageSize = 10  // 每页数据条数
    /**
     * This field is used only when the server returns no result list: it is cleared and refilled
     * with the lone add tile. When a result list exists, the lambda parameter of the same name in
     * loadData shadows this field.
     */
    private var dataList = ArrayList<SourceListResult>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentProductionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three checks must pass. A cancelled picker, a different request or a missing Intent
        // leave the screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode && data != null) {
            //获取调用传入的Key获取返回值
            val resultPhotos = data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
            if (resultPhotos != null) {

                Log.d(
                    tag,
                    "onActivityResult: ${resultPhotos.size}"
                )

                // 取第一张图片
                val resultPhoto: Photo = resultPhotos[0]
                // Only the first chosen photo is forwarded, as a Parcelable under the "photo" key.
                val intent = Intent(mActivity, UploadPicActivity::class.java)
                intent.putExtra("photo", resultPhoto)
                startActivity(intent)
                Log.d(
                    tag,
                    "onActivityResult: [图片名称]：${resultPhoto.name}" +
                            " [宽]：${resultPhoto.width}" +
                            " [高]：${resultPhoto.height}" +
                            " [文件大小,单位bytes]：${resultPhoto.size}" +
                            " [日期，时间戳，毫秒]：${resultPhoto.time}" +
                            " [图片地址]：${resultPhoto.path}" +
                            " [图片类型]：${resultPhoto.type}" +
                            " [是否选择原图]：${resultPhoto.selectedOriginal}" +
                            " [视频时长]：${resultPhoto.duration}"
                )
            }
        }
    }

    /**
     * Reloads page 1 on every resume, so coming back from UploadPicActivity or a detail screen
     * shows a freshly fetched list.
     */
    override fun onResume() {
        super.onResume()
        // 加载数据
        loadData(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.layoutManager = GridLayoutManager(mContext, 2)  // 设置为2列
        adapter = ProductionAdapter(R.layout.item_production_list).apply {
            // Child clicks reach the listener below only for ids registered here, so both the add
            // tile and the picture cell must be listed.
            addChildClickViewIds(R.id.add_production_layout,R.id.pic_layout)
        }

        // The two ids handled here are the ones passed to addChildClickViewIds(...) above.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // The album is opened with this fragment as the caller, so its result comes back
                // to this fragment's onActivityResult. The file-provider authority is built from
                // the package name; videos are allowed, GIFs are not, and a maximum file size is
                // set.
                R.id.add_production_layout -> {
                    // 打开相册选择图片
                    EasyPhotos.createAlbum(this, false, true, GlideImageLoader.getInstance())
                        .setFileProviderAuthority(PackageUtils.getPackageName(mContext) + ".fileProvider")
                        .setVideo(true)
                        .setUseWidth(true)
                        .setGif(false)
                        .setCleanMenu(false)
                        .setMaxFileSize(20971520L)
                        .start(requestCode)
                }

                R.id.pic_layout -> {
                    // position indexes adapter.data. After a refresh, index 0 of that list is the
                    // add tile, so picture cells start at index 1.
                    val result = adapter.data[position] as SourceListResult?
                    if (result != null) {
                        // Both detail screens get the same category object built from the item,
                        // together with the full result item.
                        val categoryData = CategoryData(result.cateId, result.wallType, result.category)
                        // wallType 1 opens the picture detail screen; every other value opens the
                        // dynamic wallpaper screen. ProductionAdapter applies the same test to
                        // hide or show the video badge.
                        if (result.wallType == 1) {
                            // 跳转到图片详情
                            val intent = Intent(view.context, PicDetailActivity2::class.java)
                            intent.also {
                                it.putExtra("category", categoryData)
                                it.putExtra("result", result)
                            }
                            startActivity(intent)
                        } else {
                            // 跳转到动态壁纸详情
                            val intent = Intent(mContext, DynamicDetailActivity::class.java)
                            intent.putExtra("result", result)
                            intent.putExtra("category", categoryData)
                            startActivity(intent)
                        }
                    }
                }
            }
        }

        // 初始化下拉刷新监听器
        binding.swipeRefresh.setColorSchemeColors(Color.parseColor("#48E0CE"))
        binding.swipeRefresh.setOnRefreshListener {
            // 刷新数据
            loadData(true)
        }

        // 加载更多时调用
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            // Runs when the list reaches its end while load-more is enabled. It requests
            // currentPage, which the previous successful response has already advanced.
            loadData(false)
        }

        adapter?.loadMoreModule?.isAutoLoadMore = true
        // Load-more starts by itself at the bottom of the list, but not while the loaded items do
        // not fill the screen.
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false

        val spaceDecoration = SpaceItemDecoration(8f) // 设置间距为8
        binding.recyclerView.addItemDecoration(spaceDecoration)
        binding.recyclerView.adapter = adapter
    }


    /**
     * Fetches one page and merges it into the adapter: isRefresh true restarts from page 1 and
     * replaces the list, while false appends. Without a network it shows a toast and returns
     * without touching the list or the paging state.
     */
    private fun loadData(isRefresh: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            showToast("网络异常，请检查设置后重试")
            return
        }
        if (isRefresh) {
            currentPage = 1  // 重置页码
        }

        // The subscription is passed to addDisposable. Both callbacks stop the refresh spinner
        // before doing anything else.
        val disposable = PicRepo.getProduction(currentPage, pageSize)
            .subscribe({ data ->
                binding.swipeRefresh.isRefreshing = false
                // A null response or a non-zero errorCode counts as a failed page: the list is
                // kept and load-more shows its failure state.
                if (data != null && data.errorCode == 0) {
                    // 有数据
                    if (data.result != null) {
                        data.result?.let { dataList ->
                            val dataSize = dataList.size
                            // dataSize is read before the add tile is inserted, so the tile never
                            // counts toward the page-size check.
                            if (isRefresh) {
                                // 刷新数据
                                adapter?.setList(null)
                                // The placeholder with itemType 0 becomes index 0 and is drawn as
                                // the add tile. It is added only on refresh, so appended pages
                                // never repeat it.
                                val addProduction = SourceListResult()
                                addProduction.itemType = 0
                                dataList.add(0, addProduction)
                                adapter?.setList(null)
                                adapter?.setList(dataList)
                            } else {
                                // 加载更多数据
                                adapter?.addData(dataList)
                            }
                            // Example with totalPages 3. If page 1 returns 10 items, currentPage
                            // moves to 2, and since 2 <= 3 and 10 >= 10, load-more stays open. If
                            // page 3 returns 4 items, currentPage moves to 4 and loading ends.
                            // Both conditions must hold, so a short page ends paging even when
                            // totalPages is larger.
                            currentPage++
                            if (currentPage <= data.totalPages && dataSize >= pageSize) {
                                // 需要更多的数据 且 确定数据里面还有值的时候
                                adapter?.loadMoreModule?.loadMoreComplete()
                            } else {
                                // 没有更多的数据
                                adapter?.loadMoreModule?.loadMoreEnd()
                            }
                            // Set again after every response that carries a result list, which
                            // undoes the switch-off applied in the no-result branch.
                            adapter?.loadMoreModule?.isEnableLoadMore = true
                        }
                    } else {
                        // 无数据，只保留添加作品项
                        val addProduction = SourceListResult()
                        // With a null result the grid shows the add tile alone. Load-more is
                        // switched off, so no further page is requested until the next refresh.
                        addProduction.itemType = 0
                        dataList.clear()
                        dataList.add(addProduction)
                        adapter?.setList(null)
                        adapter?.setList(dataList)
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                } else {
                    adapter?.loadMoreModule?.loadMoreFail()
                }
            }, {
                // 错误
                Log.d(tag, "load: ${it.message}")
                binding.swipeRefresh.isRefreshing = false
                // A request error stops the spinner and marks load-more as failed; the current
                // list stays in place.
                adapter?.loadMoreModule?.loadMoreFail()
            })
        addDisposable(disposable)
    }

    // 定义RecyclerView的适配器
    inner class ProductionAdapter(resId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(resId), LoadMoreModule {
        /**
         * Every row holds both layouts. itemType 0 shows only the add tile and any other value
         * shows only the picture cell, so a reused holder never shows both.
         */
        override fun convert(
            holder: BaseViewHolder,
            item: SourceListResult
        ) {
            val picLayout = holder.getView<RelativeLayout>(R.id.pic_layout)
            val addLayout = holder.getView<RelativeLayout>(R.id.add_production_layout)
            if (item.itemType == 0) {
                picLayout.visibility = View.GONE
                addLayout.visibility = View.VISIBLE
            } else {
                picLayout.visibility = View.VISIBLE
                addLayout.visibility = View.GONE
                val url = item.thumbUrl
                if (ContextUtils.isContextValid(holder.itemView.context)) {
                    // Runs only when isContextValid passes. The thumbnail is loaded at a fixed
                    // 474x600 size and center-cropped, then its corners are rounded with a 10 dp
                    // radius converted by the system density (for example, 30 px at density 3).
                    Glide.with(holder.itemView.context)
                        .load(url)
                        .override(474,600)
                        .transform(MultiTransformation(CenterCrop(), RoundedCorners((10* Resources.getSystem().displayMetrics.density).toInt())))
                        .into(holder.getView<ImageView>(R.id.pic_img))
                }
                // The video badge is hidden for wallType 1 and shown for every other type,
                // matching the screen choice in the click listener.
                if (item.wallType == 1) {
                    holder.getView<ImageView>(R.id.iv_video_logo).setVisibility(View.GONE)
                } else {
                    holder.getView<ImageView>(R.id.iv_video_logo).setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
