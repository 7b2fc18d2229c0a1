/*
 * Gates a wallpaper item behind a count of watched rewarded videos, with one path for video items
 * and one for picture items. Each show method first looks up the item's stored record by its id,
 * and if that record is already marked unlocked (isLock 1) it calls the listener's videoClick at
 * once and shows nothing. Otherwise it opens a VipOrUnlockDialog whose onAdFailed callback creates
 * or advances the record on each call and compares its count with FzPref.getJlspTotalCount. When
 * the count reaches that total, the record is saved as unlocked, videoClick fires and the dialog
 * is dismissed. Until then the dialog is only told the new count.
 */
package com.welsatec.storage.db

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.dialog.VipOrUnlockDialog
import com.welsatec.fz.utils.DateUtils

object JlspDbHelper {

    private const val TAG = "JlspDbHelper"

    /**
     * Computed on first use and then kept for the life of the process, so every record inserted
     * later gets this same date string even if the day changes while the app runs.
     */
    private val currDateStr by lazy {
        DateUtils.getCurrentDate()
    }

    interface VideoUnlockListener {
        fun videoClick()
        fun moneyClick(sourceListResult: SourceListResult)
    }

    interface PicUnlockListener {
        fun videoClick()
        fun moneyClick(sourceListResult: SourceListResult)
    }

    fun showVideoUnlockDialog(
        activity: FragmentActivity,
        sourceListResult: SourceListResult,
        listener: VideoUnlockListener
    ) {
        val videoDb = VideoDb(activity)
        // The !! throws a NullPointerException when the item has no id, before any dialog appears.
        val videoRecord = videoDb.findByPicId(sourceListResult.id!!)
        // Only an already unlocked record short-circuits here. A record that is still locked falls
        // through, and counting resumes from its stored count.
        if (videoRecord != null) {
            if (videoRecord.isLock == 1) {
                listener.videoClick()
                return
            }
        }
        val dialog = VipOrUnlockDialog.Companion.newInstance(sourceListResult)
        // Each watched video raises the stored count; the video unlocks once the count reaches the configured total
        dialog.onAdFailed = {
            val record = videoDb.findByPicId(sourceListResult.id!!)
            if (record == null) {
                Log.d(TAG, "showVideoUnlockDialog 壁纸id: ${sourceListResult.id} 第一次加载激励视频")
                // With a total of 1, the first watch unlocks at once and the row is stored with
                // isLock 1 and count 1. With a total of 3, the row is stored locked with count 1,
                // and the dialog shows 1.
                if (FzPref.getJlspTotalCount() == 1) {
                    videoDb.insertVideo(
                        sourceListResult.cateId!!,
                        sourceListResult.id!!,
                        sourceListResult.thumbUrl!!,
                        sourceListResult.coverUrl!!,
                        sourceListResult.thumbVideoUrl!!,
                        sourceListResult.videoUrl!!,
                        1, currDateStr, 1
                    )
                    listener.videoClick()
                    dialog.dismissAllowingStateLoss()
                } else {
                    videoDb.insertVideo(
                        sourceListResult.cateId!!,
                        sourceListResult.id!!,
                        sourceListResult.thumbUrl!!,
                        sourceListResult.coverUrl!!,
                        sourceListResult.thumbVideoUrl!!,
                        sourceListResult.videoUrl!!,
                        0, currDateStr, 1
                    )
                    dialog.updateVideoUnlockCount(1)
                }
            } else {
                // Example with a total of 3: a stored count of 1 becomes 2, and since 2 < 3 the
                // row is saved still locked and the dialog shows 2. On the next call the count
                // becomes 3, which is not below 3, so the row is saved unlocked.
                record.count++
                Log.d(TAG, "showVideoUnlockDialog 壁纸id: ${sourceListResult.id} count: ${record.count} isLock: ${record.isLock}")
                if (record.count < FzPref.getJlspTotalCount()) {
                    videoDb.updateVideo(record)
                    dialog.updateVideoUnlockCount(record.count)
                } else {
                    record.isLock = 1
                    videoDb.updateVideo(record)
                    listener.videoClick()
                    dialog.dismissAllowingStateLoss()
                }
            }
        }
        dialog.show(activity.supportFragmentManager, "UnlockDialog")
    }

    fun showPicUnlockDialog(
        activity: FragmentActivity,
        sourceListResult: SourceListResult,
        listener: PicUnlockListener
    ) {
        // Same flow as the video path, but rows live in PictureDbHelper and store detailUrl and
        // oriImage in place of the video URLs.
        val pictureDb = PictureDbHelper(activity)
        // getPicture also returns null when its query throws, so a failed read is handled here
        // like an item seen for the first time.
        val pictureRecord = pictureDb.getPicture(sourceListResult.id!!)
        if (pictureRecord != null) {
            if (pictureRecord.isLock == 1) {
                listener.videoClick()
                return
            }
        }
        val dialog = VipOrUnlockDialog.Companion.newInstance(sourceListResult)
        // Each watched video raises the stored count; the picture unlocks once the count reaches the configured total
        dialog.onAdFailed = {
            val record = pictureDb.getPicture(sourceListResult.id!!)
            if (record == null) {
                Log.d(TAG, "showPicUnlockDialog 壁纸id: ${sourceListResult.id} 第一次加载激励视频")
                if (FzPref.getJlspTotalCount() == 1) {
                    pictureDb.insertPicture(
                        sourceListResult.cateId!!,
                        sourceListResult.id!!,
                        sourceListResult.thumbUrl!!,
                        sourceListResult.detailUrl!!,
                        sourceListResult.oriImage!!,
                        1, currDateStr, 1
                    )
                    listener.videoClick()
                    dialog.dismissAllowingStateLoss()
                } else {
                    pictureDb.insertPicture(
                        sourceListResult.cateId!!,
                        sourceListResult.id!!,
                        sourceListResult.thumbUrl!!,
                        sourceListResult.detailUrl!!,
                        sourceListResult.oriImage!!,
                        0, currDateStr, 1
                    )
                    dialog.updateVideoUnlockCount(1)
                }
            } else {
                // Both branches save the incremented count. Only the branch where the count
                // reaches the total also sets isLock to 1 and ends the dialog.
                record.count++
                Log.d(TAG, "showPicUnlockDialog 壁纸id: ${sourceListResult.id} count: ${record.count} isLock: ${record.isLock}")
                if (record.count < FzPref.getJlspTotalCount()) {
                    pictureDb.updatePicture(record)
                    dialog.updateVideoUnlockCount(record.count)
                } else {
                    record.isLock = 1
                    pictureDb.updatePicture(record)
                    listener.videoClick()
                    dialog.dismissAllowingStateLoss()
                }
            }
        }
        dialog.show(activity.supportFragmentManager, "VideoUnlockDialog")
    }
}
