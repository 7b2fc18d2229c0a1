/*
 * Stores a picked hex color as the meta's stroke color and redraws the widget preview.
 */
package com.welsatec.fz.ui.main.f_widgef

/**
 * 描边颜色
 */
class StrokeColorCallback(
    private val meta: Meta?,
    private val activity: WidgetMetaEditActivity
) : (String) -> Unit {
    override fun invoke(colorHex: String) {
        meta!!.strokeColor = colorHex
        WidgetMetaEditActivity.callUpdateWidgetPreview(activity)
    }
}
