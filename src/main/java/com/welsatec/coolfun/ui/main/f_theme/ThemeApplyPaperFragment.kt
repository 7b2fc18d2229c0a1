/*
 * Shows a horizontal, snapping carousel of wallpaper previews and applies the centered one in one
 * of two ways. newInstance stores the list in the arguments, and onViewCreated reads it back, pads
 * the RecyclerView so one 220dp item can sit centered, and attaches a LinearSnapHelper. Both
 * buttons ask the snap helper for the centered view and turn it into an adapter position. They
 * then download that item's original image through WidgetMetaStore while a loading indicator
 * shows. The result either becomes the system wallpaper or is handed to QingService before
 * PermissionActivity opens.
 */
package com.welsatec.coolfun.ui.main.f_theme

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.ui.base.BaseFragment
import com.welsatec.coolfun.ui.main.f_face.QingService
import com.welsatec.coolfun.ui.permission.PermissionActivity
import com.welsatec.coolfun.utils.showToast
import databinding.FragmentThemeApplyPaperBinding
import databinding.ItemThemePaperBinding
import decoration.SpaceItemDecoration
import store.WidgetMetaStore
import wallpaper.WallPaperUtils

class ThemeApplyPaperFragment : BaseFragment() {

    companion object {

        /**
         * The list is passed as a Serializable argument under "list", which onViewCreated casts
         * back, so this factory is the expected way to create the fragment.
         */
        fun newInstance(list: ArrayList<SourceListResult.CondomChild>): ThemeApplyPaperFragment {
            return ThemeApplyPaperFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("list", list)
                arguments = bundle
            }
        }

    }

    /**
     * Assigned in onCreateView; onViewCreated and both click handlers read it, so they rely on
     * that order.
     */
    lateinit var binding: FragmentThemeApplyPaperBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentThemeApplyPaperBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the arguments were set by newInstance; without them there is no list to
        // show.
        val list = arguments?.getSerializable("list") as ArrayList<SourceListResult.CondomChild>
        // Uses the whole screen's metrics rather than the fragment's window, so the padding
        // matches the full display width.
        val ms = Resources.getSystem().displayMetrics

        // 左右内边距让 220dp 宽的条目可以居中
        val padding =
            (((ms.widthPixels) - (220 * ms.density)) / 2).toInt()
        binding.rvPaper.setPadding(padding, 0, padding, 0)

        // 条目间隔
        binding.rvPaper.addItemDecoration(SpaceItemDecoration(12f))

        val layoutManager = LinearLayoutManager(hostContext(), RecyclerView.HORIZONTAL, false)
        binding.rvPaper.layoutManager = layoutManager

        // The snap helper both centers an item after scrolling and is later asked which view is
        // centered, so the buttons act on the item the user sees in the middle.
        val linearSnapHelper = LinearSnapHelper()
        linearSnapHelper.attachToRecyclerView(binding.rvPaper)   //绑定RecotdView和LinearSnapHelper

        val adapter = PaperAdapter()
        // Filled before the adapter is attached, so no change notification is needed.
        adapter.data.addAll(list)

        binding.rvPaper.adapter = adapter

        binding.btnSetWallpaper.setOnClickListener { onSelectedPaperApply(linearSnapHelper, layoutManager,this@ThemeApplyPaperFragment, adapter) }
        binding.btnSetService.setOnClickListener { onSelectedPaperService(linearSnapHelper, layoutManager,this@ThemeApplyPaperFragment, adapter) }

    }



    class PaperAdapter : RecyclerView.Adapter<PaperAdapter.PaperViewHolder>() {

        var data = arrayListOf<SourceListResult.CondomChild>()

        class PaperViewHolder(val binding: ItemThemePaperBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaperViewHolder {
            val binding = ItemThemePaperBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PaperViewHolder(binding)
        }

        override fun onBindViewHolder(holder: PaperViewHolder, position: Int) {
            val item = data[position]
            val ms = Resources.getSystem().displayMetrics
            // Previews load detailUrl, while applying downloads oriImage, so the image applied can
            // differ from the preview. The corner radius is 10dp, for example 30px at density 3.
            Glide.with(holder.itemView.context).
            load(item.detailUrl).
            transform(RoundedCorners((10 * ms.density).toInt())).
            into(holder.binding.ivPaper)
        }

        override fun getItemCount(): Int {
            return data.size
        }

    }

    // 下载居中的壁纸后直接设为壁纸
    private fun onSelectedPaperApply(linearSnapHelper: LinearSnapHelper, layoutManager: LinearLayoutManager, fragment: ThemeApplyPaperFragment, adapter: PaperAdapter) {
        // findSnapView gives null when no item is showing, such as with an empty list, and then
        // the tap does nothing.
        val centerView = linearSnapHelper.findSnapView(layoutManager)
        centerView?.let {
            val pos = fragment.binding.rvPaper.getChildAdapterPosition(it)
            val item = adapter.data[pos]
            fragment.showLoading()
            // The loading indicator is hidden only inside this callback, so it stays up until the
            // image has been saved.
            WidgetMetaStore.saveWidgetImage(FzApp.instance(), item.oriImage) { picFullPath ->
                fragment.hideLoading()
                WallPaperUtils.setWallPaper(fragment.hostContext(), picFullPath, 2, object : WallPaperUtils.ActionCallback {
                    override fun succListener() {
                        showToast(fragment.hostContext(), "设置成功")
                    }
                    override fun failListener() {
                        showToast(fragment.hostContext(), "设置失败")
                    }
                })
            }
        }
    }

    // 下载居中的壁纸后交给服务，并进入权限页
    private fun onSelectedPaperService(linearSnapHelper: LinearSnapHelper, layoutManager: LinearLayoutManager, fragment: ThemeApplyPaperFragment, adapter: PaperAdapter) {
        val centerView = linearSnapHelper.findSnapView(layoutManager)
        centerView?.let {
            val pos = fragment.binding.rvPaper.getChildAdapterPosition(it)
            val item = adapter.data[pos]
            fragment.showLoading()
            WidgetMetaStore.saveWidgetImage(FzApp.instance(), item.oriImage) { picFullPath ->
                fragment.hideLoading()
                // The service gets the saved file path and the preference is turned on before the
                // permission page opens, so both are in place when that page starts.
                QingService.setImagePath(picFullPath)
                FzPref.setPaperServiceOn(true)
                fragment.startActivity(Intent(fragment.hostContext(), PermissionActivity::class.java).putExtra("serviceType", 3))
            }
        }
    }

}
