/*
 * Supplies the activity's default ViewModel factory as a no-argument function, reading
 * activity.defaultViewModelProviderFactory on every invoke call.
 */
package com.welsatec.coolfun.ui.main.bz

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * ViewModel 工厂提供者
 */
class ActivityViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
