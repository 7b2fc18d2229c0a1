package com.welsatec.fz.ui.main.f_widgef

/**
 * Read through getMetaStoreName or WidgetMetaStoreName.metaStoreName (the widgets' log tag).
 */
private val metaStoreName = "widgetmeta0"

fun getMetaStoreName(): String = metaStoreName

object WidgetMetaStoreName {
    val metaStoreName: String
        get() = getMetaStoreName()
}
