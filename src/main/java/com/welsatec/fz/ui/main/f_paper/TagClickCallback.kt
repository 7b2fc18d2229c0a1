/*
 * Passes the tag text to the adapter's tag click listener, if one is set.
 */
package com.welsatec.fz.ui.main.f_paper

internal class TagClickCallback(
    private val adapter: DynamicDetailActivity.VideoAdapter.TagAdapter,
    private val item: String,
) : () -> Unit {
    override fun invoke() {
        adapter.tagClickListener()?.invoke(item)
    }
}
