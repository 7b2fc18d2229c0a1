/*
 * Shows a list of theme items passed in as fragment arguments, lets the user pick an installed app
 * for each one, and then pins one home-screen shortcut for each picked item. The shortcut uses the
 * item's downloaded image as its icon. newInstance stores the list, and onViewCreated reads it
 * back, wraps each entry in a LaunchItem and hands the items to the adapter. Picking an app stores
 * its ResolveInfo in the LaunchItem and redraws the row. The apply button passes the items that
 * have an app to requestPinShortcut, which downloads each image, builds a shortcut that launches
 * the chosen activity, and submits it to PinShortcutHelper with the shared pinAction callback.
 */
package com.welsatec.coolfun.ui.main.f_theme

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseFragment
import databinding.FragmentThemeApplyLaunchBinding
import databinding.ItemThemeApplyLaunchBinding
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.welsatec.coolfun.ui.main.f_theme.PinShortcutCallback
import shortcut.PinShortcutExecutor
import shortcut.PinShortcutHelper
import shortcut.setBitmapIcon
import transform.RoundedCornersTransform
import widget.WidgetMetaStore

class ThemeApplyLaunchFragment : BaseFragment() {
    companion object {
        /**
         * The list is saved as a Serializable under the key "list", and onViewCreated reads that
         * same key, so the two must change together.
         */
        fun newInstance(list: ArrayList<SourceListResult.CondomChild>): ThemeApplyLaunchFragment {
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            val fragment = ThemeApplyLaunchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * One lazily built callback is shared by every shortcut request; when the helper reports that
     * permission is needed, it opens the permission settings screen using mContext.
     */
    private val pinAction by lazy {
        object : PinShortcutCallback() {
            override fun onPermissionRequired(
                context: Context,
                index: Int,
                executor: PinShortcutExecutor
            ) {
                PinShortcutHelper.getInstance().openPermissionSettings(mContext)
            }

            override fun onPinResult(
                success: Boolean,
                index: Int,
                executor: PinShortcutExecutor
            ) {
            }

            override fun onCreated(success: Boolean) {
            }
        }
    }

    /**
     * The chosen app is kept in each LaunchItem, not in the view holder, so a recycled row is
     * fully redrawn from its data on every bind.
     */
    inner class Adapter : RecyclerView.Adapter<Adapter.ItemViewHolder>() {
        var data: ArrayList<LaunchItem> = ArrayList()

        inner class ItemViewHolder(val binding: ItemThemeApplyLaunchBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = data[position]
            Glide.with(holder.itemView.context)
                .load(item.child.detailUrl)
                .transform(RoundedCornersTransform((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivPreview)

            // With no app chosen, the row shows the empty placeholder and a yellow button that
            // opens LaunchChooserDialog.
            if (item.info == null) {
                holder.binding.ivAppEmpty.visibility = View.VISIBLE
                holder.binding.btnChoose.setText("选择应用")
                holder.binding.btnChoose.setBackgroundResource(R.drawable.btn_theme_apply_yellow)
                holder.binding.btnChoose.setOnClickListener {
                    val dlg = LaunchChooserDialog()
                    // The choice is written into the item, and notifyItemChanged rebinds the row,
                    // which moves it into the grey selected state; the position used is the one
                    // captured when the row was bound.
                    dlg.setOnChosen {
                        item.info = it
                        notifyItemChanged(position)
                    }
                    dlg.show(childFragmentManager, "choose_launch")
                }
            } else {
                holder.binding.ivAppEmpty.visibility = View.INVISIBLE
                holder.binding.btnChoose.setText("已选取")
                holder.binding.btnChoose.setBackgroundResource(R.drawable.btn_theme_apply_grey)
                holder.binding.btnChoose.setOnClickListener { onSelectedClick(it) }
            }

            //set launch icon
            holder.binding.ivAppIcon.setImageDrawable(item.info?.loadIcon(requireContext().packageManager))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = ItemThemeApplyLaunchBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ItemViewHolder(binding)
        }

        private fun onSelectedClick(v: View) {

        }
    }

    lateinit var binding: FragmentThemeApplyLaunchBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentThemeApplyLaunchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This expects the list that newInstance stored; the cast is unchecked.
        val list =
            arguments?.getSerializable("list") as ArrayList<SourceListResult.CondomChild>
        binding.recyclerView.layoutManager = LinearLayoutManager(mContext)
        val adapter = Adapter()
        adapter.data.addAll(list.map { LaunchItem(it) })
        binding.recyclerView.adapter = adapter

        binding.btnApply.setOnClickListener { onConfirmClick(adapter, it) }
    }

    /**
     * Only items with a chosen app are kept, so a later `info!!` on these items cannot hit null.
     */
    private fun onConfirmClick(adapter: Adapter, v: View) {
        val list = ArrayList<LaunchItem>()
        adapter.data.forEach {
            if (it.info != null) {
                list.add(it)
            }
        }
        requestPinShortcut(list)
    }

    /**
     * The work runs in lifecycleScope, so it is cancelled together with the fragment's lifecycle;
     * an empty list returns before the loading indicator is shown.
     */
    private fun requestPinShortcut(list: List<LaunchItem>) = lifecycleScope.launch {
        if (list.isEmpty()) {
            return@launch
        }
        showLoading()
        // Counts download callbacks that have finished; with three items, whichever callback
        // brings the count to 3 hides the loading indicator, whatever the order of completion.
        val done = AtomicInteger()
        list.forEachIndexed { index, launchItem ->
            WidgetMetaStore.downloadImage(FzApp.getInstance(), launchItem.child.oriImage) { localPath ->
                if (done.incrementAndGet() == list.size) {
                    // Loading is hidden and the toast shown only when the last download callback
                    // to finish runs.
                    hideLoading()
                    toast("设置完成！如果未成功生成图标，请在系统设置中打开\"创建快捷方式\"权限")
                }
                val pm = mContext.packageManager
                // Safe only because onConfirmClick filtered out items whose info is null.
                val info = launchItem.info!!
                val shortcut = ShortcutInfoCompat
                    .Builder(mContext, launchItem.child.id.toString())
                    .setShortLabel(info.loadLabel(pm)).setAlwaysBadged()
                shortcut.setBitmapIcon(
                    BitmapFactory.decodeFile(localPath),
                    mContext
                )
                // 定义启动的 Intent
                val launcherIntent = Intent()
                launcherIntent.action = Intent.ACTION_MAIN
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // An explicit component makes the shortcut open the chosen app's activity, using
                // the package and class name from its ResolveInfo.
                launcherIntent.component =
                    ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                launcherIntent.action = Intent.ACTION_MAIN
                // 设置启动的 Intent
                shortcut.setIntent(launcherIntent)
                // 构建快捷方式对象
                val shortcutInfo: ShortcutInfoCompat = shortcut.build()

                // 请求固定快捷方式到桌面
                PinShortcutHelper.getInstance()
                    .requestPinShortcut(mContext, shortcutInfo, callback = pinAction)
            }

            // Spaces out the start of each download by 345 ms; delay suspends the coroutine rather
            // than blocking the main thread.
            delay(345)
        }
    }

    /**
     * Pairs one theme entry with the app picked for it; info stays null until the chooser returns
     * a selection.
     */
    class LaunchItem(launch: SourceListResult.CondomChild) {
        var child: SourceListResult.CondomChild
        var info: ResolveInfo? = null

        init {
            child = launch
        }
    }
}
