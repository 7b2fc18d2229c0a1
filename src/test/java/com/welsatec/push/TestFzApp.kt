package com.welsatec.push

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import org.robolectric.Shadows.shadowOf

/**
 * FzApp as Robolectric starts it for the tests and the start command (it picks the Test-prefixed
 * class by name): Umeng push's service answers its bind from the start, before the SDK's init
 * threads can bind it, and stays bound when the app unbinds. The SDK binds on the application
 * context, also from threads of an earlier test's app while the next test's app is being made, so
 * each bind sets the answer on the instrumentation that takes it.
 */
class TestFzApp : FzApp() {
    override fun onCreate() {
        answerPushBind()
        super.onCreate()
    }

    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        answerPushBind()
        return super.bindService(service, conn, flags)
    }

    private fun answerPushBind() {
        shadowOf(this).setComponentNameAndServiceForBindService(
            ComponentName(this, "com.taobao.accs.ChannelService"), Messenger(Handler(Looper.getMainLooper())).binder
        )
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false)
    }
}
