/*
 * Copies the edited text into the meta's title after every change and then redraws the widget
 * preview. The before-change and during-change hooks do nothing.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.text.Editable
import android.text.TextWatcher

/**
 * 用户输入文字前后的回调
 */
class MetaTextWatcher(private val meta: Meta?, private val activity: WidgetMetaEditActivity) :
    TextWatcher {
    override fun beforeTextChanged(
        sequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
//      no-op
    }

    override fun onTextChanged(
        sequence: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
//      no-op
    }

    override fun afterTextChanged(editable: Editable?) {
        // The meta must be non-null by the time text changes, since it is force-unwrapped here.
        meta!!.title = editable.toString()
        WidgetMetaEditActivity.callUpdateWidgetPreview(activity)
    }
}
