/*
 * Stand-in for SmartRefreshLayout v1's RefreshFooter (not the library's code): the type of the
 * view a SmartRefreshLayout shows below its content while loading more.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
