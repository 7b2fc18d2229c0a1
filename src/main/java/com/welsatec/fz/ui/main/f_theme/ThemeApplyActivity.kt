/*
 * Shows one theme's items as tabs, one tab for each kind of module present: wallpaper, widget or
 * icon. onCreate reads a SourceListResult and a starting tab index from the intent, then fills
 * tabTitles before anything else is built. Both the FragmentPagerAdapter and the CommonNavigator
 * count and label their tabs from that one list, and getItem picks each page's fragment by its
 * title string. ViewPagerHelper then links the indicator to the pager, so swipes restyle the
 * titles and taps on a title turn the page.
 */
package com.welsatec.fz.ui.main.f_theme

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import ui.binding.ThemeApplyBinding
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaManageActivity
import com.welsatec.fz.utils.density
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class ThemeApplyActivity : BaseActivity() {

    private val _binding: ThemeApplyBinding by lazy {
        ThemeApplyBinding.inflate(layoutInflater)
    }


    private lateinit var source: SourceListResult

    /**
     * Holds only titles whose module types appear in comboPicsUrl, so the list can be empty or
     * hold one to three entries.
     */
    private lateinit var tabTitles: ArrayList<String>

    override val binding: ThemeApplyBinding
        get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws if the "result" extra is missing or is not a SourceListResult.
        source = intent?.getSerializableExtra("result") as SourceListResult

        // This is a tab index within tabTitles, not a module type, and it defaults to 0.
        val position = intent?.getIntExtra("position", 0) ?: 0

        _binding.ivBack.setOnClickListener {
            onBackPressed()
        }

        _binding.btnManage.setOnClickListener {
            startActivity(Intent(this, WidgetMetaManageActivity::class.java))
        }


        val pagerAdapter = TabPagerAdapter(supportFragmentManager)

        // Module type 5 is a wallpaper, 1 to 4 are widgets, 6 is an icon
        val hasWallpaper = source.comboPicsUrl.indexOfFirst {
            // indexOfFirst returns -1 when nothing matches, so "> -1" means at least one item has
            // that type.
            arrayOf(5).contains(it.moduleType)
        } > -1

        val hasWidget = source.comboPicsUrl.indexOfFirst {
            arrayOf(1, 2, 3, 4).contains(it.moduleType)
        } > -1

        val hasIcon = source.comboPicsUrl.indexOfFirst {
            arrayOf(6).contains(it.moduleType)
        } > -1

        // The order is always wallpaper, widget, icon. For example, if comboPicsUrl holds only
        // types 1 and 6, the titles are ["组件", "图标"], so position 0 opens the widget tab.
        tabTitles = arrayListOf()
        if (hasWallpaper) {
            tabTitles.add("壁纸")
        }
        if (hasWidget) {
            tabTitles.add("组件")
        }
        if (hasIcon) {
            tabTitles.add("图标")
        }

        _binding.viewPager.adapter = pagerAdapter
        // There are never more than three tabs, so a limit of 2 keeps every page alive once it has
        // been created.
        _binding.viewPager.offscreenPageLimit = 2

        val indicator = CommonNavigator(this).apply {
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return tabTitles.size
                }

                override fun getIndicator(context: Context?): IPagerIndicator? {
                    // With no indicator there is no sliding bar; TabTitleStyler shows which tab is
                    // selected.
                    return null
                }

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    val titleView = CommonPagerTitleView(context)

                    // This throws if the navigator passes a null context.
                    val container = FrameLayout(context!!)
                    // -2 is WRAP_CONTENT for both width and height.
                    container.layoutParams = FrameLayout.LayoutParams(-2, -2)
                    container.setPadding(
                        (0 * density()).toInt(),
                        (0 * density()).toInt(),
                        (0 * density()).toInt(),
                        (0 * density()).toInt()
                    )

                    val textView = TextView(context)
                    textView.layoutParams =
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (26 * density()).toInt())
                            .apply {
                                gravity = Gravity.CENTER
                            }
                    textView.gravity = Gravity.CENTER
                    textView.setPadding(
                        (16 * density()).toInt(),
                        (0 * density()).toInt(),
                        (16 * density()).toInt(),
                        (0 * density()).toInt()
                    )
                    textView.textSize = 14f
                    textView.text = tabTitles[index]

                    container.addView(textView)
                    // Clicking only moves the pager; the title restyles when ViewPagerHelper
                    // forwards the resulting page change.
                    titleView.setOnClickListener {
                        _binding.viewPager.currentItem = index
                    }

                    // The styler changes the inner TextView, not titleView.
                    titleView.setOnPagerTitleChangeListener(TabTitleStyler(textView))
                    titleView.setContentView(container)
                    return titleView
                }
            }
        }
        _binding.magicIndicator.setNavigator(indicator)
        // bind forwards the pager's scroll and selection events to the indicator, and so to each
        // title's listener.
        ViewPagerHelper.bind(_binding.magicIndicator, _binding.viewPager)

        // This marks the start title directly on the indicator, because setting the pager's
        // currentItem may not report a selection, for example when position is 0.
        _binding.magicIndicator.onPageSelected(position)
        _binding.viewPager.currentItem = position
    }

    /**
     * The adapter shares the activity's source and tabTitles, so pages match the titles built in
     * onCreate.
     */
    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // The page is chosen by its title text, not its index. Any title other than "壁纸" or
            // "组件" gets the icon fragment.
            return when (tabTitles[position]) {
                "壁纸" -> {
                    // Each page gets a new ArrayList that holds only the items of its own module
                    // type.
                    val source = ArrayList(source.comboPicsUrl.filter {
                        arrayOf(5).contains(it.moduleType)
                    })
                    ThemeApplyPaperFragment.newInstance(source)
                }

                "组件" -> {
                    val comboSource = ArrayList(source.comboPicsUrl.filter {
                        arrayOf(1, 2, 3, 4).contains(it.moduleType)
                    })
                    // The widget page also gets previewPicsUrl, filtered to the same types 1 to 4.
                    val previewSource = ArrayList(source.previewPicsUrl.filter {
                        arrayOf(1, 2, 3, 4).contains(it.moduleType)
                    })
                    ThemeApplyWidgetFragment.newInstance(comboSource, previewSource)
                }

                else -> {
                    val source = ArrayList(source.comboPicsUrl.filter {
                        arrayOf(6).contains(it.moduleType)
                    })
                    ThemeApplyLaunchFragment.newInstance(source)
                }
            }
        }

        /**
         * This returns the same count as the navigator adapter, so the tabs and pages stay one to
         * one.
         */
        override fun getCount(): Int {
            return tabTitles.size
        }
    }
}
