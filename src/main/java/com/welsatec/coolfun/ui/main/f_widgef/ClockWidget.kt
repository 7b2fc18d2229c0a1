/*
 * Drives a home-screen clock widget and an in-app preview of the same look. For each widget id,
 * updateWidget makes sure a stored record exists and reads its Meta through MetaHelper. With no
 * Meta it draws a plain yellow placeholder whose click opens a chooser screen. Otherwise it draws
 * the picture, color mask and border layers, then the content picked by Meta.style, with a click
 * that opens the editor. fillImageViews and the inflateStyle functions reuse the same bitmap
 * recipe and date texts, but write into ordinary ImageViews and ViewGroups instead of RemoteViews.
 */
package com.welsatec.coolfun.ui.main.f_widgef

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

import com.welsatec.coolfun.R

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import util.LogTag

import databinding.ClockStyleOneBinding
import databinding.ClockStyleTwoBinding
import databinding.ClockStyleThreeBinding

/**
 * 时钟小组件
 */
class ClockWidget : AppWidgetProvider() {
    /**
     * 首个小组件添加时回调
     */
    override fun onEnabled(context: Context) {
    }


    /**
     * 用户删除时回调  同时也可以释放任何占用的数据
     */
    override fun onDisabled(context: Context) {
    }


    /**
     * 轮询时触发
     * 该方法的执行周期由属性updatePeriodMillis的值定义。
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        //全量刷新
        appWidgetIds.forEach {
            // Every id is redrawn in full from its own stored Meta, and nothing is cached between
            // ids.
            updateWidget(context,appWidgetManager, it)
        }
    }


    /**
     * 删除widget时调用
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        Log.i(LogTag.tag(), "AnniversaryWidget.onDeleted -- 将被删除的Widget: ${Arrays.toString(appWidgetIds)}")

        //清理数据库垃圾
        appWidgetIds?.forEach {
            Log.i(LogTag.tag(), "AnniversaryWidget.onDeleted -- 从db中删除1条，widgetId: $it")
            // Deletes the stored Meta keyed by this widget id, using a new MetaHelper for each id.
            MetaHelper(context).removeMeta(it)
        }
    }


    /**
     * Holds every drawing routine, so the provider callbacks and in-app screens can call them
     * without an instance of the widget.
     */
    companion object Renderer {
        /**
         * Scales the existing alpha of an ARGB color by a factor and keeps the RGB bits. For
         * 0x80FF0000 and 0.5, a is 0x80 (128) and rgb is 0xFF0000. 128 × 0.5 = 64, which shifted
         * left 24 gives 0x40000000, and the sum is 0x40FF0000. alpha is meant to lie in 0..1 so
         * the product stays within one byte.
         */
        private fun applyAlpha(color: Int, alpha: Float): Int {
            Log.i(LogTag.tag(), "applyAlpha -- colorInt: ${String.format("%X", color)}")
            val a = Color.alpha(color)
            Log.i(LogTag.tag(), "applyAlpha -- a: ${String.format("%X", a)}")
            // Clearing the top byte leaves only red, green and blue, so adding the shifted alpha
            // cannot carry into them.
            val rgb = 0x00ffffff and color
            Log.i(LogTag.tag(), "applyAlpha -- RGB: ${String.format("%X", rgb)}")
            val A = a.times(alpha).toInt().shl(24)
            Log.i(LogTag.tag(), "applyAlpha -- A: ${String.format("%X", A)}")
            val ARGB = A.plus(rgb)
            Log.i(LogTag.tag(), "applyAlpha -- ARGB: ${String.format("%X", ARGB)}")
            return ARGB
        }

        /**
         * 未初始化 或 meta为空时，渲染最简
         */
        private fun renderFallback(context: Context, views: RemoteViews, widgetId: Int) {
            // The size comes from the system display density rather than from the context. With a
            // density of 2.75, maskWidth is 2 × 160 = 320 px because the density is truncated
            // first. The 20 × 2.75 = 55 px corner radius uses the untruncated value.
            val metrics = Resources.getSystem().displayMetrics
            val dpi = metrics.density

            //底层蒙板
            val maskWidth = (dpi.toInt() * 160).toFloat()
            val maskMaskBitmap = Bitmap.createBitmap(maskWidth.toInt(), maskWidth.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(maskMaskBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            //解析颜色
            paint.color = Color.parseColor("#FFFFD600")
            //设置画笔为填充样式
            paint.style = Paint.Style.FILL
            // Fills the whole square with opaque yellow and rounded corners, in place of the
            // picture-based mask that applyPicture draws for configured widgets.
            canvas.drawRoundRect(0f, 0f, maskWidth, maskWidth, 20 * dpi, 20 * dpi, paint)
            //绑定布局
            views.setImageViewBitmap(R.id.mask, maskMaskBitmap)

            // The placeholder content is a separate layout showing the launcher icon. It goes into
            // the nest container after the existing children are cleared, so repeated updates
            // don't stack views.
            val local = RemoteViews(context.packageName, R.layout.widget_style_0_2)
            local.setImageViewResource(R.id.picLogo, R.mipmap.ic_launcher)
            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, local)

            //局部更新
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views)
        }

        /**
         * The picture layers are always drawn first, then the style code picks the nest content:
         * 0x301–0x303 give a clock layout and 0x401–0x403 empty it. Any other code leaves the nest
         * untouched and pushes nothing until updateWidget's final full update.
         */
        private fun renderStyle(meta: Meta, views: RemoteViews, context: Context, widgetId: Int) {
            applyPicture(meta, views)
            when (meta.style) {
                0x301 -> renderWeekStyle1(meta, views, context, widgetId)
                0x302 -> renderWeekStyle2(meta, views, context, widgetId)
                0x303 -> renderWeekStyle3(meta, views, context, widgetId)
                0x401 -> renderEmpty1(meta, views, context, widgetId) //空白样式1  
                0x402 -> renderEmpty2(meta, views, context, widgetId)//空白样式2  
                0x403 -> renderEmpty3(meta, views, context, widgetId)//空白样式3  
            }
        }

        /***
         * 放图片
         *
         */
        private fun applyPicture(meta: Meta, views: RemoteViews) {
            // Both colors are strings handed to Color.parseColor. They must be in a format it
            // accepts, such as #RRGGBB or #AARRGGBB, or it throws IllegalArgumentException.
            val maskColorInt = meta.maskColor
            val strokeColorInt = meta.strokeColor

            val metrics = Resources.getSystem().displayMetrics
            val dpi = metrics.density

            val maskWidth = (dpi.toInt() * 160).toFloat()

            //底层全画
            val pathFile = meta.picturePath
            // When picturePath cannot be decoded, decodeFile returns null and a blank bitmap of
            // the same size is used instead, so the picture layer stays transparent.
            val bitmapBottom: Bitmap = BitmapFactory.decodeFile(pathFile)
                ?: Bitmap.createBitmap(maskWidth.toInt(), maskWidth.toInt(), Bitmap.Config.ARGB_8888)
            // scaleBitmap stretches the image to exactly maskWidth square without keeping its
            // aspect ratio, so the shader below maps it pixel for pixel onto the tile.
            val bitmapFull = scaleBitmap(bitmapBottom, maskWidth.toInt(), maskWidth.toInt())
            bitmapBottom.recycle()
            val pic = Bitmap.createBitmap(maskWidth.toInt(), maskWidth.toInt(), Bitmap.Config.ARGB_8888)
            val canvasFull = Canvas(pic)
            val paintFull = Paint(Paint.ANTI_ALIAS_FLAG)
            // CLAMP only affects pixels outside the bitmap's bounds. Since the bitmap already
            // matches the tile size, the rounded path simply acts as a clip for the picture.
            val shader = BitmapShader(bitmapFull, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paintFull.shader = shader
            val path1 = Path()
            path1.addRoundRect(0f, 0f, maskWidth, maskWidth, 20 * dpi, 20 * dpi, Path.Direction.CW)
            canvasFull.drawPath(path1, paintFull)
            // setBitmap with the "setImageBitmap" method name does the same as setImageViewBitmap,
            // which the other two layers use.
            views.setBitmap(R.id.picFull, "setImageBitmap", pic)

            //底层蒙板
            val maskMaskBitmap = Bitmap.createBitmap(maskWidth.toInt(), maskWidth.toInt(), Bitmap.Config.ARGB_8888)
            val canvas1 = Canvas(maskMaskBitmap)
            val paint1 = Paint()
            paint1.isAntiAlias = true
            //解析颜色
            paint1.color = Color.parseColor(maskColorInt)
            //设置画笔为填充样式
            paint1.style = Paint.Style.FILL
            // The mask uses the same size and corner radius as the picture tile, so the two line
            // up exactly.
            canvas1.drawRoundRect(0f, 0f, maskWidth, maskWidth, 20 * dpi, 20 * dpi, paint1)
            //绑定布局
            views.setImageViewBitmap(R.id.mask, maskMaskBitmap)

            //边框
            val strokeMaskBitmap = Bitmap.createBitmap(maskWidth.toInt(), maskWidth.toInt(), Bitmap.Config.ARGB_8888)
            val canvas2 = Canvas(strokeMaskBitmap)
            val paint2 = Paint()
            paint2.isAntiAlias = true
            //解析颜色
            paint2.color = Color.parseColor(strokeColorInt)
            //设置画笔为填充样式
            paint2.style = Paint.Style.FILL
            val strokePath = Path()
            strokePath.addRoundRect(0f, 0f, maskWidth, maskWidth, 20 * dpi, 20 * dpi, Path.Direction.CW)
            //内圈反向绘制，只留下外框
            strokePath.addRoundRect(4 * dpi, 4 * dpi, maskWidth - 4 * dpi, maskWidth - 4 * dpi, 16 * dpi, 16 * dpi, Path.Direction.CCW)
            // Under Path's default non-zero winding rule, the opposite directions cancel inside
            // the inset rectangle. With density 2.75 the ring is 11 px wide. The inner radius of
            // 16 × density is the outer 20 × density minus the 4 × density inset, so the band
            // keeps an even width around the corners.
            canvas2.drawPath(strokePath, paint2)
            views.setImageViewBitmap(R.id.stroke, strokeMaskBitmap)
        }

        /**
         * Reads the current time once, so the weekday, date and time texts all describe the same
         * instant. tvDate receives the weekday name and tvWeek the year/month/day string. The hh
         * pattern is a 12-hour clock with no AM/PM marker, so 15:05 shows as 03:05, in the default
         * locale and time zone.
         */
        private fun renderWeekStyle1(meta: Meta, views: RemoteViews, context: Context, widgetId: Int) {
            val date = Date(System.currentTimeMillis())
            val calendar = Calendar.getInstance()
            //获取星期
            var view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_style_3_1)
            view.setTextViewText(R.id.tvDate, "${weekdayNames[date.day]}")
            //设置年月日
            view.setTextViewText(R.id.tvWeek, "${SimpleDateFormat("yyyy / MM / dd").format(date)}")
            //设置时分
            view.setTextViewText(R.id.tvTime, "${SimpleDateFormat("hh:mm").format(date)}")

            // meta.textColor is parsed once per view and must be a string Color.parseColor
            // accepts.
            view.setTextColor(R.id.tvDate, Color.parseColor(meta.textColor))
            view.setTextColor(R.id.tvWeek, Color.parseColor(meta.textColor))
            view.setTextColor(R.id.tvTime, Color.parseColor(meta.textColor))

            // Clearing nest before adding keeps exactly one clock layout inside it across repeated
            // updates.
            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, view)
            // The partial update merges these actions into the existing widget at once.
            // updateWidget still sends the full views afterwards.
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
        }

        /**
         * Same steps as renderWeekStyle1, only with the widget_style_3_2 layout.
         */
        private fun renderWeekStyle2(meta: Meta, views: RemoteViews, context: Context, widgetId: Int) {
            val date = Date(System.currentTimeMillis())
            val calendar = Calendar.getInstance()
            //获取星期
            var view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_style_3_2)
            view.setTextViewText(R.id.tvDate, "${weekdayNames[date.day]}")
            //设置年月日
            view.setTextViewText(R.id.tvWeek, "${SimpleDateFormat("yyyy / MM / dd").format(date)}")
            //设置时分
            view.setTextViewText(R.id.tvTime, "${SimpleDateFormat("hh:mm").format(date)}")

            view.setTextColor(R.id.tvDate, Color.parseColor(meta.textColor))
            view.setTextColor(R.id.tvWeek, Color.parseColor(meta.textColor))
            view.setTextColor(R.id.tvTime, Color.parseColor(meta.textColor))

            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, view)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
        }


        /**
         * Same steps as the other week styles, with the widget_style_3_3 layout.
         */
        private fun renderWeekStyle3(meta: Meta, views: RemoteViews, context: Context, widgetId: Int) {
            val date = Date(System.currentTimeMillis())
            val calendar = Calendar.getInstance()
            //获取星期
            var view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_style_3_3)
            view.setTextViewText(R.id.tvDate, "${weekdayNames[date.day]}")
            //设置年月日
            view.setTextViewText(R.id.tvWeek, "${SimpleDateFormat("yyyy / MM / dd").format(date)}")
            //设置时分
            view.setTextViewText(R.id.tvTime, "${SimpleDateFormat("hh:mm").format(date)}")

            view.setTextColor(R.id.tvDate, Color.parseColor(meta.textColor))
            view.setTextColor(R.id.tvWeek, Color.parseColor(meta.textColor))
            view.setTextColor(R.id.tvTime, Color.parseColor(meta.textColor))

            views.removeAllViews(R.id.nest)
            views.addView(R.id.nest, view)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
        }


        /**
         * The empty styles only clear the nest container, so the widget shows just the picture,
         * mask and border layers. meta is not read here.
         */
        private fun renderEmpty1(meta: Meta, views: RemoteViews, context: Context, widgetId: Int) {
            views.removeAllViews(R.id.nest)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
        }

        /**
         * Identical to renderEmpty1.
         */
        private fun renderEmpty2(meta: Meta, views: RemoteViews, context: Context, widgetId: Int) {
            views.removeAllViews(R.id.nest)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
        }

        /**
         * Identical to renderEmpty1.
         */
        private fun renderEmpty3(meta: Meta, views: RemoteViews, context: Context, widgetId: Int) {
            views.removeAllViews(R.id.nest)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
        }

        /**
         * Keys 0–6 match the values of Date.getDay (date.day in Kotlin), where 0 is Sunday and 6
         * is Saturday.
         */
        private val weekdayNames: HashMap<Int, String> = HashMap()

        init {
            weekdayNames[0] = "星期日"
            weekdayNames[1] = "星期一"
            weekdayNames[2] = "星期二"
            weekdayNames[3] = "星期三"
            weekdayNames[4] = "星期四"
            weekdayNames[5] = "星期五"
            weekdayNames[6] = "星期六"
        }

        /**
         * Scales x and y independently. A 1000 × 500 image going to 320 × 320 gets sx = 0.32 and
         * sy = 0.64, so it is stretched vertically. Multiplying by 1f avoids integer division, and
         * the final true enables filtering for smoother scaling.
         */
        private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
            //获取这个图片的宽和高
            var picWidth = bitmap.width
            var picHeight = bitmap.height
            //创建操作图片用matrix对象
            val matrix = Matrix()
            //计算缩放比例
            val sx = width * 1f / picWidth
            val sy = height * 1f / picHeight
            //缩放图片动作
            matrix.postScale(sx, sy)
            return Bitmap.createBitmap(bitmap, 0, 0, picWidth, picHeight, matrix, true)
        }

        /**
         * 自定义View设计风格调整功能。填值操作。
         */
        fun fillImageViews(
            meta: Meta,
            picFull: ImageView,
            mask: ImageView,
            stroke: ImageView
        ) {
            val maskColorInt = meta.maskColor
            val strokeColorInt = meta.strokeColor

            val metrics = Resources.getSystem().displayMetrics
            val dpi = metrics.density

            val maskWidth = (dpi.toInt() * 160).toFloat()

            //底层全画
            val pathFile = meta.picturePath
            val bitmapBottom: Bitmap = BitmapFactory.decodeFile(pathFile)
            val bitmapFull = scaleBitmap(bitmapBottom, maskWidth.toInt(), maskWidth.toInt())
            bitmapBottom.recycle()
            val pic = Bitmap.createBitmap(maskWidth.toInt(), maskWidth.toInt(), Bitmap.Config.ARGB_8888)
            val canvasFull = Canvas(pic)
            val paintFull = Paint(Paint.ANTI_ALIAS_FLAG)
            val shader = BitmapShader(bitmapFull, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paintFull.shader = shader
            val path1 = Path()
            path1.addRoundRect(0f, 0f, maskWidth, maskWidth, 20 * dpi, 20 * dpi, Path.Direction.CW)
            canvasFull.drawPath(path1, paintFull)
            picFull.setImageBitmap(pic)

            //底层蒙板
            val maskMaskBitmap = Bitmap.createBitmap(maskWidth.toInt(), maskWidth.toInt(), Bitmap.Config.ARGB_8888)
            val maskCanvas = Canvas(maskMaskBitmap)
            val maskCanvasPaint = Paint()
            maskCanvasPaint.isAntiAlias = true
            //解析颜色
            maskCanvasPaint.color = Color.parseColor(maskColorInt)
            //设置画笔为填充样式
            maskCanvasPaint.style = Paint.Style.FILL
            maskCanvas.drawRoundRect(0f, 0f, maskWidth, maskWidth, 20 * dpi, 20 * dpi, maskCanvasPaint)
            //绑定布局
            mask.setImageBitmap(maskMaskBitmap)

            //边框
            val strokeMaskBitmap = Bitmap.createBitmap(maskWidth.toInt(), maskWidth.toInt(), Bitmap.Config.ARGB_8888)
            val strokeCanvas = Canvas(strokeMaskBitmap)
            val strokeCanvasPaint = Paint()
            strokeCanvasPaint.isAntiAlias = true
            //解析颜色
            strokeCanvasPaint.color = Color.parseColor(strokeColorInt)
            //设置画笔为填充样式
            strokeCanvasPaint.style = Paint.Style.FILL
            val strokePath = Path()
            strokePath.addRoundRect(0f, 0f, maskWidth, maskWidth, 20 * dpi, 20 * dpi, Path.Direction.CW)
            strokePath.addRoundRect(4 * dpi, 4 * dpi, maskWidth - 4 * dpi, maskWidth - 4 * dpi, 16 * dpi, 16 * dpi, Path.Direction.CCW)

            strokeCanvas.drawPath(strokePath, strokeCanvasPaint)
            stroke.setImageBitmap(strokeMaskBitmap)
        }

        /**
         * 只填充时间
         */
        fun inflateStyleOne(meta: Meta, container: ViewGroup) {
            // Texts and colors match renderWeekStyle1, including the 12-hour hh pattern, but are
            // written straight into the binding's views.
            val date = Date(System.currentTimeMillis())
            val calendar = Calendar.getInstance()
            // Inflates without attaching, so the layout params can be replaced with MATCH_PARENT
            // (-1) in both directions before the view is added.
            val binding = ClockStyleOneBinding.inflate(LayoutInflater.from(container.context), container, false)
            binding.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
            //获取星期
            binding.tvDate.text = "${weekdayNames[date.day]}"
            //设置年月日
            binding.tvWeek.text = "${SimpleDateFormat("yyyy / MM / dd").format(date)}"
            //设置时分
            binding.tvTime.text = "${SimpleDateFormat("hh:mm").format(date)}"

            binding.tvDate.setTextColor(Color.parseColor(meta.textColor))
            binding.tvWeek.setTextColor(Color.parseColor(meta.textColor))
            binding.tvTime.setTextColor(Color.parseColor(meta.textColor))
            // Replacing all children keeps a single clock view in the container when a style is
            // applied again.
            container.removeAllViews()
            container.addView(binding.root)
        }

        /**
         * Same as inflateStyleOne, using the ClockStyleTwo binding.
         */
        fun inflateStyleTwo(meta: Meta, container: ViewGroup) {
            val date = Date(System.currentTimeMillis())
            val calendar = Calendar.getInstance()
            val binding = ClockStyleTwoBinding.inflate(LayoutInflater.from(container.context), container, false)
            binding.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
            //获取星期
            binding.tvDate.text = "${weekdayNames[date.day]}"
            //设置年月日
            binding.tvWeek.text = "${SimpleDateFormat("yyyy / MM / dd").format(date)}"
            //设置时分
            binding.tvTime.text = "${SimpleDateFormat("hh:mm").format(date)}"

            binding.tvDate.setTextColor(Color.parseColor(meta.textColor))
            binding.tvWeek.setTextColor(Color.parseColor(meta.textColor))
            binding.tvTime.setTextColor(Color.parseColor(meta.textColor))
            container.removeAllViews()
            container.addView(binding.root)
        }

        /**
         * Same as inflateStyleOne, using the ClockStyleThree binding.
         */
        fun inflateStyleThree(meta: Meta, container: ViewGroup) {
            val date = Date(System.currentTimeMillis())
            val calendar = Calendar.getInstance()
            val binding = ClockStyleThreeBinding.inflate(LayoutInflater.from(container.context), container, false)
            binding.root.layoutParams = FrameLayout.LayoutParams(-1, -1)
            //获取星期
            binding.tvDate.text = "${weekdayNames[date.day]}"
            //设置年月日
            binding.tvWeek.text = "${SimpleDateFormat("yyyy / MM / dd").format(date)}"
            //设置时分
            binding.tvTime.text = "${SimpleDateFormat("hh:mm").format(date)}"

            binding.tvDate.setTextColor(Color.parseColor(meta.textColor))
            binding.tvWeek.setTextColor(Color.parseColor(meta.textColor))
            binding.tvTime.setTextColor(Color.parseColor(meta.textColor))
            container.removeAllViews()
            container.addView(binding.root)
        }

        fun previewStyle1(meta: Meta, container: ViewGroup) {

        }
        fun previewStyle2(meta: Meta, container: ViewGroup) {

        }
        fun previewStyle3(meta: Meta, container: ViewGroup) {

        }

        /**
         * Builds a fresh RemoteViews from clock_widget on every call, so all layers and the click
         * handler are set again from scratch.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

            Log.i(LogTag.tag(), "AnniversaryWidget.updateAppWidget -- appWidgetId: $appWidgetId")
            val views: RemoteViews = RemoteViews(
                context.packageName,
                R.layout.clock_widget
            )
            val helper = MetaHelper(context)
            //数据初始化
            if ((helper.getRecord(appWidgetId) == null)) {
                // A record is only created when none exists, so repeated updates don't recreate
                // it. getMeta can still return null afterwards, which is the unconfigured case.
                helper.initRecord(appWidgetId)
            }
            //获取Meta
            val meta = helper.getMeta(appWidgetId)

            if (meta == null) {
                Log.i(LogTag.tag(), "AnniversaryWidget.updateAppWidget -- 查询到meta为空，展示默认内容")
                renderFallback(context, views, appWidgetId)
                val intent = Intent(context, WidgetMetaChooseActivity::class.java)
                intent.putExtra("widgetId", appWidgetId)
                intent.putExtra("module", "ClockWidget")
                // Offsetting the request code by the widget id gives each widget its own
                // PendingIntent. Extras don't make two intents distinct, so without this
                // FLAG_UPDATE_CURRENT would overwrite one widget's widgetId with another's. The
                // offsets 10444 and 10888 keep the chooser and editor intents apart for the same
                // id.
                val picDownPendingIntent = PendingIntent.getActivity(context, appWidgetId + 10444, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                // The click target is the stroke view in both branches.
                views.setOnClickPendingIntent(R.id.stroke, picDownPendingIntent)
            } else {
                Log.i(LogTag.tag(), "AnniversaryWidget.updateAppWidget -- 查询到meta，展示: $meta")
                //填充
                renderStyle(meta, views, context, appWidgetId)
                //监听
                val intent = Intent(context, WidgetMetaEditActivity::class.java)
                intent.putExtra("widgetId", appWidgetId)
                // Configured widgets open the editor instead of the chooser, and only the chooser
                // intent carries the module extra.
                val picDownPendingIntent = PendingIntent.getActivity(context, appWidgetId + 10888, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                views.setOnClickPendingIntent(R.id.stroke, picDownPendingIntent)
            }
            // This full update is what carries the click handler, because the render functions
            // pushed their partial updates before the handler was set.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

    }


}
