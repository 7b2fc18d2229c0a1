/*
 * Result callback that initSdks registers with FzApp; both methods ignore their results.
 */
package com.welsatec.coolfun.ui

import widget.WidgetMetaStore

class SplashInitCallback : WidgetMetaStore.ActiveResultCallback {
    override fun onSuccess() {

    }

    override fun onFail(code: Int, msg: String?) {

    }
}
