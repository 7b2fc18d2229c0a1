@file:JvmName("WidgetMetaStoreName")

package com.welsatec.fz.ui.main.f_widgef

/**
 * Read only through getMetaStoreName; Java callers use the WidgetMetaStoreName class.
 */
private val metaStoreName = "widgetmeta0"

fun getMetaStoreName(): String = metaStoreName
