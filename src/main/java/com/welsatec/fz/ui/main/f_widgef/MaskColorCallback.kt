/*
 * Stores a picked hex color as the meta's mask color and redraws the widget preview.
 */
package com.welsatec.fz.ui.main.f_widgef

/**
 * 遮罩颜色
 */
class MaskColorCallback(
    private val meta: Meta?,
    private val activity: WidgetMetaEditActivity
) : (String) -> Unit {
    override fun invoke(colorHex: String) {
        meta!!.maskColor = colorHex
        WidgetMetaEditActivity.callUpdateWidgetPreview(activity)
    }
}
