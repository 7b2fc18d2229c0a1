/*
 * Stand-in for SmartRefreshLayout v1's OnLoadMoreListener (not the library's code): called when a
 * pull up at the end of the content asks for more.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
