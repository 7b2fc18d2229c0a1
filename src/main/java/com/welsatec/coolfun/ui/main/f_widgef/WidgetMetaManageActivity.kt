/*
 * Lists stored widget metas and lets the user open one for editing or delete it through a popup
 * menu. The list is reloaded from MetaHelper on every resume, so returning from the edit screen
 * shows current data. Deleting removes the meta row, points each widget returned for it at meta 0
 * and refreshes that widget. It then drops the item from the adapter in place rather than
 * reloading.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.main.EmptyViewHelper
import databinding.WidgetMetaManageBinding
import decoration.SpaceItemDecoration
import widget.WidgetRefresher

class WidgetMetaManageActivity : BaseActivity() {

    private val bindingLazy = lazy { WidgetMetaManageBinding.inflate(layoutInflater) }
    override val binding: WidgetMetaManageBinding
        get() = bindingLazy.value

    /**
     * Built on first access, which is the refreshMetas call in onResume, not at construction.
     */
    private val metaHelper = lazy { MetaHelper(this) }
    private val adapter = MetaAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        title = "Widget Meta Manage"

        binding.back.setOnClickListener(this::onBackClick)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter
        adapter.setOnMenuClickListener(this::onDeleteMeta)
        adapter.setOnItemClickListener(this::onClickMeta)
    }

    override fun onResume() {
        super.onResume()
        refreshMetas()
    }

    private fun onClickMeta(meta: Meta) {
        val intent = Intent(this, WidgetMetaEditActivity::class.java)
        intent.putExtra("metaId", meta.id)
        startActivity(intent)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Only shows the item's popup menu; removal happens in deleteMeta whichever menu item is
     * picked.
     */
    private fun onDeleteMeta(meta: Meta, v: View) {
        val popupMenu = PopupMenu(this, v)
        popupMenu.menuInflater.inflate(R.menu.meta_item, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { item -> deleteMeta(meta, item) }
        popupMenu.show()
    }

    private fun deleteMeta(meta: Meta, item: MenuItem): Boolean {

        Log.i(TAG, "WidgetMetaManageActivity.onDeleteMeta -- 从db删除1条meta")
        metaHelper.value.remove(meta.id)

        // 将widget表中无效的meta记录改为0，使之展示默认内容
        val widgets = metaHelper.value.getWidgetsByMeta(meta.id)
        val widgetIds = widgets.map { it.appWidgetId }
        widgetIds.forEach {
            Log.i(
                TAG,
                "WidgetMetaManageActivity.onDeleteMeta -- 将widget表中无效的meta记录改为0，使之展示默认内容，widgetId:$it"
            )
            metaHelper.value.updateWidgetMeta(it, 0)

            Log.i(TAG, "WidgetMetaManageActivity.onDeleteMeta -- 通知更新失效的widget，widgetId:$it")
            // The refresher is given the deleted meta object, not the reset value 0.
            WidgetRefresher.refresh(
                this,
                AppWidgetManager.getInstance(this),
                it,
                meta
            )
        }

        // Removes just the matching item locally instead of reloading; if none matches, the list
        // is unchanged but still redrawn.
        val theItem = adapter.items.firstOrNull { it.id == meta.id }
        theItem?.also { adapter.items.remove(it) }
        adapter.notifyDataSetChanged()
        EmptyViewHelper.update(binding.fEmpty, "还没有使用过的组件", adapter.items.isEmpty())

        // Returning true tells PopupMenu the click was handled.
        return true
    }

    /**
     * Replaces the adapter contents with every stored meta and toggles the empty placeholder to
     * match.
     */
    private fun refreshMetas() {
        val metas = metaHelper.value.getAllMetas()
        Log.v(TAG, "refreshMeta -- $metas")
        adapter.items.clear()
        adapter.items.addAll(metas)
        adapter.notifyDataSetChanged()
        EmptyViewHelper.update(binding.fEmpty, "还没有使用过的组件", adapter.items.isEmpty())
    }
}
