/*
 * When a pager-snapping scroll settles, this records the snapped position on the activity and
 * updates the bottom controls for that item. The local-file check on oriImage picks the label
 * text, then ads hide every control, and other items show only the control matching their
 * wallType.
 */
package com.welsatec.coolfun.ui.main.f_paper

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.coolfun.R
import com.welsatec.coolfun.config.FzPref
import java.io.File

class ScrollSnapListener(
    val helper: PagerSnapHelper,
    val manager: LinearLayoutManager,
    val activity: PicDetailActivity2
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // Only the idle state is handled, so mid-fling positions never update the UI.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return
        }

        // Without a snapped view, for example in an empty list, currentPosition keeps its previous
        // value.
        val currentView: View = helper.findSnapView(manager) ?: return
        activity.currentPosition = manager.getPosition(currentView)

        val adapter = activity.pageAdapter
        val data = adapter?.data ?: return

        // The label text depends on whether a local copy of oriImage already exists on disk.
        val isLock = FzPref.getLocalPath(data[activity.currentPosition].oriImage)
        val file = File(isLock)

        // Type 6 offers a local download, the other known types offer the original picture
        when (data[activity.currentPosition].wallType) {
            // For example, when the file exists a type-6 item gets the downloaded label and a
            // type-3 item gets the original-success label with the original icon. A wallType
            // outside both lists leaves the labels and visibility from the previous page
            // unchanged.
            6 ->
                if (file.exists()) {
                    activity.binding.tvDownload.setText("已下载到本地")
                } else {
                    activity.binding.tvDownload.setText("下载到本地")
                }

            1, 2, 3, 4, 5, 7, 13 ->
                if (file.exists()) {
                    activity.binding.tvOriginalPic.setText("查看原图成功")
                    activity.binding.ivOriginalPic.setBackgroundResource(R.drawable.ic_original_pic_func)
                } else {
                    activity.binding.tvOriginalPic.setText("查看原图")
                    activity.binding.ivOriginalPic.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                }
        }

        // The labels above are still set for ad items, but all three controls are then hidden.
        if (data[activity.currentPosition].isAd) {
            activity.binding.layoutFunc.visibility = View.GONE
            activity.binding.layoutOriginalPic.visibility = View.GONE
            activity.binding.tvDownload.visibility = View.GONE
            return
        }

        activity.binding.layoutFunc.visibility = View.VISIBLE
        // Only the control for this wallType is made visible; the other is hidden.
        when (data[activity.currentPosition].wallType) {
            6 -> {
                activity.binding.tvDownload.visibility =
                    View.VISIBLE
                activity.binding.layoutOriginalPic.visibility = View.GONE
            }

            1, 2, 3, 4, 5, 7, 13 -> {
                activity.binding.layoutOriginalPic.visibility = View.VISIBLE
                activity.binding.tvDownload.visibility = View.GONE
            }
        }
    }
}
