/*
 * Stand-in for SmartRefreshLayout v1's DefaultRefreshHeaderCreator (not the library's code): makes
 * the header of every SmartRefreshLayout that has none.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
