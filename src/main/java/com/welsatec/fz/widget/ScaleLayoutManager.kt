package com.welsatec.fz.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A horizontal LinearLayoutManager for banner rows. The wallpaper tab's pages
 * (DynamicMainFragment, PicMainFragment) declare one and never set it.
 */
class ScaleLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false)
