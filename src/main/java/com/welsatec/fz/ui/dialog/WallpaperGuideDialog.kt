/*
 * Shows a non-cancelable, full-screen guide of wallpapers, paged horizontally one per page, and
 * reports its end through onDismiss. The wallpaper ids come from FzPref's stored guide list. When
 * that list is empty, they come from a common-config request whose first entry's configInfo holds
 * them. The ids are then fetched as wallpapers and handed to GuideAdapter. Every error, non-zero
 * errorCode, missing config or empty result goes to executeFallbackLogic, which just dismisses.
 * Each page's buttons skip the guide, advance to the next page, or open that wallpaper's detail
 * screen.
 */
package com.welsatec.fz.ui.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.ConfigBean
import com.welsatec.fz.http.bean.SourceListBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.ui.base.loadCornerUrlImage
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.widget.SmoothLinearLayoutManager
import com.welsatec.fz.widget.image.BlurTransformation
import ui.binding.DialogGuideBinding

class WallpaperGuideDialog : BaseDialog() {
    private val tag = "WPGuideDialog"

    /**
     * Invoked at the end of onViewCreated, once loading has been started, not when the wallpapers
     * arrive.
     */
    var onReady: (() -> Unit)? = null
    /**
     * Fired from dismissAllowingStateLoss, which every exit here uses: skip, next on the last
     * page, setup, and each fallback.
     */
    var onDismiss: (() -> Unit)? = null

    private lateinit var binding: DialogGuideBinding
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: GuideAdapter? = null

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()

        onDismiss?.invoke()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null) {
            dialog?.window?.let { window ->
                window.decorView.setPadding(0, 0, 0, 0)
                window.attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#FF22272F")))
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                // Lays content out as if the navigation bar were hidden and hides it; with
                // IMMERSIVE the bar returns only after a user swipe, not on any touch.
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE
            }
        }
        // Back press and outside touch cannot close the guide; only the page buttons or a load
        // failure do.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog gets its content, which is why this
        // sits here rather than in onActivityCreated.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = DialogGuideBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The horizontal layout manager combined with the PagerSnapHelper below makes the list
        // page-like, so a fling settles on a single item.
        layoutManager = SmoothLinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.layoutManager = layoutManager

        adapter = GuideAdapter(R.layout.item_guide).apply {
            setOnItemClickListener(this@WallpaperGuideDialog::onItemClick)
            // Only these three child ids are routed to onItemChildClick.
            addChildClickViewIds(R.id.tv_jump, R.id.tv_next, R.id.tv_setup)
            setOnItemChildClickListener(this@WallpaperGuideDialog::onItemChildClick)
        }
        PagerSnapHelper().also {
            it.attachToRecyclerView(binding.recyclerView)
        }
        binding.recyclerView.adapter = adapter

        val guideWpIds = FzPref.getGuideWpList()
        // Stored ids skip the config request entirely; both paths register their subscriptions
        // through addDisposable.
        if (guideWpIds.isNotEmpty()) {
            loadWallpapers(guideWpIds)
        } else CommonRepo.getCommonConfigs("197", "206")
            .subscribe(this::onConfigLoaded, this::onConfigError).let {
                addDisposable(it)
            }

        onReady?.invoke()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {

    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
        when (view.id) {
            R.id.tv_jump -> {
                dismissAllowingStateLoss()
            }
            R.id.tv_next -> {
                // Example: with 3 pages, tapping next on pos 2 closes the guide, while tapping it
                // on pos 0 smooth-scrolls to page 1.
                if (pos == adapter.data.size - 1) {
                    dismissAllowingStateLoss()
                } else {
                    binding.recyclerView.smoothScrollToPosition(pos + 1)
                }
            }
            R.id.tv_setup -> {
                // The item is cast to SourceListResult, the adapter's item type; it is passed as
                // an extra together with a CategoryData built from its cateId, wallType and
                // category.
                adapter.data[pos]?.also {
                    it as SourceListResult
                    val categoryData = CategoryData(it.cateId, it.wallType, it.category)

                    // wallType 1 opens PicDetailActivity2; every other value opens
                    // DynamicDetailActivity.
                    if (it.wallType == 1) {
                        Intent(view.context, PicDetailActivity2::class.java).apply {
                            putExtra("category", categoryData)
                            putExtra("result", it)
                        }.also(this::startActivity)
                    } else {
                        Intent(view.context, DynamicDetailActivity::class.java).apply {
                            putExtra("result", it)
                            putExtra("category", categoryData)
                        }.also(this::startActivity)
                    }
                    // The detail activity has already been started when the splash-showing flag is
                    // set and the guide closes.
                    FzApp.instance.setSplashShowing(true)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    private fun onConfigLoaded(result: ConfigBean?) {
        // Only errorCode 0 is accepted; a null result also fails this check and falls back.
        if (result?.errorCode == 0) {
            result.result
                ?.let {
                    // Only the first config entry is read, and its configInfo is used as the id
                    // string for loadWallpapers.
                    val configInfo = it[0].configInfo
                    if (configInfo != null) {
                        loadWallpapers(configInfo)
                    } else {
                        executeFallbackLogic()
                    }
                }
                ?: run {
                    executeFallbackLogic()
                }
        } else executeFallbackLogic()
    }

    private fun loadWallpapers(wpIds: String) {
        PicRepo.getWallpaperByIds(wpIds, 1, 10)
            .subscribe(this::onWallpapersLoaded, this::onWallpapersError).let { addDisposable(it) }
    }

    private fun onWallpapersLoaded(result: SourceListBean?) {
        // A null or empty list is handled like an error, so the guide does not stay open with no
        // pages.
        if (result?.errorCode == 0) {
            result.result
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    adapter?.setNewData(null)
                    adapter?.setNewData(it)
                }
                ?: run {
                    executeFallbackLogic()
                }
        } else executeFallbackLogic()
    }

    private fun onWallpapersError(err: Throwable) {
        executeFallbackLogic()
    }

    private fun onConfigError(err: Throwable) {
        executeFallbackLogic()
    }

    /**
     * Every failure path ends here; it only dismisses, which in turn fires onDismiss.
     */
    private fun executeFallbackLogic() {
        dismissAllowingStateLoss()
    }

    /**
     * An inner class, so it can read the dialog's hostContext for the blur transformation.
     */
    inner class GuideAdapter(layoutResId: Int) : BaseQuickAdapter<SourceListResult, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            val imgBg: ImageView = holder.getView(R.id.img_blur_bg)
            val imgCenter: ImageView = holder.getView(R.id.img_center)
            val tvNext: TextView = holder.getView(R.id.tv_next)
            val tvJump: TextView = holder.getView(R.id.tv_jump)

            val cx = holder.itemView.context
            // Images load only while the view's context is valid; the button labels below are
            // updated either way.
            if (ContextUtils.isContextValid(cx)) {
                // wallType 1 shows detailUrl and any other type shows coverUrl; the same URL feeds
                // both the blurred background and the rounded center image, and a null URL loads
                // nothing for that page.
                if (item.wallType == 1) {
                    item.detailUrl?.let {
                        Glide.with(cx).load(it).placeholder(R.drawable.pic_list_default_corner).error(R.drawable.pic_list_default_corner)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(hostContext, 10, 10))).into(imgBg)
                        imgCenter.loadCornerUrlImage(it, 20)
                    }
                } else {
                    item.coverUrl?.let {
                        GlideHelper.with(cx)
                            .load(it).placeholder(R.drawable.pic_list_default_corner).error(R.drawable.pic_list_default_corner)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(hostContext, 10, 10))).into(imgBg)
                        imgCenter.loadCornerUrlImage(it, 20)
                    }
                }
            }

            // The last page gets its own label and hides the skip button, because its next button
            // already closes the guide; for example, with 4 items, position 3 is the last.
            if (holder.adapterPosition == data.size - 1) {
                tvNext.text = "进入首页"
                tvJump.visibility = View.INVISIBLE
            } else {
                tvNext.text = "下一个"
                tvJump.visibility = View.VISIBLE
            }
        }
    }
}
