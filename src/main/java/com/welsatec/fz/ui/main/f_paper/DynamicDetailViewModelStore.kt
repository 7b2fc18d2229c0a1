/*
 * Returns the activity's ViewModelStore when invoked, serving as a store-producer function.
 */
package com.welsatec.fz.ui.main.f_paper

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class DynamicDetailViewModelStore(
    private val owner: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = owner.viewModelStore
}
