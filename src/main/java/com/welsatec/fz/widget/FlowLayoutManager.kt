package com.welsatec.fz.widget

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out left to right and wraps to a new row when the next one no longer fits, as for
 * tag lists. With orientation VERTICAL the rows scroll vertically. Item gaps are
 * horizontalSpacing within a row and verticalSpacing between rows. Supports wrap_content.
 */
class FlowLayoutManager @JvmOverloads constructor(
    private val orientation: Int = RecyclerView.VERTICAL,
    private var horizontalSpacing: Int = 0,
    private var verticalSpacing: Int = 0
) : RecyclerView.LayoutManager() {

    private val itemRects = ArrayList<Rect>()
    private var contentHeight = 0
    private var scrollOffset = 0

    fun setItemSpacing(horizontal: Int, vertical: Int) {
        horizontalSpacing = horizontal
        verticalSpacing = vertical
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun canScrollVertically(): Boolean = orientation == RecyclerView.VERTICAL

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        itemRects.clear()
        val usableWidth = width - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(i)
            measureChildWithMargins(view, 0, 0)
            val w = measuredWidthWithMargins(view)
            val h = measuredHeightWithMargins(view)
            // A row always takes its first item, even one wider than the row.
            if (usableWidth > 0 && x > 0 && x + w > usableWidth) {
                x = 0
                y += rowHeight + verticalSpacing
                rowHeight = 0
            }
            itemRects.add(Rect(x, y, x + w, y + h))
            x += w + horizontalSpacing
            rowHeight = maxOf(rowHeight, h)
            recycler.recycleView(view)
        }
        contentHeight = y + rowHeight
        scrollOffset = scrollOffset.coerceIn(0, maxScrollOffset())
        fill(recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0) return 0
        val newOffset = (scrollOffset + dy).coerceIn(0, maxScrollOffset())
        val consumed = newOffset - scrollOffset
        scrollOffset = newOffset
        fill(recycler)
        return consumed
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int = scrollOffset

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int = contentHeight

    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int = visibleHeight()

    private fun visibleHeight(): Int = height - paddingTop - paddingBottom

    private fun maxScrollOffset(): Int = maxOf(0, contentHeight - visibleHeight())

    /**
     * Attaches the items inside the visible band. While the height is still being measured
     * (wrap_content), every item is attached so that the measured bounds cover them all.
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val all = heightMode != View.MeasureSpec.EXACTLY
        val top = scrollOffset
        val bottom = scrollOffset + visibleHeight()
        for (i in itemRects.indices) {
            val r = itemRects[i]
            if (!all && (r.bottom < top || r.top > bottom)) continue
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(
                view,
                paddingLeft + r.left,
                paddingTop + r.top - scrollOffset,
                paddingLeft + r.right,
                paddingTop + r.bottom - scrollOffset
            )
        }
        for (holder in ArrayList(recycler.scrapList)) {
            removeAndRecycleView(holder.itemView, recycler)
        }
    }

    private fun measuredWidthWithMargins(view: View): Int {
        val lp = view.layoutParams as RecyclerView.LayoutParams
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
    }

    private fun measuredHeightWithMargins(view: View): Int {
        val lp = view.layoutParams as RecyclerView.LayoutParams
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
    }
}
