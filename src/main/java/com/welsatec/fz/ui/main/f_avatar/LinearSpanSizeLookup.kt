package com.welsatec.fz.ui.main.f_avatar

import androidx.recyclerview.widget.GridLayoutManager

/**
 * The span sizes of an avatar row's two-row grid: the first, large tile takes both rows, every
 * other tile one.
 */
class LinearSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (position == 0) 2 else 1
}
