package com.welsatec.fz.ui.base

/**
 * Page load outcome; the defaults mean a successful load with more data still available.
 */
data class LoadResult(val success: Boolean = true, val noMoreData: Boolean = false)
