/*
 * Adapter base that pairs view type -99 with the section-head layout and -100 with an optional
 * item layout; holders of type -99 go to C1 or D1, and all other types go to the multi-item
 * superclass. The four-argument constructor sets the item layout only after the primary
 * constructor's init has already handled the head layout.
 */
package com.chad.library.adapter.base

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import g1.c_2

/**
 * A RecyclerView Adapter for Section of list data.
 *
 */
abstract class f_2<T : c_2, VH : BaseViewHolder> @JvmOverloads constructor(
  @param:LayoutRes private val sectionHeadResId: Int, data: MutableList<T>? = null
) : BaseMultiItemQuickAdapter<T, VH>(data) {

  constructor(
    @LayoutRes sectionHeadResId: Int,
    @LayoutRes layoutResId: Int,
    data: MutableList<T>? = null
  ) : this(sectionHeadResId, data) {
    E1(layoutResId)
  }

  init {
    A1(-99, sectionHeadResId)
  }

  fun E1(@LayoutRes layoutResId: Int) {
    A1(-100, layoutResId)
  }

  /**
   * 是否属于固定的ViewType
   */
  override fun w0(type: Int): Boolean {
    // Type -99 is added to whatever the superclass already reports for this check.
    return super.w0(type) || type == -99
  }

  public override fun onBindViewHolder(holder: VH, position: Int) {
    if (holder.itemViewType == -99) {
      // The adapter position is shifted by a0() before the item lookup.
      C1(holder, getItem(position - a0()) as T)
    } else {
      super.onBindViewHolder(holder, position)
    }
  }

  public override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
    if (payloads.isEmpty()) {
      // With no payloads this falls back to the full bind, so a head holder reaches C1 rather than
      // D1.
      onBindViewHolder(holder, position)
      return
    }
    if (holder.itemViewType == -99) {
      D1(holder, getItem(position - a0()) as T, payloads)
    } else {
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  /**
   * 绑定分组头部的数据
   */
  abstract fun C1(helper: VH, item: T)

  /**
   * 带 payloads 刷新分组头部时调用，默认不做处理
   */
  open fun D1(helper: VH, item: T, payloads: MutableList<Any>) {}
}
