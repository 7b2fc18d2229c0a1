/*
 * Shows categories fetched for one wall type as swipeable pages and lets the user pick a local
 * picture to apply as a skin. The wall type arrives in the arguments, drives the PicRepo category
 * request and is passed to every FaceListFragment page. A picked picture goes through the
 * EasyPhotos album (request 1234) and is compressed with Tiny unless it is a GIF. For known wall
 * types its path is then stored through QingService and FzPref before PermissionActivity opens
 * (request 10096). With the general switch on and no effective privilege, a VipOrBuyDialog appears
 * instead of the album.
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.huantansheng.easyphotos.EasyPhotos
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseFragment
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.TabNavigatorHelper
import com.welsatec.fz.ui.pay.MemberActivity
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PackageUtils
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.zxy.tiny.Tiny
import ui.binding.FaceMainBinding
import image.loader.GlideImageLoader
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * 集合表情主页面
 */
class FaceMainFragment : BaseFragment() {

    companion object {

        /**
         * Puts the wall type into the arguments, where onCreateView reads it back under
         * WALL_TYPE_KEY.
         */
        fun newInstance(wallType: Int): FaceMainFragment {
            val bundle = Bundle()
            bundle.putInt(WALL_TYPE_KEY, wallType)
            return FaceMainFragment().apply {
                arguments = bundle
            }
        }

        const val WALL_TYPE_KEY = "wall_type"

        /**
         * Wall type values sent to PicRepo.getNewCategories and to each page; handleSelectedFile
         * maps them to a different service type number.
         */
        const val WALL_TYPE_FIRST = 4
        const val WALL_TYPE_SECOND = 5
        const val WALL_TYPE_THIRD = 13
    }

    private lateinit var binding: FaceMainBinding
    private var pagerAdapter: CategoryPagerAdapter? = null

    private var wallType: Int = WALL_TYPE_FIRST
    /**
     * Set once categories are shown, so a second successful load for the same view does not
     * rebuild the pager; reset in onCreateView.
     */
    private var categoryLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The elvis default applies only when there are no arguments at all; arguments lacking the
        // key yield getInt's 0, not WALL_TYPE_FIRST.
        wallType = arguments?.getInt(WALL_TYPE_KEY) ?: WALL_TYPE_FIRST
        binding = FaceMainBinding.inflate(inflater, container, false)
        categoryLoaded = false
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Same gate as in handleSelectedFile: with the general switch on and no effective
        // privilege, a dialog opens instead, and MemberActivity starts once it is dismissed.
        binding.btnUseLocal.setDebouncedClickListener {
            //检查是否可以进入
            if (isGeneralSwitchOn && !UserHolder.hasEffectivePrivilege()) {
                VipOrBuyDialog().apply {
                    onDismiss = {
                        startActivity(Intent(hostContext, MemberActivity::class.java))
                    }
                }.show(childFragmentManager, "open_vip")
            } else {
                //open easy photo activity
                EasyPhotos.createAlbum(
                    this, false, true,
                    GlideImageLoader.getInstance()
                ).setFileProviderAuthority("${PackageUtils.getPackageName(hostContext)}.fileProvider")
                    .setPuzzleMenu(true)
                    .setReturnPuzzleOnly(true)
                    .setShowPuzzleDirectly(true)
                    .setCropGif(false)
                    .setGif(false)
                    .start(1234)
            }
        }
        // Handed to addDisposable from BaseFragment; a null or empty result and any error leave
        // the pager without pages.
        addDisposable(
            PicRepo.getNewCategories(wallType)
                .subscribe(
                    { onCategoriesLoaded(it) },
                    { onLoadError(it) })
        )
    }

    private fun onLoadError(it: Throwable) {
    }

    private fun onCategoriesLoaded(it: CategoryBean?) {
        val result = it?.result
        if (result != null && result.size > 0) {
            val categoryList = arrayListOf<CategoryData>()
            // Copied into a fresh ArrayList because setupCategories and the adapter take
            // ArrayList, whatever list type result is.
            categoryList.addAll(result)
            setupCategories(categoryList)
        }
    }

    private fun setupCategories(category: ArrayList<CategoryData>) {
        if (categoryLoaded) {
            return
        }
        categoryLoaded = true
        pagerAdapter = CategoryPagerAdapter(childFragmentManager, category)
        binding.viewPager.adapter = pagerAdapter
        // Only page selection is used, to send a tracking event on each tab change; the scroll
        // callbacks are left empty.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                MobTracker.trackIndexClickFunc(hostContext)
            }
        })
        // Keeps up to two pages on each side of the current one alive, so at most five page
        // fragments exist at once.
        binding.viewPager.offscreenPageLimit = 2

        val magicIndicator: MagicIndicator = binding.magicIndicator
        // Tab titles follow category order, with a null name shown as an empty title; tapping tab
        // index moves the pager to that same index.
        magicIndicator.navigator = TabNavigatorHelper.createTitleNavigator(
            hostContext,
            category.map { it.category ?: "" }) { index ->
            binding.viewPager.currentItem = index
        }
        ViewPagerHelper.bind(magicIndicator, binding.viewPager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1234 is the request code passed to the album's start call.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            val select = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
            if (select != null) {
                // Only the first selected photo is used.
                val photo = select[0]
                // GIFs keep their original path; any other type is compressed first and reaches
                // handleSelectedFile through onImageCompressed.
                if (photo.type == "gif" || photo.type == "image/gif") {
                    val path = photo.path
                    handleSelectedFile(path)
                } else {
                    compressImage(hostContext, photo.uri)
                }
            }
        } else if (requestCode == 10096 && resultCode == Activity.RESULT_OK) {
            showToast("设置成功")
        }
    }

    private fun handleSelectedFile(path: String) {
        //检查是否可以进入
        if (isGeneralSwitchOn && !UserHolder.hasEffectivePrivilege()) {
            return
        }
        // Stores the path for the matching skin, turns on its switch and picks the serviceType
        // extra: wall 4 gives 3, wall 5 gives 4 and wall 13 gives 13. Any other wall gives 3
        // without storing anything.
        val type = when (wallType) {
            WALL_TYPE_FIRST -> {
                QingService.setWechatSkinPath(path)
                FzPref.setWefaceSwitch(true)
                3
            }
            WALL_TYPE_SECOND -> {
                QingService.setQqSkinPath(path)
                FzPref.setWefaceSwitchQq(true)
                4
            }
            WALL_TYPE_THIRD -> {
                QingService.setGlobalSkinPath(path)
                FzPref.setGlobalFaceSwitch(true)
                WALL_TYPE_THIRD
            }
            else -> 3
        }
        startActivityForResult(
            Intent(
                hostContext, PermissionActivity::class.java
            ).putExtra("serviceType", type), 10096
        )
    }

    /**
     * Tiny compresses in the background and reports through the callback; the progress shown here
     * is dismissed only in onImageCompressed.
     */
    private fun compressImage(context: Context, uri: Uri) {
        showProgress()
        val options = Tiny.FileCompressOptions().apply {
            config = Bitmap.Config.ARGB_8888
            quality = 90
        }
        Tiny.getInstance()
            .source(uri)
            .asFile()
            .withOptions(options)
            .compress { isSuccess, bitmap, outfile, t ->
                onImageCompressed(isSuccess, bitmap, outfile, t)
            }
    }

    /**
     * Progress is dismissed on every outcome; on failure the picture is dropped without a message,
     * and on success the compressed file path replaces the original uri.
     */
    private fun onImageCompressed(isSuccess: Boolean, bitmap: Bitmap?, outfile: String, t: Throwable?) {
        dismissProgress()
        if (isSuccess) {
            handleSelectedFile(outfile)
        }
    }

    /**
     * State adapter that resumes only the visible page; each position gets a fresh
     * FaceListFragment built from this fragment's wall type and that category.
     */
    inner class CategoryPagerAdapter(
        supportFragmentManager: FragmentManager, val categoryData: ArrayList<CategoryData>
    ) : FragmentStatePagerAdapter(
        supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {

        override fun getItem(position: Int): Fragment {
            return FaceListFragment.newInstance(wallType, categoryData[position])
        }

        override fun getCount(): Int {
            return categoryData.size
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
        }
    }

}
