/*
 * Builds the title strip for a MagicIndicator CommonNavigator and an empty-state placeholder view.
 * createTitleNavigator passes the titles and a click callback to TitleAdapter. For each index, the
 * adapter wraps a centered TextView in a padded FrameLayout inside a CommonPagerTitleView. A
 * TitleStyleListener then restyles that TextView when the navigator selects or deselects its tab.
 * wallTypeNames maps numeric wall-type codes to labels in declaration order. showEmptyPlaceholder
 * clears a container and, only for the empty case, fills it with an image above a message.
 */
package com.welsatec.fz.ui.main

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welsatec.push.R
import com.welsatec.fz.utils.density

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

object TabNavigatorHelper {

    /**
     * The adapter reads titles on each call, so the index passed to onTitleClick is the position
     * in titles.
     */
    fun createTitleNavigator(
        context: Context,
        titles: List<String>,
        onTitleClick: (Int) -> Unit
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            adapter = TitleAdapter(titles, onTitleClick)
        }
    }

    private class TitleAdapter(
        private val titles: List<String>,
        private val onTitleClick: (Int) -> Unit
    ) : CommonNavigatorAdapter() {
        override fun getCount(): Int = titles.size

        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            val titleView = CommonPagerTitleView(context)
            // Requires a non-null context and throws if the navigator passes null.
            val container = FrameLayout(context!!).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // Horizontal padding is 7 × density() pixels with no vertical padding, for example
                // 21px when density() is 3.
                setPadding(
                    (density() * 7f).toInt(), (density() * 0f).toInt(),
                    (density() * 7f).toInt(), (density() * 0f).toInt()
                )
            }

            val textView = TextView(context).apply {
                // Width wraps the text and height is fixed at 30 × density(), for example 90px at
                // 3. The layout gravity centers the box in the container, and the view gravity
                // below centers the text inside it.
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    (30 * density()).toInt()
                ).apply {
                    gravity = Gravity.CENTER
                }
                gravity = Gravity.CENTER
                // The padding of 16 × density() on each side gives the selected background room
                // around the text.
                setPadding(
                    (density() * 16f).toInt(), (density() * 0f).toInt(),
                    (density() * 16f).toInt(), (density() * 0f).toInt()
                )
                textSize = 14f
                setTextColor(Color.parseColor("#ff000000"))
                text = titles[index]
            }
            container.addView(textView)

            // A click only forwards the index. The styling changes when the navigator later calls
            // onSelected or onDeselected.
            titleView.setOnClickListener { onTitleClicked(onTitleClick, index, it) }
            // Each listener holds its own tab's TextView, so selecting one tab restyles only that
            // tab's text.
            titleView.setOnPagerTitleChangeListener(TitleStyleListener(textView))
            titleView.contentView = container
            return titleView
        }

        /**
         * Returning null draws no indicator, so the selected background and bold text are the only
         * highlight.
         */
        override fun getIndicator(context: Context?): IPagerIndicator? = null

        private fun onTitleClicked(onTitleClick: (Int) -> Unit, index: Int, it: View?) {
            onTitleClick.invoke(index)
        }

        private class TitleStyleListener(private val textView: TextView) :
            CommonPagerTitleView.OnPagerTitleChangeListener {
            /**
             * onLeave and onEnter do nothing, so there is no gradual styling while swiping and the
             * switch happens at selection.
             */
            override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            }

            override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            }

            /**
             * The text color is the same in both states, so only the background drawable and the
             * bold typeface mark the selected tab.
             */
            override fun onSelected(index: Int, totalCount: Int) {
                textView.setBackgroundResource(R.drawable.bg_magic_indi_selected)
                textView.setTextColor(Color.parseColor("#ff000000"))
                textView.typeface = Typeface.DEFAULT_BOLD
            }

            override fun onDeselected(index: Int, totalCount: Int) {
                textView.setBackgroundResource(R.drawable.bg_magic_indi_unselected)
                textView.setTextColor(Color.parseColor("#ff000000"))
                textView.typeface = Typeface.DEFAULT
            }
        }
    }

    /**
     * linkedMapOf keeps insertion order, so iteration yields codes 1, 2, 4, 5, 13, 14, 16, 17. The
     * codes have gaps, so look labels up by code and not by position.
     */
    val wallTypeNames = linkedMapOf(
        1 to "静态",
        2 to "动态",
        4 to "微信皮肤",
        5 to "QQ皮肤",
        13 to "全局皮肤",
        14 to "套装",
        16 to "组件",
        17 to "主题"
    )

    fun showEmptyPlaceholder(container: ViewGroup, msg: String, isEmpty: Boolean) {
        // Clearing first means a call with isEmpty false removes an earlier placeholder, and a
        // repeated call with true replaces the placeholder instead of stacking a second one.
        container.removeAllViews()
        if (!isEmpty) return

        val context = container.context

        val layout = LinearLayout(context).apply {
            // Fills the container and centers its children vertically, which puts the image and
            // message group in the middle, shifted up by the bottom padding.
            layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Bottom padding is 80dp in system density, for example 220px at density 2.75.
            setPadding(0, 0, 0, (Resources.getSystem().displayMetrics.density * 80).toInt())
        }

        val imageView = ImageView(context).apply {
            // The image is 126×180dp in system density: at density 2.75 it is 346×495px, and at
            // 1.5 it is 189×270px.
            val scale = Resources.getSystem().displayMetrics.density
            layoutParams = LinearLayout.LayoutParams(
                (scale * 126).toInt(),
                (scale * 180).toInt()
            )
            setImageResource(R.drawable.pic_empty_1)
        }

        val textView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The message has a fixed dark color at 14sp and wraps its own width.
            setTextColor(Color.parseColor("#FF242424"))
            textSize = 14f
            text = msg
        }

        // Adding the image before the text puts the image above the message in the vertical
        // layout.
        layout.addView(imageView)
        layout.addView(textView)
        container.addView(layout)
    }
}
