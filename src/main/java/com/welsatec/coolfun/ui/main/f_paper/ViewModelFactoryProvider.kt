/*
 * Supplies the activity's default ViewModel factory on demand, as a function object for lazy
 * ViewModel creation.
 */
package com.welsatec.coolfun.ui.main.f_paper

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(
    val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.getDefaultViewModelProviderFactory()
    }
}
