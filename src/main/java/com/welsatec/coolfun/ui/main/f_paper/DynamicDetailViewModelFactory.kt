/*
 * Exposes the activity's default ViewModelProvider.Factory as a no-argument function, read from
 * the activity on each call.
 */
package com.welsatec.coolfun.ui.main.f_paper

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import kotlin.jvm.internal.Lambda

class DynamicDetailViewModelFactory(private val activity: ComponentActivity) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
