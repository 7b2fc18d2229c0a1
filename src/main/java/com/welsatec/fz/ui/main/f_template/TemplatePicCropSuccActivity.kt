package com.welsatec.fz.ui.main.f_template

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import com.welsatec.push.FzApp
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.utils.AvatarUploader
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.yalantis.ucrop.UCrop
import ui.binding.TemplatePicCropSuccBinding
import image.loader.GlideImageLoader

/**
 * Shown after a template picture was cropped and saved (TemplateDetailActivity). "Go on" picks
 * another photo and runs it through the same template foreground (picFilePath); done closes the
 * template detail screens and this one.
 */
class TemplatePicCropSuccActivity : BaseActivity() {

    override val binding by lazy { TemplatePicCropSuccBinding.inflate(LayoutInflater.from(this)) }

    private var fromType: String? = null
    private var picFilePath: String? = null
    private val requestCode = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromType = intent.getStringExtra("fromType")
        picFilePath = intent.getStringExtra("picFilePath")
        binding.tvBack.setOnClickListener { finish() }
        // Both branches close TemplateDetailActivity instances, then this screen.
        binding.tvCommit.setOnClickListener {
            if (TextUtils.isEmpty(fromType)) {
                FzApp.instance.finishActivitiesOf(TemplateDetailActivity::class.java)
                finish()
            } else {
                FzApp.instance.finishActivitiesOf(TemplateDetailActivity::class.java)
                finish()
            }
        }
        binding.tvGoOn.setDebouncedClickListener {
            // The picked photo is cropped under picFilePath, so the picker needs it.
            if (picFilePath == null) return@setDebouncedClickListener
            EasyPhotos.createAlbum(this, false, false, GlideImageLoader.getInstance())
                .setPuzzleMenu(true).setCleanMenu(false).setGif(false)
                .start(requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) toast("保存失败")
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            this.requestCode -> {
                val resultPhotos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (resultPhotos.isNullOrEmpty()) return
                // Only the first picked photo is used, as in TemplateDetailActivity.
                val photo = resultPhotos[0]
                Log.d(TAG, "picFilePath: $picFilePath photo: ${photo.uri}")
                picFilePath?.let {
                    AvatarUploader.startCrop(it, isToDeleteOriginalFile = false, isUsePictureHead = true, headPhotoUri = photo.uri, activity = this)
                }
            }
            UCrop.REQUEST_CROP -> toast("保存成功")
            UCrop.RESULT_ERROR -> toast("保存失败")
        }
    }
}
