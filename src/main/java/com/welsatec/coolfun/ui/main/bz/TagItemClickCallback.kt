/*
 * Forwards the tag's text to the TagAdapter's listener when invoked. If no listener is set,
 * nothing happens.
 */
package com.welsatec.coolfun.ui.main.bz

/**
 * 标签点击回调
 */
class TagItemClickCallback(
    private val adapter: PicDetailActivity2.PicDetailAdapter.TagAdapter,
    private val item: String
) : () -> Unit {
    override fun invoke() {
        adapter.listener?.invoke(item)
    }
}
