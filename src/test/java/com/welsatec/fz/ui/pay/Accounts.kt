package com.welsatec.fz.ui.pay

import android.Manifest
import android.app.Activity
import android.content.pm.PackageInfo
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.StandInWXAPI
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.user.VipFragment
import com.welsatec.push.wxapi.WXEntryActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ui.binding.FragmentVipBinding
import viewbinding.ActivityPicDetail2Binding
import java.io.File

/** Users of the stand-in server as the app holds them, and the WeChat stand-in's answers. */
internal object Accounts {
    private val opened = ArrayList<ActivityController<*>>()

    /** Opens a screen as the system would; closeAll() ends it. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)
        opened.add(controller)
        return controller.setup().get()
    }

    /** Ends every screen the test opened, and with them their receivers and requests. */
    fun closeAll() {
        opened.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }

    /** The WeChat pay request that [tap] makes (its extData or prepayId name the order). */
    fun payReqOf(tap: () -> Unit): PayReq {
        val before = StandInWXAPI.sent().size
        tap()
        Device.pumpUntil { StandInWXAPI.sent().size > before }
        return StandInWXAPI.sent().last() as PayReq
    }

    /** The WeChat stand-in started one of the app's answer pages: run it as the system would. */
    fun deliverWeChatAnswer(): Activity {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = null
        Device.pumpUntil { shadowOf(app).nextStartedActivity?.also { intent = it }?.component?.className?.contains(".wxapi.") == true }
        @Suppress("UNCHECKED_CAST")
        val page = Class.forName(intent!!.component!!.className) as Class<out WXEntryActivity>
        return open(page, intent)
    }

    /** The VIP page (VipFragment) shown anywhere in [activity], once it lists its products. */
    fun vipPage(activity: FragmentActivity): FragmentVipBinding {
        fun find(fm: FragmentManager): VipFragment? =
            fm.fragments.firstNotNullOfOrNull { it as? VipFragment ?: find(it.childFragmentManager) }
        var page: FragmentVipBinding? = null
        Device.pumpUntil {
            page = find(activity.supportFragmentManager)?.view?.let { FragmentVipBinding.bind(it) }
            (page?.rvProducts?.adapter?.itemCount ?: 0) > 0
        }
        return page!!
    }

    /** The picture detail screen of item [id], as a list opens it, with storage allowed and the paywalls on. */
    fun openPicture(id: String): PicDetailActivity2 {
        val app = RuntimeEnvironment.getApplication()
        setGeneralSwitch(1)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val item = PicRepo.getWallpaperByIds(id, 1, 1).answer().result!!.single()
        val intent = Intent(app, PicDetailActivity2::class.java).putExtra("result", item)
        return open(PicDetailActivity2::class.java, intent)
    }

    /**
     * Taps "set as desktop wallpaper" on the detail screen; answers the tags of what the screen put
     * up at once: a paywall dialog, or the progress of the original's download once past it.
     */
    fun setAsDesktop(detail: PicDetailActivity2): List<String?> {
        (detail.binding as ActivityPicDetail2Binding).llDesktop.performClick()
        detail.supportFragmentManager.executePendingTransactions()
        val shown = detail.supportFragmentManager.fragments.map { it.tag }
        Device.pump(300)
        return shown
    }

    /** The wallpaper as the detail screen holds it. */
    fun shown(detail: PicDetailActivity2): SourceListResult {
        @Suppress("UNCHECKED_CAST")
        val adapter = (detail.binding as ActivityPicDetail2Binding).recyclerView.adapter as BaseQuickAdapter<SourceListResult, *>
        return adapter.data[0]
    }

    /** Passed the paywall: the screen went on to save the original picture to set it. */
    fun awaitOriginalSaved(detail: PicDetailActivity2) =
        Device.pumpUntil { File(FzPref.getStringPref(shown(detail).oriImage!!)).exists() }

    /** The Alipay app is on the phone (the app checks for it before paying). */
    fun installAlipay() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
    }

    /** The server's report of a payment left unpaid, once it arrives. */
    fun awaitCancelReport(orderId: String, payType: String) =
        Device.pumpUntil { "pay $orderId $payType not paid" in StandIn.server.reports.toList() }

    fun <T : FragmentActivity> started(activity: FragmentActivity, type: Class<T>): T {
        val intent = Device.waitForStarted(activity)
        check(intent.component?.className == type.name) { "started ${intent.component}" }
        return open(type, intent)
    }
}
