package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Pay state of the screen that owns it: the screen resets payStatus to false and observes it;
 * true means the current purchase was paid, so the screen unlocks what was bought.
 */
class PayStatusViewModel : ViewModel() {
    val payStatus = MutableLiveData<Boolean>()
}
