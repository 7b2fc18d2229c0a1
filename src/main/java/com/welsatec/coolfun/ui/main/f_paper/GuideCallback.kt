/*
 * Marks the guide as shown in saved preferences when invoked.
 */
package com.welsatec.coolfun.ui.main.f_paper

import com.welsatec.coolfun.config.FzPref

object GuideCallback : () -> Unit {
    override fun invoke() {
        FzPref.HAS_SHOW_GUIDE = true
    }

}
