/*
 * Shows one category's items in a two-column staggered grid, pages them from PicRepo, and applies
 * a picked photo as a skin. onViewCreated reads the wall type and category, wires pull-to-refresh
 * to refreshList and load-more to loadMore, then loads page one. Both loaders share the page and
 * loadMode fields and fill the adapter's items. A picked photo returns through onActivityResult,
 * is compressed unless it is a GIF, and reaches handlePickedFile, which stores its path for the
 * wall type and opens PermissionActivity.
 */
package com.welsatec.fz.ui.main.f_face

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.fz.ui.main.createCollectHandler
import com.welsatec.fz.ui.main.createItemClickHandler
import com.welsatec.fz.ui.permission.PermissionActivity
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.zxy.tiny.Tiny
import decoration.SpaceItemDecoration
import ui.binding.FaceListBinding

class FaceListFragment : BaseFragment() {

    companion object {
        const val TYPE_HOME = 4
        const val TYPE_LOCK = 5
        const val TYPE_LIVE = 13
        const val WALL_TYPE_KEY = "wall_type"

        /**
         * Both arguments are read back in onViewCreated; the int stored under WALL_TYPE_KEY comes
         * from category.wallType.
         */
        fun newInstance(
            wall_type: Int,
            category: CategoryData
        ): FaceListFragment {
            return FaceListFragment().apply {
                arguments = Bundle().apply {
                    putInt(WALL_TYPE_KEY, category.wallType)
                    putSerializable("category", category)
                }
            }
        }
    }

    /**
     * Assigned in onCreateView; the loader callbacks and listeners all reach views through it.
     */
    lateinit var binding: FaceListBinding

    private var category: CategoryData? = null
    private var wallType =TYPE_HOME
    private val adapter = SourceItemAdapter()

    private var page = 1
    /**
     * Passed as the last argument of PicRepo.getSourceList; refreshList picks 1, 2 or 3, while
     * loadMore always sends 2.
     */
    private var loadMode: Int = 1

    private val REQUEST_PICK_PHOTO = 1234

    /**
     * Runs behind a progress dialog; a failed compression ends with nothing applied and no
     * message.
     */
    private fun compressImage(context: Context, uri: Uri) {
        showProgress()
        // Options are applied before compress() runs the job; the callback always dismisses the
        // progress dialog, and only a successful result is passed on.
        val options = Tiny.FileCompressOptions()
        options.config = Bitmap.Config.ARGB_8888
        options.quality = 90
        Tiny.getInstance().source(uri).asFile().withOptions(options).compress { success, _, outfile, _ ->
            dismissProgress()
            if (success) {
                handlePickedFile(outfile)
            }
        }
    }

    /**
     * Appends the next page of 10; e.g. with page 2 shown, page becomes 3 before the call, and a
     * failure returns it to 2, so the next load-more asks for page 3 again.
     */
    private fun loadMore() {
        loadMode = 2
        val hs = PicRepo.getSourceList(
            category?.id?:"", category!!.wallType, ++page, 10, loadMode
        )
            .subscribe({
                // A null response or null result leaves the list unchanged and skips
                // finishLoadMore.
                it?.let { item ->
                    item.result?.let { data ->
                        adapter.items.addAll(data)
                        adapter.notifyDataSetChanged()
                        binding.refreshLayout.finishLoadMore()
                        // 10 is both the page size requested and the threshold below which
                        // setNoMoreData(true) is called; keep them equal.
                        if (data.size < 10) {
                            binding.refreshLayout.setNoMoreData(true)
                        }
                    }
                }
            }) {
                page--
                binding.refreshLayout.finishLoadMore()
            }
        addDisposable(hs)
    }

    /**
     * Reloads page one in place of the list; with a null category or id nothing is requested and
     * finishRefresh is not called.
     */
    private fun refreshList(isRefresh: Boolean) {
        // The setNoMoreData(false) here undoes any earlier setNoMoreData(true) before the list
        // starts again from page 1.
        binding.refreshLayout.setNoMoreData(false)
        category?.let { category ->
            val id = category.id
            if (id != null) {
                // A per-category FzPref flag gives mode 1 to the first load ever for this id and
                // mode 2 afterwards; the flag is written before the request has succeeded.
                val first = FzPref.getIntPref("charge_${id}_first",0)
                if (first==0){
                    loadMode = 1
                    FzPref.putIntPref("charge_${id}_first",1)
                }else
                    loadMode = 2
                page =1
                // A false isRefresh overrides both with mode 3; onViewCreated passes true and
                // pull-to-refresh passes false, so a repeat visit loads with 2 and every swipe
                // with 3.
                if (!isRefresh)
                    loadMode = 3

                val hs = PicRepo.getSourceList(id, wallType, page, 10, loadMode)
                    .subscribe({
                        it?.let { item ->
                            item.result?.let { data ->
                                adapter.items.clear()
                                adapter.items.addAll(data)
                                adapter.notifyDataSetChanged()
                                binding.refreshLayout.finishRefresh()
                                if (data.size < 10) {
                                    binding.refreshLayout.setNoMoreData(true)
                                }
                            }
                        }
                    }) {
                        binding.refreshLayout.finishRefresh()
                    }
                addDisposable(hs)
            }
        }
    }

    private fun setupGoTop() {
        binding.btnGoTop.setOnClickListener {
            binding.recyclerView.smoothScrollToPosition(0)
        }

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Lazy, so the height is read on the first scroll, after layout.
            val h by lazy { binding.recyclerView.height }
            // Running sum of dy; e.g. with a 1000px list, 1200px scrolled shows the button and
            // scrolling back below 1000 hides it.
            var scrolled = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrolled += dy
                binding.btnGoTop.visibility = if (scrolled > h) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Nothing is stored when the general switch is on and the user has no effective privilege.
     */
    private fun handlePickedFile(path: String){
        if (isGeneralSwitchOn&&!UserHolder.hasEffectivePrivilege())
            return
        var serviceType = 13
        // Each known wall type stores the path and enables its own FzPref switch; any other type
        // only gets serviceType 3, with no path stored.
        when (wallType){
            TYPE_HOME ->{
                QingService.setWechatSkinPath(path)
                FzPref.setWefaceSwitch(true)
                serviceType = 3
            }

            TYPE_LOCK ->{
                QingService.setQqSkinPath(path)
                FzPref.setWefaceSwitchQq(true)
                serviceType = 4
            }
            TYPE_LIVE ->{
                QingService.setGlobalSkinPath(path)
                FzPref.setGlobalFaceSwitch(true)
                serviceType = 13
            }
            else -> serviceType = 3
        }
        // The result returns to onActivityResult under 10096, where RESULT_OK shows a toast.
        startActivityForResult(
            Intent(context, PermissionActivity::class.java).putExtra("serviceType", serviceType),
            10096
        )


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads with loadMode 3, as a pull-to-refresh does.
        if (requestCode==9002 && resultCode == Activity.RESULT_OK) {
            refreshList(false)
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            // Only the first returned photo is used; GIFs skip compression and go to
            // handlePickedFile by path.
            data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")?.let {
                val p = it[0]
                if (p.type=="gif" ||p.type=="image/gif"){
                    handlePickedFile(p.path)
                }else
                    compressImage(requireContext(), p.uri)
            }

        }else if (requestCode==10096 && resultCode == Activity.RESULT_OK){
            showToast("设置成功")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FaceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TYPE_HOME applies only when there are no arguments; a bundle without the key yields 0.
        wallType = arguments?.getInt(WALL_TYPE_KEY) ?: TYPE_HOME
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(8f))
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setOnRefreshListener { refreshList(false) }
        binding.refreshLayout.setOnLoadMoreListener { loadMore() }

        adapter.expressListener = createCollectHandler( this@FaceListFragment, adapter)

        adapter.itemClickListener = createItemClickHandler( hostContext)



        // Must be set before refreshList(true), which loads nothing while category is null.
        category = arguments?.getSerializable("category") as CategoryData?
        refreshList(true)

        setupGoTop()

    }

}
