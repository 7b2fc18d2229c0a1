/*
 * Composites a chosen photo under a template image and hands the result to uCrop. The photo is
 * scaled to cover the template and centered, then the template is drawn over it. The composite is
 * saved as PNG in the cache, and uCrop is started with the template's aspect ratio and size as
 * limits.
 */
package com.welsatec.fz.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileOutputStream

/**
 * 头像/模板制作：把所选照片放进模板前景图（带透明窗口的图片）下面，合成的图片交给 uCrop 按前景图的宽高比和尺寸
 * 裁剪保存，结果以 UCrop.REQUEST_CROP 回到 activity 的 onActivityResult
 */
object AvatarUploader {

    /**
     * @param filePath 模板前景图
     * @param isToDeleteOriginalFile 为 true 时结果覆盖 filePath，否则写到同目录下的新文件 crop_<时间>.jpg
     * @param isUsePictureHead 为 false 时（头像）裁剪框显示为圆形
     * @param headPhotoUri 所选照片，铺满前景图（居中裁去多出的部分）
     */
    fun startCrop(
        filePath: String,
        isToDeleteOriginalFile: Boolean,
        isUsePictureHead: Boolean,
        headPhotoUri: Uri,
        activity: Activity
    ) {
        val original = File(filePath)
        // If either image cannot be decoded, the method returns without starting the crop, so the
        // activity gets no result.
        val frame = BitmapFactory.decodeFile(filePath) ?: return
        val photo = activity.contentResolver.openInputStream(headPhotoUri)?.use { BitmapFactory.decodeStream(it) } ?: return
        val framed = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(framed)
        // The larger ratio makes the photo cover the whole template. E.g. a 1000x500 template over
        // a 500x500 photo gives max(2, 1) = 2, so the photo becomes 1000x1000 and is shifted up by
        // 250 to center it.
        val scale = maxOf(frame.width.toFloat() / photo.width, frame.height.toFloat() / photo.height)
        canvas.drawBitmap(photo, Matrix().apply {
            postScale(scale, scale)
            postTranslate((frame.width - photo.width * scale) / 2f, (frame.height - photo.height * scale) / 2f)
        }, null)
        // Drawn last so the template's opaque parts cover the photo and its transparent parts let
        // it through.
        canvas.drawBitmap(frame, 0f, 0f, null)
        val source = File(activity.cacheDir, "framed_" + System.currentTimeMillis() + ".png")
        FileOutputStream(source).use { framed.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val target = if (isToDeleteOriginalFile) original
        else File(original.parentFile ?: activity.cacheDir, "crop_" + System.currentTimeMillis() + ".jpg")
        val crop = UCrop.of(Uri.fromFile(source), Uri.fromFile(target))
            .withAspectRatio(frame.width.toFloat(), frame.height.toFloat())
            .withMaxResultSize(frame.width, frame.height)
            .withOptions(UCrop.Options().apply { setCircleDimmedLayer(!isUsePictureHead) })
        activity.startActivityForResult(crop.getIntent(activity), UCrop.REQUEST_CROP)
    }
}
