/*
 * onCreate checks the extras and adds a PuzzleView to the layout's gesture container. It then
 * decodes the foreground and every photo on a plain thread and hands them to the view on the main
 * thread. Photos that fail to decode are dropped; a failed foreground ends the screen. PuzzleView
 * keeps each photo's placement as a matrix in foreground pixels, plus one fit matrix from
 * foreground to view. Touches are mapped back through the inverse of that fit before they move or
 * scale a photo. The same drawing routine serves the screen and the saved file, so both show the
 * same layout.
 */
package com.welsatec.fz.ui.main.f_template

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack
import ui.binding.GestureImageBinding
import java.io.File
import java.io.IOException

/**
 * Puzzle editor. The picked photos (extra "uriList") lie under the template foreground (extra
 * "bgPicPath", a picture with transparent windows). One finger drags the photo under it, two
 * fingers scale it. Save draws everything at the foreground's size into DCIM and ends with
 * RESULT_OK; back ends with RESULT_CANCELED.
 */
class GestureImageActivity : BaseActivity() {

    override val binding by lazy { GestureImageBinding.inflate(LayoutInflater.from(this)) }

    private lateinit var puzzleView: PuzzleView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bgPicPath = intent.getStringExtra("bgPicPath")
        val uriList = intent.getParcelableArrayListExtra<Uri>("uriList")
        // Either extra missing ends the screen before any view is wired, so the lateinit
        // puzzleView is never read.
        if (bgPicPath == null || uriList.isNullOrEmpty()) {
            finish()
            return
        }
        puzzleView = PuzzleView(this)
        binding.gestureView.addView(puzzleView)
        binding.btnBack.setOnClickListener { finish() }
        binding.tvSave.setDebouncedClickListener { save() }
        showLoading(false)
        // Decoding runs off the main thread; the view gets the bitmaps when all are ready.
        Thread {
            val bg = decode(this, null, bgPicPath)
            // mapNotNull drops photos that fail to decode, so the view can get fewer photos than
            // were picked, even none.
            val photos = uriList.mapNotNull { decode(this, it, null) }
            runOnUiThread {
                dismissLoading()
                if (bg == null) {
                    toast("模板图片加载失败")
                    finish()
                } else {
                    // With an empty list the view shows only the foreground.
                    puzzleView.setImages(bg, photos)
                }
            }
        }.start()
    }

    private fun save() {
        // render gives null until the images are loaded, so a tap before then does nothing.
        val bitmap = puzzleView.render() ?: return
        showLoading(false)
        EasyPhotos.saveBitmapToDir(
            this,
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path,
            "puzzle_",
            bitmap,
            true,
            object : SaveBitmapCallBack {
                override fun onSuccess(file: File?) {
                    dismissLoading()
                    Log.d(TAG, "onSuccess: ${file?.absolutePath}")
                    // RESULT_OK only signals success; the saved file's path is logged but not
                    // returned to the caller.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // On either failure the screen stays open with the picture intact, so the user can
                // save again.
                override fun onIOFailed(exception: IOException?) {
                    dismissLoading()
                    toast("保存失败")
                }

                override fun onCreateDirFailed() {
                    dismissLoading()
                    toast("保存失败")
                }
            })
    }

    companion object {
        /**
         * The largest side, in pixels, a decoded bitmap may keep.
         */
        private const val MAX_SIDE = 2048

        /** Decodes a file path or a content uri, downsampled so no side exceeds MAX_SIDE. */
        fun decode(context: Context, uri: Uri?, path: String?): Bitmap? {
            // Decodes in two passes: the first reads only the size, the second decodes with a
            // power-of-two sample. For 5000x3000 the sample grows 1, 2, 4 until both sides fit,
            // giving about 1250x750. Any exception yields null.
            return try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                open(context, uri, path, bounds)
                var sample = 1
                // An unreadable source leaves outWidth and outHeight at -1, so the loop stops at 1
                // and the second pass returns null.
                while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                    sample *= 2
                }
                open(context, uri, path, BitmapFactory.Options().apply { inSampleSize = sample })
            } catch (e: Exception) {
                null
            }
        }

        /**
         * A path wins over the uri. With no path the uri must be non-null; otherwise !! throws,
         * and decode turns that into null. Each pass opens a fresh stream, because the bounds pass
         * has consumed the first, and use closes it.
         */
        private fun open(context: Context, uri: Uri?, path: String?, options: BitmapFactory.Options): Bitmap? {
            if (path != null) return BitmapFactory.decodeFile(path, options)
            return context.contentResolver.openInputStream(uri!!)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
        }
    }

    /**
     * Draws the photos, each with its own matrix in foreground pixels, then the foreground on top,
     * all fitted into the view.
     */
    class PuzzleView(context: Context) : View(context) {
        /**
         * Null until setImages, and touches and drawing do nothing while it is null.
         */
        private var bg: Bitmap? = null
        private val photos = ArrayList<Bitmap>()
        /**
         * Parallel to photos: index i positions photo i in foreground pixels.
         */
        private val matrices = ArrayList<Matrix>()
        private val fit = Matrix()
        /**
         * The reverse of fit, mapping view points to foreground pixels. It stays the identity
         * until the first updateFit.
         */
        private val inverse = Matrix()
        /**
         * The index of the photo the current gesture acts on, or -1 for none.
         */
        private var active = -1
        /**
         * The last pointer position, in view coordinates.
         */
        private var lastX = 0f
        private var lastY = 0f

        private val scaleDetector = ScaleGestureDetector(context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // The focus is mapped into foreground pixels so the photo scales about the point
                // between the fingers. scaleFactor is the change since the last accepted event, so
                // postScale accumulates. Returning false with no photo makes the detector keep
                // measuring from the earlier span.
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    if (active < 0) return false
                    val p = toImage(detector.focusX, detector.focusY)
                    matrices[active].postScale(detector.scaleFactor, detector.scaleFactor, p[0], p[1])
                    invalidate()
                    return true
                }
            })

        /**
         * Replaces all photos and rebuilds every matrix from scratch.
         */
        fun setImages(bg: Bitmap, photos: List<Bitmap>) {
            this.bg = bg
            this.photos.clear()
            this.photos.addAll(photos)
            matrices.clear()
            // Each photo starts as a horizontal band: full foreground width, stacked top to bottom.
            val band = bg.height.toFloat() / photos.size.coerceAtLeast(1)
            photos.forEachIndexed { i, photo ->
                val scale = maxOf(bg.width.toFloat() / photo.width, band / photo.height)
                matrices.add(Matrix().apply {
                    postScale(scale, scale)
                    postTranslate((bg.width - photo.width * scale) / 2f, i * band + (band - photo.height * scale) / 2f)
                })
            }
            // Called here as well as from onSizeChanged, because the view may already be laid out
            // when the images arrive.
            updateFit()
            invalidate()
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            updateFit()
        }

        /**
         * Skipped without a foreground or before layout. CENTER keeps the aspect ratio: 1080x1920
         * in a 540x800 view scales by min(0.5, 0.417) = 0.417, giving 450x800 with a 45 px side
         * offset.
         */
        private fun updateFit() {
            val b = bg ?: return
            if (width == 0 || height == 0) return
            fit.setRectToRect(RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
            fit.invert(inverse)
        }

        private fun toImage(x: Float, y: Float): FloatArray {
            val p = floatArrayOf(x, y)
            inverse.mapPoints(p)
            return p
        }

        /** The topmost photo whose bounds hold the point, or -1. */
        private fun photoAt(x: Float, y: Float): Int {
            val p = toImage(x, y)
            // Walks from last to first, because later photos are drawn on top. The hit uses the
            // photo's full bounds, including parts hidden under the foreground or clipped away;
            // the rectangle is exact because the matrices only scale and translate.
            for (i in photos.indices.reversed()) {
                val r = RectF(0f, 0f, photos[i].width.toFloat(), photos[i].height.toFloat())
                matrices[i].mapRect(r)
                if (r.contains(p[0], p[1])) return i
            }
            return -1
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Returning false without a foreground lets the touches pass to the parents.
            if (bg == null) return false
            // The detector sees every event first, so isInProgress is current when the move below
            // is checked.
            scaleDetector.onTouchEvent(event)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A touch that starts outside all photos sets -1, and nothing moves or scales
                    // for the whole gesture.
                    active = photoAt(event.x, event.y)
                    lastX = event.x
                    lastY = event.y
                }
                // The drag delta is taken in foreground pixels. With a fit scale of 0.5, a 10 px
                // finger move shifts the photo 20 foreground pixels, so it tracks the finger.
                MotionEvent.ACTION_MOVE -> if (active >= 0 && event.pointerCount == 1 && !scaleDetector.isInProgress) {
                    val from = toImage(lastX, lastY)
                    val to = toImage(event.x, event.y)
                    matrices[active].postTranslate(to[0] - from[0], to[1] - from[1])
                    lastX = event.x
                    lastY = event.y
                    invalidate()
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    // The finger left on the screen continues the drag from where it is.
                    val keep = if (event.actionIndex == 0) 1 else 0
                    lastX = event.getX(keep)
                    lastY = event.getY(keep)
                }
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val b = bg ?: return
            canvas.save()
            // Concatenating fit lets drawImage work in foreground pixels, the same space render
            // uses.
            canvas.concat(fit)
            drawImage(canvas, b)
            canvas.restore()
        }

        private fun drawImage(canvas: Canvas, b: Bitmap) {
            canvas.save()
            // The clip cuts off photo overflow outside the foreground's bounds.
            canvas.clipRect(0f, 0f, b.width.toFloat(), b.height.toFloat())
            // Photos are drawn in list order, later over earlier, and the foreground last, so
            // photos show only through its transparent areas.
            photos.forEachIndexed { i, photo -> canvas.drawBitmap(photo, matrices[i], null) }
            canvas.drawBitmap(b, 0f, 0f, null)
            canvas.restore()
        }

        /** The finished picture at the foreground's size, or null before the images are loaded. */
        fun render(): Bitmap? {
            val b = bg ?: return null
            // The output has the decoded foreground's size, which may be downsampled: a 4000 px
            // wide template decodes at 2000. ARGB_8888 takes 4 bytes a pixel, so 1080x1920 needs
            // about 8.3 MB.
            val out = Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888)
            drawImage(Canvas(out), b)
            return out
        }
    }
}
