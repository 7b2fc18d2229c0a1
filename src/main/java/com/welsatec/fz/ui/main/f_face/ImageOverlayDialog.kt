/*
 * A full-screen transparent overlay that stacks up to three full-size pictures over whatever lies
 * beneath. Each layer has its own path in QingService and its own switch and alpha in FzPref. The
 * window takes neither touches nor focus, so input goes to what lies below. onCreate must run
 * before any add, remove or refresh call, because those use contentView. Callers drive it through
 * the refresh methods, which create a layer lazily and then apply its current alpha and switch.
 */
package com.welsatec.fz.ui.main.f_face

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.welsatec.fz.config.FzPref

class ImageOverlayDialog(context: Context) : Dialog(
    context,
    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
) {

    /**
     * Each layer stays null until it is built from its QingService path, and goes back to null
     * when removed.
     */
    private var bottomImage: ImageView? = null
    private var middleImage: ImageView? = null
    private var topImage: ImageView? = null
    /**
     * Assigned in onCreate; using it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var contentView: FrameLayout

    /**
     * Replaces any existing top layer and appends the new view last. A FrameLayout draws later
     * children above earlier ones, so the stacking comes from the order in which layers were
     * added, not from their names.
     */
    private fun addTopImage(path: String) {
        removeTopImage()
        topImage = ImageView(context).apply {
            // -1 is MATCH_PARENT, so each layer covers the whole dialog.
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            // Starts hidden; only a refresh call makes it visible, and only when its switch is on.
            visibility = View.INVISIBLE
            alpha = FzPref.getGlobalFaceAlpha()
            scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context).load(path).into(this)
            contentView.addView(this)
        }
    }

    private fun addMiddleImage(path: String) {
        removeMiddleImage()
        middleImage = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            visibility = View.INVISIBLE
            alpha = FzPref.getQqFaceAlpha()
            scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context).load(path).into(this)
            contentView.addView(this)
        }
    }

    private fun addBottomImage(path: String) {
        removeBottomImage()
        bottomImage = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            visibility = View.INVISIBLE
            alpha = FzPref.getWechatFaceAlpha()
            scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context).load(path).into(this)
            contentView.addView(this)
        }
    }

    /**
     * Hides layers without removing them, so a later refresh shows them again with their images
     * already loaded.
     */
    fun hideAll() {
        bottomImage?.visibility = View.INVISIBLE
        middleImage?.visibility = View.INVISIBLE
        topImage?.visibility = View.INVISIBLE
    }

    fun hideBottomAndMiddle() {
        bottomImage?.visibility = View.INVISIBLE
        middleImage?.visibility = View.INVISIBLE
    }

    fun removeTopImage() {
        topImage?.let {
            contentView.removeView(it)
            topImage = null
        }
    }

    fun removeMiddleImage() {
        middleImage?.let {
            contentView.removeView(it)
            middleImage = null
        }
    }

    fun removeBottomImage() {
        bottomImage?.let {
            contentView.removeView(it)
            bottomImage = null
        }
    }

    fun refreshTopImage() {
        // A layer is built only once, so a new QingService path takes effect only after
        // removeTopImage clears the current view. A null path leaves no layer, and the following
        // lines then do nothing. The middle and bottom refresh methods follow the same pattern
        // with their own path, alpha and switch.
        if (topImage == null) {
            QingService.popupTitle?.let {
                addTopImage(it)
            }
        }
        // Alpha and visibility are reapplied on every refresh, so preference changes show without
        // recreating the view.
        topImage?.alpha = FzPref.getGlobalFaceAlpha()
        if (FzPref.isGlobalFaceSwitch()) {
            topImage?.visibility = View.VISIBLE
        } else {
            topImage?.visibility = View.INVISIBLE
        }
    }

    fun refreshMiddleImage() {
        if (middleImage == null) {
            QingService.selectedFace?.let {
                addMiddleImage(it)
            }
        }
        middleImage?.alpha = FzPref.getQqFaceAlpha()
        if (FzPref.isWefaceSwitchQq()) {
            middleImage?.visibility = View.VISIBLE
        } else {
            middleImage?.visibility = View.INVISIBLE
        }
    }

    fun refreshBottomImage() {
        if (bottomImage == null) {
            QingService.currentFace?.let {
                addBottomImage(it)
            }
        }
        bottomImage?.alpha = FzPref.getWechatFaceAlpha()
        if (FzPref.isWefaceSwitch()) {
            bottomImage?.visibility = View.VISIBLE
        } else {
            bottomImage?.visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            // Not touchable and not focusable, so touches and key input go to the windows
            // underneath.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Zero dim keeps what lies below at full brightness.
            setDimAmount(0.0f)
        }
        // The back key cannot dismiss the overlay.
        setCancelable(false)

        contentView = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(contentView)
    }
}
