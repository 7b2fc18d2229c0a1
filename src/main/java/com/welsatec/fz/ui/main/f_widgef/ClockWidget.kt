/*
 * Renders a home-screen clock widget, and the same look inside the app, from per-widget settings
 * kept in a database. When the system asks for a refresh, updateAppWidget makes sure a row exists
 * for the widget id and loads its Meta. With no Meta it draws a yellow placeholder; otherwise it
 * layers a rounded picture, a colour mask and a border ring, then nests one of three date-and-time
 * layouts. Each render step pushes a partial update as it goes, and the final full update also
 * carries the click action that opens a chooser or an editor screen. bindImages and inflateStyle1
 * to 3 draw the same layers and layouts into ordinary views, and onDeleted removes each deleted
 * widget's database row.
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
import ui.binding.ClockStyle1Binding
import ui.binding.ClockStyle2Binding
import ui.binding.ClockStyle3Binding
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date

/**
 * The provider holds no state of its own: every rendering function sits in the companion object,
 * which lets other code call bindImages and the inflateStyle functions without a provider
 * instance.
 */
class ClockWidget : AppWidgetProvider() {
    companion object {
        /**
         * Weekday labels keyed 0 to 6 with Sunday at 0, matching Date.getDay, which only returns
         * values in that range, so every lookup below finds an entry.
         */
        private val weekNames = hashMapOf<Int, String>().apply {
            put(0, "星期日")
            put(1, "星期一")
            put(2, "星期二")
            put(3, "星期三")
            put(4, "星期四")
            put(5, "星期五")
            put(6, "星期六")
        }

        /**
         * Scales only the alpha byte of an ARGB colour and keeps RGB as is. For 0xFF336699 with
         * factor 0.5: a = 0xFF (ushr keeps it unsigned), 255 * 0.5 = 127.5 truncates to 127 =
         * 0x7F, shifted to 0x7F000000, plus 0x336699 gives 0x7F336699. Only factors from 0 to 1
         * keep the product inside one byte, and the addition acts like a bitwise or because the
         * two parts occupy disjoint bits.
         */
        private fun applyAlpha(color: Int, factor: Float): Int {
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- colorInt: ${String.format("%X", color)}")
            val a = (color ushr 24)
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- a: ${String.format("%X", a)}")
            val rgb = 0x00FFFFFF and color
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- RGB: ${String.format("%X", rgb)}")
            val A = ((a * factor).toInt() shl 24)
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- A: ${String.format("%X", A)}")
            val ARGB = A + rgb
            Log.i(WidgetMetaStoreName.metaStoreName, "applyAlpha -- ARGB: ${String.format("%X", ARGB)}")
            return ARGB
        }

        /**
         * Placeholder for a widget without Meta: a 160dp yellow rounded square goes into the mask
         * layer, and a layout showing the launcher icon replaces whatever sits in the nest
         * container. The partial update sent here merges these changes into the widget at once;
         * updateAppWidget later sends the same views in full, together with the click intent.
         */
        private fun showDefaultContent(context: Context, baseRemoteViews: RemoteViews, appWidgetId: Int) {
            // System density, the same value drawPicture and bindImages use, so the placeholder
            // has the same pixel size as the styled layers.
            val density = Resources.getSystem().displayMetrics.density
            val size = (density * 160).toInt()
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = Color.parseColor("#FFFFD600")
            paint.style = Paint.Style.FILL
            val left = 0f
            val top = 0f
            val right = size.toFloat()
            val bottom = size.toFloat()
            // The 20dp corner radius matches the other layers, so the placeholder has the same
            // outline.
            val rx = 20 * density
            val ry = 20 * density
            canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint)

            baseRemoteViews.setImageViewBitmap(
                R.id.mask,
                bitmap
            )
            val childRemoteViews = RemoteViews(context.packageName, R.layout.widget_style_0_2)
            childRemoteViews.setImageViewResource(R.id.picLogo, R.mipmap.ic_launcher)
            val nestId = R.id.nest
            // Clearing before adding keeps repeated refreshes from stacking several children
            // inside the nest.
            baseRemoteViews.removeAllViews(nestId)
            baseRemoteViews.addView(nestId, childRemoteViews)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, baseRemoteViews)
        }

        /**
         * Picks the nest content by meta.code: 769 to 771 nest one of three clock layouts, and
         * 1025 to 1027 empty the nest. Any other code leaves the nest as it was and sends no
         * partial update here, so only the final updateAppWidget call delivers the new layers.
         */
        private fun applyStyle(context: Context, baseRemoteViews: RemoteViews, appWidgetId: Int, meta: Meta) {
            // drawPicture only writes into baseRemoteViews without sending anything; the branch
            // functions below send it, so the layers go out with their partial update.
            drawPicture(meta, baseRemoteViews)
            when(meta.code) {
                769 -> {
                    renderTimeStyle1(meta, baseRemoteViews, context, appWidgetId)
                }
                770 -> {
                    renderTimeStyle2(meta, baseRemoteViews, context, appWidgetId)
                }
                771 -> {
                    renderTimeStyle3(meta, baseRemoteViews, context, appWidgetId)
                }
                1025 -> {
                    clearNestOne(meta, baseRemoteViews, context, appWidgetId)
                }
                1026 -> {
                    clearNestTwo(meta, baseRemoteViews, context, appWidgetId)
                }
                1027 -> {
                    clearNestThree(meta, baseRemoteViews, context, appWidgetId)
                }
            }
        }

        /**
         * Builds three same-sized bitmaps for stacked image views: the picture clipped to a
         * rounded square (picFull), a solid rounded square in meta.maskColor (mask), and a 4dp
         * rounded border ring in meta.strokeColor (stroke). Color.parseColor throws
         * IllegalArgumentException for a string it cannot parse, so both colour fields must hold
         * valid colour strings or the whole update stops.
         */
        private fun drawPicture(meta: Meta, baseRemoteViews: RemoteViews) {
            val maskColor = meta.maskColor
            val strokeColor = meta.strokeColor
            // 这里拿到的是1dp = 1px的真实值，而非16dp=16px
            val density = Resources.getSystem().displayMetrics.density
            // The square is 160dp in system density: at 2.75 it is 440 px, with a corner radius
            // of 20*2.75 = 55 px.
            val size = (density * 160).toInt()

            // decodeFile returns null when the file is missing or not a decodable image; a blank
            // bitmap of the same size is used instead, so the picture layer stays transparent.
            val pic = BitmapFactory.decodeFile(meta.picFile)
                ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            // scaleBitmap stretches to exactly size by size. Bitmap.createBitmap may hand back the
            // source itself when nothing changes, so the original is only recycled when a
            // different bitmap came back; recycling the returned one would leave the shader below
            // with an unusable bitmap.
            val rightSizedPic = scaleBitmap(pic, size, size)
            if (rightSizedPic !== pic) pic.recycle()

            // 画图
            val bitmap = Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // The scaled picture already covers the whole square, so filling the rounded path with
            // this shader paints the picture with its corners cut off; CLAMP never tiles it.
            val shader = BitmapShader(rightSizedPic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.setShader(shader)

            val path = Path()
            val left = 0f
            val top = 0f
            val right = size.toFloat()
            val bottom = size.toFloat()
            val rx = 20 * density
            val ry = 20 * density
            // All layers share this 20dp corner radius so their outlines line up when stacked.
            path.addRoundRect(left, top, right, bottom, rx, ry, Path.Direction.CW)
            canvas.drawPath(path, paint)
            // Calling setImageBitmap by name through setBitmap has the same effect as
            // setImageViewBitmap, which the other layers use.
            baseRemoteViews.setBitmap(R.id.picFull, "setImageBitmap", bitmap)

            val bitmapMask = Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888
            )
            val canvasMask = Canvas(bitmapMask)
            val paintMask = Paint()
            paintMask.isAntiAlias = true
            paintMask.color = Color.parseColor(maskColor)
            paintMask.style = Paint.Style.FILL
            val leftMask = 0f
            val topMask = 0f
            val rightMask = size.toFloat()
            val bottomMask = size.toFloat()
            val rxMask = 20 * density
            val ryMask = 20 * density
            canvasMask.drawRoundRect(leftMask, topMask, rightMask, bottomMask, rxMask, ryMask, paintMask)
            baseRemoteViews.setImageViewBitmap(
                R.id.mask,
                bitmapMask
            )

            // 边框
            val bitmapStroke = Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888
            )
            val canvasStroke = Canvas(bitmapStroke)
            val paintStroke = Paint()
            paintStroke.isAntiAlias = true
            paintStroke.color = Color.parseColor(strokeColor)
            paintStroke.style = Paint.Style.FILL
            // The ring comes from two rounded rectangles in opposite directions: under Path's
            // default winding fill rule the clockwise outer one counts +1 and the
            // counter-clockwise inner one -1, so the inner area sums to zero and stays unpainted.
            val pathStroke = Path()
            val leftStroke1 = 0f
            val topStroke1 = 0f
            val rightStroke1 = size.toFloat()
            val bottomStroke1 = size.toFloat()
            val rxStroke1 = 20 * density
            val ryStroke1 = 20 * density
            pathStroke.addRoundRect(leftStroke1, topStroke1, rightStroke1, bottomStroke1, rxStroke1, ryStroke1, Path.Direction.CW)
            // Ring width is 4dp. At density 2.75 the outer square spans 0 to 440 px with radius
            // 55, and the inner one spans 11 to 429 px with radius 44; an inner radius of 16dp =
            // 20dp - 4dp keeps the band about 4dp wide around the corners too.
            val shrink = 4 * density
            var leftStroke2 = shrink
            var topStroke2 = shrink
            var rightStroke2 = size.toFloat() - shrink
            var bottomStroke2 = size.toFloat() - shrink
            var rxStroke2 = 16 * density
            var ryStroke2 = 16 * density
            pathStroke.addRoundRect(leftStroke2, topStroke2, rightStroke2, bottomStroke2, rxStroke2, ryStroke2, Path.Direction.CCW)
            canvasStroke.drawPath(pathStroke, paintStroke)
            baseRemoteViews.setImageViewBitmap(
                R.id.stroke,
                bitmapStroke
            )
        }

        /**
         * Clock layout for code 769: reads the current time once, fills the three text views of
         * widget_style_3_1, tints them with meta.textColor, swaps the layout into the nest and
         * pushes a partial update. An unparsable textColor throws before the nest changes, and the
         * exception also ends updateAppWidget before its full update.
         */
        private fun renderTimeStyle1(meta: Meta, baseRemoteViews: RemoteViews, context: Context, appWidgetId: Int) {
            val millis = System.currentTimeMillis()
            val date = Date(millis)
            val c = Calendar.getInstance()

            val childRemoteViews = RemoteViews(context.packageName, R.layout.widget_style_3_1)
            // tvDate receives the weekday label and tvWeek the numeric date; the other two styles
            // and the inflateStyle functions fill their views the same way.
            childRemoteViews.setTextViewText(R.id.tvDate, weekNames.get(date.day).toString())
            // SimpleDateFormat uses the default locale and time zone; this pattern gives a
            // four-digit year, a two-digit month and a two-digit day separated by " / ".
            val yyyy_M_d_Sdf = SimpleDateFormat("yyyy / MM / dd")
            val formatedYYMMDD = yyyy_M_d_Sdf.format(date)
            childRemoteViews.setTextViewText(R.id.tvWeek, formatedYYMMDD)
            // hh is the 12-hour field, 01 to 12, and the pattern has no AM/PM marker, so 15:05
            // shows as 03:05.
            val hhmmSdf = SimpleDateFormat("hh:mm")
            val formatedHHMM = hhmmSdf.format(date)
            childRemoteViews.setTextViewText(R.id.tvTime, formatedHHMM)
            val clockTextColor = meta.textColor
            childRemoteViews.setTextColor(R.id.tvDate, android.graphics.Color.parseColor(clockTextColor))
            childRemoteViews.setTextColor(R.id.tvWeek, android.graphics.Color.parseColor(clockTextColor))
            childRemoteViews.setTextColor(R.id.tvTime, android.graphics.Color.parseColor(clockTextColor))

            val nestId = R.id.nest
            baseRemoteViews.removeAllViews(nestId)
            baseRemoteViews.addView(nestId, childRemoteViews)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            // This partial update carries the new layers and nest content; the click intent is
            // attached later in updateAppWidget and arrives only with its full update.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, baseRemoteViews)
        }

        /**
         * Same steps as renderTimeStyle1 with layout widget_style_3_2, chosen for code 770.
         */
        private fun renderTimeStyle2(meta: Meta, baseRemoteViews: RemoteViews, context: Context, appWidgetId: Int) {
            val millis = System.currentTimeMillis()
            val date = Date(millis)
            val c = Calendar.getInstance()

            val childRemoteViews = RemoteViews(context.packageName, R.layout.widget_style_3_2)
            childRemoteViews.setTextViewText(R.id.tvDate, weekNames.get(date.day).toString())
            val yyyy_M_d_Sdf = SimpleDateFormat("yyyy / MM / dd")
            val formatedYYMMDD = yyyy_M_d_Sdf.format(date)
            childRemoteViews.setTextViewText(R.id.tvWeek, formatedYYMMDD)
            val hhmmSdf = SimpleDateFormat("hh:mm")
            val formatedHHMM = hhmmSdf.format(date)
            childRemoteViews.setTextViewText(R.id.tvTime, formatedHHMM)
            val clockTextColor = meta.textColor
            childRemoteViews.setTextColor(R.id.tvDate, android.graphics.Color.parseColor(clockTextColor))
            childRemoteViews.setTextColor(R.id.tvWeek, android.graphics.Color.parseColor(clockTextColor))
            childRemoteViews.setTextColor(R.id.tvTime, android.graphics.Color.parseColor(clockTextColor))

            val nestId = R.id.nest
            baseRemoteViews.removeAllViews(nestId)
            baseRemoteViews.addView(nestId, childRemoteViews)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, baseRemoteViews)
        }

        /**
         * Same steps as renderTimeStyle1 with layout widget_style_3_3, chosen for code 771.
         */
        private fun renderTimeStyle3(meta: Meta, baseRemoteViews: RemoteViews, context: Context, appWidgetId: Int) {
            val millis = System.currentTimeMillis()
            val date = Date(millis)
            val c = Calendar.getInstance()

            val childRemoteViews = RemoteViews(context.packageName, R.layout.widget_style_3_3)
            childRemoteViews.setTextViewText(R.id.tvDate, weekNames.get(date.day).toString())
            val yyyy_M_d_Sdf = SimpleDateFormat("yyyy / MM / dd")
            val formatedYYMMDD = yyyy_M_d_Sdf.format(date)
            childRemoteViews.setTextViewText(R.id.tvWeek, formatedYYMMDD)
            val hhmmSdf = SimpleDateFormat("hh:mm")
            val formatedHHMM = hhmmSdf.format(date)
            childRemoteViews.setTextViewText(R.id.tvTime, formatedHHMM)
            val clockTextColor = meta.textColor
            childRemoteViews.setTextColor(R.id.tvDate, android.graphics.Color.parseColor(clockTextColor))
            childRemoteViews.setTextColor(R.id.tvWeek, android.graphics.Color.parseColor(clockTextColor))
            childRemoteViews.setTextColor(R.id.tvTime, android.graphics.Color.parseColor(clockTextColor))

            val nestId = R.id.nest
            baseRemoteViews.removeAllViews(nestId)
            baseRemoteViews.addView(nestId, childRemoteViews)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, baseRemoteViews)
        }

        /**
         * For code 1025: empties the nest so only the image layers show, and pushes that as a
         * partial update; meta is not read.
         */
        private fun clearNestOne(meta: Meta, baseRemoteViews: RemoteViews, context: Context, appWidgetId: Int) {
            val nestId = R.id.nest
            baseRemoteViews.removeAllViews(nestId)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, baseRemoteViews)
        }

        /**
         * Identical to clearNestOne, chosen for code 1026.
         */
        private fun clearNestTwo(meta: Meta, baseRemoteViews: RemoteViews, context: Context, appWidgetId: Int) {
            val nestId = R.id.nest
            baseRemoteViews.removeAllViews(nestId)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, baseRemoteViews)
        }

        /**
         * Identical to clearNestOne, chosen for code 1027.
         */
        private fun clearNestThree(meta: Meta, baseRemoteViews: RemoteViews, context: Context, appWidgetId: Int) {
            val nestId = R.id.nest
            baseRemoteViews.removeAllViews(nestId)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, baseRemoteViews)
        }

        /**
         * Scales a bitmap to exactly destW by destH. Each axis gets its own factor, so a 200 by
         * 100 source scaled to 440 by 440 gets 2.2 horizontally and 4.4 vertically and comes out
         * stretched. The true argument turns on filtering while scaling.
         */
        private fun scaleBitmap(originBitmap: Bitmap, destW: Int, destH: Int): Bitmap {
            val oriW = originBitmap.width
            val oriH = originBitmap.height
            val mat = Matrix()
            mat.postScale(destW * 1.0f / oriW, destH * 1.0f / oriH)
            val rightSizedPic = Bitmap.createBitmap(
                originBitmap, 0, 0,
                oriW, oriH, mat, true
            )
            return rightSizedPic
        }

        /**
         * Draws the same three layers as drawPicture, with the same sizes, radii and ring, but
         * sets them directly on ImageViews supplied by the caller instead of on RemoteViews.
         */
        fun bindImages(meta: Meta, picFull: ImageView, mask: ImageView, stroke: ImageView) {
            val maskColor = meta.maskColor
            val strokeColor = meta.strokeColor
            val density = Resources.getSystem().displayMetrics.density
            val size = (density * 160).toInt()

            // 图片
            val pic = BitmapFactory.decodeFile(meta.picFile)
            val rightSizedPic = scaleBitmap(pic, size, size)
            if (rightSizedPic !== pic) pic.recycle()

            // 画图
            val bitmap = Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val shader = BitmapShader(rightSizedPic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.setShader(shader)

            val path = Path()
            val left = 0f
            val top = 0f
            val right = size.toFloat()
            val bottom = size.toFloat()
            val rx = 20 * density
            val ry = 20 * density
            path.addRoundRect(left, top, right, bottom, rx, ry, Path.Direction.CW)
            canvas.drawPath(path, paint)
            picFull.setImageBitmap(bitmap)

            val bitmapMask = Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888
            )
            val canvasMask = Canvas(bitmapMask)
            val paintMask = Paint()
            paintMask.isAntiAlias = true
            paintMask.color = Color.parseColor(maskColor)
            paintMask.style = Paint.Style.FILL
            val leftMask = 0f
            val topMask = 0f
            val rightMask = size.toFloat()
            val bottomMask = size.toFloat()
            val rxMask = 20 * density
            val ryMask = 20 * density
            canvasMask.drawRoundRect(leftMask, topMask, rightMask, bottomMask, rxMask, ryMask, paintMask)
            mask.setImageBitmap(bitmapMask)

            // 边框
            val bitmapStroke = Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888
            )
            val canvasStroke = Canvas(bitmapStroke)
            val paintStroke = Paint()
            paintStroke.isAntiAlias = true
            paintStroke.color = Color.parseColor(strokeColor)
            paintStroke.style = Paint.Style.FILL
            val pathStroke = Path()
            val leftStroke1 = 0f
            val topStroke1 = 0f
            val rightStroke1 = size.toFloat()
            val bottomStroke1 = size.toFloat()
            val rxStroke1 = 20 * density
            val ryStroke1 = 20 * density
            pathStroke.addRoundRect(leftStroke1, topStroke1, rightStroke1, bottomStroke1, rxStroke1, ryStroke1, Path.Direction.CW)
            val shrink = 4 * density
            var leftStroke2 = shrink
            var topStroke2 = shrink
            var rightStroke2 = size.toFloat() - shrink
            var bottomStroke2 = size.toFloat() - shrink
            var rxStroke2 = 16 * density
            var ryStroke2 = 16 * density
            pathStroke.addRoundRect(leftStroke2, topStroke2, rightStroke2, bottomStroke2, rxStroke2, ryStroke2, Path.Direction.CCW)
            canvasStroke.drawPath(pathStroke, paintStroke)
            stroke.setImageBitmap(bitmapStroke)
        }

        /**
         * Fills a ClockStyle1Binding with the same texts and colour that renderTimeStyle1 puts
         * into its RemoteViews, then makes it the container's only child.
         */
        fun inflateStyle1(meta: Meta, container: ViewGroup) {
            val millis = System.currentTimeMillis()
            val date = Date(millis)
            val c = Calendar.getInstance()

            // attachToRoot is false so the root can get MATCH_PARENT FrameLayout params before it
            // is added; removeAllViews followed by addView leaves it as the single child.
            val binding = ClockStyle1Binding.inflate(LayoutInflater.from(container.context), container, false)
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            binding.root.layoutParams = lp
            binding.tvDate.text = weekNames.get(date.day).toString()
            val yyyy_M_d_Sdf = SimpleDateFormat("yyyy / MM / dd")
            val formatedYYMMDD = yyyy_M_d_Sdf.format(date)
            binding.tvWeek.text = formatedYYMMDD
            val hhmmSdf = SimpleDateFormat("hh:mm")
            val formatedHHMM = hhmmSdf.format(date)
            binding.tvTime.text = formatedHHMM
            val clockTextColor = meta.textColor
            binding.tvDate.setTextColor(android.graphics.Color.parseColor(clockTextColor))
            binding.tvWeek.setTextColor(android.graphics.Color.parseColor(clockTextColor))
            binding.tvTime.setTextColor(android.graphics.Color.parseColor(clockTextColor))

            container.removeAllViews()
            container.addView(binding.root)
        }

        /**
         * Same steps as inflateStyle1 with ClockStyle2Binding.
         */
        fun inflateStyle2(meta: Meta, container: ViewGroup) {
            val millis = System.currentTimeMillis()
            val date = Date(millis)
            val c = Calendar.getInstance()

            val binding = ClockStyle2Binding.inflate(LayoutInflater.from(container.context), container, false)
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            binding.root.layoutParams = lp
            binding.tvDate.text = weekNames.get(date.day).toString()
            val yyyy_M_d_Sdf = SimpleDateFormat("yyyy / MM / dd")
            val formatedYYMMDD = yyyy_M_d_Sdf.format(date)
            binding.tvWeek.text = formatedYYMMDD
            val hhmmSdf = SimpleDateFormat("hh:mm")
            val formatedHHMM = hhmmSdf.format(date)
            binding.tvTime.text = formatedHHMM
            val clockTextColor = meta.textColor
            binding.tvDate.setTextColor(android.graphics.Color.parseColor(clockTextColor))
            binding.tvWeek.setTextColor(android.graphics.Color.parseColor(clockTextColor))
            binding.tvTime.setTextColor(android.graphics.Color.parseColor(clockTextColor))

            container.removeAllViews()
            container.addView(binding.root)
        }

        /**
         * Same steps as inflateStyle1 with ClockStyle3Binding.
         */
        fun inflateStyle3(meta: Meta, container: ViewGroup) {
            val millis = System.currentTimeMillis()
            val date = Date(millis)
            val c = Calendar.getInstance()

            val binding = ClockStyle3Binding.inflate(LayoutInflater.from(container.context), container, false)
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            binding.root.layoutParams = lp
            binding.tvDate.text = weekNames.get(date.day).toString()
            val yyyy_M_d_Sdf = SimpleDateFormat("yyyy / MM / dd")
            val formatedYYMMDD = yyyy_M_d_Sdf.format(date)
            binding.tvWeek.text = formatedYYMMDD
            val hhmmSdf = SimpleDateFormat("hh:mm")
            val formatedHHMM = hhmmSdf.format(date)
            binding.tvTime.text = formatedHHMM
            val clockTextColor = meta.textColor
            binding.tvDate.setTextColor(android.graphics.Color.parseColor(clockTextColor))
            binding.tvWeek.setTextColor(android.graphics.Color.parseColor(clockTextColor))
            binding.tvTime.setTextColor(android.graphics.Color.parseColor(clockTextColor))

            container.removeAllViews()
            container.addView(binding.root)
        }

        fun inflateStyle4(meta: Meta, container: ViewGroup) {}

        fun inflateStyle5(meta: Meta, container: ViewGroup) {}

        fun inflateStyle6(meta: Meta, container: ViewGroup) {}

        /**
         * Builds a fresh clock_widget RemoteViews for one widget id and sends it with
         * updateAppWidget at the end. On the way, showDefaultContent or applyStyle already push
         * partial updates from the same object, but the click intent is set after those calls, so
         * it reaches the widget only with the final full update.
         */
        fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.updateAppWidget -- appWidgetId: ${appWidgetId}")

            // Construct the RemoteViews object
            val views = RemoteViews(context.packageName, R.layout.clock_widget)
            // Makes sure a row exists for every id this provider refreshes before its Meta is
            // looked up.
            val databaseHelper = WidgetDatabaseHelper(context)
            val widgetOfThisAppWidgetId = databaseHelper.findWidgetByWidgetId(appWidgetId)
            if (widgetOfThisAppWidgetId == null) {
                // 数据库没有，插入
                databaseHelper.insertWidget(appWidgetId)
            }
            // Only a null Meta picks the default branch; a Meta whose code matches none of the six
            // cases still takes the styled branch and gets the image layers.
            val metaOfThisAppWidgetId = databaseHelper.findMetaByWidgetId(appWidgetId)
            if (metaOfThisAppWidgetId == null) {
                // 数据库没有meta，展示默认内容
                Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.updateAppWidget -- 查询到meta为空，展示默认内容")
                showDefaultContent(context, views, appWidgetId)
                // 要跳转到选择页面的意图
                val intent = Intent(context, WidgetMetaChooseActivity::class.java)
                intent.putExtra("widgetId", appWidgetId)
                intent.putExtra("module", "ClockWidget")
                // Extras don't count when PendingIntents are matched, so the request code carries
                // the widget id: widget 7 gets 10451 here and 10895 for the editor.
                // FLAG_UPDATE_CURRENT then only refreshes that widget's own intent, and
                // FLAG_IMMUTABLE keeps the receiving side from altering it.
                val widgetPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId + 10444,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // Both branches attach the click to the stroke view.
                val id = R.id.stroke
                views.setOnClickPendingIntent(id, widgetPendingIntent)
            } else {
                // 数据库有meta，基于meta配置展示
                Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.updateAppWidget -- 查询到meta，展示: ${metaOfThisAppWidgetId}")
                applyStyle(context, views, appWidgetId, metaOfThisAppWidgetId)
                // 要跳转到配置页面的意图
                val intent = Intent(context, WidgetMetaEditActivity::class.java)
                intent.putExtra("widgetId", appWidgetId)
                val widgetPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId + 10888,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val id = R.id.stroke
                views.setOnClickPendingIntent(id, widgetPendingIntent)
            }
            // Full update: replaces the widget's views with this object, including the layers, the
            // nest content and the click intent set above.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * The system passes every id that needs a refresh; updateAppWidget draws and sends each one on
     * its own.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Deletes the database row of each removed widget through deleteWidget. A null array is logged
     * as "null" by Arrays.toString and skips the loop.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        // 当Widget被删除时调用此方法
        Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.onDeleted -- 将被删除的Widget: ${Arrays.toString(appWidgetIds)}")
        // 执行其他清理或后续操作
        appWidgetIds?.forEach { widgetId ->
            // 在这里删除数据库中的数据
            Log.i(WidgetMetaStoreName.metaStoreName, "AnniversaryWidget.onDeleted -- 从db中删除1条，widgetId: ${widgetId}")
            // A new helper is built for every id in the array.
            val widgetDatabaseHelper = WidgetDatabaseHelper(context)
            widgetDatabaseHelper.deleteWidget(widgetId)
        }
    }
}
