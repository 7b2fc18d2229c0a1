/*
 * Mirrors an edit field into the meta's content. After every change it copies the whole text into
 * meta and refreshes the preview, so the preview follows each edit.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.text.Editable
import android.text.TextWatcher

class MetaTextWatcher : TextWatcher {
    private val meta: Meta?
    private val activity: WidgetMetaEditActivity

    constructor(
        meta: Meta?,
        activity: WidgetMetaEditActivity
    ) : super() {
        this.meta = meta
        this.activity = activity
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes the string "null" through toString.
        meta!!.setContent(s.toString())
        activity.refreshPreview()
    }
}
