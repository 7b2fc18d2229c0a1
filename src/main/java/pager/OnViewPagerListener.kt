package pager

/**
 * Page events of a one-page-at-a-time RecyclerView (see com.welsatec.fz.widget.video.CustomLayoutManager).
 */
interface OnViewPagerListener {
    /** The first page has been laid out. */
    fun onInitComplete()

    /** A page left the screen; isNext is true when the user moved forward. */
    fun onPageRelease(isNext: Boolean, position: Int)

    /** The page at position snapped into place; isBottom is true for the last page. */
    fun onPageSelected(position: Int, isBottom: Boolean)
}
