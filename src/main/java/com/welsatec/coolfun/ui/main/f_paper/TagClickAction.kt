/*
 * Passes this tag's text to the adapter's onTagClick; if it is null, a click does nothing.
 */
package com.welsatec.coolfun.ui.main.f_paper

class TagClickAction(
    val adapter: PicDetailActivity2.PicDetailAdapter.TagAdapter,
    val item: String
) : () -> Unit {
    override fun invoke() {
        adapter.onTagClick?.invoke(item)
    }
}
