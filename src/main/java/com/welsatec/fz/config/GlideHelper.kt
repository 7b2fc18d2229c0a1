package com.welsatec.fz.config

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * 图片加载入口：the one place the app reaches Glide through. A request bound to an activity or view
 * stops with it; one bound to a plain context lives as long as that context.
 */
object GlideHelper {

    fun with(context: Context): RequestManager = Glide.with(context)

    fun with(activity: FragmentActivity): RequestManager = Glide.with(activity)

    fun with(view: View): RequestManager = Glide.with(view)

    // Glide 单例：内存缓存的清理与裁剪
    fun get(context: Context): Glide = Glide.get(context)
}
