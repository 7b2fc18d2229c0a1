/*
 * Records in preferences that the guide has been shown.
 */
package com.welsatec.fz.ui.main.f_paper

import com.welsatec.fz.config.FzPref

internal object GuideShownCallback : () -> Unit {
    override fun invoke() {
        FzPref.setDtIsShowGuide(true)
    }
}
