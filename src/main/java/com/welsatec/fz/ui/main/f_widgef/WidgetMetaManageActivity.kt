/*
 * Lists the stored widget metas and lets the user open or delete them. The list is reloaded from
 * the database helper on every onResume, so changes made in the edit screen show up on return. A
 * tap opens the edit screen for that meta's id. A long press shows a popup menu, and choosing any
 * item deletes the meta. Deleting also points each widget bound to that meta at meta 0 and redraws
 * it, then updates the list and the empty placeholder.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.main.TabNavigatorHelper
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaManageBinding
import decoration.SpaceItemDecoration

class WidgetMetaManageActivity : BaseActivity() {

    /**
     * Inflated on first access, so binding and onCreate share one binding instance.
     */
    private val _binding by lazy { WidgetMetaManageBinding.inflate(layoutInflater) }

    /**
     * Created on first use, which happens in onResume or deleteMeta.
     */
    private val metaHelper by lazy { WidgetDatabaseHelper(this) }

    private val adapter = WidgetMetaAdapter()

    /**
     * Supplies the base class's binding from the lazy instance, so every access shares one
     * inflated layout.
     */
    override val binding: WidgetMetaManageBinding
        get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This first read of binding triggers the inflation.
        setContentView(binding.root)
        setTitle("Widget Meta Manage")

        binding.btnBack.setOnClickListener(this::onBackClick)

        // init recyclerview
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter

        // init adapter
        adapter.longClickListener = ::onDeleteMeta
        adapter.clickListener = ::onClickMeta
    }

    override fun onResume() {
        super.onResume()
        // Reloading here instead of in onCreate picks up edits made in the edit screen after the
        // user returns.
        refreshMetas()
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun refreshMetas() {
        val metas = metaHelper.getAllMeta()
        Log.v(TAG, "refreshMeta -- $metas")
        adapter.metas.clear()
        adapter.metas.addAll(metas)
        // A full refresh is used because the whole list was replaced.
        adapter.notifyDataSetChanged()
        // The placeholder is shown only when the list is empty.
        TabNavigatorHelper.showEmptyPlaceholder(binding.fEmpty, "还没有使用过的组件", adapter.metas.isEmpty())
    }

    private fun onClickMeta(meta: Meta) {
        val intent = Intent(this, WidgetMetaEditActivity::class.java)
        // Only the id travels to the edit screen, under the key "metaId".
        intent.putExtra("metaId", meta.id)
        startActivity(intent)
    }

    private fun onDeleteMeta(meta: Meta, view: View) {
        val pop = PopupMenu(this, view)
        pop.menuInflater.inflate(R.menu.meta_item, pop.menu)
        // The chosen item is not inspected, so every menu entry leads to deletion.
        pop.setOnMenuItemClickListener { item -> deleteMeta(meta, item) }
        pop.show()
    }

    private fun deleteMeta(meta: Meta, item: MenuItem): Boolean {
        Log.i(TAG, "WidgetMetaManageActivity.onDeleteMeta -- 从db删除1条meta")
        metaHelper.deleteMeta(meta.id)
        // This lookup relies on widget records still holding meta.id, so it must run before
        // bindWidgetToMeta rewrites them to 0.
        val widgetIds = metaHelper.getWidgetsByMetaId(meta.id).map { it.appWidgetId }
        widgetIds.forEach { widgetId ->
            Log.i(TAG, "WidgetMetaManageActivity.onDeleteMeta -- 将widget表中无效的meta记录改为0，使之展示默认内容，widgetId:$widgetId")
            metaHelper.bindWidgetToMeta(widgetId, 0)
            Log.i(TAG, "WidgetMetaManageActivity.onDeleteMeta -- 通知更新失效的widget，widgetId:$widgetId")
            val appWidgetManager = AppWidgetManager.getInstance(this)
            // The deleted meta object itself is passed to the updater for each affected widget.
            WidgetUpdater.updateWidget(this, appWidgetManager, widgetId, meta)
        }
        // Removal matches by id rather than by reference, and only the first match is removed.
        adapter.metas.find { it.id == meta.id }?.let { adapter.metas.remove(it) }
        adapter.notifyDataSetChanged()
        TabNavigatorHelper.showEmptyPlaceholder(binding.fEmpty, "还没有使用过的组件", adapter.metas.isEmpty())
        // Returning true marks the menu click as handled.
        return true
    }

}
