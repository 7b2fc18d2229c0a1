/*
 * Shows a bottom-sheet picker of installed launchable activities in a four-column grid and hands
 * the one the user confirms to listener. When the view is created, the grid is wired to AppAdapter
 * and loadLaunchableApps fills the adapter's shared data list from the package manager. Taps on an
 * icon move the adapter's selectedPosition, and the confirm button reads data at that index before
 * dismissing. onActivityCreated separately sizes the window to the full screen width with a
 * transparent background.
 */
package com.welsatec.fz.ui.main.f_theme

import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.welsatec.push.R

import ui.binding.DialogAppPickerBinding
import ui.binding.ItemAppBinding

class AppPickerDialog: BottomSheetDialogFragment() {

    private lateinit var binding: DialogAppPickerBinding

    /**
     * Created once per dialog instance; loadLaunchableApps refills its list in place rather than
     * replacing the adapter.
     */
    private val adapter = AppAdapter()

    /**
     * Called with the highlighted entry on confirm; when null, confirming only dismisses.
     */
    var listener:((ResolveInfo) -> Unit)? = null

    /**
     * Asks the package manager for every activity matching MAIN plus LAUNCHER, with flags 0, and
     * replaces the adapter's contents with the result. selectedPosition is not reset, so the
     * highlight keeps its previous index.
     */
    private fun loadLaunchableApps() {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val list = requireContext().packageManager.queryIntentActivities(main, 0)
        adapter.data.clear()
        adapter.data.addAll(list)
        adapter.notifyDataSetChanged()
    }

    private fun onConfirmClick(v: View) {
        // selectedPosition starts at 0, so confirming without tapping any icon returns the first
        // app in the list.
        listener?.invoke(adapter.data[adapter.selectedPosition])
        // Dismisses even if the host's state has already been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss()
    }



    /**
     * 设置dialog显示的大小及位置
     * */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sizing is skipped when the dialog or its window is null.
        dialog?.window?.let {
            val size = Resources.getSystem().displayMetrics
            val layoutParams = it.attributes
            layoutParams.gravity = Gravity.CENTER
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams

            it.setWindowAnimations(R.style.splash_dialog_style)

            // Replaces the MATCH_PARENT width with the screen's pixel width from the system
            // display metrics, keeping the WRAP_CONTENT height.
            it.setLayout(size.widthPixels, it.attributes.height)
            // Color 0 is fully transparent, so only the layout's own background shows.
            it.setBackgroundDrawable(ColorDrawable(0))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogAppPickerBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.appList.layoutManager = GridLayoutManager(context, 4)
        binding.appList.adapter = adapter
        binding.btnConfirm.setOnClickListener(::onConfirmClick)

        loadLaunchableApps()
    }

    class AppAdapter: RecyclerView.Adapter<AppAdapter.AppViewHolder>() {

        class AppViewHolder(val binding: ItemAppBinding):RecyclerView.ViewHolder(binding.root)

        /**
         * Filled in place by the dialog; positions in this list are what selectedPosition indexes.
         */
        var data = arrayListOf<ResolveInfo>()

        var selectedPosition = 0

        /**
         * Rebinds only the old and new cells instead of the whole grid; for example, moving from 0
         * to 5 hides the border at 0 and shows it at 5. Tapping the already selected item does
         * nothing.
         */
        private fun onItemClick(position: Int, v: View) {
            if (position != selectedPosition) {
                val old = selectedPosition
                selectedPosition = position
                notifyItemChanged(old)
                notifyItemChanged(position)
            }
        }
        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val info = data[position]
            val pm = holder.itemView.context.packageManager
            holder.binding.icon.setImageDrawable(info.loadIcon(pm))
            holder.binding.label.text = info.loadLabel(pm)
            holder.binding.border.visibility = if (position == selectedPosition) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            // The listener captures the position current at bind time.
            holder.binding.icon.setOnClickListener {
                onItemClick(position, it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val binding = ItemAppBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AppViewHolder(binding)
        }
    }

}
