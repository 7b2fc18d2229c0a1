package com.welsatec.fz.widget.view

import android.content.Context
import android.view.Gravity
import android.widget.TextView

/**
 * The list screens' empty-state view: a centred "暂无内容".
 */
class EmptyView(context: Context) : TextView(context) {
    init {
        text = "暂无内容"
        gravity = Gravity.CENTER
    }
}
