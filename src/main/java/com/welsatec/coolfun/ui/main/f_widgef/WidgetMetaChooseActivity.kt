/*
 * Lets the user pick a Meta for one app widget. widgetId and a module name come from the launching
 * intent, and the module name maps to module ids (1 and 2, or 3 and 4) that MetaHelper.filterMetas
 * uses to list candidates. A click binds the widget to the meta's id, redraws it through
 * WidgetRefresher, then closes. A missing widgetId or unknown module shows a toast and finishes.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.welsatec.coolfun.ui.base.BaseActivity
import databinding.ActivityWidgetMetaChooseBinding
import decoration.SpaceItemDecoration
import widget.WidgetRefresher

class WidgetMetaChooseActivity:BaseActivity(){

    private var widgetId = 0
    private lateinit var modules: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getBinding().root)
        title = "Widget Meta Choose"

        widgetId = intent.getIntExtra("widgetId", 0)
        // finish() does not end onCreate, so the setup below still runs with widgetId 0.
        if (widgetId == 0) {
            Toast.makeText(this, "未提供widgetId", Toast.LENGTH_SHORT).show()
            this.finish()
        }
        val module = intent.getStringExtra("module")

        this.modules = when (module) {
            "AnniversaryWidget" -> {
                intArrayOf(1, 2)
            }
            "ClockWidget" -> {
                intArrayOf(3, 4)
            }
            else -> {
                Toast.makeText(this, "未提供widget类型", Toast.LENGTH_SHORT).show()
                this.finish()
                // Empty array keeps modules initialized, so refreshMetas still runs and
                // filterMetas gets no ids.
                intArrayOf()
            }
        }

        getBinding().back.setOnClickListener(::onBackClicked)

        getBinding().recyclerView.layoutManager = LinearLayoutManager(this)
        getBinding().recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        getBinding().recyclerView.adapter = adapter
        adapter.setOnItemClickListener(::onClickMeta)
        refreshMetas()
    }

    private fun getMetaHelper(): MetaHelper {
        return metaHelperLazy.value
    }

    private fun onClickMeta(it: Meta) {
        Log.i(TAG, "WidgetMetaChooseActivity.onClickMeta -- 当前点击的WidgetMeta: $it")
        Log.i(TAG, "WidgetMetaChooseActivity.onClickMeta -- 把widgetId: $widgetId 绑定到metaIid: ${it.id}")
        // Binding is stored before the widget is refreshed with the same Meta, and the activity
        // closes only after both.
        getMetaHelper().bindMeta(widgetId, it.id)
        val appWidgetManager = AppWidgetManager.getInstance(this)
        WidgetRefresher.refresh(this,appWidgetManager, widgetId, it)
        this.finish()
    }



    /**
     * Property initializers run at construction, so these lazies and the adapter exist before
     * onCreate uses them. The first getBinding call inflates the layout once.
     */
    private val bindingLazy = lazy {
        ActivityWidgetMetaChooseBinding.inflate(
            this.layoutInflater
        )
    }

    override fun getBinding(): ActivityWidgetMetaChooseBinding {

        return bindingLazy.value
    }


    private val metaHelperLazy = lazy {
        // this is the activity itself.
        MetaHelper(this)
    }

    private val adapter = MetaAdapter()

    private fun onBackClicked(view: View) {
        this.onBackPressed()
    }

    private fun refreshMetas() {
        // Replaces the adapter's whole list with the metas matching modules.
        val ls = getMetaHelper().filterMetas(modules)
        Log.v(TAG, "refreshMeta -- $ls")
        adapter.items.clear()
        adapter.items.addAll(ls);
        adapter.notifyDataSetChanged()
    }
}
