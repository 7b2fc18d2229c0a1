/*
 * Drives the app under Robolectric against StandIn.server to check the discount pushed after
 * sign-in. The discount must show in a dialog, on the main screen's bar and on the member screen,
 * count down, lead to the discounted wallpaper, and leave the order unpaid when WeChat answers
 * without paying. A VIP must see none of it. setUp resets PushManager's shared connection state
 * and swaps the server's discount for a modified copy; tearDown puts the saved original back, so
 * every test starts from the same offer.
 */
package com.welsatec.fz.ui.pay

import android.view.View
import binding.ActivityMemberBinding
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.push.DiscountDialog
import com.welsatec.push.PushManager
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ui.binding.CouponDialogBinding
import ui.binding.MainActivityBinding
import ui.binding.PayDialogBinding

/** The discount the stand-in pushes over the websocket to a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class DiscountTest {
    /**
     * Read when JUnit builds the instance, which happens before setUp, so it holds the server's
     * own discount that tearDown restores.
     */
    private val sent = StandIn.server.discount

    @Before
    fun setUp() {
        Device.prepare()
        AppEnterConfig.showNewGuideBanner = false
        // one connection a process: start each test unconnected, with no discount and a countdown
        // that screens of earlier tests do not hold up
        PushManager.isConnected = false
        PushManager.job?.cancel()
        PushManager.discount = null
        // A fresh flow with replay 1 has nothing to replay, so a message left by an earlier test
        // cannot reach this one.
        PushManager.messageFlow = MutableSharedFlow(replay = 1)
        // 7折 on wallpaper 1003 (product 503)
        StandIn.server.discount = sent.deepCopy().apply {
            addProperty("discount", 0.7); addProperty("productType", 5); addProperty("productId", 503)
            addProperty("originAmount", "3"); addProperty("couponAmount", "2.1")
        }
    }

    @After
    fun tearDown() {
        Accounts.closeAll()
        StandIn.server.discount = sent
        PushManager.job?.cancel()
    }

    @Test
    fun discountShowsCountsDownAndStaysUnpaid() {
        Device.guest("discount-device")
        val main = Accounts.open(MainActivity::class.java)
        Device.wechat("discounted") // signed in: the app connects
        var dialog: DiscountDialog? = null
        // Polls until the fragment tagged discount exists and has a view, capturing it on the way;
        // as? keeps the loop going while the tag is still missing.
        Device.pumpUntil { (main.supportFragmentManager.findFragmentByTag("discount") as? DiscountDialog)?.also { dialog = it }?.view != null }
        val coupon = CouponDialogBinding.bind(dialog!!.requireView())
        assertEquals("当前内容价格：3元", coupon.tvOriginPrice.text.toString())
        assertEquals("立即捡漏 2.1元", coupon.btnOK.text.toString())

        val bar = main.binding as MainActivityBinding
        // The bar's countdown reads 00:59:… once it runs; the next wait compares fixed-width time
        // text as strings, so a smaller string means a later tick.
        Device.pumpUntil { bar.tvExpireTime.text.startsWith("00:59:") }
        assertEquals("7折", bar.tvDiscount.text.toString())
        assertEquals(View.VISIBLE, bar.btnCupon.visibility)
        val first = bar.tvExpireTime.text.toString()
        Device.pumpUntil { bar.tvExpireTime.text.toString() < first }
        // A member screen opened while the discount runs must show the same rate.
        val member = Accounts.open(MemberActivity::class.java).binding as ActivityMemberBinding
        Device.pumpUntil { member.discountButton.visibility == View.VISIBLE }
        assertEquals("7折", member.discountRate.text.toString())

        // The jump must open PicDetailActivity2 for wallpaper 1003, the item set in setUp.
        coupon.btnJump.performClick()
        val detail = Device.waitForStarted(main)
        assertEquals(PicDetailActivity2::class.java.name, detail.component?.className)
        assertEquals("1003", (detail.getSerializableExtra("result") as SourceListResult).id)

        // btnOK opens the channel picker as a child of the discount dialog, which is why
        // childFragmentManager is searched.
        coupon.btnOK.performClick()
        Device.pump(100)
        val channel = dialog!!.childFragmentManager.findFragmentByTag("PayDialog") as PayChannelDialog
        // No paid answer was prepared, so the delivered WeChat answer closes the dialog with the
        // 取消支付 toast.
        val pay = Accounts.payReqOf { PayDialogBinding.bind(channel.requireView()).btnWechatPay.performClick() }
        Accounts.deliverWeChatAnswer()
        Device.pumpUntil { !dialog!!.isAdded }
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast())
        // The order id is the prepay id without its prepay_ prefix; the server must still report
        // that order unpaid.
        val orderId = pay.prepayId.removePrefix("prepay_")
        assertFalse(PayRepo.getOrderStatus("", "WECHAT", orderId).answer().data!!.status)
    }

    @Test
    fun vipIgnoresTheDiscount() {
        Device.guest("vip-discount-device")
        val main = Accounts.open(MainActivity::class.java)
        StandIn.wechatUser("vip-discount")
        // payNextOrder makes the server mark the next order paid, so buying product 7007 turns
        // this account into a VIP before the app holds it.
        StandIn.server.payNextOrder()
        PayRepo.pay(7007, 1, "union-vip-discount", "WECHAT").answer()
        val vip = Device.hold() // signed in as a VIP: the app connects
        // Waits for the server's discount report for this user's id. The sleep and pump then give
        // any late push time to reach the screens before the null checks.
        Device.pumpUntil { StandIn.server.reports.toList().any { it.startsWith("discount ") && it.endsWith("/${vip.id}") } }
        Thread.sleep(300)
        Device.pump(500)
        assertNull(PushManager.discount)
        assertNull(main.supportFragmentManager.findFragmentByTag("discount"))
        assertEquals(View.INVISIBLE, (main.binding as MainActivityBinding).btnCupon.visibility)
    }
}
