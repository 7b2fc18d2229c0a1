/*
 * Exposes a Boolean StateFlow that starts false and an Int SharedFlow with no replay.
 */
package com.welsatec.fz.ui.main.f_paper

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class TabStateViewModel : ViewModel() {
    val activeFlow = MutableStateFlow(false)
    val pageFlow= MutableSharedFlow<Int>()
}
