/*
 * Stand-in for SmartRefreshLayout v1's DefaultRefreshFooterCreator (not the library's code): makes
 * the footer of every SmartRefreshLayout that has none.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
