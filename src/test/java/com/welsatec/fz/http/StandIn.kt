package com.welsatec.fz.http

import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.kongzue.dialogx.interfaces.BaseDialog
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.DeviceSp
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.PermissionPref
import com.welsatec.fz.config.ReportPref
import com.welsatec.fz.config.UserHolder
import kotlinx.coroutines.flow.MutableStateFlow
import com.welsatec.push.AppContextHolder
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * What a request of the app's answers, for a test's own request: it runs the main looper until the
 * answer comes, whether the app's answers are delivered there (as on a phone) or at once.
 */
fun <T : Any> Observable<T>.answer(): T {
    var result: T? = null
    var failure: Throwable? = null
    val subscription = subscribe({ result = it }, { failure = it })
    val end = System.currentTimeMillis() + 20_000
    while (result == null && failure == null) {
        check(System.currentTimeMillis() < end) { "no answer" }
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
    }
    subscription.dispose()
    failure?.let { throw it }
    return result!!
}

/** The stand-in server, started once for the tests (it sets fz.server), and the app's side of it. */
object StandIn {
    val server: StandInServer by lazy { StandInServer.start() }

    fun setUp(): StandInServer {
        val s = server
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        forgetEarlierTests()
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        prefs()
        return s
    }

    /**
     * Each test gets a new Application, but the app's holders keep what the first one gave them:
     * the preference files behind their lazy SharedPreferences, the user, the local broadcast
     * manager with the receivers of earlier tests' screens, DialogX's running dialogs. Emptied here,
     * no test sees another's.
     */
    private fun forgetEarlierTests() {
        val holders = listOf(FzPref, AppEnterConfig, PermissionPref, ReportPref, DeviceSp).map { it.javaClass } +
            Class.forName("com.welsatec.fz.http.Repo_maoKt")
        holders.flatMap { it.declaredFields.asList() }.filter { Lazy::class.java.isAssignableFrom(it.type) }.forEach {
            it.isAccessible = true
            val lazy = it.get(null) as Lazy<*>
            if (lazy.isInitialized()) (lazy.value as? SharedPreferences)?.edit()?.clear()?.commit()
        }
        UserHolder::class.java.getDeclaredField("userFlow").apply { isAccessible = true }
            .let { @Suppress("UNCHECKED_CAST") (it.get(null) as MutableStateFlow<Any?>).value = null }
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        BaseDialog::class.java.getDeclaredField("runningDialogList").apply { isAccessible = true }
            .let { (it.get(null) as MutableList<*>?)?.clear() }
    }

    /** What FzPref keeps and AddParamsInterceptor sends. */
    fun prefs(token: String = "", unionId: String = "") {
        FzPref.setToken(token)
        FzPref.setReportInfoUnionid(unionId)
    }

    /** Logs a WeChat user in and keeps its token. */
    fun wechatUser(code: String): String {
        val token = UserRepo.login("", "", code, 2).answer().result
        prefs(token, "union-$code")
        return token
    }

    /** A copy of every report the stand-in server has received so far, newest last. */
    fun reports(): List<String> = synchronized(server) { server.reports.toList() }
}
