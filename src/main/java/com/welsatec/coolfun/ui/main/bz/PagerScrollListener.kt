/*
 * Updates the detail screen's bottom controls when the paging RecyclerView settles on a page. On
 * idle, the position of the snapped view is stored in activity.position, and the item there is
 * read as a SourceListResult. Whether the item's original image already exists as a local file
 * sets the download label for wallType 6. For wallTypes 1 to 5, 7 and 13 it sets the
 * original-image label and icon instead. Ad items hide all three bottom controls. Other items show
 * layoutBottom plus the one control that matches their wallType.
 */
package com.welsatec.coolfun.ui.main.bz

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.welsatec.coolfun.R
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.bean.SourceListResult

import java.io.File

/**
 * 滚动监听器
 */
class PagerScrollListener(
    private val snapHelper: PagerSnapHelper,
    private val layoutManager: LinearLayoutManager,
    private val activity: PicDetailActivity2
) :
    RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        super.onScrollStateChanged(recyclerView, newState)
        // Only the settled state is handled, so the controls change once per page and not during a
        // drag.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 找到当前视图
            val snapView = snapHelper.findSnapView(layoutManager)
            if (snapView != null) { // 计算当前页数
                activity.position = layoutManager.getPosition(snapView)
                // With no adapter nothing below runs, but activity.position has already been
                // updated.
                val list = activity.adapter?.data ?: return

                // The local path comes from FzPref for the item's oriImage, and the file's
                // existence picks between the downloaded and not-downloaded labels below.
                val path =
                    FzPref.getLocalImage((list[activity.position] as SourceListResult).oriImage)
                val fileB = File(path)
                // Any other wallType leaves both labels unchanged.
                when ((list[activity.position] as SourceListResult).wallType) {
                    6 -> {
                        if (fileB.exists()) {
                            activity.binding.tvDownload.text = ("已下载到本地")
                        } else {
                            activity.binding.tvDownload.text = ("下载到本地")
                        }
                    }

                    1, 2, 3, 4, 5, 7, 13 -> {
                        if (fileB.exists()) {
                            activity.binding.tvFunc.text = ("查看原图成功")
                            activity.binding.ivFunc.setBackgroundResource(R.drawable.ic_original_pic_func)
                        } else {
                            activity.binding.tvFunc.text = ("查看原图")
                            activity.binding.ivFunc.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                        }
                    }

                    else -> {}
                }

                // For example, an item with isAd false and wallType 6 shows layoutBottom and
                // tvDownload, while llFunc keeps whatever visibility it had before. A non-ad item
                // with another wallType shows only layoutBottom.
                if ((list[activity.position] as SourceListResult).isAd) {
                    activity.binding.layoutBottom.visibility = android.view.View.GONE
                    activity.binding.llFunc.visibility = android.view.View.GONE
                    activity.binding.tvDownload.visibility = android.view.View.GONE
                } else {
                    activity.binding.layoutBottom.visibility = android.view.View.VISIBLE
                    when ((list[activity.position] as SourceListResult).wallType) {
                        6 -> {
                            activity.binding.tvDownload.visibility = android.view.View.VISIBLE
                            return
                        }
                        1, 2, 3, 4, 5, 7, 13 -> {
                            activity.binding.llFunc.visibility = android.view.View.VISIBLE
                            return
                        }
                    }
                }
            }
        }
    }
}
