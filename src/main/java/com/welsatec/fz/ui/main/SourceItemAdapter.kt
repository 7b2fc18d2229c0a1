/*
 * Binds a mixed list of SourceListResult entries to a RecyclerView as content cards, native ads,
 * search-feed ads, special cards and banners, and supplies two top-level factories for the
 * adapter's callbacks. getItemViewType picks a view type from the item's flags or its wallType,
 * onCreateViewHolder inflates the matching ViewBinding, and onBindViewHolder casts it back and
 * calls one bind method, so those three mappings must stay in step. User actions leave the adapter
 * through its nullable function fields: card taps, banner taps, ad exposure, special-card taps and
 * collect toggles. createCollectHandler sends a toggle to PicRepo.collectPic and reverts the item
 * in items when the request errors. createItemClickHandler opens a detail screen chosen by
 * wallType.
 */
package com.welsatec.fz.ui.main

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.push.R
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.adui.util.AdUiUtils
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.http.bean.HomePop
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.loadCornerUrlImage
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.utils.formatCount
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import ui.binding.SourceItemAdBinding
import ui.binding.SourceItemAdSearchBinding
import ui.binding.SourceItemAvatarBinding
import ui.binding.SourceItemAvatarDiyBinding
import ui.binding.SourceItemBannerBinding
import ui.binding.SourceItemCallingQqBinding
import ui.binding.SourceItemCallingWechatBinding
import ui.binding.SourceItemChargeBinding
import ui.binding.SourceItemCondomBinding
import ui.binding.SourceItemDynamicBinding
import ui.binding.SourceFaceItemBinding
import ui.binding.SourceFaceGlobalItemBinding
import ui.binding.SourceItemPicBinding
import ui.binding.SourceItemPicTemplateBinding
import ui.binding.SourceItemPuzzleBinding
import ui.binding.SourceItemSpeBinding
import ui.binding.SourceItemThemeBinding
import ui.binding.SourceItemWidgetBinding
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welsatec.push.FzApp
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargePicDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargeVideoDetailActivity
import com.welsatec.fz.ui.main.f_condom.CondomContentActivity
import com.welsatec.fz.ui.main.f_condom.CondomListFragment
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_template.PuzzleDetailActivity
import com.welsatec.fz.ui.main.f_template.TemplateDetailActivity
import com.welsatec.fz.ui.main.f_theme.ThemeContentActivity
import com.welsatec.fz.ui.main.f_widgef.WidgetDatabaseHelper
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaEditActivity
import kotlinx.coroutines.launch

/**
 * Keeps no state besides items and the callback fields; every bind method reads the rest from the
 * SourceListResult at the bound position.
 */
class SourceItemAdapter : RecyclerView.Adapter<SourceItemAdapter.BindingViewHolder>() {
    /**
     * Holds any ViewBinding. Each bind method and onViewRecycled cast it to the concrete binding
     * that onCreateViewHolder inflated for the same view type, so a mismatch between those when
     * blocks throws ClassCastException.
     */
    class BindingViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The adapter reads this list directly and makes no copy of it. Callers that add, remove or
     * reorder entries must call the matching notify method, and createCollectHandler searches it
     * by index when it reverts a failed toggle.
     */
    val items = ArrayList<SourceListResult>()
    /**
     * Invoked from onADExposed in bindAd with the same ad object that was bound to the view.
     */
    var nativeAdListener :  ((NativeUnifiedADData) -> Unit) ?= null
    /**
     * Invoked when a special card built by bindSpe is tapped, with that item's specialContent.
     */
    var homePopListener :  ((HomePop) -> Unit) ?= null
    /**
     * Receives the wallType, the id, the cateId (empty string when null) and the new collect
     * state: the arguments of PicRepo.collectPic.
     */
    var expressListener :  ((Int, String, String, Boolean) -> Unit) ?= null
    /**
     * Invoked when the root of a content card is tapped, with the bound item;
     * createItemClickHandler builds a function of this shape.
     */
    var itemClickListener : ((SourceListResult) -> Unit) ?= null
    /**
     * Invoked when a banner page is tapped, with that page's own entry from bannerData rather than
     * the item holding the banner.
     */
    var itemActionListener : ((SourceListResult) -> Unit) ?= null
    companion object{
        /**
         * Log tag, also used by createCollectHandler.
         */
        const val TAG = "SourceItemAdapter"
   }
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The flags are checked in a fixed order, so the first true one wins. For example, an item
     * with both isAd and isBanner set gets 101, and an item with no flag set and wallType 9 gets
     * 9.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // 如果已经是广告卡片，直接返回
        if (item.isAd) return 101
        if(item.isAdInSearch)return 102
        if(item.isSpecial)return 103
        if(item.isBanner)return 104
        return item.wallType
    }

    /**
     * Passes the holder and the item at this position to the bind method for the holder's view
     * type; view types 4 and 5 share bindFace.
     */
    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val item =  items[position]
        when(holder.itemViewType){
            1-> {
                bindPic(holder, item)
            }
            2->{
                bindDynamic(holder, item)
            }
            3->{
                bindCharge(holder, item)
            }
            5,4->{
                bindFace(holder, item)
            }
            6->{
                bindAvatar(holder, item)
            }
            7->{
                bindCallingWechat(holder, item)
            }
            9->{
                bindPicTemplate(holder, item)
            }
            10->{
                bindCallingQq(holder, item)
            }
            11->{
                bindPuzzle(holder, item)
            }
            12->{
                bindAvatarDiy(holder, item)
            }
            13->{
                bindFaceGlobal(holder, item)
            }
            14->{
                bindCondom(holder, item)
            }
            101->{
                bindAd(holder, item)
            }
            102->{
                bindAdSearch(holder, item)
            }
            103->{
                bindSpe(holder, item)
            }
            104->{
                bindBanner(holder, item)
            }
            16->{
                bindWidget(holder, item)
            }
            17->{
                bindTheme(holder, item)
            }

        }

    }

    /**
     * Shows the special card's guideImage from specialContent, rounded to 10 times the system
     * density (30 px at density 3.0). A tap passes specialContent to homePopListener.
     */
    private fun bindSpe(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemSpeBinding
        //专题
        GlideHelper.with(holder.itemView.context)
            .load(item.specialContent?.guideImage)
            .placeholder(R.drawable.ic_pic_list_default)
            .error(R.drawable.ic_pic_list_default)
            .transform(MultiTransformation(RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())))
            .into(binding.ivGuide)
        binding.root.setDebouncedClickListener {
            // specialContent must be non-null when the card is tapped: the !! throws here, while
            // the image load above uses a safe call.
            homePopListener?.invoke(item.specialContent!!)
        }
    }

    /**
     * Fills a content card from oriImage: cover and avatar images, title, collect icon, like label
     * and badges. It then wires the collect button to onCollectClick and the card root to
     * itemClickListener. Listeners are set again on every bind and capture this item, so a
     * recycled holder acts on the item that was bound to it last.
     */
    private fun bindPuzzle(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemPuzzleBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val oriImage = item.oriImage
            if (oriImage != null && ContextUtils.isContextValid(holder.itemView.context)) {
                // The corner radius comes from Resources.getSystem() rather than this context: 10
                // times the system density, so density 2.75 gives 27.5, which toInt truncates to
                // 27 px.
                GlideHelper.with(holder.itemView.context)
                    .load(oriImage)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(MultiTransformation(CenterCrop(), RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())))
                    .into(binding.ivCover)
                // The avatar goes through plain Glide with no placeholder. It sits inside the
                // oriImage null check, so an item without oriImage gets no avatar request.
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        // The label is built from useNum, not collectNum, so toggling collect does not change it.
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        // The VIP mark shows for any useAccess other than 1. Both the VIP mark and the bought mark
        // stay hidden while isGeneralSwitchOn is false.
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        // icXf shows only for paperSource 3 and, unlike the two marks above, does not depend on
        // isGeneralSwitchOn.
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    /**
     * Same steps as bindPuzzle, but the cover comes from thumbUrl. It is decoded into a 486 by 810
     * box and center-cropped without rounded corners, and the avatar goes through GlideHelper with
     * placeholders.
     */
    private fun bindTheme(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemThemeBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .transform(MultiTransformation(CenterCrop()))
                    .into(binding.ivCover)
                GlideHelper.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall&& isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }
    /**
     * Like bindPuzzle, but images load only when comboPicsUrl is non-empty and detailUrl is
     * non-null. The cover is detailUrl with no size override or transform. When either condition
     * fails, this method leaves ivCover and ivAvatar untouched.
     */
    private fun bindWidget(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemWidgetBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context) && item.comboPicsUrl.isNotEmpty()) {
            val detailUrl = item.detailUrl
            if (detailUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                Glide.with(holder.itemView.context)
                    .load(detailUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .into(binding.ivCover)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall&& isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3

        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }
    /**
     * Same card as bindTheme, with a 486 by 810 center-cropped cover from thumbUrl, but the avatar
     * is loaded through plain Glide.
     */
    private fun bindCondom(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemCondomBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .transform(MultiTransformation(CenterCrop()))
                    .into(binding.ivCover)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }
    /**
     * Same steps as bindTheme, but the cover view is pic and the like label is tvUsedCount,
     * following SourceFaceGlobalItemBinding; onViewRecycled clears pic for view type 13.
     */
    private fun bindFaceGlobal(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceFaceGlobalItemBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .transform(MultiTransformation(CenterCrop()))
                    .into(binding.pic)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvUsedCount.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }
    /**
     * Like bindPuzzle, but the cover is decoded into a 486 by 486 square before center crop and
     * rounding, and the avatar load has placeholders.
     */
    private fun bindAvatarDiy(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemAvatarDiyBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val oriImage = item.oriImage
            if (oriImage != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(oriImage)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 486)
                    .transform(MultiTransformation(CenterCrop(), RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())))
                    .into(binding.ivCover)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    /**
     * Like bindTheme for SourceItemCallingQqBinding, with corners rounded after the center crop;
     * the radius follows the density rule described in bindPuzzle.
     */
    private fun bindCallingQq(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemCallingQqBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .transform(MultiTransformation(CenterCrop(), RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())))
                    .into(binding.ivCover)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        when(item.wallType){
            4 ->{
                binding.ivMask.setImageResource(R.drawable.pic_wechat_mask)
            }
            5 ->{
                binding.ivMask.setImageResource(R.drawable.pic_qq_mask)
            }
        }

        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    /**
     * Follows bindPuzzle step for step on SourceItemPicTemplateBinding: cover from oriImage with
     * center crop and rounded corners, and the avatar through plain Glide without a placeholder.
     */
    private fun bindPicTemplate(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemPicTemplateBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val oriImage = item.oriImage
            if (oriImage != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(oriImage)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(MultiTransformation(CenterCrop(), RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())))
                    .into(binding.ivCover)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1&& isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall&& isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    /**
     * Fills a carousel from item.bannerData. Each page is a SourceListResult of its own and is
     * passed to itemActionListener when tapped; the item holding the banner is passed to no
     * listener.
     */
    private fun bindBanner(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemBannerBinding
        // A new BannerImageAdapter is built on every bind, so a recycled banner holder shows the
        // bannerData of the item bound to it last.
        binding.banner.setAdapter(object : BannerImageAdapter<SourceListResult>(item.bannerData) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: SourceListResult,
                position: Int,
                size: Int
            ) {
                // Prefers detailUrl and falls back to coverUrl when detailUrl is null or empty.
                // For example, an entry with detailUrl null loads coverUrl, which may itself be
                // null.
                val url = if (data.detailUrl.isNullOrEmpty()) data.coverUrl else data.detailUrl
                Glide.with(holder.itemView).load(url).into(holder.imageView)
                holder.imageView.setDebouncedClickListener {
                    itemActionListener?.invoke(data)
                }
            }

        })
        // The indicator is replaced on every bind with a new CircleIndicator built from the
        // holder's context.
        binding.banner.setIndicator(CircleIndicator(holder.itemView.context))
    }

    /**
     * Renders a native ad from item.ad: title and description as text, and btnAd registered
     * through bindAdToView as the clickable view inside adContainer. It then shows the media view
     * for pattern type 2 or ivAdImage for any other type, and finally attaches the
     * download-confirm and event listeners.
     */
    private fun bindAd(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemAdBinding
        // Any item flagged isAd must carry an ad; the !! throws otherwise.
        item.ad!!.let { ad ->
            binding.tvTitle.text = ad.title
            binding.tvDesc.text = ad.desc
            // 注册点击事件
            ad.bindAdToView(
                holder.itemView.context,
                binding.adContainer,
                null,
                listOf(binding.btnAd)
            )

            if (ad.adPatternType == 2) {
                // 视频广告
                binding.ivAdImage.visibility = View.GONE
                // Each branch shows one of mediaView and ivAdImage and hides the other, because a
                // recycled holder may have last shown the other pattern.
                binding.mediaView.visibility = View.VISIBLE

                val option = VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS) // 总是自动播放
                    .setAutoPlayMuted(true) // 自动播放时静音
                    .setNeedCoverImage(true) // 显示视频封面图片
                    .setNeedProgressBar(true) // 显示视频底部进度条
                    .setEnableDetailPage(true) // 允许进入视频详情页
                    .setEnableUserControl(false) // 不允许用户操控播放状态
                    .setDetailPageMuted(false) // 详情页不静音
                    .build()
                // 绑定视频
                ad.bindMediaView(binding.mediaView, option, object : NativeADMediaListener {
                    override fun onVideoInit() {
                        // 视频初始化
                    }

                    override fun onVideoLoading() {
                        // 视频加载中
                    }

                    override fun onVideoReady() {
                        // 视频准备完成
                    }

                    override fun onVideoLoaded(videoDuration: Int) {
                        // 视频加载完成
                    }

                    override fun onVideoStart() {
                        // 视频开始播放
                    }

                    override fun onVideoPause() {
                        // 视频暂停播放
                    }

                    override fun onVideoResume() {
                        // 视频恢复播放
                    }

                    override fun onVideoCompleted() {
                        // 视频播放完成
                    }

                    override fun onVideoError(error: AdError?) {
                        // 视频播放错误
                    }

                    override fun onVideoClicked() {
                        // 视频被点击
                    }

                    override fun onVideoStop() {
                        // 视频停止播放
                    }
                })
            } else {
                // 图片广告
                binding.mediaView.visibility = View.GONE
                binding.ivAdImage.visibility = View.VISIBLE
                // 加载广告图片
                if (ContextUtils.isContextValid(holder.itemView.context)) {
                    binding.ivAdImage.loadCornerUrlImage(
                        ad.imgUrl,
                        10
                    )
                }
            }

            // 设置下载确认监听
            ad.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)

            // 设置广告交互监听
            ad.setNativeAdEventListener(object : NativeADEventListener {
                // Exposure is the single ad event passed out of the adapter; clicks, errors and
                // status changes are received and ignored.
                override fun onADExposed() {
                    nativeAdListener?.invoke(ad)
                }

                override fun onADClicked() {}
                override fun onADError(error: AdError?) {}
                override fun onADStatusChanged() {
                    // 广告状态改变
                }
            })
        }

    }


    /**
     * Shows at most one ad from each of item.gdtAdList and item.ttAdList and removes what it uses,
     * so a later rebind of the same item takes the next entry. When a list is already empty, its
     * container keeps whatever view it held before.
     */
    private fun bindAdSearch(holder: BindingViewHolder, item: SourceListResult) {
        // 视频广告在就绪回调里再添加渲染，其它广告立即渲染
        var videoFlag = true
        val binding = holder.binding as SourceItemAdSearchBinding

        (holder.itemView.layoutParams
                as? StaggeredGridLayoutManager.LayoutParams)?.apply {
            // Makes the ad row span all columns when the list uses StaggeredGridLayoutManager;
            // with any other layout manager the safe cast yields null and nothing changes.
            isFullSpan = true
        }
        // The two ad lists are handled independently, so one bind can fill both gdtContainer and
        // ttContainer.
        item.gdtAdList?.apply {
            if (size > 0) {
                // Clears the ad view left by an earlier bind of this holder; without it the old
                // and new ad views would both sit in gdtContainer.
                if (binding.gdtContainer.childCount > 0) {
                    binding.gdtContainer.removeAllViews()
                }
                // The download-confirm listener and, for video, the media listener are attached to
                // the first entry before it is added or rendered.
                val mNativeExpressADView: NativeExpressADView = get(0)
                // 设置下载确认监听
                mNativeExpressADView.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
                // Video ads (pattern type 2) are added and rendered from onVideoReady after
                // preloading, so gdtContainer stays empty between the removeAllViews above and
                // that callback.
                if (mNativeExpressADView.boundData.adPatternType == 2) {
                    mNativeExpressADView.setMediaListener(object : NativeExpressMediaListener {
                        override fun onVideoInit(nativeExpressADView: NativeExpressADView) {}
                        override fun onVideoLoading(nativeExpressADView: NativeExpressADView) {}
                        override fun onVideoCached(nativeExpressADView: NativeExpressADView) {

                        }

                        override fun onVideoReady(
                            nativeExpressADView: NativeExpressADView,
                            videoDuration: Long
                        ) {
                            // The guard makes the add, render and removal run at most once for
                            // this bind even if onVideoReady fires again.
                            if (videoFlag) {
                                videoFlag = false
                                binding.gdtContainer.addView(nativeExpressADView)
                                nativeExpressADView.render()
                                // removeAt resolves to gdtAdList, the receiver of the enclosing
                                // apply, and drops its current first entry.
                                removeAt(0)
                            }
                        }

                        override fun onVideoStart(nativeExpressADView: NativeExpressADView) {}
                        override fun onVideoPause(nativeExpressADView: NativeExpressADView) {}
                        override fun onVideoComplete(nativeExpressADView: NativeExpressADView) {}
                        override fun onVideoError(
                            nativeExpressADView: NativeExpressADView,
                            adError: AdError
                        ) {}

                        override fun onVideoPageOpen(nativeExpressADView: NativeExpressADView) {}
                        override fun onVideoPageClose(nativeExpressADView: NativeExpressADView) {}
                    })
                    // Starts the preload whose onVideoReady callback adds the view.
                    if (videoFlag) {
                        mNativeExpressADView.preloadVideo()
                    }
                } else {
                    // Non-video ads skip the media listener and go straight to the add and render
                    // below.
                    videoFlag = false
                }
                if (!videoFlag) {
                    binding.gdtContainer.addView(mNativeExpressADView)
                    mNativeExpressADView.render()
                    removeAt(0)
                }

            }
        }

        // The ttAdList ad renders asynchronously: render is called and the entry removed at once,
        // and ttContainer switches to the rendered view only in onRenderSuccess. A failed render
        // leaves the container as it was.
        item.ttAdList?.apply {
            if (size > 0) {
                val mTTFeedAd: TTNativeExpressAd = get(0)
                mTTFeedAd.setExpressInteractionListener(object :
                    TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {}
                    override fun onAdShow(view: View?, type: Int) {}

                    override fun onRenderSuccess(
                        view: View?,
                        width: Float,
                        height: Float
                    ) {
                        // Removes any earlier ad view so the container holds just the newly
                        // rendered one.
                        binding.ttContainer.removeAllViews()
                        binding.ttContainer.addView(view)
                    }

                    override fun onRenderFail(
                        view: View?,
                        msg: String?,
                        code: Int
                    ) {
                    }
                })
                mTTFeedAd.render()
                removeAt(0)
            }
        }
    }

    /**
     * Like bindPic, but the cover comes from gifUrl and the avatar load sits outside any URL
     * check, so it runs whenever the context is valid. Non-GIF addresses, and a null gifUrl, load
     * as a still image decoded at 486 by 810.
     */
    private fun bindDynamic(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemDynamicBinding
        // endsWith is case-sensitive and tests the whole string. For example, "a/b.gif" takes the
        // asGif branch, while "a/b.GIF" or "a/b.gif?x=1" takes the still-image branch.
        val gifUrl = item.gifUrl
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            // 以 .gif 结尾的地址按动图加载
            if (gifUrl != null && gifUrl.endsWith(".gif")) {
                Glide.with(holder.itemView.context)
                    .asGif()
                    .load(gifUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .into(binding.ivCover)
            }else{
                Glide.with(holder.itemView.context)
                    .load(gifUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .into(binding.ivCover)
            }
            Glide.with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCrop())
                .into(binding.ivAvatar)
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    /**
     * Same steps as bindTheme for SourceItemCallingWechatBinding: cover from thumbUrl at 486 by
     * 810 with center crop only, and the avatar through plain Glide.
     */
    private fun bindCallingWechat(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemCallingWechatBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .transform(MultiTransformation(CenterCrop()))
                    .into(binding.ivCover)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        when(item.wallType){
            4 ->{
                binding.ivMask.setImageResource(R.drawable.pic_wechat_mask)
            }
            5 ->{
                binding.ivMask.setImageResource(R.drawable.pic_qq_mask)
            }
        }

        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    /**
     * Like bindAvatarDiy's square 486 by 486 cover from oriImage, but center-cropped without
     * rounded corners.
     */
    private fun bindAvatar(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemAvatarBinding

        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val oriImage = item.oriImage
            if (oriImage != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(oriImage)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 486)
                    .transform(MultiTransformation(CenterCrop()))
                    .into(binding.ivCover)

                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall&& isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    /**
     * Serves view types 4 and 5 with one layout: a thumbUrl cover with center crop and rounded
     * corners, and the like label in tvUsedCount.
     */
    private fun bindFace(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceFaceItemBinding
        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .transform(MultiTransformation(CenterCrop(), RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())))
                    .into(binding.pic)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        // This is where the two wallTypes sharing the layout differ: 4 sets pic_wechat_mask and 5
        // sets pic_qq_mask on ivWechatMask.
        when(item.wallType){
            4 ->{
                binding.ivWechatMask.setImageResource(R.drawable.pic_wechat_mask)
            }
            5 ->{
                binding.ivWechatMask.setImageResource(R.drawable.pic_qq_mask)
            }
        }

        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvUsedCount.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    /**
     * Fills the picture card from thumbUrl, with both images loaded through GlideHelper with
     * placeholders, then sets the shared text, collect icon, badges and listeners.
     */
    private fun bindPic(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemPicBinding

        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                // override requests a 486 by 810 px decode whatever size the ImageView measures,
                // so every cover is fitted into the same 3:5 target by CenterCrop.
                GlideHelper.with(holder.itemView.context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .transform(MultiTransformation(CenterCrop()))
                    .into(binding.ivCover)
                GlideHelper.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        //收藏按钮
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }


    /**
     * Same steps as bindPic for SourceItemChargeBinding, with the avatar through plain Glide;
     * createItemClickHandler picks the detail screen from oriImage and videoUrl.
     */
    private fun bindCharge(holder: BindingViewHolder, item: SourceListResult) {
        val binding = holder.binding as SourceItemChargeBinding

        //如果上下文有效
        if (ContextUtils.isContextValid(holder.itemView.context)) {
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && ContextUtils.isContextValid(holder.itemView.context)) {
                GlideHelper.with(holder.itemView.context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .override(486, 810)
                    .transform(MultiTransformation(CenterCrop()))
                    .into(binding.ivCover)
                Glide.with(holder.itemView.context)
                    .load(item.headimgurl)
                    .placeholder(R.drawable.ic_pic_list_default)
                    .error(R.drawable.ic_pic_list_default)
                    .transform(CircleCrop())
                    .into(binding.ivAvatar)
            }
        }
        //标题
        binding.tvTitle.text = item.title
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatCount(item.useNum)}人喜欢"
        binding.btnCollect.setDebouncedClickListener {
            onCollectClick(item, holder, binding.btnCollect)
        }
        binding.picVip.isVisible = item.useAccess != 1 && isGeneralSwitchOn
        binding.tvBought.isVisible = item.haveBuyWall && isGeneralSwitchOn
        binding.icXf.isVisible = item.paperSource == 3
        binding.root.setDebouncedClickListener {
            itemClickListener?.invoke(item)
        }
    }

    // 切换收藏图标，并把新的收藏状态交给外部回调处理
    private fun onCollectClick(item: SourceListResult, holder: BindingViewHolder, btnCollect: ImageView) {
        // The item keeps the new state, so a rebind shows the same icon and the next tap undoes it.
        val collect = !item.isCollect
        // Example: an item with isCollect false becomes true and its icon switches to ic_collect_1
        // before any request runs, so the screen changes even if the listener later fails.
        item.isCollect = collect
        btnCollect.setImageResource(if (collect) R.drawable.ic_collect_1 else R.drawable.ic_collect_0)
        // With expressListener null the toggle stays local to the item; createCollectHandler sends
        // it to the server and reverts it on error.
        expressListener?.invoke(
            item.wallType,
            item.id.orEmpty(),
            item.cateId.orEmpty(),
            collect
        )
    }

    /**
     * Inflates the ViewBinding for each view type that getItemViewType produces, not attached to
     * parent because RecyclerView adds the view itself. Any unlisted type, such as wallType 8 or
     * 15, falls back to SourceItemDynamicBinding, and onBindViewHolder has no branch for it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = when (viewType) {
            16-> SourceItemWidgetBinding.inflate(inflater, parent, false)
            17-> SourceItemThemeBinding.inflate(inflater, parent, false)
            1 -> SourceItemPicBinding.inflate(inflater, parent, false)
            2 -> SourceItemDynamicBinding.inflate(inflater, parent, false)
            3 -> SourceItemChargeBinding.inflate(inflater, parent, false)
            4, 5 -> SourceFaceItemBinding.inflate(inflater, parent, false)
            6 -> SourceItemAvatarBinding.inflate(inflater, parent, false)
            7 -> SourceItemCallingWechatBinding.inflate(inflater, parent, false)
            9 -> SourceItemPicTemplateBinding.inflate(inflater, parent, false)
            10 -> SourceItemCallingQqBinding.inflate(inflater, parent, false)
            11 -> SourceItemPuzzleBinding.inflate(inflater, parent, false)
            12 -> SourceItemAvatarDiyBinding.inflate(inflater, parent, false)
            13-> SourceFaceGlobalItemBinding.inflate(inflater, parent, false)
            14-> SourceItemCondomBinding.inflate(inflater, parent, false)
            101 -> SourceItemAdBinding.inflate(inflater, parent, false)
            102 -> SourceItemAdSearchBinding.inflate(inflater, parent, false)
            103 -> SourceItemSpeBinding.inflate(inflater, parent, false)
            104 -> SourceItemBannerBinding.inflate(inflater, parent, false)
            else -> SourceItemDynamicBinding.inflate(inflater, parent, false)
        }
        return BindingViewHolder(binding)
    }

    // 在Adapter中实现onViewRecycled方法
    override fun onViewRecycled(holder: BindingViewHolder) {
        // For the view types listed here, clears the Glide requests on the images so that a
        // pending load cannot finish into a view now showing another item, and the loaded images
        // are released. The casts must match the bindings onCreateViewHolder made for each type.
        when (holder.itemViewType) {
            1 -> {
                Log.d(TAG, "onViewRecycled: ")
                val binding = holder.binding as SourceItemPicBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            2 -> {
                val binding = holder.binding as SourceItemDynamicBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            3 -> {
                val binding = holder.binding as SourceItemChargeBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            4, 5 -> {
                val binding = holder.binding as SourceFaceItemBinding
                GlideHelper.with(binding.pic.context).clear(binding.pic)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            7-> {
                val binding = holder.binding as SourceItemCallingWechatBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            9 -> {
                val binding = holder.binding as SourceItemPicTemplateBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            10 -> {
                val binding = holder.binding as SourceItemCallingQqBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            11 -> {
                val binding = holder.binding as SourceItemPuzzleBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            12 -> {
                val binding = holder.binding as SourceItemAvatarDiyBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            13 -> {
                val binding = holder.binding as SourceFaceGlobalItemBinding
                GlideHelper.with(binding.pic.context).clear(binding.pic)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
            14 -> {
                val binding = holder.binding as SourceItemCondomBinding
                GlideHelper.with(binding.ivCover.context).clear(binding.ivCover)
                GlideHelper.with(binding.ivAvatar.context).clear(binding.ivAvatar)
            }
        }

        super.onViewRecycled(holder)
    }

}

/**
 * Returns a callback taking (wallType, wallId, categoryId, isCollect). A toast appears only on
 * success, and a failed request puts the item's collect state in [adapter] back.
 */
fun createCollectHandler(life: LifecycleOwner, adapter: SourceItemAdapter): (Int, String, String, Boolean) -> Unit {
    // Each call starts a coroutine on the owner's lifecycleScope and subscribes to
    // PicRepo.collectPic inside it; the returned lambda itself finishes at once.
    return { wallType, wallId, categoryId, isCollect ->
        life.lifecycleScope.launch {
            PicRepo.collectPic(wallType, wallId, categoryId, isCollect)
                .subscribe({ result ->
                    if (result != null) {
                        // A response with a nonzero errorCode shows no toast and keeps the new
                        // collect state; the revert happens only in the error callback below.
                        if (result.errorCode == 0) {
                            if (isCollect) {
                                Toast.makeText(FzApp.instance, "收藏成功", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(FzApp.instance, "取消收藏", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }, {
                    // On error, any item in adapter.items with this id whose isCollect still
                    // equals the requested state is flipped back, its collectNum adjusted and its
                    // row redrawn.
                    Log.d(SourceItemAdapter.TAG, "收藏 取消收藏失败: ${it.message}")
                    adapter.items.forEachIndexed { index, item ->
                        if (item.id.orEmpty() == wallId && item.isCollect == isCollect) {
                            item.isCollect = !isCollect
                            item.collectNum += if (isCollect) -1 else 1
                            // The index comes from adapter.items, so that list must be the one the
                            // adapter displays, in the same order.
                            adapter.notifyItemChanged(index)
                        }
                    }
                })
        }
        Unit
    }
}

/**
 * Builds a target for itemClickListener. A CategoryData made from cateId, wallType and category
 * goes into the Intent as "category", the item itself goes in as "result", and wallType picks the
 * screen. The Intents carry no flags, so context must be able to start activities without
 * FLAG_ACTIVITY_NEW_TASK, such as an Activity.
 */
fun createItemClickHandler(context: Context): (SourceListResult) -> Unit {
    return { result ->
        val resultObject = CategoryData(result.cateId, result.wallType, result.category)
        // wallTypes not listed, such as 8 or 15, reach the else branch and open nothing.
        when (result.wallType) {
            // These seven wallTypes open PicDetailActivity2 with the same two extras.
            1, 4, 5, 6, 7, 10, 13 -> {
                context.startActivity(
                    Intent(context, PicDetailActivity2::class.java)
                        .apply {
                            putExtra("category", resultObject)
                            putExtra("result", result)
                        }
                )
            }
            2 -> {
                context.startActivity(
                    Intent(context, DynamicDetailActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            // The two checks are independent: with both oriImage and videoUrl non-empty,
            // ChargePicDetailActivity starts and then ChargeVideoDetailActivity; with neither,
            // nothing starts.
            3 -> {
                if (result.oriImage.isNullOrEmpty().not()) {
                    context.startActivity(
                        Intent(context, ChargePicDetailActivity::class.java)
                            .apply {
                                putExtra("category", resultObject)
                                putExtra("result", result)
                            }
                    )
                }
                if (result.videoUrl.isNullOrEmpty().not()) {
                    context.startActivity(
                        Intent(context, ChargeVideoDetailActivity::class.java)
                            .apply {
                                putExtra("category", resultObject)
                                putExtra("result", result)
                            }
                    )
                }
            }
            9 -> {
                context.startActivity(
                    Intent(context, TemplateDetailActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            11 -> {
                context.startActivity(
                    Intent(context, PuzzleDetailActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            12 -> {
                context.startActivity(
                    Intent(context, AvatarDIYDetailActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            14 -> {
                val intent = Intent(context, CondomContentActivity::class.java)
                // The item is passed through CondomListFragment.resultFlow instead of an Intent
                // extra, and it is set before startActivity so the value is in place when the
                // screen starts.
                CondomListFragment.resultFlow.value = result
                context.startActivity(intent)
            }
            // The two lambdas differ only in the extra: an Int "metaId" or the whole item as
            // "paper". The database lookup that chooses between them runs inline on the calling
            // thread.
            16 -> {
                val editExist = { metaId: Int ->
                    val intent = Intent(context, WidgetMetaEditActivity::class.java)
                    intent.putExtra("metaId", metaId)
                    context.startActivity(intent)
                }
                val editTemp = {
                    val intent = Intent(context, WidgetMetaEditActivity::class.java)
                    intent.putExtra("paper", result)
                    context.startActivity(intent)
                }
                // Edit the saved widget for this paper if there is one, else start from the template
                val dbHelper = WidgetDatabaseHelper(context)
                // result.id must be non-null and numeric: the !! throws on null, and toInt throws
                // NumberFormatException on text such as "abc".
                val metaId = dbHelper.getMetaIdByPaperId(result.id!!.toInt())
                // A metaId above zero counts as found; zero or a negative value takes the template
                // path.
                if (metaId > 0) {
                    // findMetaById must return a record for a positive metaId; the !! throws if it
                    // returns null.
                    val meta = dbHelper.findMetaById(metaId)!!
                    editExist(meta.id)
                } else {
                    editTemp()
                }
            }
            17 -> {
                context.startActivity(
                    Intent(context, ThemeContentActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            else -> null
        }
        Unit
    }
}
