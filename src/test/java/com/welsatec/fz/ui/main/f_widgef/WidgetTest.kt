/*
 * Tests widget metas end to end: editing and saving a bought widget, binding placed widgets to
 * stored metas through the chooser, deleting a meta from the manage screen, and reopening a placed
 * widget's meta in the editor. Metas are written straight into WidgetDatabaseHelper through
 * saved(), and widgets are made with the AppWidgetManager shadow. A tap on a widget's stroke view
 * is followed by reading the next intent started on the application shadow. Assertions read both
 * the database and the widget's current views.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.f_theme.boughtItem
import com.welsatec.push.R
import databinding.ActivityWidgetMetaChooseBinding
import databinding.ActivityWidgetMetaEditBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the helper is created on first use inside a test, once Robolectric's application is
     * in place.
     */
    private val db by lazy { WidgetDatabaseHelper(app) }

    @Before
    fun setUp() {
        Device.prepare()
        setGeneralSwitch(1) // as the stand-in answers it: paywalls in force
    }

    private fun RecyclerView.click(position: Int) {
        // measure(0, 0) passes unspecified specs, and the 1080x1920 layout creates the view
        // holders; the !! below fails if the position was not laid out.
        measure(0, 0); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun boughtWidgetIsEditedAndSaved() {
        // Bought widget item 36002, in category 551 with wallType 16.
        val paper = boughtItem("widget-buyer", 36002, "551", 16)
        val intent = Intent(app, WidgetMetaEditActivity::class.java).putExtra("paper", paper)
        val editor = Robolectric.buildActivity(WidgetMetaEditActivity::class.java, intent).setup().get()
        val binding = editor.binding as ActivityWidgetMetaEditBinding
        // The title fills in once the editor has loaded the paper's widget.
        Device.pumpUntil { binding.etTitle.text.isNotEmpty() }
        assertEquals("恋爱纪念日", binding.etTitle.text.toString())

        binding.etTitle.setText("在一起")
        (binding.rv1.findViewHolderForAdapterPosition(1) as WidgetMetaEditActivity.ColorAdapter.ColorViewHolder).binding.ivColor.performClick()
        (binding.rv2.findViewHolderForAdapterPosition(2) as WidgetMetaEditActivity.CircleColorAdapter.CircleColorViewHolder).binding.ivColor.performClick()
        (binding.rv3.findViewHolderForAdapterPosition(3) as WidgetMetaEditActivity.BorderColorAdapter.BorderColorViewHolder).binding.ivColor.performClick()
        binding.btnSave.performClick()
        Device.pump(300)

        // Saving wrote exactly one meta, whose group is the item's id.
        val meta = db.getAllMeta().single()
        assertEquals(listOf(36002, 0x0101, "在一起", "#4CD3B3FC", "#FFFF2B2B", "#FF8ED4D0"),
            listOf(meta.group, meta.code, meta.title, meta.maskColor, meta.textColor, meta.strokeColor))
        assertTrue(File(meta.picFile).length() > 0)
        // The success dialog shows under the tag "succ".
        assertTrue(editor.supportFragmentManager.findFragmentByTag("succ") is SuccessDialog)
    }

    private fun picture(): String {
        val file = File(app.filesDir, "photo.png")
        // Each call overwrites the same 60x60 PNG in filesDir, so every meta saved in a test
        // points at one file path.
        file.outputStream().use { Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun saved(major: Int, minor: Int, paperId: Int, title: String): Meta {
        // The !! fails the test if Meta.create gives null for this major and minor pair.
        db.insertMeta(Meta.create(major, minor)!!.apply { group = paperId; picFile = picture(); this.title = title; textColor = "#FFFF2B2B" })
        // Reads the meta back by paper id, so the returned object is the stored row and can be
        // compared with what findMetaByWidgetId returns.
        return db.findMetaById(db.getMetaIdByPaperId(paperId))!!
    }

    /** The screen a tap on the placed widget opens. */
    private fun tap(widgetId: Int): Intent {
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById<View>(R.id.stroke).performClick()
        // nextStartedActivity takes the intent the tap started.
        return shadowOf(app).nextStartedActivity
    }

    /** Binds the widget to the first meta its chooser offers; offered: how many it offers. */
    private fun choose(widgetId: Int, offered: Int) {
        val intent = tap(widgetId)
        assertEquals(WidgetMetaChooseActivity::class.java.name, intent.component!!.className)
        val chooser = Robolectric.buildActivity(WidgetMetaChooseActivity::class.java, intent).setup().get()
        val list = (chooser.binding as ActivityWidgetMetaChooseBinding).recyclerView
        assertEquals(offered, list.adapter!!.itemCount)
        list.click(0)
        // Choosing a meta closes the chooser.
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun chosenMetaIsDrawnByItsWidget() {
        val clock = saved(3, 1, 1, "时钟")
        val anniversary = saved(1, 1, 2, "在一起")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val clockId = widgets.createWidget(ClockWidget::class.java, R.layout.clock_widget)
        val anniversaryId = widgets.createWidget(AnniversaryWidget::class.java, R.layout.anniversary_widget)
        // An unbound clock widget has no tvTime view.
        assertNull(widgets.getViewFor(clockId).findViewById<TextView>(R.id.tvTime))

        // Of the two stored metas, each chooser offers just one.
        choose(clockId, 1)
        choose(anniversaryId, 1)
        assertEquals(clock, db.findMetaByWidgetId(clockId))
        assertEquals(anniversary, db.findMetaByWidgetId(anniversaryId))
        val time = widgets.getViewFor(clockId).findViewById<TextView>(R.id.tvTime)
        // 0xFFFF2B2B is a Long, and toInt() turns it into the negative Int that matches the color
        // int of "#FFFF2B2B", the textColor set in saved().
        assertEquals(0xFFFF2B2B.toInt(), time.currentTextColor)
        assertEquals("在一起", widgets.getViewFor(anniversaryId).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun deletedMetaLeavesItsWidgetWithTheDefault() {
        saved(1, 1, 1, "在一起")
        val kept = saved(1, 2, 2, "领养")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(AnniversaryWidget::class.java, R.layout.anniversary_widget)
        // Both metas have major 1, so the chooser offers two. The widget is bound to the first
        // one, which the assertions below show is the meta deleted at position 0.
        choose(widgetId, 2)

        val manager = Robolectric.buildActivity(WidgetMetaManageActivity::class.java).setup().get()
        val list = manager.binding.recyclerView
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The long press opens a PopupMenu; its listener is called directly with the delete item.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete))

        assertEquals(listOf(kept), db.getAllMeta())
        assertEquals(1, list.adapter!!.itemCount)
        assertNull(db.findMetaByWidgetId(widgetId))
        // Once its meta is deleted, the widget has no meta and its view has no tvTitle.
        assertNull(widgets.getViewFor(widgetId).findViewById<TextView>(R.id.tvTitle))
    }

    @Test
    fun tappedWidgetOpensItsMetaAndSavingRedrawsIt() {
        saved(2, 1, 1, "距离周末还有")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(AnniversaryWidget::class.java, R.layout.anniversary_widget)
        choose(widgetId, 1)
        // The bound widget's view is read before the editor opens, to compare with the preview.
        val card = widgets.getViewFor(widgetId)

        // Tapping a widget that is already bound opens the editor, not the chooser.
        val editor = Robolectric.buildActivity(WidgetMetaEditActivity::class.java, tap(widgetId)).setup().get()
        val binding = editor.binding as ActivityWidgetMetaEditBinding
        Device.pumpUntil { binding.etTitle.text.isNotEmpty() }
        // the preview shows the widget's own card
        assertEquals(card.findViewById<TextView>(R.id.tvBetween).text.toString(),
            binding.nest.findViewById<TextView>(R.id.tvBetween).text.toString())

        binding.etTitle.setText("距离假期还有")
        binding.btnSave.performClick()
        // Saving closes the editor and writes the new title to both the database and the widget.
        assertTrue(editor.isFinishing)
        assertEquals("距离假期还有", db.findMetaByWidgetId(widgetId)!!.title)
        assertEquals("距离假期还有", widgets.getViewFor(widgetId).findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
