/*
 * Invoking passes the captured item to the adapter's itemActionListener, and does nothing if no
 * listener is set.
 */
package com.welsatec.fz.ui.main

import com.welsatec.fz.http.bean.SourceListResult

internal class BannerClickAction(
    private val adapter: SourceItemAdapter,
    private val data: SourceListResult,
) :
    () -> Unit {
    override operator fun invoke() {
        adapter.itemActionListener?.let { listener ->
            listener(data)
        }
    }

}
