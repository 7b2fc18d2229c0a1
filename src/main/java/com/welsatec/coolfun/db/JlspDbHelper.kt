/*
 * Gates access to a picture or video record behind a required number of dialog callbacks, keeping
 * per-item progress in a local store. Each entry point first looks up the item by id: if its
 * lockState is already 1 the listener's videoClick runs at once; otherwise an UnlockDialog is
 * shown. Each failure callback from that dialog re-reads the record, then either inserts it with
 * count 1 or raises its count. When the count reaches FzPref.getUnlockVideoCount(), lockState is
 * set to 1, videoClick is called and the dialog is dismissed. The picture and video paths follow
 * the same steps on separate stores.
 */
package com.welsatec.coolfun.db

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.dialog.UnlockDialog
import e7.DateHelper
import z5.PictureItem
import z5.VideoHelper
import z5.VideoItem
import z5.WidgetMetaStore

object JlspDbHelper {

    /**
     * Computed once, on first access in the process, so every record written afterwards gets the
     * same unlockTime string, even if the calendar date changes while the process runs.
     */
    private val currDateStr: String by lazy {
        DateHelper.getCurrentDateStr()
    }

    private val TAG = "JlspDbHelper"

    /**
     * videoClick runs once the item counts as unlocked, whether it already was or just reached the
     * required count; moneyClick receives whatever SourceListResult the dialog's money callback
     * passes back.
     */
    interface VideoUnlockListener {
        fun videoClick()
        fun moneyClick(oriSourceResult: SourceListResult)
    }

    interface PicUnlockListener {
        fun videoClick()
        fun moneyClick(oriSourceResult: SourceListResult)
    }

    /**
     * Requires sourceListResult.id to be non-null; the `!!` throws before any lookup otherwise.
     * cateId, thumbUrl, detailUrl and oriImage must also be non-null once a first record is
     * inserted.
     */
    fun showPicUnlockDialog(activity: FragmentActivity, sourceListResult: SourceListResult, listener: PicUnlockListener){
        val picHelper = WidgetMetaStore(activity)
        var picItem: PictureItem? = picHelper.findPicture(sourceListResult.id!!)
        // A missing record (picItem is null) or any lockState other than 1 falls through to
        // showing the dialog.
        if (picItem?.lockState == 1) {  //是否解锁过
            listener.videoClick()
        } else {
            val dialog = UnlockDialog.newInstance(sourceListResult)
            dialog.setMoneyCallback {
                listener.moneyClick(it)
            }
            dialog.setFailureCallback {
                // Re-queried on every callback, because the picItem captured before the dialog
                // opened goes stale once an earlier callback has inserted or updated the row.
                picItem = picHelper.findPicture(sourceListResult.id!!)
                if (picItem == null) {
                    Log.d(TAG, "showPicUnlockDialog 壁纸id: ${sourceListResult.id} 第一次加载激励视频")
                    // With a required count of 1, the first callback both creates the record
                    // already unlocked and finishes the flow.
                    if (FzPref.getUnlockVideoCount() == 1) {
                        picHelper.insertPicture(
                            cateId = sourceListResult.cateId!!,
                            picId = sourceListResult.id!!,
                            picThumbUrl = sourceListResult.thumbUrl!!,
                            picInteractUrl = sourceListResult.detailUrl!!,
                            oriPicUrl = sourceListResult.oriImage!!,
                            isLock = 1,
                            unlockTime = currDateStr,
                            count = 1
                        )
                        listener.videoClick()
                        dialog.dismissAllowingStateLoss()
                    } else {
                        // Otherwise the first callback stores the row as locked with count 1, and
                        // the dialog shows that progress.
                        picHelper.insertPicture(
                            cateId = sourceListResult.cateId!!,
                            picId = sourceListResult.id!!,
                            picThumbUrl = sourceListResult.thumbUrl!!,
                            picInteractUrl = sourceListResult.detailUrl!!,
                            oriPicUrl = sourceListResult.oriImage!!,
                            isLock = 0,
                            unlockTime = currDateStr,
                            count = 1
                        )
                        dialog.updateVideoCount(1)
                    }
                } else {
                    // The count is raised in memory first; it is persisted only through the
                    // updatePicture calls below.
                    picItem?.count = picItem?.count!! + 1
                    Log.d(
                        TAG,
                        "showPicUnlockDialog 壁纸id: ${sourceListResult.id} count: ${picItem?.count} isLock: ${picItem?.lockState}"
                    )
                    // For example, with a required count of 3: the first callback inserts count 1;
                    // the second raises it to 2, which is below 3, so the row is saved and the
                    // dialog shows 2; the third reaches 3 and unlocks.
                    if (picItem?.count!! < FzPref.getUnlockVideoCount()) {
                        picHelper.updatePicture(picItem!!)
                        dialog.updateVideoCount(picItem?.count!!)
                    } else {
                        // lockState must be set before saving, so that later calls to
                        // showPicUnlockDialog skip the dialog at the check above.
                        picItem?.lockState = 1
                        picHelper.updatePicture(picItem!!)
                        listener.videoClick()
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
            dialog.show(activity.supportFragmentManager, "VideoUnlockDialog")
        }

    }

    /**
     * Follows the same counting flow as showPicUnlockDialog, but stores coverUrl, thumbVideoUrl
     * and videoUrl in place of the picture's detail and original URLs. All of these, along with
     * id, cateId and thumbUrl, must be non-null when the first record is inserted.
     */
    fun showVideoUnlockDialog(activity: FragmentActivity, sourceListResult: SourceListResult, listener: VideoUnlockListener){
        val videoHelper = VideoHelper(activity)
        var videoItem: VideoItem? = videoHelper.findVideo(sourceListResult.id!!)
        if (videoItem?.lockState == 1) {  //是否解锁过
            listener.videoClick()
        } else {
            val dialog = UnlockDialog.newInstance(sourceListResult)
            dialog.setMoneyCallback {
                listener.moneyClick(it)
            }
            dialog.setFailureCallback {
                // Read again for the same reason as in the picture path: an earlier callback may
                // have created or advanced the row.
                videoItem = videoHelper.findVideo(sourceListResult.id!!)
                if (videoItem == null) {
                    Log.d(TAG, "showVideoUnlockDialog 壁纸id: ${sourceListResult.id} 第一次加载激励视频")
                    if (FzPref.getUnlockVideoCount() == 1) {
                        videoHelper.insertVideo(
                            cateId = sourceListResult.cateId!!,
                            videoId = sourceListResult.id!!,
                            videoThumbUrl = sourceListResult.thumbUrl!!,
                            videoInteractUrl = sourceListResult.coverUrl!!,
                            videoDetailUrl = sourceListResult.thumbVideoUrl!!,
                            oriVideoUrl = sourceListResult.videoUrl!!,
                            isLock = 1,
                            unlockTime = currDateStr,
                            count = 1
                        )
                        listener.videoClick()
                        dialog.dismissAllowingStateLoss()
                    } else {
                        videoHelper.insertVideo(
                            cateId = sourceListResult.cateId!!,
                            videoId = sourceListResult.id!!,
                            videoThumbUrl = sourceListResult.thumbUrl!!,
                            videoInteractUrl = sourceListResult.coverUrl!!,
                            videoDetailUrl = sourceListResult.thumbVideoUrl!!,
                            oriVideoUrl = sourceListResult.videoUrl!!,
                            isLock = 0,
                            unlockTime = currDateStr,
                            count = 1
                        )
                        dialog.updateVideoCount(1)
                    }
                } else {
                    videoItem?.count = videoItem?.count!! + 1
                    Log.d(
                        TAG,
                        "showVideoUnlockDialog 壁纸id: ${sourceListResult.id} count: ${videoItem?.count} isLock: ${videoItem?.lockState}"
                    )
                    // A stored count of 1 with a required count of 2 becomes 2 here, which is not
                    // below 2, so the video unlocks on this callback.
                    if (videoItem?.count!! < FzPref.getUnlockVideoCount()) {
                        videoHelper.updateVideo(videoItem!!)
                        dialog.updateVideoCount(videoItem?.count!!)
                    } else {
                        videoItem?.lockState = 1
                        videoHelper.updateVideo(videoItem!!)
                        listener.videoClick()
                        dialog.dismissAllowingStateLoss() //取消dialog
                    }
                }
            }
            // The dialog is shown only on the locked path; the callbacks above are registered
            // before show, so they are in place before it appears.
            dialog.show(activity.supportFragmentManager, "UnlockDialog")
        }
    }
}
