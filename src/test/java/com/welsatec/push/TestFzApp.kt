package com.welsatec.push

import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import org.robolectric.Shadows.shadowOf

/**
 * FzApp as Robolectric starts it for the tests and the start command (it picks the Test-prefixed
 * class by name): Umeng push's service answers its bind from the start, before the SDK's init
 * threads can bind it, and stays bound when the app unbinds.
 */
class TestFzApp : FzApp() {
    override fun onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindService(
            ComponentName(this, "com.taobao.accs.ChannelService"), Messenger(Handler(Looper.getMainLooper())).binder
        )
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false)
        super.onCreate()
    }
}
