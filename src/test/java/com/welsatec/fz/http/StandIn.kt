package com.welsatec.fz.http

import com.welsatec.fz.config.FzPref
import com.welsatec.push.AppContextHolder
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** The stand-in server, started once for the tests (it sets fz.server), and the app's side of it. */
object StandIn {
    val server: StandInServer by lazy { StandInServer.start() }

    fun setUp(): StandInServer {
        val s = server
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        prefs()
        return s
    }

    /** What FzPref keeps and AddParamsInterceptor sends. */
    fun prefs(token: String = "", unionId: String = "") {
        FzPref.setToken(token)
        FzPref.setReportInfoUnionid(unionId)
    }

    /** Logs a WeChat user in and keeps its token. */
    fun wechatUser(code: String): String {
        val token = UserRepo.login("", "", code, 2).blockingFirst().result
        prefs(token, "union-$code")
        return token
    }

    /** A copy of every report the stand-in server has received so far, newest last. */
    fun reports(): List<String> = synchronized(server) { server.reports.toList() }
}
