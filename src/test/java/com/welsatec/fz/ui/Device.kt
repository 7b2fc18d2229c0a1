package com.welsatec.fz.ui

import android.content.Intent
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.http.answer
import com.welsatec.fz.http.bean.UserInfoResult
import com.welsatec.fz.ui.permission.PrivacyPolicyDialog
import io.reactivex.android.plugins.RxAndroidPlugins
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The phone the app starts on: an Android id (TestFzApp answers Umeng push's bind). */
object Device {

    /** The stand-in server; the app's answers come back on the main looper, as on a phone. */
    fun prepare() {
        StandIn.setUp()
        RxAndroidPlugins.reset()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
    }

    /** The splash's privacy dialog, once it shows. */
    fun waitForPrivacyDialog(activity: FragmentActivity): PrivacyPolicyDialog {
        var dialog: PrivacyPolicyDialog? = null
        pumpUntil { (activity.supportFragmentManager.findFragmentByTag("permissionNotice") as? PrivacyPolicyDialog)?.also { dialog = it }?.view != null }
        return dialog!!
    }

    /** The next screen the activity starts. */
    fun waitForStarted(activity: FragmentActivity): Intent {
        pumpUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Runs the main looper (and its clock) while the app's requests go to the stand-in server. */
    fun pumpUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            pump(100)
        }
    }

    fun pump(ms: Long) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }

    /**
     * Makes a fresh guest (userType 0), or with vip a WeChat user whose yearly VIP order the
     * stand-in server was told is paid, the app's user.
     */
    fun signIn(name: String, vip: Boolean = false): UserInfoResult {
        if (!vip) return guest("union-$name")
        StandIn.wechatUser(name)
        StandIn.server.markPaid(PayRepo.pay(7007, 1, "union-$name", "WECHAT").answer().data!!.orderId!!)
        return hold()
    }

    /** A guest of the device [unionId], held as after the app's own guest login. */
    fun guest(unionId: String): UserInfoResult {
        StandIn.prefs(unionId = unionId)
        StandIn.prefs(UserRepo.login("", "", "", 0).answer().result!!, unionId)
        return hold()
    }

    /** A WeChat user, held as after the app's own login. */
    fun wechat(code: String): UserInfoResult {
        StandIn.wechatUser(code)
        return hold()
    }

    /** UserHolder refreshed from the server for the stored token, as the app does after login or pay. */
    fun hold(): UserInfoResult {
        val user = UserRepo.getUserInfo().answer().result!!
        UserHolder.refreshUser()
        pumpUntil { UserHolder.getUser() == user }
        return user
    }
}
