/*
 * Chooses a renderer from meta.major: 1 or 2 updates AnniversaryWidget, 3 or 4 ClockWidget, and
 * any other value updates nothing.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.appwidget.AppWidgetManager
import android.content.Context

object WidgetUpdater {
  fun updateWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int, meta: Meta) {
    when (meta.major) {
      1, 2 -> {
        AnniversaryWidget.updateWidget(context, manager, appWidgetId)
      }
      3, 4 -> {
        ClockWidget.updateAppWidget(context, manager, appWidgetId)
      }
    }
  }
}
