/*
 * Text view that, in both constructors, loads iconfont.ttf from the app assets and applies it as
 * its typeface.
 */
package com.welsatec.fz.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class IconFontTextView : AppCompatTextView {
    companion object{
        /**
         * Held in the companion, so all instances share one reference; each constructor call
         * overwrites it with a newly loaded typeface.
         */
        private var iconTypeface:Typeface? = null
    }

    constructor(context: Context) : super(context) {
        iconTypeface = Typeface.createFromAsset(getContext().assets, "iconfont.ttf")
        typeface = iconTypeface
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        iconTypeface = Typeface.createFromAsset(getContext().assets, "iconfont.ttf")
        typeface = iconTypeface
    }

}
