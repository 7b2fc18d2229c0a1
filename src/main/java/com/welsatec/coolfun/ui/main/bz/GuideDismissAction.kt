/*
 * Saves that the guide was shown by setting the FzPref flag to true when invoked.
 */
package com.welsatec.coolfun.ui.main.bz

import com.welsatec.coolfun.config.FzPref

/**
 * 引导图关闭
 */
object GuideDismissAction : () -> Unit {
    override fun invoke() {
        FzPref.setGuideShown(true)
    }
}
