/*
 * Marks the guide as shown in preferences when invoked.
 */
package com.welsatec.coolfun.ui.main.f_paper

import com.welsatec.coolfun.config.FzPref

object GuideDismissAction : () -> Unit {
    override fun invoke() {
        FzPref.saveGuideShown(true)
    }
}
