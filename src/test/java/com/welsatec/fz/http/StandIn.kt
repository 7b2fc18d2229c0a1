package com.welsatec.fz.http

import android.content.Context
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
        return s
    }

    /** What FzPref keeps and AddParamsInterceptor sends. */
    fun prefs(token: String = "", unionId: String = "") {
        AppContextHolder.instance.getSharedPreferences("fz_cloudwp_sp", Context.MODE_PRIVATE).edit()
            .putString("token", token).putString("report_info_unionid", unionId).commit()
    }

    /** Logs a WeChat user in and keeps its token. */
    fun wechatUser(code: String): String {
        val token = UserRepo.login("", "", code, 2).blockingFirst().result
        prefs(token, "union-$code")
        return token
    }
}
