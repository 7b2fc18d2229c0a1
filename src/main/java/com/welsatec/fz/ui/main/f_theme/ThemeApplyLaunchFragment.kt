/*
 * Lets the user pair each theme item passed in the arguments with an installed launcher activity,
 * then pins a home-screen shortcut for every paired item using that item's downloaded image as its
 * icon. onViewCreated fills an Adapter with LaunchItem wrappers. Each row's choose button opens
 * AppPickerDialog, which stores the picked app in the item's resolveInfo and rebinds the row. The
 * apply button keeps only paired items, and requestPinShortcut starts a download for each one.
 * Each download callback builds a ShortcutInfoCompat and passes it to ShortcutController along
 * with the shared callback.
 */
package com.welsatec.fz.ui.main.f_theme

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.f_theme.core.ShortcutCallback
import com.welsatec.fz.ui.main.f_theme.core.ShortcutController
import com.welsatec.fz.ui.main.f_theme.core.ShortcutExecutor
import com.welsatec.fz.ui.main.f_theme.core.applyIcon
import com.welsatec.fz.utils.download.DownloadUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import databinding.FragmentThemeApplyLaunchBinding
import databinding.ItemLaunchBinding

class ThemeApplyLaunchFragment: BaseFragment() {

    lateinit var binding: FragmentThemeApplyLaunchBinding

    /**
     * Created once and reused for every pin request. An action click resets the controller's
     * context to this fragment's host context, and the other callbacks do nothing.
     */
    private val action by lazy {
        object : ShortcutCallback() {

            override fun onActionClick(context: Context, index: Int, executor: ShortcutExecutor) {
                ShortcutController.getInstance().setupContext(hostContext)
            }

            override fun onDismiss(success: Boolean, index: Int, executor: ShortcutExecutor) {
            }

            override fun onStatusChange(enabled: Boolean) {
            }
        }
    }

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
        // The list is read back from the "list" key that newInstance writes.
        val list = arguments?.getSerializable("list") as ArrayList<SourceListResult.CondomChild>
        binding.recyclerView.layoutManager = LinearLayoutManager(hostContext)
        val adapter = Adapter()
        adapter.data.addAll(list.map { LaunchItem(it) })
        binding.recyclerView.adapter = adapter

        binding.btnApply.setOnClickListener { onConfirmClick(adapter, it) }
    }

    private fun onConfirmClick(adapter: Adapter, view: View) {
        // Rows without a chosen app are skipped without notice. If no row has one,
        // requestPinShortcut returns before showing progress.
        var files = adapter.data.filter { it.resolveInfo != null }
        requestPinShortcut(files)
    }

    /**
     * Runs in lifecycleScope, so the loop and its delays are cancelled when the fragment's
     * lifecycle ends.
     */
    private fun requestPinShortcut(list: List<LaunchItem>) = lifecycleScope.launch {
        if (list.isEmpty()) return@launch
        showProgress()
        // Counts finished download callbacks. With three items, the third callback makes the count
        // 3, which equals list.size, so progress is dismissed and the toast is shown.
        val finished = AtomicInteger(0)
        for (index in 0 until list.size) {
            val launch = list[index]
            DownloadUtils.download(FzApp.instance, launch.child.oriImage,) { path ->
                if (finished.incrementAndGet() == list.size) {
                    dismissProgress()
                    showToast("设置完成！如果未成功生成图标，请在系统设置中打开\"创建快捷方式\"权限")
                }
                val pm: PackageManager = hostContext.packageManager
                // Cannot be null here, because onConfirmClick kept only items with a resolveInfo.
                val resolveInfo = launch.resolveInfo!!
                val builder: ShortcutInfoCompat.Builder =
                    ShortcutInfoCompat.Builder(hostContext, launch.child.id.toString())

                // 设置快捷方式标签
                val label = resolveInfo.loadLabel(pm)
                builder.setShortLabel(label)
                builder.setAlwaysBadged()
                // 设置快捷方式图标
                val fullPath = path
                // The icon comes from the downloaded file at the path given to the callback.
                val bitmap = BitmapFactory.decodeFile(fullPath)
                builder.applyIcon(bitmap, hostContext)

                // 设置快捷方式指定Activity
                val intent = Intent()
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val activityInfo = resolveInfo.activityInfo
                intent.component =
                    ComponentName(activityInfo.packageName, activityInfo.name)
                intent.action = Intent.ACTION_MAIN
                builder.setIntent(intent)

                //发送请求
                val pinShortcutInfo = builder.build()
                ShortcutController.getInstance().pinShortcut(
                    hostContext,
                    pinShortcutInfo,
                    callback = action
                )

            }
            // Spaces the start of each download 345 ms apart. The callbacks may still arrive in
            // any order.
            delay(345)
        }
    }


    /**
     * Wraps one theme item. resolveInfo stays null until the user picks an app for this row.
     */
    class LaunchItem(var child: SourceListResult.CondomChild) {
        var resolveInfo: ResolveInfo? = null
    }

    inner class Adapter: RecyclerView.Adapter<Adapter.LaunchViewHolder>() {

        var data = arrayListOf<LaunchItem>()

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: LaunchViewHolder, position: Int) {
            val item = data[position]
            Glide.with(holder.itemView.context)
                .load(item.child.detailUrl)
                .transform(RoundedCorners((10 * Resources.getSystem().displayMetrics.density).toInt()))
                .into(holder.binding.ivDetail)

            // Holders are reused, so each branch sets every view state and listener. The empty
            // listener in the else branch replaces a picker listener left from an earlier binding.
            if (item.resolveInfo == null) {
                holder.binding.ivAppEmpty.isVisible = true
                holder.binding.btnChoose.text = "选择应用"
                holder.binding.btnChoose.setBackgroundResource(R.drawable.btn_theme_apply_yellow)
                holder.binding.btnChoose.setOnClickListener {
                    val dialog = AppPickerDialog()
                    dialog.listener = {
                        item.resolveInfo = it
                        notifyItemChanged(position)
                    }
                    dialog.show(childFragmentManager, "choose_launch")
                }
            } else {
                holder.binding.ivAppEmpty.isInvisible = true
                holder.binding.btnChoose.text = "已选取"
                holder.binding.btnChoose.setBackgroundResource(R.drawable.btn_theme_apply_grey)
                holder.binding.btnChoose.setOnClickListener {
                }
            }

            // Passes null when no app is picked, which clears an icon left on a reused holder.
            holder.binding.ivAppIcon.setImageDrawable(item.resolveInfo?.loadIcon(requireContext().packageManager))

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LaunchViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemLaunchBinding.inflate(inflater, parent, false)
            return LaunchViewHolder(binding)
        }

        inner class LaunchViewHolder(val binding: ItemLaunchBinding): RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        /**
         * Puts the list in the arguments under "list", which onViewCreated reads and casts back to
         * the same type.
         */
        fun newInstance(list: ArrayList<SourceListResult.CondomChild>): ThemeApplyLaunchFragment {
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            val fragment = ThemeApplyLaunchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
