/*
 * Offers two ways out of the avatar flow: close it, or pick another photo and send it to cropping.
 * onCreate reads fromType and picFilePath from the launching intent and wires three buttons. Back
 * only finishes. Commit asks FzApp to finish AvatarDIYDetailActivity instances, then finishes.
 * Go-on opens an EasyPhotos album under request code 1001. The photo picked there comes back
 * through onActivityResult, and its URI is passed with picFilePath to AvatarUploader.startCrop.
 * Results under request codes 69 and 96 end in a save-success or save-failure toast.
 */
package com.welsatec.fz.ui.main.f_avatar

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
import ui.binding.AvatarDiyCropSuccBinding
import image.loader.GlideImageLoader

class AvatarDIYCropSuccActivity : BaseActivity() {

    override val binding by lazy { AvatarDiyCropSuccBinding.inflate(LayoutInflater.from(this)) }

    private var fromType: String? = null
    private var picFilePath: String? = null
    /**
     * Request code for the album. Inside onActivityResult the parameter of the same name shadows
     * this field, so the field must be read as this.requestCode.
     */
    private val requestCode = 1001
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK results are handled here; a crop (69) that returns result 96 shows the failure toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                if (data != null) {
                    //返回图片数据
                    val resultPhotos: java.util.ArrayList<Photo>? =
                        data.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                    if (resultPhotos != null) {
                        Log.d(TAG, "onActivityResult: ${resultPhotos.size}")
                        // Only the first selected photo goes on to cropping.
                        val resultPhoto: Photo = resultPhotos[0]
                        // If picFilePath is null, no crop is started. The go-on button only opens
                        // the album when picFilePath is set, so this case needs the intent extra
                        // to be missing.
                        picFilePath?.let {
                            AvatarUploader.startCrop(
                                it,
                                false,
                                false,
                                resultPhoto.uri,
                                this
                            )
                        }
                        Log.d(
                            TAG, "onActivityResult: " +
                                    "[图片名称]：" + resultPhoto.name + " " +
                                    "[宽]：" + resultPhoto.width + " " +
                                    "[高]：" + resultPhoto.height + " " +
                                    "[文件大小,单位bytes]：" + resultPhoto.size + " " +
                                    "[日期，时间戳，毫秒]：" + resultPhoto.time + " " +
                                    "[图片地址]：" + resultPhoto.path + " " +
                                    "[图片类型]：" + resultPhoto.type + " " +
                                    "[是否选择原图]：" + resultPhoto.selectedOriginal + " " +
                                    "[视频时长]：" + resultPhoto.duration
                        )
                    }
                }
            } else if (requestCode == 69) {
                // A RESULT_OK under request code 69 is reported as a completed save.
                toast("保存成功")
            } else if (requestCode == 96) {
                // Request code 96 with RESULT_OK also reports failure, as does the non-OK branch
                // below for code 69.
                toast("保存失败")
            }
        } else if (requestCode == 69 && resultCode == 96) {
            toast("保存失败")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromType = intent.getStringExtra("fromType")
        picFilePath = intent.getStringExtra("picFilePath")
        binding.tvBack.setOnClickListener { finish() }
        binding.tvCommit.setOnClickListener {
            if (TextUtils.isEmpty(fromType)) {
                // Finishes the detail screens held by FzApp before this screen, so leaving here
                // does not land back on a detail screen.
                FzApp.instance
                    .finishActivitiesOf(AvatarDIYDetailActivity::class.java)
                finish()
            } else {
                FzApp.instance
                    .finishActivitiesOf(AvatarDIYDetailActivity::class.java)
                finish()
            }
        }

        // Unlike back and commit, this button uses the debounced listener.
        binding.tvGoOn.setDebouncedClickListener {
            // The album opens only when a target path arrived with the intent, because the crop
            // step later needs it.
            if (picFilePath != null) {
                EasyPhotos
                    .createAlbum(this, false, false, GlideImageLoader.getInstance())
                    .setCamera(true)
                    .setGif(false)
                    .setCleanMenu(false)
                    .start(requestCode)
            }
        }
    }
}
