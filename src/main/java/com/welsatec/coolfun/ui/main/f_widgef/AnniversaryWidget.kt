/*
 * Renders a home-screen widget that shows a count of whole days since, or until, a stored
 * timestamp, laid over a rounded photo with a colour overlay and a border ring. onUpdate runs
 * updateAppWidget for each widget id. That call loads the id's Meta from WidgetMetaStore and then
 * takes one of two paths: it shows a fixed default layout that opens WidgetMetaChooseActivity, or
 * bindStyle draws the picFull, mask and stroke bitmaps and fills the nest container with a style
 * layout that opens WidgetMetaEditActivity. Sizes follow the system display density, and colours
 * are Meta strings parsed by Color.parseColor. fillPhotoViews and the render functions draw the
 * same content into ordinary views, and onDeleted drops deleted ids from the store.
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
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews

import com.welsatec.coolfun.R

import util.AppLog

import databinding.WidgetStyle11Binding
import databinding.WidgetStyle12Binding
import databinding.WidgetStyle13Binding
import databinding.WidgetStyle21Binding
import databinding.WidgetStyle22Binding
import databinding.WidgetStyle23Binding

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

/**
 * Implementation of App Widget functionality.
 */
// 桌面小部件
class AnniversaryWidget : AppWidgetProvider() {

    /**
     * The helpers sit in the companion so they can be called through the class name without a
     * provider instance. updateAppWidget, fillPhotoViews and the render functions are public entry
     * points, and the private functions are shared between them. No state is kept between calls:
     * each call reads the density, the Meta and the clock afresh.
     */
    companion object {

        /**
         * 给颜色叠加alpha，使该颜色变透明
         */
        private fun applyAlpha(colorInt: Int, alpha: Float): Int {
            // Scales the colour's existing alpha instead of replacing it. Example: 0xFF336699 with
            // alpha 0.1 gives a = 0xFF and rgb = 0x336699; (255 * 0.1).toInt() = 25 = 0x19, so the
            // result is 0x19336699. Every step is logged in hex.
            Log.i(AppLog.tag(), "applyAlpha -- colorInt: ${String.format("%X", colorInt)}")
            // ushr rather than shr, so an ARGB Int that is negative (alpha 0x80 or more) still
            // yields an alpha of 0..255 instead of a sign-extended negative value.
            val a = (colorInt ushr 24)
            Log.i(AppLog.tag(), "applyAlpha -- a: ${String.format("%X", a)}")
            val rgb = 0x00ffffff and colorInt
            Log.i(AppLog.tag(), "applyAlpha -- RGB: ${String.format("%X", rgb)}")
            // toInt() truncates the scaled alpha. Shifting it back into the top byte gives a
            // negative Int whenever the new alpha is 0x80 or more, and the bits are still correct.
            val aa = (a * alpha).toInt() shl 24
            Log.i(AppLog.tag(), "applyAlpha -- A: ${String.format("%X", aa)}")
            // aa holds only the top byte and rgb only the low three bytes, so the + here cannot
            // carry and acts like a bitwise or.
            val argb = aa + rgb
            Log.i(AppLog.tag(), "applyAlpha -- ARGB: ${String.format("%X", argb)}")
            return argb
        }

        /**
         * 展示默认内容
         */
        private fun showDefaultContent(context: Context, views: RemoteViews, appWidgetId: Int) {
            // 获取屏幕参数
            val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
            // The default mask uses the 20dp radius of the photo layers, with its size taken from
            // the density truncated to a whole number.
            val density: Float = metrics.density // 屏幕密度
            /**
             * 遮罩
             */
            val mask = Bitmap.createBitmap(
                density.toInt() * 310,
                density.toInt() * 160,
                Bitmap.Config.ARGB_8888
            )
            // The whole mask bitmap is filled by one rounded rectangle in a fixed opaque colour,
            // so only the four corners stay transparent. At density 2.75 the bitmap is 620x320 px,
            // while the corner radius uses the full density and comes to 55 px.
            val canvas3 = Canvas(mask)
            val maskPainter = Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                color = Color.parseColor("#FFFFD600")
            }
            canvas3.drawRoundRect(
                0f,
                0f,
                density.toInt() * 310f,
                density.toInt() * 160f,
                density * 20f,
                density * 20f,
                maskPainter
            )
            // 遮罩笔刷效果
            views.setImageViewBitmap(R.id.mask, mask)
            // 构造layout
            val nestView = RemoteViews(context.packageName, R.layout.widget_style_0_1).apply {
                // The default layout only receives the launcher icon. This path sets no text and
                // no bitmap on picFull or stroke.
                setImageViewResource(R.id.picLogo, R.mipmap.ic_launcher)
            }
            // 先移除旧的小部件，在添加新的小部件
            views.apply {
                // removeAllViews before addView keeps the nest container at exactly one child. A
                // partial update applies its actions to the views already shown, so without the
                // removal each update would append another copy of the layout.
                removeAllViews(R.id.nest)
                addView(R.id.nest, nestView)
            }
            // 更新组件内容
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
        }

        // 先绘制照片、蒙色和笔触，再按样式添加布局
        private fun bindStyle(context: Context, views: RemoteViews, appWidgetId: Int, meta: Meta) {
            /**
             * 展示照片
             */
            drawPhotoLayers(meta, views)
            // 增加其他建的布局
            when (meta.styleId) {
                /** t1 */
                0x0101 -> bindStyle11(meta, views, context, appWidgetId)
                // Style ids are matched exactly. An id with no branch here gets only the photo
                // layers: no nest content and no partial update from a helper. updateAppWidget
                // then sends the views as they stand.
                0x0102 -> bindStyle12(meta, views, context, appWidgetId)
                0x0103 -> bindStyle13(meta, views, context, appWidgetId)
                /** t2 */
                0x0201 -> bindCountdownStyle21(meta, views, context, appWidgetId)
                0x0202 -> bindCountdownStyle22(meta, views, context, appWidgetId)
                0x0203 -> bindCountdownStyle23(meta, views, context, appWidgetId)
            }
        }

        /**
         * Builds three full-size bitmaps and hands each one to the RemoteViews: the photo clipped
         * to a rounded rectangle goes into picFull, a rounded fill of maskColor into mask, and a
         * rounded ring of mainColor into stroke. All three share widthPx x heightPx and the 20dp
         * outer radius, so their corners line up. Nothing is pushed to the host here; the caller's
         * later update sends them.
         */
        private fun drawPhotoLayers(meta: Meta, views: RemoteViews) {
            // Both colour strings go through Color.parseColor below, which throws
            // IllegalArgumentException on a string it cannot parse. The exception leaves through
            // bindStyle and updateAppWidget before this widget is updated.
            val masksColor = meta.maskColor
            val mainColor = meta.mainColor
            // 获取屏幕参数
            val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
            // Resources.getSystem() gives the metrics of the whole display, not those of the
            // widget host or of the passed context's configuration.
            val density: Float = metrics.density // 屏幕密度
            // Multiplying before toInt() keeps the full density. Density 2.75 gives an 852x440
            // bitmap, in step with the corner radius below (55px). Each ARGB_8888 bitmap takes
            // width*height*4 bytes, 1,499,520 here, and three are built per update.
            val widthPx = (310 * density).toInt()
            val heightPx = (160 * density).toInt()

            /**
             * 照片
             */
            val originPic: Bitmap? =
                BitmapFactory.decodeFile(meta.picturePath)
            // 缩放成需要的大小
            val picFulls = originPic?.let { scaleBitmap(it, widthPx, heightPx) }.also {
                // decodeFile returns null when picturePath does not name a decodable image; the
                // photo layer is then left transparent. The full-size decode is released once a
                // separate scaled bitmap exists, so only one large image is held.
                if (it !== originPic) originPic?.recycle()
            }
            // 获取将要加工的单元
            val pic = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
            // 将图片裁剪成圆角，然后在填充到pic中
            if (picFulls != null) Canvas(pic).run {
                // The shader paints the scaled photo at its own pixel positions. Because picFulls
                // is exactly widthPx x heightPx, CLAMP only affects the edges, and the path below
                // decides which pixels get painted.
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    shader = BitmapShader(picFulls, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                }.also { paint ->
                    Path().apply {
                        // Pixels outside the rounded rectangle are never drawn, so the corners of
                        // pic keep the fully transparent value that createBitmap starts with.
                        val x0 = 0f
                        val x1 = widthPx.toFloat()
                        val y0 = 0f
                        val y1 = heightPx.toFloat()
                        addRoundRect(x0, y0, x1, y1, density * 20f, density * 20f, Path.Direction.CW)
                    }.also {
                        drawPath(it, paint)
                    }
                }
            }
            // 填充照片
            views.setBitmap(R.id.picFull, "setImageBitmap", pic)

            /**
             * 蒙色
             */
            val maskFulls = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
            // A fresh bitmap is made per call. The RemoteViews carries the pixels to the host, so
            // all three bitmaps add to the size of every update.
            val canvas3 = Canvas(maskFulls)
            val maskPainter = Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                // The mask is a solid rounded fill, so how much of the photo shows through this
                // layer depends only on the alpha byte of the maskColor string.
                color = Color.parseColor(masksColor)
            }
            canvas3.drawRoundRect(
                0f,
                0f,
                widthPx.toFloat(),
                heightPx.toFloat(),
                density * 20f,
                density * 20f,
                maskPainter
            )
            // 遮罩笔刷效果
            views.setImageViewBitmap(R.id.mask, maskFulls)


            /**
             * 笔触遮罩路线
             */
            val strokeRemotes = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
            // The ring is drawn as a filled path, not a stroked outline, so its width is set
            // exactly by the inset of the inner rectangle.
            val canvas2 = Canvas(strokeRemotes)
            // 绘制笔触
            val strokePainter = Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                color = Color.parseColor(mainColor)
            }
            // 1、绘制外层圆角
            val strokePath = Path().apply {
                // The two round rects are wound in opposite directions, and under the default
                // WINDING fill type they cancel inside the inner one, so only a ring is filled. At
                // density 2.75 the outer rect is 852x440 with radius 55, and the inner one is
                // inset 11 px with radius 44. Because 16dp = 20dp - 4dp, both corner arcs share a
                // centre and the ring stays an even 4dp wide round the corners.
                addRoundRect(
                    0f, 0f,
                    widthPx.toFloat(), heightPx.toFloat(),
                    density * 20f, density * 20f,
                    Path.Direction.CW
                )
                // 2、绘制内层遮罩圆角（反方向，留出边框）
                addRoundRect(
                    density * 4f,
                    density * 4f,
                    widthPx.toFloat() - density * 4f,
                    heightPx.toFloat() - density * 4f,
                    density * 16f,
                    density * 16f,
                    Path.Direction.CCW
                )
            }
            // 3、画板绘制路径
            canvas2.drawPath(strokePath, strokePainter)
            // 遮罩笔刷效果
            views.setImageViewBitmap(R.id.stroke, strokeRemotes)
        }

        /// 具体布局。纪念日类
        private fun bindStyle11(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            /**
             * 展示自定义内容
             */
            val startTime = meta.timestamp
            // Whole days since the timestamp, by Long division by 86,400,000. Example: 100 days
            // and 23 hours ago gives 8,722,800,000 ms, which yields 100. A future timestamp makes
            // the interval negative, so 0 is shown.
            val intervalTime = System.currentTimeMillis() - startTime
            // 不能少于0天。计算结果也还有小时、分钟、秒的小部分没利用上。
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            // 创建图层
            val nestView = RemoteViews(context.packageName, R.layout.widget_style_1_1).apply {
                // 标题
                setTextViewText(R.id.tvTitle, meta.title) // 假设有标题数据
                // 日期
                val dateF = SimpleDateFormat("yyyy / MM / dd")
                // SimpleDateFormat formats with the default locale and time zone, so the text is
                // the device's local calendar date of the timestamp.
                val dateStr = dateF.format(Date(meta.timestamp));
                setTextViewText(R.id.tvStartDay, dateStr)
                // 自定义的天数
                setTextViewText(R.id.tvBetween, remainDays.toString())
                // 单位
                setTextViewText(R.id.tvUnit, "天")

                // Every text view gets the same textColor, parsed once per view. An unparseable
                // string throws here, before nestView is attached to views.
                setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvBetween, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))
            }
            // 先移除旧的小部件，在添加新的小部件
            views.apply {
                // Same remove-then-add as in showDefaultContent. The partial update below shows
                // the new nest at once, and updateAppWidget later resends these views with the
                // click intent added.
                removeAllViews(R.id.nest)
                addView(R.id.nest, nestView)
            }

            // 更新组件内容
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
        }

        /// 具体布局。纪念日类
        private fun bindStyle12(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            // Same day count as bindStyle11. Only the layout, the date pattern and the fixed text
            // around the date differ.
            val startTime = meta.timestamp
            val intervalTime = System.currentTimeMillis() - startTime
            // 不能少于0天。计算结果也还有小时、分钟、秒的小部分没利用上。
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            val nestView = RemoteViews(context.packageName, R.layout.widget_style_1_2).apply {
                // 标题
                setTextViewText(R.id.tvTitle, meta.title) // 假设有标题数据
                // 日期
                val dateF = SimpleDateFormat("yyyy-MM-dd")
                val dateStr = dateF.format(Date(meta.timestamp));
                // The date is wrapped in fixed text instead of being shown alone as in
                // bindStyle11. The unit stays in its own view.
                setTextViewText(R.id.tvStartDay, "自${dateStr}开始")
                // 自定义的天数
                setTextViewText(R.id.tvBetween, remainDays.toString())
                // 单位
                setTextViewText(R.id.tvUnit, "天")

                setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvBetween, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))
            }
            // 先移除旧的小部件，在添加新的小部件
            views.apply {
                removeAllViews(R.id.nest)
                addView(R.id.nest, nestView)
            }

            // 更新组件内容
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
        }

        /// 具体布局。纪念日类
        private fun bindStyle13(meta: Meta, views: RemoteViews, context: Context, appWidgetId: Int) {
            // Same day count as bindStyle11, with an empty unit and a faded number.
            val startTime = meta.timestamp
            val intervalTime = System.currentTimeMillis() - startTime
            // 不能少于0天。计算结果也还有小时、分钟、秒的小部分没利用上。
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            val nestView = RemoteViews(context.packageName, R.layout.widget_style_1_3).apply {
                // 标题
                setTextViewText(R.id.tvTitle, meta.title) // 假设有标题数据
                // 日期
                val dateF = SimpleDateFormat("yyyy-MM-dd")
                val dateStr = dateF.format(Date(meta.timestamp));
                setTextViewText(R.id.tvStartDay, dateStr)
                // 自定义的天数
                setTextViewText(R.id.tvBetween, remainDays.toString())
                // 单位
                setTextViewText(R.id.tvUnit, "")

                setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
                // tvBetween keeps textColor's RGB with its alpha scaled by 0.1. An opaque colour
                // becomes alpha 0x19, and one already at 0x80 becomes 0x0C (12.8 truncated).
                setTextColor(R.id.tvBetween, applyAlpha(Color.parseColor(meta.textColor), 0.1f))
                setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))
            }
            // 先移除旧的小部件，在添加新的小部件
            views.apply {
                removeAllViews(R.id.nest)
                addView(R.id.nest, nestView)
            }

            // 更新组件内容
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
        }

        /// 具体布局。倒计时类
        private fun bindCountdownStyle21(
            meta: Meta,
            views: RemoteViews,
            context: Context,
            appWidgetId: Int
        ) {
            /**
             * 展示自定义内容
             */
            val targetTime = meta.timestamp
            // Counts toward the timestamp, so the subtraction is the reverse of the anniversary
            // styles.
            val intervalTime = targetTime - System.currentTimeMillis()
            // 剩余天数和小时，不能少于0
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)
            // Hours are what is left after whole days. Example: 90,000,000 ms gives 1 day with
            // 3,600,000 ms left, so "1天1时". Once the target has passed, Long % keeps the sign:
            // -5,000,000 % 86,400,000 = -5,000,000, which gives -1 hour, and coerceAtLeast lifts
            // it to 0. Days truncate toward zero to 0, so the display settles at 0天0时.
            val remainHours = ((intervalTime % (60 * 60 * 24 * 1000)) / (60 * 60 * 1000)).coerceAtLeast(0)

            // tvStartDay and tvUnit are cleared, and days and hours share the single tvBetween
            // view.
            val nestView = RemoteViews(context.packageName, R.layout.widget_style_2_1).apply {
                // 标题
                setTextViewText(R.id.tvTitle, meta.title) // 假设有标题数据
                // 日期
                setTextViewText(R.id.tvStartDay, "")
                // 自定义的天数
                setTextViewText(R.id.tvBetween, "${remainDays}天${remainHours}时")
                // 单位
                setTextViewText(R.id.tvUnit, "")

                setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvBetween, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))
            }
            // 先移除旧的小部件，在添加新的小部件
            views.apply {
                removeAllViews(R.id.nest)
                addView(R.id.nest, nestView)
            }

            // 更新组件内容
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
        }

        /// 具体布局。倒计时类
        private fun bindCountdownStyle22(
            meta: Meta,
            views: RemoteViews,
            context: Context,
            appWidgetId: Int
        ) {
            // Days left until meta.timestamp, truncated, and 0 once it has passed. This layout
            // also shows the target date itself.
            val startTime = meta.timestamp
            val intervalTime = startTime - System.currentTimeMillis()
            // 不能少于0天。计算结果也还有小时、分钟、秒的小部分没利用上。
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            val nestView = RemoteViews(context.packageName, R.layout.widget_style_2_2).apply {
                // 标题
                setTextViewText(R.id.tvTitle, meta.title) // 假设有标题数据
                // 日期
                val dateF = SimpleDateFormat("yyyy-MM-dd")
                val dateStr = dateF.format(Date(meta.timestamp));
                setTextViewText(R.id.tvStartDay, dateStr)
                // 自定义的天数
                setTextViewText(R.id.tvBetween, remainDays.toString())
                // 单位
                setTextViewText(R.id.tvUnit, "天")

                setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvBetween, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))
            }
            // 先移除旧的小部件，在添加新的小部件
            views.apply {
                removeAllViews(R.id.nest)
                addView(R.id.nest, nestView)
            }

            // 更新组件内容
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
        }

        /// 具体布局。倒计时类
        private fun bindCountdownStyle23(
            meta: Meta,
            views: RemoteViews,
            context: Context,
            appWidgetId: Int
        ) {
            // Same count as bindCountdownStyle22. Like bindStyle13, it clears the unit and fades
            // the number with applyAlpha.
            val startTime = meta.timestamp
            val intervalTime = startTime - System.currentTimeMillis()
            // 不能少于0天。计算结果也还有小时、分钟、秒的小部分没利用上。
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            val nestView = RemoteViews(context.packageName, R.layout.widget_style_2_3).apply {
                // 标题
                setTextViewText(R.id.tvTitle, meta.title) // 假设有标题数据
                // 日期
                val dateF = SimpleDateFormat("yyyy-MM-dd")
                val dateStr = dateF.format(Date(meta.timestamp));
                setTextViewText(R.id.tvStartDay, dateStr)
                // 自定义的天数
                setTextViewText(R.id.tvBetween, remainDays.toString())
                // 单位
                setTextViewText(R.id.tvUnit, "")

                setTextColor(R.id.tvTitle, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvStartDay, Color.parseColor(meta.textColor))
                setTextColor(R.id.tvBetween, applyAlpha(Color.parseColor(meta.textColor), 0.1f))
                setTextColor(R.id.tvUnit, Color.parseColor(meta.textColor))
            }
            // 先移除旧的小部件，在添加新的小部件
            views.apply {
                removeAllViews(R.id.nest)
                addView(R.id.nest, nestView)
            }

            // 更新组件内容
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
        }


        /**
         * Builds a fresh RemoteViews from anniversary_widget on every call, so nothing from an
         * earlier update is reused. The layers, the nest content and the click target are all set
         * again before the final updateAppWidget.
         */
        fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            Log.i(AppLog.tag(), "AnniversaryWidget.updateAppWidget -- appWidgetId: ${appWidgetId}")
            // 针对的是Widget模版
            val views: RemoteViews =
                RemoteViews(context.packageName, R.layout.anniversary_widget)

            // 读取数据存储器，存储着每个桌面小组件展示的内容
            val dataStore = WidgetMetaStore(context)

            // 如果没有该组件id，则为该组件id生成一个meta，存入映射中
            if (dataStore.findWidget(appWidgetId) == null) dataStore.insertWidget(appWidgetId)

            // 实例化一条meta表
            val meta = dataStore.queryMeta(appWidgetId)

            // 如果某组件id对应的meta为空，则展示默认粘贴效果，并且该组件由于表中未存meta，所以无需点击跳转，只需跳转到选择界面就可
            if (meta == null) {
                // With no Meta, the widget shows the default layout, and a tap on stroke opens
                // WidgetMetaChooseActivity with the widget id and a module name as extras.
                Log.i(AppLog.tag(), "AnniversaryWidget.updateAppWidget -- 查询到meta为空，展示默认内容")
                showDefaultContent(context, views, appWidgetId)
                val clickIntent =
                    Intent(context, WidgetMetaChooseActivity::class.java).apply {
                        putExtra("widgetId", appWidgetId)
                        putExtra("module", "AnniversaryWidget")
                    }
                // The request code is appWidgetId + 10333 here and appWidgetId + 10777 in the edit
                // branch. Within each branch, different widget ids get different codes.
                // PendingIntents are matched on the intent and the request code, not on extras, so
                // with a shared code FLAG_UPDATE_CURRENT would overwrite the widgetId extra that
                // another widget's pending intent carries.
                views.setOnClickPendingIntent(
                    R.id.stroke, PendingIntent.getActivity(
                        context,
                        appWidgetId + 10333,
                        clickIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }
            // 如果某组件id对应的meta不为空，则展示已绑定数据的相册。并且该组件可以跳转到相册修改界面，进行自定义
            else {
                Log.i(AppLog.tag(), "AnniversaryWidget.updateAppWidget -- 查询到meta，展示: ${meta}")
                // bindStyle has already pushed a partial update. The full update at the end
                // resends the same views plus the click intent, and that full update replaces any
                // earlier layout for this id.
                bindStyle(context, views, appWidgetId, meta)

                // 点击跳转事件，直接到编辑页面，并且携带上 widgetId
                val clickIntent = Intent(context, WidgetMetaEditActivity::class.java).apply {
                    putExtra("widgetId", appWidgetId)
                }
                // FLAG_IMMUTABLE stops the sender from filling in the stored intent.
                // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that
                // already exists.
                views.setOnClickPendingIntent(
                    R.id.stroke, PendingIntent.getActivity(
                        context,
                        appWidgetId + 10777,
                        clickIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }

            // 更新组件内容
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Scales each axis on its own, so the aspect ratio is not kept. Example: a 4000x3000 photo
         * scaled to 852x440 uses 0.213 horizontally and about 0.147 vertically. The * 1.0f forces
         * float division, and filter = true gives bilinear sampling.
         */
        private fun scaleBitmap(input: Bitmap, dstWidth: Int, dstHeight: Int): Bitmap {
            val matrix = Matrix()
            val (width, height) = input.width to input.height
            matrix.postScale(dstWidth * 1.0f / width, dstHeight * 1.0f / height)
            return Bitmap.createBitmap(input, 0, 0, width, height, matrix, true)
        }

        /**
         * Draws the same three layers as drawPhotoLayers, straight into ImageViews. Here the size
         * is 310 or 160 times the truncated density, so density 2.75 gives 620x320 px, while the
         * corner radii still use the full density (55 px).
         */
        fun fillPhotoViews(meta: Meta, picFull: ImageView, mask: ImageView, stroke: ImageView) {
            val masksColor = meta.maskColor
            val mainColor = meta.mainColor
            // 获取屏幕参数
            val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
            val density: Float = metrics.density // 屏幕密度
            val widthPx = 310 * density.toInt()
            val heightPx = 160 * density.toInt()

            /** 照片: 宽高=310 * 160 */
            val originPic = BitmapFactory.decodeFile(meta.picturePath)
            // 缩放成需要的大小
            val picFulls = scaleBitmap(originPic, widthPx, heightPx).also{ originPic.recycle() }
            // 获取将要加工的单元
            val pic = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
            // 将图片裁剪成圆角，然后在填充到pic中
            Canvas(pic).run {
                // Same rounded clip as drawPhotoLayers: only pixels inside the path are painted,
                // and the corners stay transparent.
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    shader = BitmapShader(picFulls, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                }.also { paint ->
                    Path().apply {
                        val x0 = 0f
                        val x1 = widthPx.toFloat()
                        val y0 = 0f
                        val y1 = heightPx.toFloat()
                        addRoundRect(x0, y0, x1, y1, density * 20f, density * 20f, Path.Direction.CW)
                    }.also { drawPath(it, paint) }
                }
            }
            // 填充照片
            picFull.setImageBitmap(pic)

            /** 蒙色: 宽高=310 * 160 */
            val maskFulls = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
            val canvas3 = Canvas(maskFulls)
            val maskPainter = Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                color = Color.parseColor(masksColor)
            }
            canvas3.drawRoundRect(
                0f, 0f,
                widthPx.toFloat(), heightPx.toFloat(),
                density * 20f, density * 20f,
                maskPainter
            )
            // 遮罩笔刷效果
            mask.setImageBitmap(maskFulls)

            /** 笔触遮罩路线: 宽高=310 * 160 */
            // 获取基础桌布背景
            val strokeRemotes = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
            // 绘制笔触
            Canvas(strokeRemotes).run {
                val strokePainter = Paint().apply {
                    style = Paint.Style.FILL
                    isAntiAlias = true
                    color = Color.parseColor(mainColor)
                }
                // 1、绘制外层圆角
                val strokePath = Path().apply {
                    // Same opposite-winding pair as in drawPhotoLayers. density * 4 is a Float, so
                    // the ring is 4dp wide at the full density even though the bitmap size uses
                    // the truncated one.
                    addRoundRect(
                        0f, 0f,
                        widthPx.toFloat(), heightPx.toFloat(),
                        density * 20f, density * 20f,
                        Path.Direction.CW
                    )
                    // 2、绘制内层遮罩圆角（反方向，留出边框）
                    addRoundRect(
                        density * 4,
                        density * 4,
                        widthPx.toFloat() - density * 4,
                        heightPx.toFloat() - density * 4,
                        density * 16,
                        density * 16,
                        Path.Direction.CCW
                    )
                }
                // 3、画板绘制路径
                drawPath(strokePath, strokePainter)
            }
            // 遮罩笔刷效果
            stroke.setImageBitmap(strokeRemotes)

        }

        /**
         * 显示样式11 - 纪念日类
         */
        fun renderStyle11(meta: Meta, container: ViewGroup) {
            // Mirrors bindStyle11 for an ordinary ViewGroup, with the same day count, date pattern
            // and colours, set through the generated WidgetStyle11Binding.
            val startTime = meta.timestamp // 纪念日的开始时间
            val intervalTime = System.currentTimeMillis() - startTime // 计算从纪念日到现在的间隔时间（以毫秒为单位）
            // 将间隔时间转换为天数，确保天数不小于0
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            // 使用ViewBinding加载XML布局
            val binding = WidgetStyle11Binding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            )
            // The binding is inflated with attachToParent false, so it gets no parent params.
            // FrameLayout params with MATCH_PARENT on both axes make the root fill the container
            // once added.
            binding.root.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // 设置布局中的文本视图内容
            binding.tvTitle.text = meta.title // 假设有标题数据
            binding.tvStartDay.text = SimpleDateFormat("yyyy / MM / dd").format(Date(meta.timestamp)).toString()
            binding.tvBetween.text = remainDays.toString() // 自定义的天数
            binding.tvUnit.text = "天" // 单位

            // 设置文本颜色
            binding.tvTitle.setTextColor(Color.parseColor(meta.textColor))
            binding.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
            binding.tvBetween.setTextColor(Color.parseColor(meta.textColor))
            binding.tvUnit.setTextColor(Color.parseColor(meta.textColor))

            // 清空容器中的当前视图并添加新的视图
            container.removeAllViews()
            // Because removeAllViews runs first, the container holds only this root, and repeated
            // calls replace the content instead of stacking it.
            container.addView(binding.root)
        }

        /**
         * 显示样式12 - 纪念日类
         */
        fun renderStyle12(meta: Meta, container: ViewGroup) {
            // Mirrors bindStyle12, including the date wrapped in fixed text.
            val startTime = meta.timestamp // 纪念日的开始时间
            val intervalTime = System.currentTimeMillis() - startTime // 计算从纪念日到现在的间隔时间（以毫秒为单位）
            // 将间隔时间转换为天数，确保天数不小于0
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            // 使用ViewBinding加载XML布局
            val binding = WidgetStyle12Binding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            )
            binding.root.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // 设置布局中的文本视图内容
            binding.tvTitle.text = meta.title // 假设有标题数据
            val dateF = SimpleDateFormat("yyyy-MM-dd")
            val dateStr = dateF.format(Date(meta.timestamp))
            binding.tvStartDay.text = "自${dateStr}开始" // 日期信息
            binding.tvBetween.text = remainDays.toString() // 自定义的天数
            binding.tvUnit.text = "天" // 单位

            // 设置文本颜色
            binding.tvTitle.setTextColor(Color.parseColor(meta.textColor))
            binding.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
            binding.tvBetween.setTextColor(Color.parseColor(meta.textColor))
            binding.tvUnit.setTextColor(Color.parseColor(meta.textColor))

            // 清空容器中的当前视图并添加新的视图
            container.removeAllViews()
            container.addView(binding.root)
        }

        /**
         * 显示样式13 - 纪念日类
         */
        fun renderStyle13(meta: Meta, container: ViewGroup) {
            // Mirrors bindStyle13: same day count, empty unit, number faded by applyAlpha.
            val startTime = meta.timestamp // 纪念日的开始时间
            val intervalTime = System.currentTimeMillis() - startTime // 计算从纪念日到现在的间隔时间（以毫秒为单位）
            // 将间隔时间转换为天数，确保天数不小于0
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            // 使用ViewBinding加载XML布局
            val binding = WidgetStyle13Binding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            )
            binding.root.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // 设置布局中的文本视图内容
            binding.tvTitle.text = meta.title // 假设有标题数据
            val dateF = SimpleDateFormat("yyyy-MM-dd")
            val dateStr = dateF.format(Date(meta.timestamp))
            binding.tvStartDay.text = dateStr // 日期信息
            binding.tvBetween.text = remainDays.toString() // 自定义的天数
            binding.tvUnit.text = "" // 单位为空

            // 设置文本颜色
            binding.tvTitle.setTextColor(Color.parseColor(meta.textColor))
            binding.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
            // As in bindStyle13, an opaque textColor gives the number an alpha of 0x19.
            binding.tvBetween.setTextColor(applyAlpha(Color.parseColor(meta.textColor), 0.1f)) // 应用透明度
            binding.tvUnit.setTextColor(Color.parseColor(meta.textColor))

            // 清空容器中的当前视图并添加新的视图
            container.removeAllViews()
            container.addView(binding.root)
        }

        /**
         * 显示样式21 - 倒计时类
         */
        fun renderCountdownStyle21(meta: Meta, container: ViewGroup) {
            // Mirrors bindCountdownStyle21, including the clamp that turns a negative remainder
            // into 0 hours once the target has passed.
            val targetTime = meta.timestamp // 倒计时的目标时间
            val intervalTime = targetTime - System.currentTimeMillis() // 计算目标时间与当前时间的间隔
            // 计算剩余天数和剩余小时，确保不小于0
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)
            val remainHours = ((intervalTime % (60 * 60 * 24 * 1000)) / (60 * 60 * 1000)).coerceAtLeast(0)

            // 使用ViewBinding加载XML布局
            val binding = WidgetStyle21Binding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            )
            binding.root.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // 设置布局中的文本视图内容
            binding.tvTitle.text = meta.title // 假设有标题数据
            binding.tvStartDay.text = "" // 日期为空
            binding.tvBetween.text = "${remainDays}天${remainHours}时" // 显示剩余天数和小时
            binding.tvUnit.text = "" // 单位为空

            // 设置文本颜色
            binding.tvTitle.setTextColor(Color.parseColor(meta.textColor))
            binding.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
            binding.tvBetween.setTextColor(Color.parseColor(meta.textColor))
            binding.tvUnit.setTextColor(Color.parseColor(meta.textColor))

            // 清空容器中的当前视图并添加新的视图
            container.removeAllViews()
            container.addView(binding.root)
        }

        /**
         * 显示样式22 - 倒计时类
         */
        fun renderCountdownStyle22(meta: Meta, container: ViewGroup) {
            // Mirrors bindCountdownStyle22: whole days until the timestamp, 0 once it has passed.
            val targetTime = meta.timestamp // 倒计时的目标时间
            val intervalTime = targetTime - System.currentTimeMillis() // 计算目标时间与当前时间的间隔
            // 计算剩余天数
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            // 使用ViewBinding加载XML布局
            val binding = WidgetStyle22Binding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            )
            binding.root.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // 设置布局中的文本视图内容
            binding.tvTitle.text = meta.title // 假设有标题数据
            val dateF = SimpleDateFormat("yyyy-MM-dd")
            val dateStr = dateF.format(Date(meta.timestamp))
            binding.tvStartDay.text = dateStr // 日期信息
            binding.tvBetween.text = remainDays.toString() // 显示剩余天数
            binding.tvUnit.text = "天" // 单位

            // 设置文本颜色
            binding.tvTitle.setTextColor(Color.parseColor(meta.textColor))
            binding.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
            binding.tvBetween.setTextColor(Color.parseColor(meta.textColor))
            binding.tvUnit.setTextColor(Color.parseColor(meta.textColor))

            // 清空容器中的当前视图并添加新的视图
            container.removeAllViews()
            container.addView(binding.root)
        }

        /**
         * 显示样式23 - 倒计时类
         */
        fun renderCountdownStyle23(meta: Meta, container: ViewGroup) {
            // Mirrors bindCountdownStyle23: the number is faded to a tenth of textColor's alpha
            // and the unit is empty.
            val targetTime = meta.timestamp // 倒计时的目标时间
            val intervalTime = targetTime - System.currentTimeMillis() // 计算目标时间与当前时间的间隔
            // 计算剩余天数
            val remainDays = (intervalTime / (60 * 60 * 24 * 1000)).coerceAtLeast(0)

            // 使用ViewBinding加载XML布局
            val binding = WidgetStyle23Binding.inflate(
                LayoutInflater.from(container.context),
                container,
                false
            )
            binding.root.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // 设置布局中的文本视图内容
            binding.tvTitle.text = meta.title // 假设有标题数据
            val dateF = SimpleDateFormat("yyyy-MM-dd")
            val dateStr = dateF.format(Date(meta.timestamp))
            binding.tvStartDay.text = dateStr // 日期信息
            binding.tvBetween.text = remainDays.toString() // 显示剩余天数
            binding.tvUnit.text = "" // 单位为空

            // 设置文本颜色
            binding.tvTitle.setTextColor(Color.parseColor(meta.textColor))
            binding.tvStartDay.setTextColor(Color.parseColor(meta.textColor))
            binding.tvBetween.setTextColor(applyAlpha(Color.parseColor(meta.textColor), 0.1f)) // 应用透明度
            binding.tvUnit.setTextColor(Color.parseColor(meta.textColor))

            // 清空容器中的当前视图并添加新的视图
            container.removeAllViews()
            container.addView(binding.root)
        }
    }

    /**
     * The host passes the ids to refresh, and each one is updated in turn. An exception from
     * Color.parseColor on one id's Meta leaves the loop, so the ids after it are not updated in
     * that call.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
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
     * Removes the stored entry of each deleted widget id. A null array does nothing, and a new
     * WidgetMetaStore is created for every id.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        Log.i(AppLog.tag(), "AnniversaryWidget.onDeleted -- 将被删除的Widget: ${Arrays.toString(appWidgetIds)}")
        appWidgetIds?.forEach {
            Log.i(AppLog.tag(), "AnniversaryWidget.onDeleted -- 从db中删除1条，widgetId: $it")
            WidgetMetaStore(context).deleteWidget(it)
        }
    }
}
