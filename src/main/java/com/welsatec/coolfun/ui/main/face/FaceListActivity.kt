/*
 * Shows the skins available for either WeChat or QQ and lets the user apply a local picture as
 * that skin. The intent extra read in onCreate sets the title and serviceType, and both the
 * category request and handleSelectedFile later read serviceType. Fetched categories feed a
 * fragment pager and a title indicator kept in step with it. A picked photo either goes straight
 * to handleSelectedFile (GIF) or through compressImage first. Its path is then stored through
 * QingService, a FzPref flag is set and PermissionActivity is started, and on its OK result a
 * success toast appears.
 */
package com.welsatec.coolfun.ui.main.face

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.bumptech.glide.c_2
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.VipDialog
import com.welsatec.coolfun.ui.permission.PermissionActivity
import com.welsatec.coolfun.ui.pay.MemberActivity
import com.welsatec.coolfun.utils.AppUtils
import com.welsatec.coolfun.utils.density
import com.welsatec.coolfun.utils.isVip
import com.welsatec.coolfun.utils.screenHeight
import com.welsatec.coolfun.utils.screenWidth
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.zxy.tiny.Tiny

import e6.clickWithTrigger

import r2.e

import s2.f

import v5.FaceListBinding

import java.util.ArrayList

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class FaceListActivity : BaseActivity() {
    override val binding: FaceListBinding by lazy { FaceListBinding.inflate(LayoutInflater.from(this)) }
    private val REQUEST_PICK_PHOTO = 1234
    /**
     * Stays -1 when the extra is neither TYPE_WECHAT nor TYPE_QQ: the title is then left as laid
     * out, and handleSelectedFile matches no branch, stores no path and still sends type 3.
     */
    private var serviceType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // This must come before loadCategories below, because the category request is made with
        // serviceType.
        when (intent.getStringExtra(EXTRA_FACE_TYPE)) {
            TYPE_WECHAT -> {
                binding.tvTitle.text = "微信皮肤"
                serviceType = SERVICE_WECHAT
            }
            TYPE_QQ -> {
                binding.tvTitle.text = "QQ皮肤"
                serviceType = SERVICE_QQ
            }
        }

        binding.btnBack.clickWithTrigger {
            onBackPressed()
        }

        binding.btnLocal.clickWithTrigger {
            // With ads enabled, only VIP users reach the picker; others get a dialog whose
            // listener opens MemberActivity.
            if (isAdEnabled() && !isVip()) {
                VipDialog().apply {
                    setOnOpenVipListener {
                        startActivity(Intent(this@FaceListActivity, MemberActivity::class.java))
                    }
                }.show(supportFragmentManager, "open_vip")
            } else {
                t7.b_2.h(
                    this, false, true, a7.a.a()
                ).x("${AppUtils.getAppPackageName(this)}.fileProvider").I(true)
                    .y(true).L(true).E(false).v(false)
                    .P(REQUEST_PICK_PHOTO)
            }
        }
        // Runs once per creation, so categories are not refetched on resume.
        loadCategories()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from MemberActivity, the picker and
        // PermissionActivity.
        refreshUserInfo()
    }

    private fun loadCategories() {
        val subscribe = PicRepo.getNewCategories(serviceType).D5({
            // A null or empty result, or a failed request, leaves the pager without an adapter. A
            // failed request is also logged.
            if (it != null && it.result != null && it.result.size > 0) {
                showCategories(it.result)
            }
        }, {
            Log.d(TAG, "loadCategories: ${it.message}")
        })
        addRequest(subscribe)
    }

    private fun showCategories(list: ArrayList<CategoryData>) {
        FaceCategoryAdapter(list).apply {
            binding.vpFace.adapter = this
        }
        // Keeps up to two pages on each side of the current one alive in the adapter.
        binding.vpFace.offscreenPageLimit = 2
        CommonNavigator(this).apply {
            // The navigator's title views come from CategoryTitleAdapter, built on the same list
            // as the pager, so title index and page index line up.
            adapter = CategoryTitleAdapter(list, this@FaceListActivity)
            binding.indicator.navigator = this
        }
        cc.e.a(binding.indicator, binding.vpFace);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            // Only the first returned photo is used.
            data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                ?.let { resultPhotos ->
                    val photo = resultPhotos[0]
                    // GIFs skip compression and pass their file path directly; every other type is
                    // compressed from its Uri and the output file path is used.
                    if (photo.type == "gif" || photo.type == "image/gif") {
                        Log.d(TAG, "onActivityResult: ${photo.path}");
                        handleSelectedFile(photo.path)
                    } else {
                        compressImage(this, photo.uri)
                    }
                }
        } else if (requestCode == 10096 && resultCode == RESULT_OK) {
            toast("设置成功");
        }
    }

    private fun compressImage(context: Context, uri: Uri) {
        // The dialog is hidden in the callback on both success and failure, so each call shows it
        // exactly once.
        showProgressDialog()
        val options = Tiny.c_2().apply {
            // The compressed bitmap is decoded as ARGB_8888.
            a = Bitmap.Config.ARGB_8888
            e = 90
            Log.d(TAG, "screenWidth: ${screenWidth(context)} screenHeight: ${screenHeight(context)}")
        }
        Tiny.getInstance().source(uri).b()
            .v(options)
            .p { isSuccess, bitmap, outfile, t ->
                hideProgressDialog()
                if (isSuccess) {
                    Log.d(TAG, "outfile: $outfile");
                    // outfile is the compressed copy, not the picked original.
                    handleSelectedFile(outfile)
                } else {
                    Log.d(TAG, "本地图片压缩失败 ");
                }
            }
    }

    private fun handleSelectedFile(path: String) {
        // This is the same ad/VIP condition that guards the picker button, inverted; when it
        // fails, nothing is stored and nothing starts.
        if (!isAdEnabled() || isVip()) {
            // Service type handed on to PermissionActivity
            var type = 3
            // For example, SERVICE_QQ (5) stores the QQ skin path, sets qqFaceEnabled and sends
            // type 4; SERVICE_WECHAT (4) sends type 3.
            when (serviceType) {
                SERVICE_WECHAT -> {
                    QingService.setWechatSkinPath(path);
                    FzPref.wechatFaceEnabled = true
                    type = 3
                }
                SERVICE_QQ -> {
                    QingService.setQqSkinPath(path);
                    FzPref.qqFaceEnabled = true
                    type = 4
                }
            }
            startActivityForResult(
                Intent(
                    this,
                    PermissionActivity::class.java
                ).putExtra("serviceType", type),
                10096
            )
        }
    }

    /**
     * Builds one FaceFragment per category at the same position. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed, and the
     * others stop at started.
     */
    inner class FaceCategoryAdapter(val categoryData: ArrayList<CategoryData>) :
        FragmentStatePagerAdapter(
            supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        override fun getCount(): Int {
            return categoryData.size
        }

        override fun getItem(position: Int): Fragment {
            return FaceFragment.newInstance(categoryData[position])
        }
    }

    /**
     * Builds the indicator's per-category title views. It holds the activity so that a tap can
     * switch the pager page.
     */
    class CategoryTitleAdapter(
        val list: MutableList<CategoryData>,
        val activity: FaceListActivity
    ) : fc.a() {

        /**
         * Gives the list size, one title per category.
         */
        override fun a(): Int {
            return list.size
        }

        /**
         * This adapter gives null here.
         */
        override fun b(context: Context?): fc.c_2? {
            return null
        }

        /**
         * Each title is a FrameLayout with 4dp padding wrapping a centered white 14sp TextView
         * holding the category name, with the category picture as the text view's background.
         */
        override fun c(context: Context?, index: Int): fc.d {
            val commonPagerTitleView = CommonPagerTitleView(context)

            val layout = FrameLayout(context!!).also {
                it.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // Padding is 4 times the density, so at density 3.0 each side gets 12 px.
                it.setPadding(
                    (4 * density()).toInt(),
                    (4 * density()).toInt(),
                    (4 * density()).toInt(), (4 * density()).toInt()
                )
            }

            val titleView = TextView(context).also {
                it.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ).apply { gravity = Gravity.CENTER }
                it.gravity = Gravity.CENTER
                it.setPadding(8, 4, 8, 4);

                // The picture loads asynchronously and replaces the TextView background once
                // ready. Clearing the load leaves the current background untouched.
                c_2.D(context).load(list[index].categoryPic)
                    .h1(object : e<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: f<in Drawable>?
                        ) {
                            it.background = resource
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
                it.textSize = 14f
                it.setTextColor(Color.parseColor("#ffffffff"))
                it.text = list[index].category
            }
            layout.addView(titleView)
            // Tapping a title jumps the pager to the same index, which works because both adapters
            // share one list order.
            commonPagerTitleView.setOnClickListener { activity.binding.vpFace.currentItem = index }
            commonPagerTitleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.b_2 {
                override fun b(position: Int, count: Int, fraction: Float, leftToRight: Boolean) {}
                override fun d(position: Int, count: Int, fraction: Float, leftToRight: Boolean) {}
                // Removes the wrapper's background by setting resource 0.
                override fun a(position: Int, count: Int) {
                    layout.setBackgroundResource(0)
                }

                override fun c(position: Int, count: Int) {
                    // Puts the selected-state drawable behind the wrapper, not behind the TextView
                    // that shows the category picture.
                    layout.setBackgroundResource(R.drawable.bg_magic_indi_selected)
                }
            })
            commonPagerTitleView.contentView = layout;
            return commonPagerTitleView
        }

    }

    /**
     * SERVICE_* values are this screen's own service types; handleSelectedFile maps them to the
     * separate values 3 and 4 sent to PermissionActivity.
     */
    companion object {
        const val EXTRA_FACE_TYPE = "face_type"
        const val TYPE_WECHAT = "wechat"
        const val TYPE_QQ = "qq"
        const val SERVICE_WECHAT = 4
        const val SERVICE_QQ = 5
    }
}
