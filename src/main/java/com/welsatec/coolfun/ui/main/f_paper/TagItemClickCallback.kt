/*
 * Passes its stored tag string to the tag adapter's click callback.
 */
package com.welsatec.coolfun.ui.main.f_paper

class TagItemClickCallback(
    private val adapter: DynamicDetailActivity.VideoAdapter.TagAdapter,
    private val item: String
) : () -> Unit {

    override fun invoke() {
        // When itemClick is null, the tap does nothing.
        adapter.itemClick?.invoke(item)
    }
}
