/*
 * A function object that returns the given activity's default ViewModel factory each time it is
 * invoked.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class WidgetMetaEditActivityViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
