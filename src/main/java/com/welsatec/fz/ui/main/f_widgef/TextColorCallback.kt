/*
 * Stores a picked hex color as the meta's text color and redraws the widget preview.
 */
package com.welsatec.fz.ui.main.f_widgef

/**
 * 文字颜色
 */
class TextColorCallback(
    private val meta: Meta?,
    private val activity: WidgetMetaEditActivity
) : (String) -> Unit {
    override fun invoke(colorHex: String) {
        meta!!.textColor = colorHex
        WidgetMetaEditActivity.callUpdateWidgetPreview(activity)
    }
}
