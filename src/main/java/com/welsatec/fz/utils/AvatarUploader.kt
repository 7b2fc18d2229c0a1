package com.welsatec.fz.utils

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import com.yalantis.ucrop.UCrop
import java.io.File

/**
 * 头像/模板裁剪：用 uCrop 按模板前景图的宽高比裁剪所选照片，结果以 UCrop.REQUEST_CROP 回到 activity 的
 * onActivityResult
 */
object AvatarUploader {

    /**
     * @param filePath 模板前景图（裁剪的宽高比与最大尺寸取自它）
     * @param isToDeleteOriginalFile 为 true 时结果覆盖 filePath，否则写到同目录下的新文件
     * @param isUsePictureHead 为 true 时裁剪 headPhotoUri，否则裁剪 filePath 本身
     */
    fun startCrop(
        filePath: String,
        isToDeleteOriginalFile: Boolean,
        isUsePictureHead: Boolean,
        headPhotoUri: Uri,
        activity: Activity
    ) {
        val original = File(filePath)
        val source = if (isUsePictureHead) headPhotoUri else Uri.fromFile(original)
        val target = if (isToDeleteOriginalFile) original
        else File(original.parentFile ?: activity.cacheDir, "crop_" + System.currentTimeMillis() + ".jpg")
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, options)
        var crop = UCrop.of(source, Uri.fromFile(target))
        if (options.outWidth > 0 && options.outHeight > 0) {
            crop = crop.withAspectRatio(options.outWidth.toFloat(), options.outHeight.toFloat())
                .withMaxResultSize(options.outWidth, options.outHeight)
        }
        activity.startActivityForResult(crop.getIntent(activity), UCrop.REQUEST_CROP)
    }
}
