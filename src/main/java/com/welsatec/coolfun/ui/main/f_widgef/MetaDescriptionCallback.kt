/*
 * Writes edited text into the meta's description and redraws the preview. meta must be non-null
 * when invoked.
 */
package com.welsatec.coolfun.ui.main.f_widgef

internal class MetaDescriptionCallback(
    private val meta: Meta?,
    private val activity: WidgetMetaEditActivity
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        meta!!.setDescription(text)
        activity.refreshPreview()
    }
}
