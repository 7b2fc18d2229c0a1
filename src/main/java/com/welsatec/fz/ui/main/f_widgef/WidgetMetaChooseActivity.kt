/*
 * Lets the user choose a meta entry for one app widget. onCreate reads the widgetId and module
 * extras from the launching intent, turns the module name into a set of module ids, and fills the
 * list with the metas stored for those modules. A tap saves the widget-to-meta binding in
 * WidgetDatabaseHelper, redraws the widget through WidgetUpdater and closes the screen.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.welsatec.fz.ui.base.BaseActivity
import databinding.ActivityWidgetMetaChooseBinding
import decoration.SpaceItemDecoration

class WidgetMetaChooseActivity : BaseActivity() {
    /**
     * Taken from the intent extra; 0 means the extra was absent.
     */
    private var widgetId = 0

    /**
     * Must be assigned in onCreate before refreshMeta reads it.
     */
    private lateinit var modules: IntArray

    override val binding : ActivityWidgetMetaChooseBinding by lazy { ActivityWidgetMetaChooseBinding.inflate(layoutInflater) }

    private val metaHelper: WidgetDatabaseHelper by lazy {
        WidgetDatabaseHelper(this)
    }

    /**
     * The binding is saved first, then the widget is drawn with the chosen meta, then the screen
     * closes.
     */
    private fun onClickMeta(m: Meta) {
        Log.i(TAG, "WidgetMetaChooseActivity.onClickMeta -- 当前点击的WidgetMeta: $m")
        Log.i(TAG, "WidgetMetaChooseActivity.onClickMeta -- 把widgetId: $widgetId 绑定到metaIid: ${m.id}")
        metaHelper.bindWidgetToMeta(widgetId, m.id)
        WidgetUpdater.updateWidget(this, AppWidgetManager.getInstance(this), widgetId, m)
        finish()
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    /**
     * Replaces the adapter's whole list with the metas for the current modules.
     */
    private fun refreshMeta() {
        val d = metaHelper.getMetaForModules(modules)
        Log.v(TAG, "refreshMeta -- $d")
        adapter.metas.clear()
        adapter.metas.addAll(d)
        adapter.notifyDataSetChanged()
    }

    private val adapter = WidgetMetaAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)


        title = "Widget Meta Choose"
        widgetId = intent.getIntExtra("widgetId", 0)
        if (widgetId == 0) {
            Toast.makeText(this, "未提供widgetId", Toast.LENGTH_SHORT).show()
            finish()
        }
        // The module extra picks the module ids: AnniversaryWidget gives 1 and 2, ClockWidget
        // gives 3 and 4.
        modules = when (intent.getStringExtra("module")) {
            "AnniversaryWidget" -> intArrayOf(1, 2)
            "ClockWidget" -> intArrayOf(3, 4)
            else -> {
                Toast.makeText(this, "未提供widget类型", Toast.LENGTH_SHORT).show()
                finish()
                // The empty array still assigns modules, since onCreate goes on after finish() and
                // refreshMeta reads it.
                intArrayOf()
            }
        }

        binding.back.setOnClickListener(this::onBackClick)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8F))
        binding.recyclerView.adapter = adapter

        // The handler is set before refreshMeta fills the list, so every row shown can be tapped.
        adapter.clickListener = this::onClickMeta

        refreshMeta()


    }


}
