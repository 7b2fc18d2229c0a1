/*
 * Shows one category's pictures in a two-column staggered grid and loads them from
 * PicRepo.getSourceList ten at a time. onViewCreated reads the wall type and category from the
 * arguments, wires refresh and load-more to loadList and loadMore, and starts the first load.
 * loadList resets page to 1 and replaces the items, while loadMore appends the next page. A picked
 * photo goes to setLiveWallpaper, directly for GIFs and through compressPhoto otherwise, and
 * setLiveWallpaper passes the path to QingService and then opens PermissionActivity.
 */
package com.welsatec.coolfun.ui.main.face

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.main.SourceItemAdapter
import com.welsatec.coolfun.ui.main.bz.PicDetailActivity2
import com.welsatec.coolfun.ui.permission.PermissionActivity
import com.welsatec.coolfun.utils.isUnlocked
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.zxy.tiny.Tiny

import v5.FragmentFaceListBinding

import yd.SpaceItemDecoration

class FaceListFragment : BaseFragment() {


    lateinit var binding: FragmentFaceListBinding
    private var category: CategoryData? = null
    /**
     * Request code checked in onActivityResult; the picked photos are read from the
     * "keyOfEasyPhotosResult" extra.
     */
    private val requestCodePick = 1234

    companion object {
        const val WALL_TYPE_KEY = "wall_type"
        const val WALL_TYPE_DEFAULT = 4
        const val WALL_TYPE_GIF = 5
        const val WALL_TYPE_LIVE = 13
        /**
         * The "wall_type" argument is taken from category.wallType. The category itself is stored
         * as a Serializable under "category", where onViewCreated reads it back.
         */
        fun newInstance(wallType: Int, category: CategoryData): FaceListFragment {
            val args = Bundle().apply {
                putInt("wall_type", category.wallType)
                putSerializable("category", category)
            }
            return FaceListFragment().apply {
                arguments = args
            }
        }
    }


    /**
     * Replaced in onViewCreated by the "wall_type" argument. It decides which QingService path
     * setLiveWallpaper fills and which serviceType it sends.
     */
    private var wallType = WALL_TYPE_DEFAULT

    private val adapter = SourceItemAdapter()

    private var page = 1

    /**
     * 加载模式：首次进入为 1，再次进入或加载更多为 2，刷新为 3
     */
    private var loadMode = 1


    /**
     * 图片收藏
     */
    private fun collect(
        wallType: Int,
        picId: String,
        categoryId: String,
        isCollect: Boolean
    ) {
        // Only errorCode 0 shows a toast. Any other code, a null result or an error passes without
        // a message.
        val dispose =
            PicRepo.collectPic(wallType, picId, categoryId, isCollect).D5({ result ->
                if (result?.errorCode == 0) {
                    if (isCollect) {
                        toast("收藏成功")

                    } else {
                        toast("取消收藏")
                    }
                }
            }, {})
        addDisposable(dispose)
    }

    /**
     * 压缩图片
     */
    private fun compressPhoto(context: Context, uri: Uri) {
        showLoading()

        val options = Tiny.FileCompressOptions()
        // Full ARGB_8888 colour at quality 90.
        options.config = Bitmap.Config.ARGB_8888
        options.quality = 90
        // Loading is hidden in both cases, but only a successful compression passes outfile to
        // setLiveWallpaper. A failure gives no message.
        Tiny.getInstance().source(uri).asFile().withOptions(options).compress { isSuccess, bitmap, outfile, t ->
            hideLoading()
            if (isSuccess) {
                setLiveWallpaper(outfile)
            }

        }
    }

    private fun loadMore() {
        loadMode = 2
        // The next page is requested, so after loadList resets page to 1 the first loadMore asks
        // for page 2. The counter advances only once that page arrives.
        val dispose = PicRepo.getSourceList(category?.id ?: "", category!!.wallType, page + 1, 10, loadMode)
            .D5({
                val results = it?.result
                if (results != null) {
                    page++
                    adapter.items.addAll(results)
                    adapter.notifyDataSetChanged()
                    binding.refreshLayout.h()

                    // A page with fewer than the 10 requested items, for example 7, leads to
                    // a(true). loadList calls a(false) at its start.
                    if (results.size < 10) {
                        binding.refreshLayout.a(true)
                    }
                }

            }, {
                binding.refreshLayout.h()
            })
        addDisposable(dispose)
    }

    private fun loadList(isInit: Boolean) {
        binding.refreshLayout.a(false)
        category?.let {
            // Without a category id, nothing is requested.
            val id = it.id ?: return@let

            //记录是第一次进来，还是重复进来
            val key = "charge_${id}_first"
            val hasLoad = FzPref.getInt(key, 0)
            if (hasLoad == 0) {
                loadMode = 1
                FzPref.putInt(key, 1)
            } else {
                loadMode = 2
            }

            page = 1

            // A refresh changes the mode to 3. The first-visit flag above has already been written
            // by then.
            if (!isInit) {
                loadMode = 3
            }
            val dispose = PicRepo.getSourceList(id, wallType, 1, 10, loadMode).D5({
                val results = it?.result
                if (results != null) {
                    // Clearing before addAll replaces the list instead of appending. With page at
                    // 1, the next loadMore asks for page 2.
                    adapter.items.clear()
                    adapter.items.addAll(results)
                    adapter.notifyDataSetChanged()
                    binding.refreshLayout.E()

                    if (results.size < 10) {
                        binding.refreshLayout.a(true)
                    }
                }
            }, {
                binding.refreshLayout.E()
            })
            addDisposable(dispose)

        }


    }

    /**
     * 动态壁纸
     */
    private fun setLiveWallpaper(path: String) {
        // With ads enabled and content not unlocked, it returns before anything is stored, and the
        // picked file is not used.
        if (isAdEnabled() && !isUnlocked()) {
            return
        }

        // Wall type 4 maps to service type 3, 5 to 4 and 13 to 13. Any other wall type sends 3
        // without storing a path.
        val serviceType = when (wallType) {
            WALL_TYPE_DEFAULT -> {
                QingService.setWallpaperPath(path)
                FzPref.setWallpaperEnabled(true)
                3
            }

            WALL_TYPE_GIF -> {
                QingService.setGifPath(path)
                FzPref.setGifWallpaperEnabled(true)
                4
            }
            WALL_TYPE_LIVE -> {
                QingService.setVideoPath(path)
                FzPref.setVideoWallpaperEnabled(true)
                13
            }
            else -> {
                3
            }
        }

        // An OK result for request 10096 only shows a toast in onActivityResult.
        startActivityForResult(
            Intent(context, PermissionActivity::class.java).putExtra("serviceType", serviceType),
            10096
        )


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the detail screen reloads in refresh mode.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            loadList(false)
        } else if (requestCode == requestCodePick && resultCode == Activity.RESULT_OK) {
            val selects = if (data != null) {
                data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
            } else {
                null
            }
            if (selects != null) {
                // Only the first selected photo is used.
                val otherInfo = selects[0]

                // GIFs skip compression and pass their file path. Other images are compressed from
                // their uri first.
                if (otherInfo.type == "gif" || otherInfo.type == "image/gif") {
                    val realPath = otherInfo.path
                    setLiveWallpaper(realPath)
                } else {
                    compressPhoto(requireContext(), otherInfo.uri)

                }
            }
        } else if (requestCode == 10096 && resultCode == Activity.RESULT_OK) {
            toast("设置成功")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentFaceListBinding.inflate(inflater, container, false)

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getInt returns 0 when the key is missing. So WALL_TYPE_DEFAULT applies only when
        // arguments is null.
        wallType = arguments?.getInt("wall_type") ?: WALL_TYPE_DEFAULT

        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8.0f))
        binding.recyclerView.adapter = adapter

        binding.refreshLayout.H {
            loadList(false)
        }

        binding.refreshLayout.d0 {
            loadMore()
        }

        // collect's parameters match the listener, so it is passed as a function reference.
        adapter.setOnCollectListener(::collect)

        adapter.setOnItemClickListener { result ->

            val bundle = Intent(context, PicDetailActivity2::class.java)
            bundle.putExtra("category", category)
            bundle.putExtra("result", result)
            startActivityForResult(
                bundle, 9002
            )

        }

        // This must stay before loadList(true), because loadList does nothing while category is
        // null.
        category = arguments?.getSerializable("category") as CategoryData?
        loadList(true)
    }


}
