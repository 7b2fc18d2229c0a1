/*
 * Stand-in for SmartRefreshLayout v1's RefreshHeader (not the library's code): the type of the
 * view a SmartRefreshLayout shows above its content while refreshing.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
