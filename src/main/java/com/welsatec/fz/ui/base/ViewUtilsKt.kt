/*
 * View visibility shortcuts, Glide image loaders and a debounced click listener. Each loader does
 * nothing when given a null ImageView, and otherwise shows a default drawable both while loading
 * and on failure. The loaders differ only in source type and in cropping to a circle or to rounded
 * corners.
 */
package com.welsatec.fz.ui.base

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsatec.push.R

fun View.setGone() {
    visibility = View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

/**
 * A null resource id reaches Glide as a null model, which displays the error drawable because no
 * fallback is set.
 */
fun ImageView?.loadResImage(integer: Int?) {
    if (this != null && this.context != null) {
        Glide.with(this.context)
            .load(integer)
            .placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg)
            .into(this)
    }
}

fun ImageView?.loadUrlImage(url: String) {
    if (this != null && this.context != null) {
        Glide.with(this.context)
            .load(url)
            .placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg)
            .into(this)
    }
}

/**
 * CenterCrop fills the view's bounds before CircleCrop masks the image, so non-square images
 * become centered circles.
 */
fun ImageView?.loadCircleResImage(integer: Int) {
    if (this != null && this.context != null) {
        Glide.with(this.context)
            .load(integer)
            .placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg)
            .transform(CenterCrop(), CircleCrop())
            .into(this)
    }
}

fun ImageView?.loadCircleUrlImage(url: String?) {
    if (this != null && this.context != null) {
        Glide.with(this.context)
            .load(url)
            .placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg)
            .transform(CenterCrop(), CircleCrop())
            .into(this)
    }
}

/**
 * The corner radius is 10 dp converted with the system density; for example, density 3.0 gives
 * RoundedCorners(30) in pixels.
 */
fun ImageView?.loadRoundedResImage(integer: Int) {
    if (this != null && this.context != null) {
        Glide.with(this.context)
            .load(integer)
            .placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg)
            .transform(
                CenterCrop(),
                RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())
            )
            .into(this)
    }
}

fun ImageView?.loadRoundedUrlImage(url: String?) {
    if (this != null && this.context != null) {
        Glide.with(this.context)
            .load(url)
            .placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg)
            .transform(
                CenterCrop(),
                RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt())
            )
            .into(this)
    }
}

/**
 * corner is in dp and is scaled the same way: 8 at density 2.5 gives 20 pixels, with any fraction
 * truncated by toInt.
 */
fun ImageView?.loadCornerUrlImage(url: String, corner: Int) {
    if (this != null && this.context != null) {
        Glide.with(this.context)
            .load(url)
            .placeholder(R.drawable.pic_list_default_corner)
            .error(R.drawable.pic_list_default_corner)
            .transform(
                CenterCrop(),
                RoundedCorners((corner * Resources.getSystem().displayMetrics.density).toInt())
            )
            .into(this)
    }
}

fun ImageView?.loadDefaultUrlImage(url: String) {
    if (this != null && this.context != null) {
        Glide.with(this.context)
            .load(url)
            .placeholder(R.drawable.pic_list_default)
            .error(R.drawable.pic_list_default)
            .into(this)
    }
}

// 防止快速点击的扩展函数
fun View.setDebouncedClickListener(onClick: (() -> Unit)?) {
    // Passing null removes any existing listener instead of installing a debounced one.
    if (onClick == null) {
        this.setOnClickListener(null)
        return
    }

    // Each call gets its own timer; because it starts at 0, the first tap always passes, since
    // wall-clock time far exceeds 500 ms.
    var lastClickTime = 0L

    this.setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > 500L) {
            lastClickTime = currentTime
            onClick.invoke()
        } else {
            // Ignored taps also reset the timer, so a burst only clears after more than 500 ms
            // without a tap; taps at 0, 300, 700 and 1300 ms fire only at 0 and 1300.
            lastClickTime = currentTime
        }
    }
}
