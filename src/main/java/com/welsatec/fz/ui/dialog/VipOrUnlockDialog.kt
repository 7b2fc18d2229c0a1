/*
 * Shows a bottom dialog for a locked item that offers two ways in: a VIP purchase through an
 * embedded VipFragment, or unlocking by watching rewarded videos. The item comes from the "source"
 * argument, and it sets the title and the number of views still needed. That number is the FzPref
 * total minus the view count stored for the item in PictureDbHelper. Clicking the video button
 * sends tracking events, calls onUnlockSuccess, picks one of two ad keys in turn and shows a
 * reward video. Closing that video calls onAdFailed. A host can refresh the count text later
 * through updateVideoUnlockCount.
 */
package com.welsatec.fz.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.welsatec.push.R
import com.welsatec.fz.ad.xqyDetailFunSwitch
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.ad.raw.RewardVideoWrapper
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.config.FzPref
import com.welsatec.storage.db.PictureDbHelper
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.setGone
import com.welsatec.fz.ui.base.setVisible
import com.welsatec.fz.ui.user.VipFragment
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.umeng.analytics.MobclickAgent
import ui.binding.VipOrBuyDialogBinding

/**
 * 会员或解锁
 */
class VipOrUnlockDialog : AbsDialog() {
    private lateinit var binding: VipOrBuyDialogBinding
    var onVipClick: (() -> Unit)? = null
    var onUnlockSuccess: (() -> Unit)? = null
    var onSourceChosen: ((SourceListResult) -> Unit)? = null
    var onAdFailed: (() -> Unit)? = null
    companion object {
        /**
         * Stores the item as a Serializable under "source"; onViewCreated reads it back with the
         * same key.
         */
        fun newInstance(source: SourceListResult): VipOrUnlockDialog {
            return VipOrUnlockDialog().apply {
                arguments = Bundle().apply { putSerializable("source", source)}
            }
        }
    }

    /**
     * Built lazily, so the helper is only created on its first use in onViewCreated.
     */
    private val recordDb: PictureDbHelper by lazy { PictureDbHelper(mContext) }

    /**
     * Runs after the dialog exists, so its window can be pinned to the bottom at full width with a
     * transparent background behind the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            attributes.gravity = Gravity.BOTTOM // 对话框位于屏幕底部
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT // 宽度占满屏幕
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT // 高度自适应内容
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding is lateinit, so onViewCreated and updateVideoUnlockCount must only run after
        // this inflation.
        binding = VipOrBuyDialogBinding.inflate(inflater, container, false)
        return binding.rootFrame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val source = arguments?.getSerializable("source") as SourceListResult?
        binding.videoUnlock.visibility = View.GONE
        binding.btnBuySingle.visibility = View.GONE

        // After a restore, the child manager already holds the VipFragment, and reusing it avoids
        // adding a second one to vipContainer. The callback field is not part of saved state, so
        // it has to be set again here.
        val restoredVip = childFragmentManager.findFragmentById(R.id.vipContainer) as? VipFragment
        restoredVip?.afterPayCallback = {
            this@VipOrUnlockDialog.dismissAllowingStateLoss()
        }
        if (restoredVip == null) childFragmentManager.beginTransaction().add(
            R.id.vipContainer,
            VipFragment.newInstance(true).apply {
                afterPayCallback = {
                    this@VipOrUnlockDialog.dismissAllowingStateLoss()
                }
            }
        ).commit()

        // The video option appears only when both boolean switches are on and xqyDetailFunSwitch
        // equals 1.
        if (isGeneralSwitchOn && isAdVersionSwitchOn && xqyDetailFunSwitch==1) {
            binding.videoUnlock.setVisible()
        } else {
            binding.videoUnlock.setGone()
        }

        var restCount: Int
        // Requires the "source" argument and its id to be non-null, otherwise this throws. A null
        // record means no videos have been watched for this item yet.
        val dbEntity = recordDb.getPicture(source!!.id!!)
        if (dbEntity == null) {
            restCount = FzPref.getJlspTotalCount()
            binding.tvVideoCount.setGone()
        } else {
            val count = dbEntity.count
            // For example, a total of 3 with a stored count of 1 gives restCount 2, which shows
            // "再看2次即可免费解锁".
            restCount = FzPref.getJlspTotalCount()- count
            binding.tvVideoCount.setVisible()
            binding.tvVideoCount.text = "再看${restCount}次即可免费解锁"
        }

        // With a total of 1 the button label leaves out the remaining count.
        if (FzPref.getJlspTotalCount() == 1) {
            binding.tvVideoUnlock.text = "看视频免费获取"
        }else {
            binding.tvVideoUnlock.text = "看视频免费获取(${restCount})"
        }

        // Any wallType outside 1–13 leaves the title the layout already has.
        when (source.wallType) {
            1, 2 -> {
                binding.tTitle.text = "会员专属壁纸"
            }

            3-> {
                binding.tTitle.text = "会员专属充电秀"
            }

            4, 5, 13 -> {
                binding.tTitle.text = "会员专属皮肤"
            }

            6, 12 -> {
                binding.tTitle.text = "会员专属头像"
            }

            7, 10 -> {
                binding.tTitle.text = "会员专属来电秀"
            }

            8, 9, 11 -> {
                binding.tTitle.text = "会员专属朋友圈模板"
            }
        }


        binding.videoUnlock.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // Sends a per-type tracking event; type 8 and unlisted types send none. The
                // generic event below is sent for every click.
                when(source?.wallType){
                    1->{
                        MobTracker.trackJtPicVideo(mContext)
                    }
                    2->{
                        MobTracker.trackDtPicVideo(mContext)
                    }
                    3->{
                        MobTracker.trackChargeVideo(mContext)
                    }
                    4->{
                        MobTracker.trackWechatFaceVideo(mContext)
                    }
                    5->{
                        MobTracker.trackQqFaceVideo(mContext)
                    }
                    6->{
                        MobTracker.trackAvatarVideo(mContext)
                    }
                    7->{
                        MobTracker.trackWechatCallVideo(mContext)
                    }
                    8->{
                    }
                    9->{
                        MobTracker.trackQqCallVideo(mContext)
                    }
                    10->{
                        MobTracker.trackNinePicVideo(mContext)
                    }
                    11->{
                        MobTracker.trackTemplateVideo(mContext)
                    }
                    12->{
                        MobTracker.trackDiyAvatarVideo(mContext)
                    }
                    13->{
                        MobTracker.trackGlobalFaceVideo(mContext)
                    }
                }
                MobclickAgent.onEvent(mContext, "unlock_dialog_video")
                // Called as soon as the click passes the double-click guard, before the ad config
                // is requested.
                onUnlockSuccess?.invoke()

                // 两个激励视频广告位交替使用
                val adKey = if (FzPref.isUseJlspOne()) {
                    // The flag is kept in FzPref, so the alternation carries over between dialog
                    // instances and app runs.
                    FzPref.setUseJlspOne(false)
                    "xk_unlock_dt_jlsp_code"
                } else {
                    FzPref.setUseJlspOne(true)
                    "xk_unlock_dt_jlsp_code01"
                }
                // If the config or the ad info comes back null, no loading indicator or ad is
                // shown.
                adKey.toAdConfig {
                    it?.toAdInfo()?.let { rewardAdInfo ->
                        showLoading()
                        // The loading indicator stays until the ad is exposed or fails to load.
                        // Closing the ad calls onAdFailed, and showing it needs the dialog to
                        // still be attached to an activity.
                        RewardVideoWrapper(rewardAdInfo).apply {
                            exposeCallback = {
                                dismissLoading()
                            }
                            errorCallback = {
                                Toast.makeText(mContext, "激励视频加载失败", Toast.LENGTH_SHORT).show()
                                dismissLoading()
                            }
                            closeCallback = {
                                this@VipOrUnlockDialog.onAdFailed?.invoke()
                            }
                            loadAndShowAd(activity!!)
                        }
                    }
                }
            }
        })

    }

    /**
     * Works out the remaining count from the count passed in, the same way onViewCreated does. For
     * example, a total of 5 and a count of 2 shows 3. It always shows the count line and the label
     * with the number, even when the total is 1.
     */
    fun updateVideoUnlockCount(count: Int) {
        val restCount = FzPref.getJlspTotalCount() - count
        binding.tvVideoCount.setVisible()
        binding.tvVideoUnlock.text = "看视频免费获取(${restCount})"
        binding.tvVideoCount.text = "再看${restCount}次即可免费解锁"
    }

}
