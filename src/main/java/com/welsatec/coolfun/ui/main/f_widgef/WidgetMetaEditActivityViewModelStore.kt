/*
 * A function object that returns the given activity's ViewModelStore each time it is invoked.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class WidgetMetaEditActivityViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
