/*
 * Checks buying a single wallpaper against StandIn.server, from the detail screen's paywall
 * through the channel picker, and whether the wallpaper ends up bought. buySingle is the shared
 * path: it sets picture 1003 as the desktop to bring up the VipOrBuyDialog tagged vipor, checks
 * the single price, taps it and returns the PayChannelDialog's binding. Orders stay unpaid unless
 * a test first calls payNextOrder and the matching SDK's answerNextPayAsPaid. The widget test runs
 * a cancelled WeChat attempt and then a paid Alipay one through the widget editor's own pay flow.
 */
package com.welsatec.fz.ui.pay

import android.content.Intent
import android.view.View
import com.alipay.sdk.app.PayTask
import com.welsatec.fz.ad.setGeneralSwitch
import com.tencent.mm.opensdk.openapi.StandInWXAPI
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_widgef.WidgetDatabaseHelper
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaEditActivity
import databinding.ActivityWidgetMetaEditBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ui.binding.PayDialogBinding
import ui.binding.VipOrBuyDialogBinding

/** Buying one wallpaper (useAccess 3) from its detail screen: VipOrBuyDialog's buy branch, then PayChannelDialog. */
@RunWith(RobolectricTestRunner::class)
class ItemPurchaseTest {

    @Before
    fun setUp() = Device.prepare()

    @After
    fun tearDown() = Accounts.closeAll()

    /** Opens the paywall of wallpaper 1003 and picks "buy this one"; answers the channel dialog. */
    private fun buySingle(detail: PicDetailActivity2): PayDialogBinding {
        // Setting the picture as desktop is what raises the paywall; the offer must already be in
        // the fragment manager afterwards.
        Accounts.setAsDesktop(detail)
        val offer = detail.supportFragmentManager.findFragmentByTag("vipor") as VipOrBuyDialog
        val binding = VipOrBuyDialogBinding.bind(offer.requireView())
        assertEquals(View.VISIBLE, binding.btnBuySingle.visibility)
        assertEquals("购买单张壁纸¥3.0", binding.tvBuySingle.text.toString())
        binding.btnBuySingle.performClick()
        // The pump lets the channel dialog's transaction run before the dialog is looked up by
        // tag.
        Device.pump(100)
        val channel = detail.supportFragmentManager.findFragmentByTag("PayDialog") as PayChannelDialog
        return PayDialogBinding.bind(channel.requireView())
    }

    @Test
    fun buyingWithAlipayStaysUnpaid() {
        Device.wechat("item-alipay")
        Accounts.installAlipay()
        val detail = Accounts.openPicture("1003")
        buySingle(detail).btnAlipay.performClick()

        // Polls until the server reports the latest order as not paid; the == true covers the null
        // before any order exists.
        Device.pumpUntil { StandIn.server.lastOrderId()?.let { "pay $it ALIPAY not paid" in StandIn.server.reports.toList() } == true }
        assertFalse(PayRepo.getOrderStatus("", "ALIPAY", StandIn.server.lastOrderId()!!).answer().data!!.status)
        assertTrue(PicRepo.getBoughtPic(1, 10).answer().result!!.isEmpty())
        // An extra pump gives a late answer time to change haveBuyWall before the final check.
        Device.pump(500)
        assertFalse(Accounts.shown(detail).haveBuyWall)
    }

    @Test
    fun paidWechatAnswerMarksTheWallpaperBought() {
        Device.wechat("item-paid")
        val detail = Accounts.openPicture("1003")
        assertFalse(Accounts.shown(detail).haveBuyWall)
        // Both sides must agree: the server marks the next order paid and the WeChat API answers
        // that payment as paid.
        StandIn.server.payNextOrder()
        StandInWXAPI.answerNextPayAsPaid()
        val pay = Accounts.payReqOf { buySingle(detail).btnWechatPay.performClick() }
        Accounts.deliverWeChatAnswer()

        Device.pumpUntil { Accounts.shown(detail).haveBuyWall }
        assertEquals(listOf("1003"), PicRepo.getBoughtPic(1, 10).answer().result!!.map { it.id })
        // extData of the captured request carries the order id the status lookup needs.
        assertTrue(PayRepo.getOrderStatus("", "WECHAT", pay.extData).answer().data!!.status)
    }

    @Test
    fun widgetEditorsOwnPayGivesTheWidgetOnlyAfterAPaidAnswer() {
        Device.wechat("widget-buyer")
        Accounts.installAlipay()
        setGeneralSwitch(1)
        val paper = PicRepo.getWallpaperByIds("32001", 1, 1).answer().result!!.single()
        val intent = Intent(RuntimeEnvironment.getApplication(), WidgetMetaEditActivity::class.java).putExtra("paper", paper)
        val editor = Accounts.open(WidgetMetaEditActivity::class.java, intent)
        val save = (editor.binding as ActivityWidgetMetaEditBinding).btnSave
        // Tapping save before its listener is set would do nothing, so the test waits for it.
        Device.pumpUntil { save.hasOnClickListeners() }
        // Each tap on save while the wallpaper is unbought opens a PayDialog; this returns that
        // dialog's binding.
        fun pay(): PayDialogBinding {
            save.performClick()
            Device.pump(100)
            return PayDialogBinding.bind(editor.supportFragmentManager.findFragmentByTag("PayDialog")!!.requireView())
        }

        val cancelled = Accounts.payReqOf { pay().btnWechatPay.performClick() }
        Accounts.deliverWeChatAnswer()
        // After the cancel report for the first order, the source is still unbought and no widget
        // row exists, so the id lookup gives 0.
        Accounts.awaitCancelReport(cancelled.prepayId.removePrefix("prepay_"), "WECHAT")
        assertFalse(WidgetMetaEditActivity.getSourceOf(editor)!!.haveBuyWall)
        assertEquals(0, WidgetDatabaseHelper(editor).getMetaIdByPaperId(32001))

        // The second attempt pays through Alipay; once haveBuyWall is true, save stores the widget
        // and its meta id rises above 0.
        StandIn.server.payNextOrder()
        PayTask.answerNextPayAsPaid()
        pay().btnAlipay.performClick()
        Device.pumpUntil { WidgetMetaEditActivity.getSourceOf(editor)!!.haveBuyWall }
        save.performClick()
        Device.pumpUntil { WidgetDatabaseHelper(editor).getMetaIdByPaperId(32001) > 0 }
    }
}
