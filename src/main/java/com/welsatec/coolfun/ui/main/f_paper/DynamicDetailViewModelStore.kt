/*
 * Exposes the activity's ViewModelStore as a no-argument function, taken from the activity each
 * time it is called.
 */
package com.welsatec.coolfun.ui.main.f_paper

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

import kotlin.jvm.internal.Lambda

class DynamicDetailViewModelStore(private val activity: ComponentActivity) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
