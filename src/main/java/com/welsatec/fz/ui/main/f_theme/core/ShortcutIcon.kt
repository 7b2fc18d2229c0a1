package com.welsatec.fz.ui.main.f_theme.core

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.graphics.drawable.IconCompat
import com.welsatec.push.R

/**
 * Sets bitmap as the shortcut's icon; without a bitmap (a download that did not decode) the app's
 * launcher icon stands in.
 */
fun ShortcutInfoCompat.Builder.applyIcon(bitmap: Bitmap?, context: Context): ShortcutInfoCompat.Builder {
    val icon = if (bitmap != null) {
        IconCompat.createWithBitmap(bitmap)
    } else {
        IconCompat.createWithResource(context, R.mipmap.ic_launcher)
    }
    return setIcon(icon)
}
