package com.welsatec.fz.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Slide-to-answer track of the call screen. Its first child is the thumb: a horizontal drag
 * moves it, and releasing it past 80% of the track runs the callback; otherwise it slides back.
 */
class SlideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var callback: (() -> Unit)? = null
    private var downX = 0f

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val thumb = getChildAt(0) ?: return super.onTouchEvent(event)
        val maxOffset = (width - thumb.width).coerceAtLeast(0).toFloat()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.x - thumb.translationX
            MotionEvent.ACTION_MOVE -> thumb.translationX = (event.x - downX).coerceIn(0f, maxOffset)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.action == MotionEvent.ACTION_UP && thumb.translationX >= maxOffset * 0.8f) {
                    thumb.translationX = maxOffset
                    callback?.invoke()
                } else {
                    thumb.animate().translationX(0f).setDuration(200).start()
                }
            }
        }
        return true
    }
}
