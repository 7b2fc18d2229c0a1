package com.welsatec.fz.ui.main.f_theme

import android.graphics.Color
import android.widget.TextView
import com.welsatec.push.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * Styles one title TextView: onDeselected sets the unselected background with grey text,
 * onSelected the selected background with black text; onLeave and onEnter ignore the percentages,
 * so the styles switch without blending.
 */
internal class TabTitleStyler(private val view: TextView) : CommonPagerTitleView.OnPagerTitleChangeListener {

    override fun onDeselected(index: Int, totalCount: Int) {
        view.setBackgroundResource(R.drawable.theme_content_tab_item_unselected)
        view.setTextColor(Color.parseColor("#ff999999"))
    }

    override fun onSelected(index: Int, totalCount: Int) {
        view.setBackgroundResource(R.drawable.theme_content_tab_item_selected)
        view.setTextColor(Color.parseColor("#ff000000"))
    }

    override fun onLeave(
        index: Int,
        totalCount: Int,
        leavePercent: Float,
        leftToRight: Boolean
    ) {
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }
}
