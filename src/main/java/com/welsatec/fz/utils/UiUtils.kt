/*
 * Top-level helpers for density-based sizes, screen size, counts shown in units of ten thousand,
 * and a short toast.
 */
package com.welsatec.fz.utils

import android.content.Context
import android.content.res.Resources
import android.widget.Toast

// 屏幕密度（系统的，不随 context 覆盖而变）
fun density(): Float = Resources.getSystem().displayMetrics.density

/**
 * Uses the system density, e.g. 10dp at density 3.0 gives 30px.
 */
fun dp2px(dp: Float): Float = dp * density()

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

// 数量显示：一万起以"万"计，保留一位小数，如 12345 -> 1.2万
fun formatCount(count: Int): String =
    if (count < 10000) count.toString() else String.format("%.1f万", count / 10000f)

fun Context.showToast(msg: String?) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
