/*
 * Stand-in for SmartRefreshLayout v1's OnRefreshListener (not the library's code): called when a
 * pull down on the content asks for a refresh.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
