/*
 * Lets the user browse picture categories for the type given in the face_type extra and apply an
 * album picture as that type's skin. onCreate maps the extra to faceType and the title.
 * loadCategories then fetches the categories for faceType and builds a pager with one FaceFragment
 * per category and a title indicator. The album button opens EasyPhotos, or a VIP dialog when the
 * general switch is on and the user has no privilege. onActivityResult takes the first photo and
 * passes GIFs straight to applyFace, while other photos go through compressImage first. applyFace
 * stores the path, turns the switch on and starts PermissionActivity, whose RESULT_OK shows a
 * toast.
 */
package com.welsatec.fz.ui.main.f_face

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.VipDialog
import com.welsatec.fz.ui.main.TabNavigatorHelper
import com.welsatec.fz.ui.pay.MemberActivity
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.getScreenHeight
import com.welsatec.fz.utils.getScreenWidth
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.zxy.tiny.Tiny
import databinding.ActivityFaceListBinding
import image.loader.GlideImageLoader
import net.lucode.hackware.magicindicator.ViewPagerHelper

class FaceListActivity : BaseActivity() {

    /**
     * Inflated on first access; the binding override returns this same instance.
     */
    private val viewBinding by lazy {
        ActivityFaceListBinding.inflate(LayoutInflater.from(this))
    }

    override val binding: ActivityFaceListBinding get() = viewBinding

    /**
     * Links the EasyPhotos start call to its branch in onActivityResult.
     */
    private val pickRequestCode: Int = 1234

    companion object {
        const val EXTRA_FACE_TYPE = "face_type"
        const val TYPE_WECHAT = "wechat"
        const val TYPE_QQ = "qq"
        /**
         * These values are what faceType holds and what getNewCategories receives.
         */
        const val SERVICE_TYPE_WECHAT = 4
        const val SERVICE_TYPE_QQ = 5
    }

    /**
     * Stays -1 when the extra is missing or unknown; it is still sent to getNewCategories, and
     * applyFace then takes its fallback branch.
     */
    private var faceType = -1

    private fun compressImage(context: Context, uri: Uri) {
        // The compress callback hides this dialog on both success and failure.
        showProgressDialog()
        val options = Tiny.FileCompressOptions()
        options.config = Bitmap.Config.ARGB_8888
        options.quality = 90
        Log.d(
            TAG,
            "screenWidth: " + getScreenWidth(context) + " screenHeight: " + getScreenHeight(context)
        )
        Tiny.getInstance()
            .source(uri)
            .asFile()
            .withOptions(options)
            .compress { isSuccess, bitmap, outfile, t ->
                hideProgressDialog()
                // Only a successful compression applies the output file; a failure is only logged.
                if (isSuccess) {
                    Log.d(TAG, "outfile: $outfile")
                    applyFace(outfile)
                } else {
                    Log.d(TAG, "本地图片压缩失败 ")
                }
            }
    }

    private fun setupViewPager(categories: ArrayList<CategoryData>) {

        val pagerAdapter = FacePagerAdapter(categories)

        viewBinding.viewPager.adapter = pagerAdapter
        // Keeps two pages on each side of the current one alive.
        viewBinding.viewPager.offscreenPageLimit = 2

        val indicator = viewBinding.indicator
        indicator.navigator = TabNavigatorHelper.createTitleNavigator(
            this@FaceListActivity,
            ArrayList<String>(categories.size).apply {
                categories.forEach {
                    add(it.category ?: "")
                }
            }
        ) { index -> viewBinding.viewPager.currentItem = index }
        // Keeps the indicator in step with swipes, and the click callback above moves the pager
        // when a title is tapped.
        ViewPagerHelper.bind(viewBinding.indicator, viewBinding.viewPager)
    }

    private fun loadCategories() {
        val d = PicRepo.getNewCategories(faceType).subscribe({ bean ->
            if (bean != null) {
                val categories = bean.result
                // A null or empty result leaves the pager without an adapter, and request errors
                // are logged.
                if (categories != null && categories.size > 0) {
                    setupViewPager(categories)
                }
            }
        }, { t ->
            Log.e(TAG, "loadCategories failed", t)
        })
        addRequest(d)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible FaceFragment is resumed; each
     * page is built by newInstance on demand.
     */
    inner class FacePagerAdapter(val categories: ArrayList<CategoryData>):
        FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return categories.size
        }

        override fun getItem(position: Int): Fragment {
            return FaceFragment.newInstance(categories[position])
        }
    }

    private fun applyFace(path: String) {
        val sType: Int
        // The method does nothing when the general switch is on and the user lacks an effective
        // privilege.
        if (!isGeneralSwitchOn || UserHolder.hasEffectivePrivilege()) {
            if (faceType == SERVICE_TYPE_WECHAT) {
                QingService.setWechatSkinPath(path)
                FzPref.setWefaceSwitch(true)
                // The serviceType extra is 3 for SERVICE_TYPE_WECHAT, 4 for SERVICE_TYPE_QQ, and 3
                // for any other faceType, which stores no path.
                sType = 3
            } else if (faceType == SERVICE_TYPE_QQ) {
                QingService.setQqSkinPath(path)
                FzPref.setWefaceSwitchQq(true)
                sType = 4
            } else {
                sType = 3
            }
            val intent = Intent(this@FaceListActivity, PermissionActivity::class.java)
            intent.putExtra("serviceType", sType);
            // 0x2770 is matched in onActivityResult to show the success toast.
            startActivityForResult(intent, 0x2770)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // EasyPhotos returns its selection under this key.
                val photos = data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (photos != null) {
                    // Only the first selected photo is used.
                    val photo = photos[0]
                    // GIFs, matched by short type or MIME form, skip compression and use their
                    // file path; other photos pass their content uri to compressImage.
                    if (photo.type == "gif" || photo.type == "image/gif") {
                        Log.d(TAG, "onActivityResult: ${photo.path}")
                        applyFace(photo.path)
                    } else {
                        val path = photo.uri
                        compressImage(this, path)
                    }
                }
            }
        } else if (requestCode == 0x2770 && resultCode == Activity.RESULT_OK) {
            toast("设置成功")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getStringExtra(EXTRA_FACE_TYPE)
        // A missing or unknown type leaves both the title and faceType unchanged.
        if (type == TYPE_WECHAT) {
            viewBinding.title.text = "微信皮肤"
            faceType = SERVICE_TYPE_WECHAT
        } else if (type == TYPE_QQ) {
            viewBinding.title.text = "QQ皮肤"
            faceType = SERVICE_TYPE_QQ
        }
        viewBinding.btnBack.setDebouncedClickListener { onBackPressed() }
        viewBinding.btnLocal.setDebouncedClickListener {
            // Checks the same condition as applyFace, so users without privilege see the dialog
            // instead of the picker.
            if (isGeneralSwitchOn && !UserHolder.hasEffectivePrivilege()) {
                val dialog = VipDialog()
                dialog.callback = {
                    dialog.startActivity(Intent(this, MemberActivity::class.java))
                }
                dialog.show(supportFragmentManager, "open_vip")
            } else {
                // 从相册选择图片
                // The first two options as FaceMainFragment's album of the same shape names them.
                EasyPhotos.createAlbum(this@FaceListActivity, false, true, GlideImageLoader.getInstance())
                    .setFileProviderAuthority(PackageUtils.getPackageName(this@FaceListActivity) + ".fileProvider")
                    .setPuzzleMenu(true).setReturnPuzzleOnly(true).setUseWidth(true).setGif(false).setCleanMenu(false)
                    .start(pickRequestCode)
            }
        }
        // Runs after faceType is set, because the request depends on it.
        loadCategories()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the picker, member and permission screens.
        refreshUserInfo()
    }
}
