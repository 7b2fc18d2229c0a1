package com.welsatec.fz.ui.pay

import android.view.View
import com.tencent.mm.opensdk.openapi.StandInWXAPI
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.binding.PayDialogBinding
import ui.binding.VipOrBuyDialogBinding

/** Buying one wallpaper (useAccess 3) from its detail screen: VipOrBuyDialog's buy branch, then PayChannelDialog. */
@RunWith(RobolectricTestRunner::class)
class ItemPurchaseTest {

    @Before
    fun setUp() = Device.prepare()

    /** Opens the paywall of wallpaper 1003 and picks "buy this one"; answers the channel dialog. */
    private fun buySingle(detail: PicDetailActivity2): PayDialogBinding {
        Accounts.setAsDesktop(detail)
        val offer = detail.supportFragmentManager.findFragmentByTag("vipor") as VipOrBuyDialog
        val binding = VipOrBuyDialogBinding.bind(offer.requireView())
        assertEquals(View.VISIBLE, binding.btnBuySingle.visibility)
        assertEquals("购买单张壁纸¥3.0", binding.tvBuySingle.text.toString())
        binding.btnBuySingle.performClick()
        Device.pump(100)
        val channel = detail.supportFragmentManager.findFragmentByTag("PayDialog") as PayChannelDialog
        return PayDialogBinding.bind(channel.requireView())
    }

    @Test
    fun buyingWithAlipayStaysUnpaid() {
        Accounts.wechat("item-alipay")
        Accounts.installAlipay()
        val detail = Accounts.openPicture("1003")
        buySingle(detail).btnAlipay.performClick()

        Device.pumpUntil { StandIn.server.lastOrderId()?.let { "pay $it ALIPAY not paid" in StandIn.server.reports.toList() } == true }
        assertFalse(PayRepo.getOrderStatus("", "ALIPAY", StandIn.server.lastOrderId()!!).blockingFirst().data!!.status)
        assertTrue(PicRepo.getBoughtPic(1, 10).blockingFirst().result!!.isEmpty())
        Device.pump(500)
        assertFalse(Accounts.shown(detail).haveBuyWall)
    }

    @Test
    fun paidWechatAnswerMarksTheWallpaperBought() {
        Accounts.wechat("item-paid")
        val detail = Accounts.openPicture("1003")
        assertFalse(Accounts.shown(detail).haveBuyWall)
        StandIn.server.payNextOrder()
        StandInWXAPI.answerNextPayAsPaid()
        val pay = Accounts.payReqOf { buySingle(detail).btnWechatPay.performClick() }
        Accounts.deliverWeChatAnswer()

        Device.pumpUntil { Accounts.shown(detail).haveBuyWall }
        assertEquals(listOf("1003"), PicRepo.getBoughtPic(1, 10).blockingFirst().result!!.map { it.id })
        assertTrue(PayRepo.getOrderStatus("", "WECHAT", pay.extData).blockingFirst().data!!.status)
    }
}
