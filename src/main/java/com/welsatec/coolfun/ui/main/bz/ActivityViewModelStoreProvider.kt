/*
 * Supplies the activity's ViewModelStore as a no-argument function, reading it from the activity
 * on every invoke call.
 */
package com.welsatec.coolfun.ui.main.bz

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * ViewModel 存储提供者
 */
class ActivityViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
