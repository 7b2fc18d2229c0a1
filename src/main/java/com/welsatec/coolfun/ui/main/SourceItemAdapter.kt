/*
 * Turns a list of SourceListResult records into RecyclerView cards: native ads, search-result ads,
 * special guide cards, banner carousels, or content cards whose layout depends on the record's
 * wallType. getItemViewType maps each record to an integer code, onCreateViewHolder inflates the
 * view binding for that code, and onBindViewHolder sends the holder to a bind method that casts
 * the binding back to that same class, so all three mappings must stay in step. Content cards
 * share one pattern: when the device is connected, load a cover and a circular avatar, then fill
 * the title, like count, collect icon and badges, and send taps to the public callback properties.
 * Callers own and change the items list, and onViewRecycled cancels image loads on recycled
 * content cards.
 */
package com.welsatec.coolfun.ui.main

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.http.bean.HomePop
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.utils.formatUseNum
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import databinding.SourceItemAdBinding
import databinding.SourceItemAdSearchBinding
import databinding.SourceItemAvatarBinding
import databinding.SourceItemAvatarDiyBinding
import databinding.SourceItemBannerBinding
import databinding.SourceItemCallingQqBinding
import databinding.SourceItemCallingWechatBinding
import databinding.SourceItemChargeBinding
import databinding.SourceItemCondomBinding
import databinding.SourceItemDynamicBinding
import databinding.SourceItemFaceBinding
import databinding.SourceItemFaceGlobalBinding
import databinding.SourceItemPicBinding
import databinding.SourceItemPicTemplateBinding
import databinding.SourceItemPuzzleBinding
import databinding.SourceItemSpeBinding
import databinding.SourceItemThemeBinding
import databinding.SourceItemWidgetBinding
import download.DownloadConfirmHelper
import glideapp.GlideRequestManager
import imageloader.ImageLoader
import kotlin.jvm.internal.Ref
import transform.CenterCropTransform
import transform.CircleCropTransform
import transform.RoundedCornersTransform
import viewext.loadRounded
import viewext.setOnClick

/**
 * 墙纸列表Item 适配器
 *
 */
class SourceItemAdapter : RecyclerView.Adapter<SourceItemAdapter.SourceItemViewHolder>() {

    /**
     * Holds only the log tag, which onViewRecycled uses when a picture card (view type 1) is
     * recycled.
     */
    companion object {
        const val TAG = "SourceItemAdapter"
    }


    /**
     * 资源数据
     */
    val items = arrayListOf<SourceListResult>()

    var onAdCallback: ((NativeUnifiedADData) -> Unit)? = null
    /**
     * Called by the special guide card (view type 103) when its root is tapped, with the record's
     * specialContent; if no listener is set, the tap does nothing.
     */
    var onSpecialClickListener: ((HomePop) -> Unit)? = null

    var onActionListener: ((Int, String, String, Boolean) -> Unit)? = null

    /**
     * Called with the bound record when the root of a content card is tapped. Each bind method
     * sets a new lambda that captures its record, so a recycled holder reports the record it was
     * last bound to.
     */
    var onItemClickListener: ((SourceListResult) -> Unit)? = null

    var onItemActionListener: ((SourceListResult) -> Unit)? = null

    /**
     * Stores the binding only as the base ViewBinding type. Each bind method and onViewRecycled
     * downcasts it to the concrete class that onCreateViewHolder inflated for the same view type
     * code.
     */
    class SourceItemViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

    }


    /**
     * Picks a layout from the code returned by getItemViewType. Codes 101 to 104 come from the
     * record flags; the others are wallType values. Codes 4 and 5 share one layout, and any code
     * not listed, for example 8 or 15, falls through to the dynamic wallpaper layout. Every
     * inflate passes attachToParent false because RecyclerView adds the item view to the parent
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceItemViewHolder {
        return SourceItemViewHolder(
            when (viewType) {
                // Codes 101 to 104 are returned only when one of the isAd, isAdInSearch, isSpecial
                // or isBanner flags is set. They sit outside the 1 to 17 wallType range handled
                // below.
                101 -> SourceItemAdBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                102 -> SourceItemAdSearchBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                103 -> SourceItemSpeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                104 -> SourceItemBannerBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                // From here on, each code is the record's raw wallType, passed through unchanged
                // by getItemViewType.
                16 -> SourceItemWidgetBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                17 -> SourceItemThemeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                //  图片
                1 -> SourceItemPicBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                2 -> SourceItemDynamicBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //  充电动画
                3 -> SourceItemChargeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                // 来电闪光
                4, 5 -> SourceItemFaceBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //头像
                6 -> SourceItemAvatarBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //微信换肤
                7 -> SourceItemCallingWechatBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //图片模板
                9 -> SourceItemPicTemplateBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //qq换肤
                10 -> SourceItemCallingQqBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //拼图
                11 -> SourceItemPuzzleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //头像DIY
                12 -> SourceItemAvatarDiyBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //全面屏来电秀
                13 -> SourceItemFaceGlobalBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                //避孕套
                14 -> SourceItemCondomBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                else -> SourceItemDynamicBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            }
        )
    }

    /**
     * Dispatches on holder.itemViewType, which RecyclerView fixed when the holder was created. The
     * binder therefore always gets the binding class that onCreateViewHolder inflated for that
     * code. A binder added here must cast to the same class chosen there, or the cast throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: SourceItemViewHolder, position: Int) {
        // Requires position to be a valid index into items. Callers must notify the adapter after
        // changing the list, or this index lookup throws.
        val data = items[position]
        when (holder.itemViewType) {

            16 -> {
                bindWidgetItem(holder, data)
            }

            17 -> {
                bindThemeItem(holder, data)
            }

            1 -> {
                bindPicItem(holder, data)
            }
            // 来电闪光
            4, 5 -> {
                // Codes 4 and 5 share one binder. Inside bindFaceItem, the wallType of the record
                // (4 or 5, the same as the code) chooses the mask drawable.
                bindFaceItem(holder, data)
            }
            // 头像
            6 -> {
                bindAvatarItem(holder, data)
            }
            //聊天换肤微信版
            7 -> {
                bindCallingWechatItem(holder, data)
            }
            //图片模板
            9 -> {
                bindPicTemplateItem(holder, data)
            }
            //聊天换肤qq版
            10 -> {
                bindCallingQqItem(holder, data)
            }
            //拼图
            11 -> {
                bindPuzzleItem(holder, data)
            }
            //头像DIY
            12 -> {
                bindAvatarDiyItem(holder, data)
            }
            // 全面屏来电秀
            13 -> {
                bindFaceGlobalItem(holder, data)
            }
            //动态壁纸
            2 -> {
                bindDynamicItem(holder, data)
            }
            //充电动画
            3 -> {
                bindChargeItem(holder, data)
            }
            //避孕套
            14 -> {
                bindCondomItem(holder, data)
            }

            // Ad, search ad, special and banner cards read fields only those records carry (ad,
            // gdtAdList/ttAdList, specialContent, bannerData), not the wallpaper fields.
            101 -> {
                bindAdItem(holder, data)
            }

            102 -> {
                bindAdSearchItem(holder, data)
            }

            103 -> {
                bindSpecialItem(holder, data)
            }

            104 -> {
                bindBannerItem(holder, data)
            }
        }
    }

    /**
     * Fills a theme card (wallType 17). The cover comes from thumbUrl, the author avatar from
     * headimgurl, and the text, collect state and badges come from the record. The collect button
     * gets a ThemeCollectClick that is given the record, holder, binding and this adapter.
     */
    private fun bindThemeItem(holder: SourceItemViewHolder, item: SourceListResult) {
        val binding = (holder.binding as SourceItemThemeBinding)
        // Both image requests run only when ImageLoader reports a connection and thumbUrl is not
        // null. Offline, or with a null thumbUrl, neither the cover nor the avatar is requested.
        if (ImageLoader.isConnected(holder.itemView.context) && item.thumbUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            // Decodes the cover at a fixed 486 by 810 pixel size and center-crops it. The default
            // list drawable is shown while loading and after a failed load.
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 810)
                .transform(
                    MultiTransformation(
                        CenterCropTransform()
                    )
                )
                .into(binding.ivCover)

            // Crops the avatar to a circle. A null or failing headimgurl ends on the same default
            // list drawable set as the error image.
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        // A null or empty title hides the text view (GONE), so the layout closes the gap instead
        // of leaving blank space.
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        // isCollect picks the filled (ic_collect_1) or empty (ic_collect_0) icon on every bind. A
        // recycled holder therefore never keeps the previous record's collect state.
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        // Formats useNum with formatUseNum and adds the fixed suffix 人喜欢 to form the like count
        // label.
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, ThemeCollectClick(item, holder, binding, this))
        // The VIP badge needs both conditions: useAccess is not 1, and isAdEnabled() is true. For
        // example, useAccess 0 with ads enabled shows it, while useAccess 1, or ads disabled,
        // hides it.
        binding.picVip.visibility =
            if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        // The bought badge also depends on isAdEnabled(). With ads disabled it stays hidden even
        // when haveBuyWall is true.
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        // The icXf marker shows only when paperSource equals 3; every other value hides it.
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // 列表Item点击监听
        setOnClick(binding.root) {
            // The safe call means that when onItemClickListener is null, a tap on the card is
            // ignored.
            onItemClickListener?.invoke(item)
        }

    }

    /**
     * Fills a widget card (wallType 16). It follows the theme card pattern, but the cover comes
     * from detailUrl and is loaded through Glide directly, with no size override and no crop.
     */
    private fun bindWidgetItem(holder: SourceItemViewHolder, item: SourceListResult) {
        val binding = (holder.binding as SourceItemWidgetBinding)
        // Loading needs a connection, a non-empty comboPicsUrl and a non-null detailUrl.
        // comboPicsUrl is only checked here, never loaded, so a record with an empty comboPicsUrl
        // gets no cover and no avatar.
        if (ImageLoader.isConnected(holder.itemView.context) && item.comboPicsUrl.isNotEmpty() && item.detailUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            // With no override or transform, the cover is sized by Glide from the ImageView's own
            // bounds and scale type.
            Glide
                .with(holder.itemView.context)
                .load(item.detailUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .into(binding.ivCover)

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, WidgetCollectClick(item, holder, binding, this))
        binding.picVip.visibility =
            if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // 列表Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }

    }

    /**
     * 动态广告
     */
    private fun bindAdItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Requires item.ad to be non-null for every record flagged isAd. Each ad!! below throws
        // NullPointerException if it is null.
        val binding = (holder.binding as SourceItemAdBinding)
        binding.tvTitle.text = item.ad!!.title
        binding.tvDesc.text = item.ad!!.desc

        // Registers the ad with the SDK's container view and passes adContent as the clickable
        // view list, so taps on that area count as ad clicks.
        item.ad!!.bindAdToView(holder.itemView.context, binding.adContainer, null, listOf(binding.adContent))

        //视频广告
        if (item.ad!!.adPatternType == 2) {
            // An adPatternType of 2 marks a video ad. Only the media view is shown, and the static
            // image view is hidden; the else branch does the reverse.
            binding.ivAdImage.visibility = View.GONE
            binding.mediaView.visibility = View.VISIBLE

            // The video plays automatically and muted in the list, with a cover image and a
            // progress bar. Tapping it may open the detail page, where sound is on. User controls
            // inside the list area are turned off.
            val option = VideoOption.Builder()
                //自动播放策略
                .setAutoPlayPolicy(1)
                //是否静音自动播放
                .setAutoPlayMuted(true)
                //视频区域是否需要封面图片
                .setNeedCoverImage(true)
                //视频区域是否需要进度条
                .setNeedProgressBar(true)
                //是否支持视频区域广告样式点击后进入详情页
                .setEnableDetailPage(true)
                //是否启用视频区域的用户控制
                .setEnableUserControl(false)
                //视频详情页是否静音
                .setDetailPageMuted(false)
                .build()

            // Hands the media view and options to the ad object. MediaViewListener receives the
            // video playback callbacks.
            item.ad!!.bindMediaView(binding.mediaView, option, MediaViewListener())
        } else {
            // For an image ad, the media view is hidden so a recycled holder that last showed a
            // video ad does not keep showing it.
            binding.mediaView.visibility = View.GONE
            binding.ivAdImage.visibility = View.VISIBLE

            // load image
            if (ImageLoader.isConnected(holder.itemView.context)) {
                // Loads the ad image with rounded corners (radius argument 10), but only when a
                // connection exists; offline the image view keeps its current content.
                binding.ivAdImage.loadRounded(item.ad!!.imgUrl, 10)
            }
        }

        // Sets the shared download confirmation listener, so downloads started from this ad go
        // through DownloadConfirmHelper.
        item.ad!!.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
        // Ad events are reported to a NativeAdEventListener that holds both the record and this
        // adapter.
        item.ad!!.setNativeAdEventListener(NativeAdEventListener(item, this))
    }

    /**
     * 搜索广告
     */
    private fun bindAdSearchItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // 视频广告在此为 true 时暂不添加到容器，由媒体监听共享修改
        val isVideo = Ref.BooleanRef()
        // Starts as true and is shared by reference with NativeAdMediaListener, which can change
        // it. Every ad that is not a video sets it to false.
        isVideo.element = true
        val binding = (holder.binding as SourceItemAdSearchBinding)

        // In a staggered grid, the search ad card spans all columns. Other layout managers are
        // left unchanged.
        val statusLp = holder.itemView.layoutParams
        // The layout params are checked with is before setting isFullSpan, which exists only on
        // StaggeredGridLayoutManager.LayoutParams.
        if (statusLp is StaggeredGridLayoutManager.LayoutParams) {
            statusLp.isFullSpan = true
        }

        // 广点通
        val listGdt = item.gdtAdList
        // Each bind consumes the head of gdtAdList. Binding the same record again shows the next
        // ad, and once the list is empty the container is left as it is.
        if (listGdt != null && listGdt.size > 0) {
            // Clears views left in adContainer from an earlier bind before adding another ad view.
            if (binding.adContainer.childCount > 0) {
                binding.adContainer.removeAllViews()
            }
            val gdt = listGdt[0]
            gdt.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
            //视频广告
            if (gdt.boundData.adPatternType == 2) {
                // For a video ad, the media listener receives the shared flag, the binding, the ad
                // and the list. Adding the view to the container is left to that listener.
                gdt.setMediaListener(NativeAdMediaListener(isVideo, binding, gdt, listGdt))
                // The flag is read after the listener is set, so any change the listener makes
                // before this point decides whether the video is preloaded and whether the view is
                // added below.
                if (isVideo.element) {
                    gdt.preloadVideo()
                }
            } else {
                // An ad that is not a video is never waited on; it goes straight into the
                // container below.
                isVideo.element = false
            }
            // Adds, renders and consumes the ad in that order. For example, an image ad at the
            // head of a three-element list is shown and leaves two for later binds.
            if (!isVideo.element) {
                binding.adContainer.addView(gdt)
                gdt.render()
                listGdt.removeAt(0)
            }
        }

        // 头条
        val listTt = item.ttAdList
        // Each bind also consumes the head of ttAdList, on its own, after the first list has been
        // handled.
        if (listTt != null && listTt.size > 0) {
            val tt = listTt[0]
            // The interaction listener is given the record and the binding, so it can react to the
            // rendered ad; adding it to the card is not done in this method.
            tt.setExpressInteractionListener(TtAdInteractionListener(item, binding))
            tt.render()
            // Removing the rendered ad means the next bind of this record renders the following
            // one.
            listTt.removeAt(0)
        }

    }


    /**
     * Fills an avatar card (wallType 6). The cover comes from oriImage instead of thumbUrl and is
     * decoded square, and loading needs a connection and a non-null oriImage.
     */
    private fun bindAvatarItem(holder: SourceItemViewHolder, item: SourceListResult) {
        val binding = (holder.binding as SourceItemAvatarBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.oriImage != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            // Uses a 486 by 486 decode size, unlike the 486 by 810 portrait size of the wallpaper
            // cards, and center-crops to that square.
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.oriImage)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 486)
                .transform(
                    MultiTransformation(
                        CenterCropTransform()
                    )
                )
                .into(binding.ivCover)

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, AvatarCollectClick(item, holder, binding, this))
        binding.picVip.visibility =
            if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // 列表Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }

    }

    /**
     * Fills an avatar DIY card (wallType 12). It matches the avatar card except that the square
     * cover also gets rounded corners.
     */
    private fun bindAvatarDiyItem(holder: SourceItemViewHolder, item: SourceListResult) {
        val binding = (holder.binding as SourceItemAvatarDiyBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.oriImage != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            // Converts 10 dp to pixels with the system display density. For example, density 3.0
            // gives a 30 px corner radius, applied after the center crop.
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.oriImage)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 486)
                .transform(
                    MultiTransformation(
                        CenterCropTransform(), RoundedCornersTransform(
                            (10 * Resources.getSystem().displayMetrics.density).toInt()
                        )
                    )
                )
                .into(binding.ivCover)
            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, AvatarDiyCollectClick(item, holder, binding, this))
        binding.picVip.visibility =
            if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // 列表Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }

    }

    /**
     * Banner
     */
    private fun bindBannerItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a banner card (view type 104). bannerData supplies the slides, and each slide is
        // itself a SourceListResult.
        val binding = (holder.binding as SourceItemBannerBinding)

        val adData = item.bannerData
        // A new BannerImageAdapter is built and set on every bind, so the carousel always shows
        // the current record's bannerData.
        binding.banner.setAdapter(object : BannerImageAdapter<SourceListResult>(adData) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: SourceListResult,
                position: Int,
                size: Int
            ) {
                // Prefers detailUrl and falls back to coverUrl when detailUrl is null or empty.
                // For example, detailUrl "" with a coverUrl set loads coverUrl.
                val url = if (data.detailUrl.isNullOrEmpty()) data.coverUrl else data.detailUrl
                Glide.with(holder.itemView).load(url).into(holder.imageView)

                // this@SourceItemAdapter is needed because, inside the anonymous object, this
                // refers to the banner adapter. BannerItemClick receives the list adapter and the
                // tapped slide's record.
                setOnClick(holder.imageView, BannerItemClick(this@SourceItemAdapter, data))
            }
        })
        // A new CircleIndicator is created and attached on every bind, next to the new adapter.
        binding.banner.setIndicator(CircleIndicator(holder.itemView.context))

    }

    /**
     * 充电动画Item
     */
    private fun bindChargeItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a charging animation card (wallType 3). It uses the same thumbUrl cover, avatar,
        // badges and click pattern as the picture card.
        val binding = (holder.binding as SourceItemChargeBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.thumbUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 810)
                .transform(
                    MultiTransformation(
                        CenterCropTransform()
                    )
                )
                .into(binding.ivCover)
            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, ChargeCollectClick(item, holder, binding, this))
        binding.picVip.visibility =
            if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // 列表Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 特殊Item
     */
    private fun bindSpecialItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a special guide card (view type 103) with one guide image, and sends root taps to
        // onSpecialClickListener.
        val binding = (holder.binding as SourceItemSpeBinding)
        // The safe call passes a null model when specialContent or guideImage is null. Glide
        // treats that as a failed load and shows the default error drawable. Unlike the content
        // cards, this load does not check connectivity.
        GlideRequestManager.with(holder.itemView.context).load(item.specialContent?.guideImage)
            .placeholder(R.drawable.ic_pic_list_default).error(R.drawable.ic_pic_list_default)
            .transform(
                MultiTransformation(
                    RoundedCornersTransform(
                        (10 * Resources.getSystem().displayMetrics.density).toInt()
                    )
                )
            ).into(binding.ivGuide)

        setOnClick(binding.root) {
            // The tap requires specialContent to be non-null; the !! throws otherwise.
            onSpecialClickListener?.invoke(item.specialContent!!)
        }
    }

    /**
     * 图片 item
     */
    private fun bindPicItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a picture card (wallType 1). The portrait cover comes from thumbUrl, and
        // onViewRecycled later clears both of this card's images.
        val binding = (holder.binding as SourceItemPicBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.thumbUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 810)
                .transform(
                    MultiTransformation(
                        CenterCropTransform()
                    )
                )
                .into(binding.ivCover)

            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, PicCollectClick(item, holder, binding, this))
        binding.picVip.visibility =
            if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 动态壁纸
     */
    private fun bindDynamicItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a dynamic wallpaper card (wallType 2, and any code that onCreateViewHolder sends
        // to this layout).
        val binding = (holder.binding as SourceItemDynamicBinding)
        // load image
        val url = item.thumbUrl
        // Only connectivity is checked here, not thumbUrl. A null url goes to Glide, which shows
        // the error drawable.
        if (ImageLoader.isConnected(holder.itemView.context)) {
            // Decodes at 486 by 810 with no crop transform, so the scale type of the ImageView
            // decides the final fit.
            Glide.with(holder.itemView.context).load(url)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default).override(486, 810).into(
                    binding.ivCover
                )

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, DynamicCollectClick(item, holder, binding, this))
        binding.picVip.visibility = if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 收藏 换肤微信版Item
     */
    private fun bindCallingWechatItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a chat skin card (wallType 7) with the portrait cover pattern, plus a mask overlay
        // chosen by wallType.
        val binding = (holder.binding as SourceItemCallingWechatBinding)
        // thumbUrl
        if (ImageLoader.isConnected(holder.itemView.context) && item.thumbUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 810)
                .transform(
                    MultiTransformation(
                        CenterCropTransform()
                    )
                )
                .into(binding.ivCover)

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        // 遮罩层，区分wechat/qq
        when (item.wallType) {
            // wallType 4 selects pic_wechat_mask and 5 selects pic_qq_mask. Any other wallType
            // leaves ivMask showing whatever the layout or an earlier bind set.
            4 -> {
                binding.ivMask.setImageResource(R.drawable.pic_wechat_mask)
            }

            5 -> {
                binding.ivMask.setImageResource(R.drawable.pic_qq_mask)
            }
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, CallingWechatCollectClick(item, holder, binding, this))
        binding.picVip.visibility = if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 收藏 换肤qq版Item
     */
    private fun bindCallingQqItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a chat skin card (wallType 10). It differs from the wallType 7 card in the binding
        // class, the collect click class and the added rounded corners on the cover.
        val binding = (holder.binding as SourceItemCallingQqBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.thumbUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 810)
                .transform(
                    MultiTransformation(
                        CenterCropTransform(),
                        RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt())
                    )
                )
                .into(binding.ivCover)

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        // 遮罩层，区分wechat/qq
        when (item.wallType) {
            4 -> {
                binding.ivMask.setImageResource(R.drawable.pic_wechat_mask)
            }

            5 -> {
                binding.ivMask.setImageResource(R.drawable.pic_qq_mask)
            }
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, CallingQqCollectClick(item, holder, binding, this))
        binding.picVip.visibility = if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 收藏 图片模板Item
     */
    private fun bindPicTemplateItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a picture template card (wallType 9). The cover comes from oriImage with no size
        // override, and it is center-cropped with 10 dp rounded corners.
        val binding = (holder.binding as SourceItemPicTemplateBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.oriImage != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.oriImage)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(
                    MultiTransformation(
                        CenterCropTransform(),
                        RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt())
                    )
                )
                .into(binding.ivCover)

            // This avatar request sets no placeholder or error drawable, so a failed or null
            // headimgurl leaves nothing in ivAvatar once the request has cleared it.
            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, PicTemplateCollectClick(item, holder, binding, this))
        binding.picVip.visibility =
            if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 收藏 拼图Item
     */
    private fun bindPuzzleItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a puzzle card (wallType 11), set up the same way as the picture template card:
        // oriImage cover, rounded corners and an avatar with no placeholder.
        val binding = (holder.binding as SourceItemPuzzleBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.oriImage != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.oriImage)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(
                    MultiTransformation(
                        CenterCropTransform(),
                        RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt())
                    )
                )
                .into(binding.ivCover)

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, PuzzleCollectClick(item, holder, binding, this))
        binding.picVip.visibility =
            if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 来电闪光
     */
    private fun bindFaceItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a call flash card for wallType 4 or 5. It uses a rounded portrait cover from
        // thumbUrl and a mask that tells the two types apart.
        val binding = (holder.binding as SourceItemFaceBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.thumbUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 810)
                .transform(
                    MultiTransformation(
                        CenterCropTransform(),
                        RoundedCornersTransform(
                            (10 * Resources.getSystem().displayMetrics.density).toInt()
                        )
                    )
                )
                .into(binding.ivCover)

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        // 遮罩层，区分wechat/qq
        when (item.wallType) {
            // Here the view type equals wallType, so a type 4 card always gets pic_wechat_mask and
            // a type 5 card pic_qq_mask; a recycled holder of one type never shows the other's
            // mask.
            4 -> {
                binding.ivMask.setImageResource(R.drawable.pic_wechat_mask)
            }

            5 -> {
                binding.ivMask.setImageResource(R.drawable.pic_qq_mask)
            }
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, FaceCollectClick(item, holder, binding, this))
        binding.picVip.visibility = if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 全面屏来电秀
     */
    private fun bindFaceGlobalItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a full-screen call show card (wallType 13) with a center-cropped 486 by 810 cover
        // and no rounded corners.
        val binding = (holder.binding as SourceItemFaceGlobalBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.thumbUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 810)
                .transform(
                    MultiTransformation(
                        CenterCropTransform()

                    )
                )
                .into(binding.ivCover)

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, FaceGlobalCollectClick(item, holder, binding, this))
        binding.picVip.visibility = if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE

        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * 收藏 避孕套 Item
     */
    private fun bindCondomItem(holder: SourceItemViewHolder, item: SourceListResult) {
        // Fills a wallType 14 card with the same portrait cover, avatar, badges and click pattern
        // as the picture card, using its own binding and collect click class.
        val binding = (holder.binding as SourceItemCondomBinding)
        if (ImageLoader.isConnected(holder.itemView.context) && item.thumbUrl != null && ImageLoader.isConnected(
                holder.itemView.context
            )
        ) {
            GlideRequestManager
                .with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .override(486, 810)
                .transform(
                    MultiTransformation(
                        CenterCropTransform()
                    )
                )
                .into(binding.ivCover)

            Glide
                .with(holder.itemView.context)
                .load(item.headimgurl)
                .placeholder(R.drawable.ic_pic_list_default)
                .error(R.drawable.ic_pic_list_default)
                .transform(CircleCropTransform())
                .into(binding.ivAvatar)
        }
        binding.tvTitle.text = item.title
        binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.isCollect) {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
        } else {
            binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
        }
        binding.tvLikeNum.text = "${formatUseNum(item.useNum)}人喜欢"
        // 收藏监听
        setOnClick(binding.btnCollect, CondomCollectClick(item, holder, binding, this))
        binding.picVip.visibility = if (item.useAccess != 1 && isAdEnabled()) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (item.haveBuyWall && isAdEnabled()) View.VISIBLE else View.GONE
        binding.icXf.visibility =
            if (item.paperSource == 3) View.VISIBLE else View.GONE
        // Item点击监听
        setOnClick(binding.root) {
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * Cancels the cover and avatar requests of a recycled content card, so a load that finishes
     * late cannot draw into a view that now shows another record. Each branch casts to the binding
     * class inflated for that code.
     */
    override fun onViewRecycled(holder: SourceItemViewHolder) {
        holder.apply {
            when (itemViewType) {
                //图片
                1 -> {
                    Log.d(TAG, "onViewRecycled: ")
                    val binding = binding as SourceItemPicBinding
                    // Requests are cleared through the context of each view, which matches the
                    // context the bind methods used to start them.
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                //动态壁纸
                2 -> {
                    val binding = binding as SourceItemDynamicBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }

                //充电动画
                3 -> {
                    val binding = binding as SourceItemChargeBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                // 来电闪光
                4, 5 -> {
                    val binding = binding as SourceItemFaceBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                //微信换肤
                7 -> {
                    val binding = binding as SourceItemCallingWechatBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                //图片模板
                9 -> {
                    val binding = binding as SourceItemPicTemplateBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                //QQ换肤
                10 -> {
                    val binding = binding as SourceItemCallingQqBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                //拼图
                11 -> {
                    val binding = binding as SourceItemPuzzleBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                //头像DIY
                12 -> {
                    val binding = binding as SourceItemAvatarDiyBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                // 全面屏来电秀
                13 -> {
                    val binding = binding as SourceItemFaceGlobalBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
                //避孕套
                14 -> {
                    val binding = binding as SourceItemCondomBinding
                    GlideRequestManager.with(binding.ivCover.context).clear(binding.ivCover)
                    GlideRequestManager.with(binding.ivAvatar.context).clear(binding.ivAvatar)
                }
            }
        }
        // The parent implementation is called after the requests are cleared.
        super.onViewRecycled(holder)
    }

    /**
     * The card count is simply the size of items. Callers must notify the adapter after any change
     * to items so that this count and the index lookups agree.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Checks the flags in a fixed order and returns the first one that is set, before looking at
     * wallType. For example, a record with both isAd and isBanner set gets 101, and a record with
     * no flags and wallType 3 gets 3.
     */
    override fun getItemViewType(position: Int): Int {
        val result = items[position]

        if (result.isAd) {
            return 101
        }

        if (result.isAdInSearch) {
            return 102
        }

        if (result.isSpecial) {
            return 103
        }

        if (result.isBanner) {
            return 104
        }

        // With no flag set, wallType is used directly as the view type. onCreateViewHolder and
        // onBindViewHolder must each handle any new wallType value.
        return result.wallType
    }

}
