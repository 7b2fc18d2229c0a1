/*
 * Renders anniversary home-screen widgets and matching in-app cards from a Meta record: a photo
 * layer, a tinted mask and a border ring drawn as rounded bitmaps, plus a text layout showing the
 * days elapsed since, or remaining until, meta.timeMillis. The provider callbacks send each widget
 * id to updateWidget, which makes sure a database row exists, loads the Meta and either shows a
 * default card or dispatches on meta.code through bindStyle to one of six bind functions. Those
 * functions put a nested RemoteViews into R.id.nest and push a partial update. updateWidget then
 * attaches a click PendingIntent and pushes the full views. The renderToImageViews and add*Card
 * functions repeat the same drawing and text rules on ordinary views.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews

import com.welsatec.push.R

import databinding.ElapsedCardBinding
import databinding.DateCardBinding
import databinding.FaintElapsedCardBinding
import databinding.CountdownTimeCardBinding
import databinding.CountdownCardBinding
import databinding.FaintCountdownCardBinding

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

/**
 * The app widget's AppWidgetProvider.
 */
class AnniversaryWidget : AppWidgetProvider() {

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.onDeleted -- 将被删除的Widget: ${Arrays.toString(appWidgetIds)}")

        // appWidgetIds may be null: the safe call then deletes nothing, and the log line above
        // prints "null". Otherwise each id gets its own WidgetDatabaseHelper and its row is
        // removed, one call per id.
        appWidgetIds?.forEach {
            Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.onDeleted -- 从db中删除1条，widgetId: $it")
            WidgetDatabaseHelper(context).deleteWidget(it)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            // Each id is rebuilt independently from its own database row, so an update for several
            // widgets is the same as several single updates.
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Helpers live in the companion so they can be called without a provider instance, as onUpdate
     * does with updateWidget.
     */
    companion object {
        /**
         * Scales the alpha channel of an ARGB colour by alpha and keeps the RGB bits unchanged.
         * For example, 0xFF336699 with 0.1 gives 255 * 0.1 = 25.5, truncated to 25 (0x19), so the
         * result is 0x19336699.
         */
        private fun applyAlpha(colorInt: Int, alpha: Float): Int {
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- colorInt: ${String.format("%X", colorInt)}")

            // ushr rather than shr keeps a in 0..255 even when the top bit is set, as it is for
            // every opaque colour; shr would sign-extend and give -1 for 0xFF.
            val a = colorInt ushr 24
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- a: ${String.format("%X", a)}")

            val RGB = colorInt and 0xffffff
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- RGB: ${String.format("%X", RGB)}")

            // Truncation toward zero means any alpha below 1/255 of the original gives a fully
            // transparent colour. An alpha above 1 can push the value past 8 bits and overflow
            // into a negative Int.
            val A = ((a * alpha).toInt()) shl 24
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- A: ${String.format("%X", A)}")

            // A occupies only bits 24..31 and RGB only bits 0..23, so this addition is the same as
            // a bitwise OR and cannot carry between channels.
            val ARGB = A + RGB
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- ARGB: ${String.format("%X", ARGB)}")

            return ARGB
        }

        /**
         * Placeholder for a widget with no Meta. It sets only the mask layer, a rounded rectangle
         * in a fixed opaque yellow, and the nest, which gets widget_style_0_1 with the launcher
         * icon. picFull and stroke keep whatever anniversary_widget defines.
         */
        private fun applyDefault(context: Context, views: RemoteViews, appWidgetId: Int) {
            val density = Resources.getSystem().displayMetrics.density

            // At density 2.75 the bitmap is 852 by 440 px with a 55 px corner radius. At 3.0 it
            // is 930 by 480 with a 60 px radius.
            val width = (155 * density * 2).toInt()
            val height = (80 * density * 2).toInt()

            // 创建遮罩Bitmap
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // 绘制带圆角的遮罩
            val paint = Paint().apply {
                isAntiAlias = true
                color = Color.parseColor("#FFFFD600")
                style = Paint.Style.FILL
            }
            // Every size here is the dp value times density times 2, so the radius scales with the
            // bitmap. At density 2.0 this is 10 * 2 * 2 = 40 px on a 620 by 320 bitmap.
            val cornerRadius = 10 * density * 2
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, paint)
            views.setImageViewBitmap(R.id.mask, bitmap)

            // 布局入nest中
            val nestViews = RemoteViews(context.packageName, R.layout.widget_style_0_1)
            nestViews.setImageViewResource(R.id.picLogo, R.mipmap.ic_launcher)
            // Clearing nest before addView makes repeated updates replace the nested layout
            // instead of stacking another copy in the container.
            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, nestViews)

            val manager = AppWidgetManager.getInstance(context)
            // Pushes these changes at once. updateWidget later sends the same views again in full,
            // together with the click intent, through updateAppWidget.
            manager.partiallyUpdateAppWidget(appWidgetId, views)
        }

        /**
         * Draws the three frame layers first, then fills nest according to meta.code: 0x101..0x103
         * are elapsed-day styles and 0x201..0x203 are countdown styles. For any other code only
         * the frame layers are set, nest is not touched and no partial update is sent here.
         */
        private fun bindStyle(context: Context, views: RemoteViews, appWidgetId: Int, meta: Meta) {
            drawPhotoFrame(meta, views)
            when (meta.code) {
                0x101 -> bindElapsedStyle1(meta, views, context, appWidgetId)
                0x102 -> bindElapsedStyle2(meta, views, context, appWidgetId)
                0x103 -> bindElapsedStyle3(meta, views, context, appWidgetId)

                0x201 -> bindCountdownTimeStyle(meta, views, context, appWidgetId)
                0x202 -> bindCountdownStyle2(meta, views, context, appWidgetId)
                0x203 -> bindCountdownStyle3(meta, views, context, appWidgetId)
            }
        }

        /**
         * Builds three same-size rounded bitmaps from meta: picFull holds the photo clipped to
         * rounded corners, mask is a solid fill in maskColor, and stroke is a ring in strokeColor.
         * Their stacking order comes from the widget layout, not from this function.
         */
        private fun drawPhotoFrame(meta: Meta, views: RemoteViews) {
            val maskColor = meta.maskColor
            val strokeColor = meta.strokeColor

            val density = Resources.getSystem().displayMetrics.density

            val width = (155 * density * 2).toInt()
            val height = (80 * density * 2).toInt()
            // decodeFile returns null when meta.picFile is not a decodable image; a blank bitmap
            // of the same size is used instead, so the picture layer stays transparent.
            val picBitmap = BitmapFactory.decodeFile(meta.picFile)
                ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The picture is stretched to exactly width by height with independent x and y
            // factors, so its aspect ratio is not preserved.
            val scaledPicBitmap = scaleBitmap(picBitmap, width, height)
            // createBitmap may hand back its source unchanged when no transform is needed. The
            // original is recycled only when a new bitmap was made; otherwise the bitmap still in
            // use would be recycled too.
            if (scaledPicBitmap !== picBitmap) picBitmap.recycle()

            // 图片
            val picCombinedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val picCombinedCanvas = Canvas(picCombinedBitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // CLAMP only matters at the edges. The scaled bitmap already matches the canvas,
                // so the shader paints the photo 1:1, and the rounded path below cuts the corners
                // away.
                shader = BitmapShader(scaledPicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }

            // 绘制带圆角的图片
            val picPath = Path()
            val picCornerRadius = 10 * density * 2
            picPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), picCornerRadius, picCornerRadius, Path.Direction.CW)
            picCombinedCanvas.drawPath(picPath, paint)
            // setBitmap with the method name "setImageBitmap" has the same effect as
            // setImageViewBitmap, which the other two layers use.
            views.setBitmap(R.id.picFull, "setImageBitmap", picCombinedBitmap)

            // 创建遮罩Bitmap
            val maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(maskBitmap)

            // 绘制带圆角的遮罩
            val maskPaint = Paint().apply {
                isAntiAlias = true
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
                // bad maskColor or strokeColor therefore aborts the update, and no later layer or
                // nest content is set.
                color = Color.parseColor(maskColor)
                style = Paint.Style.FILL
            }
            val cornerRadius = 10 * density * 2
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, maskPaint)
            views.setImageViewBitmap(R.id.mask, maskBitmap)


            // 描线框
            val strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val strokeCanvas = Canvas(strokeBitmap)

            val strokePaint = Paint().apply {
                isAntiAlias = true
                color = Color.parseColor(strokeColor)
                style = Paint.Style.FILL
            }

            // 外框顺时针、内框逆时针，填充后只留下边框
            val strokePath = Path().also {
                it.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, Path.Direction.CW)
                // At density 3.0 the inner rectangle is inset 12 px on each side with a 48 px
                // radius, inside a 930 by 480 outer shape with a 60 px radius. The drawn ring is
                // about 12 px wide and slightly thicker at the corners.
                it.addRoundRect(
                    4 * density,
                    4 * density,
                    width - 4 * density,
                    height - 4 * density,
                    16 * density,
                    16 * density,
                    Path.Direction.CCW
                )
            }
            strokeCanvas.drawPath(strokePath, strokePaint)
            views.setImageViewBitmap(R.id.stroke, strokeBitmap)
        }

        /**
         * Elapsed-days style 0x101: the title, the start date with spaced slashes, the whole days
         * since meta.timeMillis and the unit 天, all in meta.textColor.
         */
        private fun bindElapsedStyle1(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = currentTime - targetTime
            // Integer division truncates toward zero and the result is clamped at 0, so a target
            // in the future shows 0. For example, 10 days and 23 hours ago gives 947,000,000,000 /
            // 86,400,000 = 10.
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()

            val nestViews = RemoteViews(context.packageName, R.layout.widget_style_1_1)
            nestViews.setTextViewText(R.id.tvTitle, meta.title)
            // SimpleDateFormat uses the device's default locale and time zone. The shown day is
            // local, while daysBetween counts full 24-hour spans and can differ from the
            // calendar-day difference.
            val sdf0101 = SimpleDateFormat("yyyy / MM / dd")
            nestViews.setTextViewText(R.id.tvStartDay, sdf0101.format(Date(meta.timeMillis)).toString())
            nestViews.setTextViewText(R.id.tvBetween, daysBetween.toString())
            nestViews.setTextViewText(R.id.tvUnit, "天")
            nestViews.setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvBetween, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))

            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, nestViews)

            val manager = AppWidgetManager.getInstance(context)
            manager.partiallyUpdateAppWidget(appWidgetId, views)
        }

        /**
         * Same count as 0x101, but the layout is widget_style_1_2 and the start date, formatted
         * with dashes, is wrapped in the 自…开始 phrase.
         */
        private fun bindElapsedStyle2(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = currentTime - targetTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()

            val nestViews = RemoteViews(context.packageName, R.layout.widget_style_1_2)
            nestViews.setTextViewText(R.id.tvTitle, meta.title)
            val sdf0101 = SimpleDateFormat("yyyy-MM-dd")
            nestViews.setTextViewText(R.id.tvStartDay, "自${sdf0101.format(Date(meta.timeMillis))}开始")
            nestViews.setTextViewText(R.id.tvBetween, daysBetween.toString())
            nestViews.setTextViewText(R.id.tvUnit, "天")
            nestViews.setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvBetween, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))

            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, nestViews)

            val manager = AppWidgetManager.getInstance(context)
            manager.partiallyUpdateAppWidget(appWidgetId, views)
        }

        /**
         * Style 0x103: the unit text is blanked and the day count is drawn at 10% of the text
         * colour's alpha, so the number shows as a faint figure behind the other text.
         */
        private fun bindElapsedStyle3(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = currentTime - targetTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()

            val nestViews = RemoteViews(context.packageName, R.layout.widget_style_1_3)
            nestViews.setTextViewText(R.id.tvTitle, meta.title)
            val sdf0101 = SimpleDateFormat("yyyy-MM-dd")
            nestViews.setTextViewText(R.id.tvStartDay, sdf0101.format(Date(meta.timeMillis)).toString())
            nestViews.setTextViewText(R.id.tvBetween, daysBetween.toString())
            nestViews.setTextViewText(R.id.tvUnit, "")
            nestViews.setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvBetween, applyAlpha(Color.parseColor(meta.textColor), 0.1f))
            nestViews.setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))

            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, nestViews)

            val manager = AppWidgetManager.getInstance(context)
            manager.partiallyUpdateAppWidget(appWidgetId, views)
        }

        /**
         * Countdown style 0x201 shows whole days and leftover hours until meta.timeMillis. The
         * start-day and unit fields are blanked because the unit characters are built into the
         * number text.
         */
        private fun bindCountdownTimeStyle(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = targetTime - currentTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()

            // The remainder after whole days gives the hours. For example, 2 days 5 h 40 min left
            // is 193,200,000 ms, so days is 2, hours is 12,000,000 / 3,600,000 = 5, and the text
            // is 2天5时. Once the target has passed, the remainder is negative and both parts clamp
            // to 0.
            val hours = (diffInMillis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
            val hoursBetween = maxOf(hours, 0).toLong()

            val nestViews = RemoteViews(context.packageName, R.layout.widget_style_2_1)
            nestViews.setTextViewText(R.id.tvTitle, meta.title)
            nestViews.setTextViewText(R.id.tvStartDay, "")
            nestViews.setTextViewText(R.id.tvBetween, "${daysBetween}天${hoursBetween}时")
            nestViews.setTextViewText(R.id.tvUnit, "")
            nestViews.setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvBetween, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))

            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, nestViews)

            val manager = AppWidgetManager.getInstance(context)
            manager.partiallyUpdateAppWidget(appWidgetId, views)
        }

        /**
         * Countdown style 0x202: the remaining whole days, clamped at 0, the target date with
         * dashes and the unit 天.
         */
        private fun bindCountdownStyle2(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = targetTime - currentTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()

            val nestViews = RemoteViews(context.packageName, R.layout.widget_style_2_2)
            nestViews.setTextViewText(R.id.tvTitle, meta.title)
            val sdf0101 = SimpleDateFormat("yyyy-MM-dd")
            nestViews.setTextViewText(R.id.tvStartDay, sdf0101.format(Date(meta.timeMillis)).toString())
            nestViews.setTextViewText(R.id.tvBetween, daysBetween.toString())
            nestViews.setTextViewText(R.id.tvUnit, "天")
            nestViews.setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvBetween, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))

            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, nestViews)

            val manager = AppWidgetManager.getInstance(context)
            manager.partiallyUpdateAppWidget(appWidgetId, views)
        }

        /**
         * Countdown style 0x203: like 0x202 but with the unit blanked and the day count at 10%
         * alpha, matching the faint elapsed style 0x103.
         */
        private fun bindCountdownStyle3(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = targetTime - currentTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()

            val nestViews = RemoteViews(context.packageName, R.layout.widget_style_2_3)
            nestViews.setTextViewText(R.id.tvTitle, meta.title)
            val sdf0101 = SimpleDateFormat("yyyy-MM-dd")
            nestViews.setTextViewText(R.id.tvStartDay, sdf0101.format(Date(meta.timeMillis)).toString())
            nestViews.setTextViewText(R.id.tvBetween, daysBetween.toString())
            nestViews.setTextViewText(R.id.tvUnit, "")
            nestViews.setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
            nestViews.setTextColor(R.id.tvBetween, applyAlpha(Color.parseColor(meta.textColor), 0.1f))
            nestViews.setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))

            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, nestViews)

            val manager = AppWidgetManager.getInstance(context)
            manager.partiallyUpdateAppWidget(appWidgetId, views)
        }

        /**
         * Stretches bitmap to exactly newWidth by newHeight with separate x and y factors and
         * bilinear filtering. For example, 1200 by 600 scaled to 930 by 480 uses factors 0.775 and
         * 0.8. A source with zero width or height would give an infinite factor.
         */
        private fun scaleBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
            val width = bitmap.width
            val height = bitmap.height
            val matrix = Matrix().apply {
                postScale(newWidth * 1.0f / width, newHeight * 1.0f / height)
            }
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        }

        /**
         * Draws the same three layers as drawPhotoFrame, using the same sizes, radii and colours,
         * straight into the given ImageViews instead of into RemoteViews.
         */
        fun renderToImageViews(meta: Meta, picFull: ImageView, mask: ImageView, stroke: ImageView) {
            val maskColor = meta.maskColor
            val strokeColor = meta.strokeColor

            val density = Resources.getSystem().displayMetrics.density

            val width = (155 * density * 2).toInt()
            val height = (80 * density * 2).toInt()
            val picBitmap = BitmapFactory.decodeFile(meta.picFile)
            val scaledPicBitmap = scaleBitmap(picBitmap, width, height)
            if (scaledPicBitmap !== picBitmap) picBitmap.recycle()

            // 图片
            val picCombinedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val picCombinedCanvas = Canvas(picCombinedBitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = BitmapShader(scaledPicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }

            // 绘制带圆角的图片
            val picPath = Path()
            val picCornerRadius = 10 * density * 2
            picPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), picCornerRadius, picCornerRadius, Path.Direction.CW)
            picCombinedCanvas.drawPath(picPath, paint)
            picFull.setImageBitmap(picCombinedBitmap)

            // 创建遮罩Bitmap
            val maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(maskBitmap)

            // 绘制带圆角的遮罩
            val maskPaint = Paint().apply {
                isAntiAlias = true
                color = Color.parseColor(maskColor)
                style = Paint.Style.FILL
            }
            val cornerRadius = 10 * density * 2
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, maskPaint)
            mask.setImageBitmap(maskBitmap)


            // 描线框
            val strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val strokeCanvas = Canvas(strokeBitmap)

            val strokePaint = Paint().apply {
                isAntiAlias = true
                color = Color.parseColor(strokeColor)
                style = Paint.Style.FILL
            }

            // 外框顺时针、内框逆时针，填充后只留下边框
            val strokePath = Path().also {
                it.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, Path.Direction.CW)
                it.addRoundRect(
                    4 * density,
                    4 * density,
                    width - 4 * density,
                    height - 4 * density,
                    16 * density,
                    16 * density,
                    Path.Direction.CCW
                )
            }
            strokeCanvas.drawPath(strokePath, strokePaint)
            stroke.setImageBitmap(strokeBitmap)
        }

        /**
         * Ordinary-view counterpart of style 0x101. It inflates the card without attaching it,
         * makes it fill the container, and replaces whatever the container held.
         */
        fun addElapsedCard(meta: Meta, container: ViewGroup) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = currentTime - targetTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()
            val nestBinding = ElapsedCardBinding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            ).also {
                // -1 is MATCH_PARENT for both width and height. The params are FrameLayout ones
                // whatever the container type is.
                it.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
                it.tvTitle.text = meta.title
                val sdf0101 = SimpleDateFormat("yyyy / MM / dd")
                it.tvStartDay.text = sdf0101.format(Date(meta.timeMillis)).toString()
                it.tvBetween.text = daysBetween.toString()
                it.tvUnit.text = "天"
                it.tvTitle.setTextColor(Color.parseColor(meta.textColor))
                it.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
                it.tvBetween.setTextColor(Color.parseColor(meta.textColor))
                it.tvUnit.setTextColor(Color.parseColor(meta.textColor))
            }
            container.removeAllViews()
            container.addView(nestBinding.root)
        }

        /**
         * Ordinary-view counterpart of style 0x102, with the start date in the 自…开始 phrase.
         */
        fun addDateCard(meta: Meta, container: ViewGroup) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = currentTime - targetTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()
            val nestBinding = DateCardBinding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            ).also {
                it.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
                it.tvTitle.text = meta.title
                val sdf0101 = SimpleDateFormat("yyyy-MM-dd")
                it.tvStartDay.text = "自${sdf0101.format(Date(meta.timeMillis))}开始"
                it.tvBetween.text = daysBetween.toString()
                it.tvUnit.text = "天"
                it.tvTitle.setTextColor(Color.parseColor(meta.textColor))
                it.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
                it.tvBetween.setTextColor(Color.parseColor(meta.textColor))
                it.tvUnit.setTextColor(Color.parseColor(meta.textColor))
            }
            container.removeAllViews()
            container.addView(nestBinding.root)
        }

        /**
         * Ordinary-view counterpart of style 0x103: the unit is blank and the day count is drawn
         * at 10% alpha through applyAlpha.
         */
        fun addFaintElapsedCard(meta: Meta, container: ViewGroup) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = currentTime - targetTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()
            val nestBinding = FaintElapsedCardBinding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            ).also {
                it.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
                it.tvTitle.text = meta.title
                val sdf0101 = SimpleDateFormat("yyyy-MM-dd")
                it.tvStartDay.text = sdf0101.format(Date(meta.timeMillis)).toString()
                it.tvBetween.text = daysBetween.toString()
                it.tvUnit.text = ""
                it.tvTitle.setTextColor(Color.parseColor(meta.textColor))
                it.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
                it.tvBetween.setTextColor(applyAlpha(Color.parseColor(meta.textColor), 0.1f))
                it.tvUnit.setTextColor(Color.parseColor(meta.textColor))
            }
            container.removeAllViews()
            container.addView(nestBinding.root)
        }

        /**
         * Ordinary-view counterpart of style 0x201. Days and leftover hours are computed and
         * clamped exactly as in bindCountdownTimeStyle.
         */
        fun addCountdownTimeCard(meta: Meta, container: ViewGroup) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = targetTime - currentTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()

            val hours = (diffInMillis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
            val hoursBetween = maxOf(hours, 0).toLong()
            val nestBinding = CountdownTimeCardBinding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            ).also {
                it.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
                it.tvTitle.text = meta.title
                it.tvStartDay.text = ""
                it.tvBetween.text = "${daysBetween}天${hoursBetween}时"
                it.tvUnit.text = ""
                it.tvTitle.setTextColor(Color.parseColor(meta.textColor))
                it.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
                it.tvBetween.setTextColor(Color.parseColor(meta.textColor))
                it.tvUnit.setTextColor(Color.parseColor(meta.textColor))
            }
            container.removeAllViews()
            container.addView(nestBinding.root)
        }

        /**
         * Ordinary-view counterpart of style 0x202, showing the remaining whole days with the unit
         * 天.
         */
        fun addCountdownCard(meta: Meta, container: ViewGroup) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = targetTime - currentTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()
            val nestBinding = CountdownCardBinding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            ).also {
                it.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
                it.tvTitle.text = meta.title
                val sdf0101 = SimpleDateFormat("yyyy-MM-dd")
                it.tvStartDay.text = sdf0101.format(Date(meta.timeMillis)).toString()
                it.tvBetween.text = daysBetween.toString()
                it.tvUnit.text = "天"
                it.tvTitle.setTextColor(Color.parseColor(meta.textColor))
                it.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
                it.tvBetween.setTextColor(Color.parseColor(meta.textColor))
                it.tvUnit.setTextColor(Color.parseColor(meta.textColor))
            }
            container.removeAllViews()
            container.addView(nestBinding.root)
        }

        /**
         * Ordinary-view counterpart of style 0x203, showing a faint countdown number with a blank
         * unit.
         */
        fun addFaintCountdownCard(meta: Meta, container: ViewGroup) {
            val targetTime = meta.timeMillis
            val currentTime = System.currentTimeMillis()
            val diffInMillis = targetTime - currentTime
            val daysBetween = maxOf(diffInMillis / (1000 * 60 * 60 * 24), 0).toLong()
            val nestBinding = FaintCountdownCardBinding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            ).also {
                it.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
                it.tvTitle.text = meta.title
                val sdf0101 = SimpleDateFormat("yyyy-MM-dd")
                it.tvStartDay.text = sdf0101.format(Date(meta.timeMillis)).toString()
                it.tvBetween.text = daysBetween.toString()
                it.tvUnit.text = ""
                it.tvTitle.setTextColor(Color.parseColor(meta.textColor))
                it.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
                it.tvBetween.setTextColor(applyAlpha(Color.parseColor(meta.textColor), 0.1f))
                it.tvUnit.setTextColor(Color.parseColor(meta.textColor))
            }
            container.removeAllViews()
            container.addView(nestBinding.root)
        }

        /**
         * Rebuilds one widget from scratch. It registers the id in the database if it is new,
         * loads its Meta, draws either the default or the chosen style, sets a click action on the
         * stroke view, and finally pushes the whole RemoteViews.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.updateAppWidget -- appWidgetId: $appWidgetId")
            val views = RemoteViews(context.packageName, R.layout.anniversary_widget)
            val db = WidgetDatabaseHelper(context)

            // The row is inserted before the Meta lookup, so a widget seen for the first time goes
            // down the default branch and still has a row to attach a Meta to later.
            if (db.findWidgetByWidgetId(appWidgetId) == null) {
                db.insertWidget(appWidgetId)
            }

            val meta = db.findMetaByWidgetId(appWidgetId)
            if (meta == null) {
                Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.updateAppWidget -- 查询到meta为空，展示默认内容")
                // With no Meta, a tap on the stroke layer opens WidgetMetaChooseActivity with this
                // widget id and the module name "AnniversaryWidget".
                applyDefault(context, views, appWidgetId)

                val widgetMetaIntent = Intent(context, WidgetMetaChooseActivity::class.java)
                widgetMetaIntent.putExtra("widgetId", appWidgetId)
                widgetMetaIntent.putExtra("module", "AnniversaryWidget")
                // Request codes are offset by the widget id. Intents for the same activity that
                // differ only in extras would otherwise match one PendingIntent, and
                // FLAG_UPDATE_CURRENT would then overwrite one widget's extras with another's.
                views.setOnClickPendingIntent(
                    R.id.`stroke`,
                    PendingIntent.getActivity(
                        context,
                        appWidgetId + 10333,
                        widgetMetaIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
            } else {
                Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.updateAppWidget -- 查询到meta，展示: $meta")
                // With a Meta, a tap opens WidgetMetaEditActivity for this widget, using a
                // different request-code offset from the default branch.
                bindStyle(context, views, appWidgetId, meta)

                val metaIntent = Intent(context, WidgetMetaEditActivity::class.java)
                metaIntent.putExtra("widgetId", appWidgetId)
                views.setOnClickPendingIntent(
                    R.id.`stroke`,
                    PendingIntent.getActivity(
                        context,
                        appWidgetId + 10777,
                        metaIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }

            // The bind functions already sent partial updates. This full update is the one that
            // carries the click PendingIntent, and it replaces the widget's views with this
            // complete RemoteViews.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
