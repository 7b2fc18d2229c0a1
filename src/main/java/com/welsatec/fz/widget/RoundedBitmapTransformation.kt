/*
 * Glide bitmap transformation that crops the source around its centre to the output's aspect ratio
 * and paints it with rounded corners, making any corner whose flag is false square. transform does
 * the drawing into a bitmap from Glide's pool. equals, hashCode and updateDiskCacheKey all depend
 * on the radius and the four flags, so Glide's caches keep differently shaped variants apart.
 */
package com.welsatec.fz.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import java.security.MessageDigest

/**
 * 按输出比例居中裁剪并绘制圆角，关闭的角保持直角
 */
class RoundedBitmapTransformation(
        context:Context?, var radius: Float, var topLeft: Boolean = true, var topRight: Boolean = true, var bottomLeft: Boolean = true, var bottomRight: Boolean = true) : Transformation<Bitmap> {

    /**
     * Glide's shared pool: the output bitmap is taken from it, and the returned resource is tied
     * to it.
     */
    private val bitmapPool: BitmapPool

    private val id: String = RoundedBitmapTransformation::class.java.name
    private val idBytes: ByteArray = id.toByteArray()

    init {
        // Context must be non-null; the !! throws during construction otherwise.
        bitmapPool = Glide.get(context!!).bitmapPool
    }

    override fun transform(context:Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        val source: Bitmap = resource.get()
        val w = outWidth.toFloat()
        val h = outHeight.toFloat()
        var width: Int
        var height: Int
        // Landscape output keeps the full source width and derives the height from the output
        // ratio. For example, source 1000x800 with output 400x200 gives 1000x500. If the derived
        // height would exceed the source height, the height is pinned to it and the width is
        // derived instead.
        if (outWidth > outHeight) {
            width = source.width
            height = (source.width * (h / w)).toInt()
            if (height > source.height) {
                height = source.height
                width = (source.height * (w / h)).toInt()
            }
        } else if (outWidth < outHeight) {
            // Portrait output mirrors the landscape case, keeping the height first.
            height = source.height
            width = (source.height * (w / h)).toInt()
            if (width > source.width) {
                width = source.width
                height = (source.width * (h / w)).toInt()
            }
        } else {
            // A square output takes the shorter source side for both sides.
            height = minOf(source.width, source.height)
            width = height
        }
        // 圆角半径按裁剪后高度与输出高度的比例缩放
        val scaledRadius = radius * (height / outHeight.toFloat())


        // The result has the crop size, not the output size. A 1000x500 crop for output height 200
        // turns radius 10 into 25, which measures 10 again when drawn at output size.
        val result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Half of what was trimmed from each side. For example, 1000x800 cropped to 1000x500 gives
        // dx 0 and dy 150. The shader matrix shifts the source by these amounts so the crop comes
        // from the centre.
        val dx: Int = (source.width - width) / 2
        val dy: Int = (source.height - height) / 2
        // No translation is needed when the crop matches the source size exactly.
        if (dx != 0 || dy != 0) {
            val matrix = Matrix()
            matrix.setTranslate(-dx.toFloat(), -dy.toFloat())
            shader.setLocalMatrix(matrix)
        }
        paint.shader = shader
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        // Painting through the bitmap shader fills the rounded shape with image content rather
        // than a flat colour.
        canvas.drawRoundRect(rectF, scaledRadius, scaledRadius, paint)
        // Each disabled corner is repainted with a radius-sized square from the same shader, which
        // fills the rounded cut back to a right angle.
        if (!topLeft) {
            canvas.drawRect(0f, 0f, scaledRadius, scaledRadius, paint)
        }
        if (!topRight) {
            canvas.drawRect(canvas.width - scaledRadius, 0f, canvas.width.toFloat(), scaledRadius, paint)
        }
        if (!bottomLeft) {
            canvas.drawRect(0f, canvas.height - scaledRadius, scaledRadius, canvas.height.toFloat(), paint)
        }
        if (!bottomRight) {
            canvas.drawRect(canvas.width - scaledRadius, canvas.height - scaledRadius, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        }

        return BitmapResource.obtain(result, bitmapPool)!!
    }

    /**
     * Compares only the radius and the flags, the same values the disk cache key uses.
     */
    override fun equals(other: Any?): Boolean {
        return other is RoundedBitmapTransformation && other.radius == radius &&
                other.topLeft == topLeft && other.topRight == topRight &&
                other.bottomLeft == bottomLeft && other.bottomRight == bottomRight
    }

    override fun hashCode(): Int {
        return listOf(id, radius, topLeft, topRight, bottomLeft, bottomRight).hashCode()
    }

    /**
     * Writes the class name bytes and then a comma-joined string such as
     * "8.0,true,true,false,false", so each shape gets its own disk cache entry.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
        messageDigest.update("$radius,$topLeft,$topRight,$bottomLeft,$bottomRight".toByteArray())
    }


}
