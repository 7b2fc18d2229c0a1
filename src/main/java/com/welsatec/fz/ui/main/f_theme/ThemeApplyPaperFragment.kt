/*
 * Shows a horizontally snapping carousel of wallpaper items passed in as a serialized list, and
 * applies whichever item is centered. newInstance stores the list in the arguments, and
 * onViewCreated reads it back, pads the RecyclerView so one item sits in the middle, and wires two
 * buttons. Both buttons find the snapped child, show progress, and download its oriImage. One
 * button hands the download result to WallpaperUtils. The other stores it through QingService,
 * sets a preference switch and opens PermissionActivity.
 */
package com.welsatec.fz.ui.main.f_theme

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import binding.FragmentThemeApplyPaperBinding
import binding.ItemThemePaperBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsatec.push.FzApp
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.f_face.QingService
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.utils.download.DownloadUtils
import com.welsatec.fz.utils.showToast
import com.welsatec.fz.utils.wallpaper.WallpaperUtils
import decoration.SpaceItemDecoration

class ThemeApplyPaperFragment : BaseFragment() {
    /*******************************************************绑定对象***********************************************************/
    lateinit var binding : FragmentThemeApplyPaperBinding

    companion object {
        /**
         * The list is stored under the key "list", which onViewCreated reads back, so the fragment
         * should be created only through this method.
         */
        fun newInstance(list: ArrayList<SourceListResult.CondomChild>): ThemeApplyPaperFragment {
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            val fragment = ThemeApplyPaperFragment()
            fragment.arguments = bundle
            return fragment
        }

        private fun applyWallpaper(
            snapHelper: LinearSnapHelper,
            layoutManager: LinearLayoutManager,
            fragment: ThemeApplyPaperFragment,
            adapter: PaperAdapter,
            view: View
        ) {
            // findSnapView gives the child nearest the carousel's center, or null when there is no
            // child, and in that case the click does nothing.
            val snapView = snapHelper.findSnapView(layoutManager)
            snapView?.let {
                val position = fragment.binding.recyclerView.getChildAdapterPosition(snapView)
                val paperResult = adapter.getItems()[position]
                fragment.showProgress()
                // Progress is shown before the download starts and dismissed first thing in the
                // callback, before the wallpaper result is reported by toast.
                DownloadUtils.download(FzApp.instance, paperResult.oriImage) {
                    fragment.dismissProgress()
                    WallpaperUtils.setWallpaper(fragment.hostContext, it,2,object :WallpaperUtils.OnResultListener{
                        override fun failListener() {
                            fragment.hostContext.showToast("设置失败")
                        }

                        override fun succListener() {
                            fragment.hostContext.showToast("设置成功")
                        }
                    })
                }
            }
        }

        private fun applyWithPermission(
            snapHelper: LinearSnapHelper,
            layoutManager: LinearLayoutManager,
            fragment: ThemeApplyPaperFragment,
            adapter: PaperAdapter,
            view: View
        ) {
            // Uses the same lookup of the centered item as applyWallpaper and differs only in what
            // happens after the download.
            val snapView = snapHelper.findSnapView(layoutManager)
            snapView?.let {
                val position = fragment.binding.recyclerView.getChildAdapterPosition(snapView)
                val paperResult = adapter.getItems()[position]
                fragment.showProgress()
                DownloadUtils.download(FzApp.instance, paperResult.oriImage) {
                    fragment.dismissProgress()
                    // The path is stored and the switch turned on before PermissionActivity
                    // starts, with serviceType 3 as its only extra.
                    QingService.setImagePath(it)

                    FzPref.setWefaceSwitch(true)
                    fragment.startActivity(
                        Intent(
                            fragment.hostContext,
                            PermissionActivity::class.java
                        ).putExtra("serviceType", 3)
                    )
                }
            }
        }
    }

    /*******************************************************创建布局***********************************************************/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentThemeApplyPaperBinding.inflate(inflater, container, false)
        return binding.root
    }

    /*******************************************************初始化控件***********************************************************/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast expects the list put there by newInstance.
        val list = arguments?.getSerializable("list") as ArrayList<SourceListResult.CondomChild>
        // Uses the system display metrics rather than the fragment's own resources.
        val displayMetrics = Resources.getSystem().displayMetrics
        // Centers a 220dp-wide slot: on a 1080px-wide screen at density 3, (1080 - 660) / 2 gives
        // 210px of padding on each side.
        val padding: Int =
            ((displayMetrics.widthPixels - 220 * displayMetrics.density) / 2).toInt()
        binding.recyclerView.setPadding(padding, 0, padding, 0)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(12f))

        val layoutManager = LinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.layoutManager = layoutManager
        // The snap helper settles each scroll with the nearest item centered, which is the item
        // both buttons read.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(binding.recyclerView)
        val adapter = PaperAdapter()
        // Items are added before the adapter is attached, so no change notification is needed for
        // this first fill.
        binding.recyclerView.adapter = adapter.apply {
            getItems().addAll(list)
        }

        binding.btnApplyWallpaper.setOnClickListener {
            applyWallpaper(snapHelper, layoutManager, this@ThemeApplyPaperFragment, adapter, it)
        }
        binding.btnApplyWithPermission.setOnClickListener {
            applyWithPermission(
                snapHelper,
                layoutManager,
                this@ThemeApplyPaperFragment,
                adapter,
                it
            )
        }
    }

    class PaperAdapter :
        RecyclerView.Adapter<PaperAdapter.PaperViewHolder>() {

        /**
         * getItems returns this live list rather than a copy, so callers add to it directly.
         */
        private var items: ArrayList<SourceListResult.CondomChild> = arrayListOf()


        fun getItems(): ArrayList<SourceListResult.CondomChild> {
            return items
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PaperViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemThemePaperBinding.inflate(inflater, parent, false)
            return PaperViewHolder(binding)
        }

        override fun onBindViewHolder(
            holder: PaperViewHolder,
            position: Int
        ) {
            val paperResult: SourceListResult.CondomChild = items[position]
            val displayMetrics = Resources.getSystem().displayMetrics
            // Gives a 10dp corner radius in pixels, for example 30px at density 3.
            val radius = (1 * 10 * displayMetrics.density).toInt()
            // Glide loads the smaller detailUrl image for display, while the buttons download
            // oriImage.
            Glide.with(holder.itemView.context)
                .load(paperResult.detailUrl)
                .transform(RoundedCorners(radius))
                .into(holder.getBinding().ivPaper)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        class PaperViewHolder(binding: ItemThemePaperBinding) :
            RecyclerView.ViewHolder(binding.root) {
            /**
             * Holds the item binding so onBindViewHolder can reach ivPaper without calling
             * findViewById.
             */
            private val binding: ItemThemePaperBinding

            fun getBinding(): ItemThemePaperBinding {
                return binding
            }

            init {
                this.binding = binding
            }
        }

        /**
         * Replaces the list reference outright, so later calls to getItems return this new list.
         */
        fun setData(data: ArrayList<SourceListResult.CondomChild>) {
            this.items = data
        }
    }

}
