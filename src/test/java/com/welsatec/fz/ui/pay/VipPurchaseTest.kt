/*
 * Checks buying VIP from the member screen, the member tab and a skin paywall dialog, with orders
 * left unpaid unless a test prepares a paid answer. buyYearlyWithWechat selects the second product
 * card and returns the WeChat request's extData as the order id. orderPaid asks the server for
 * that order's status, and settingsVipLine opens Settings to read the expiry line. After an unpaid
 * attempt the user has no privilege and wallpaper 1001 still shows the vipor paywall. After a paid
 * one the member screen finishes with RESULT_OK, Settings shows an expiry 30 days ahead and the
 * paywall is gone.
 */
package com.welsatec.fz.ui.pay

import android.app.Activity
import android.content.Intent
import android.view.View
import java.util.Calendar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.openapi.StandInWXAPI
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.dialog.VipDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.main.f_face.FaceListActivity
import com.welsatec.fz.ui.setting.SettingActivity
import databinding.ActivitySettingBinding
import databinding.ActivityFaceListBinding
import databinding.ItemVipProductBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ui.binding.FragmentVipBinding

/** Buying VIP on the member screen and the member tab: the stand-ins answer not paid unless a test pays. */
@RunWith(RobolectricTestRunner::class)
class VipPurchaseTest {

    @Before
    fun setUp() = Device.prepare()

    @After
    fun tearDown() = Accounts.closeAll()

    /** Picks the yearly product (the second card) and buys it with WeChat. */
    private fun buyYearlyWithWechat(page: FragmentVipBinding): String {
        // Position 1 is the yearly card, as the name check in the first test shows: trial, yearly,
        // super.
        val card = page.rvProducts.findViewHolderForAdapterPosition(1)!!.itemView
        ItemVipProductBinding.bind(card).cardProduct.performClick()
        // Picking the yearly card must leave WeChat as the selected channel before buying.
        assertTrue(page.icWxPay.isSelected)
        return Accounts.payReqOf { page.btnBuy.performClick() }.extData
    }

    /** The VIP expiry line that Settings shows, or null while it is hidden. */
    private fun settingsVipLine(): String? {
        // Each call opens a new Settings screen, so the line reflects the privilege at that
        // moment.
        val line = (Accounts.open(SettingActivity::class.java).binding as ActivitySettingBinding).tvVipExpire
        return if (line.visibility == View.VISIBLE) line.text.toString() else null
    }

    private fun orderPaid(orderId: String, payType: String) =
        PayRepo.getOrderStatus("", payType, orderId).answer().data!!.status

    @Test
    fun memberScreenWechatPayStaysUnpaid() {
        Device.wechat("vip-wechat")
        val member = Accounts.open(MemberActivity::class.java)
        val page = Accounts.vipPage(member)
        assertEquals(listOf("试用会员", "年度会员", "超级会员"), (0..2).map {
            ItemVipProductBinding.bind(page.rvProducts.findViewHolderForAdapterPosition(it)!!.itemView).tvProductName.text.toString()
        })

        val orderId = buyYearlyWithWechat(page)
        Accounts.deliverWeChatAnswer()
        // Waits for the server's cancel report for this order before any state is checked.
        Accounts.awaitCancelReport(orderId, "WECHAT")
        assertFalse(orderPaid(orderId, "WECHAT"))
        assertFalse(UserHolder.hasEffectivePrivilege())
        assertEquals(View.VISIBLE, page.layoutNotVip.visibility)
        assertFalse(member.isFinishing)
        assertNull(settingsVipLine())

        val detail = Accounts.openPicture("1001")
        // setAsDesktop returns the tags shown; vipor there means the paywall is still in front of
        // the picture.
        assertTrue("vipor" in Accounts.setAsDesktop(detail))
        assertTrue(detail.supportFragmentManager.findFragmentByTag("vipor") is VipOrBuyDialog)
    }

    @Test
    fun memberTabAlipayStaysUnpaid() {
        Device.wechat("vip-alipay")
        Accounts.installAlipay()
        val main = Accounts.open(MainActivity::class.java)
        main.openTab("tab_member_main")
        val page = Accounts.vipPage(main)
        assertTrue(page.icAliPay.isSelected) // the trial, paid with Alipay only
        page.btnBuy.performClick()

        // lastOrderId is checked for null first, because no order exists until the app has placed
        // one.
        Device.pumpUntil { StandIn.server.lastOrderId() != null && "pay ${StandIn.server.lastOrderId()} ALIPAY not paid" in StandIn.server.reports.toList() }
        assertFalse(orderPaid(StandIn.server.lastOrderId()!!, "ALIPAY"))
        assertFalse(UserHolder.hasEffectivePrivilege())
    }

    @Test
    fun skinPaywallOffersTheVipPageInADialog() {
        Device.wechat("vip-dialog")
        Accounts.installAlipay()
        setGeneralSwitch(1)
        val intent = Intent(RuntimeEnvironment.getApplication(), FaceListActivity::class.java)
            .putExtra(FaceListActivity.EXTRA_FACE_TYPE, FaceListActivity.TYPE_WECHAT)
        // Tapping btnLocal on the WeChat face list without VIP opens the VipDialog tagged
        // open_vip.
        val faces = Accounts.open(FaceListActivity::class.java, intent)
        (faces.binding as ActivityFaceListBinding).btnLocal.performClick()
        Device.pump(100)
        val dialog = faces.supportFragmentManager.findFragmentByTag("open_vip") as VipDialog
        val page = Accounts.vipPage(faces)
        // forDialog marks the dialog version of the page, which still lists the same three
        // products.
        assertEquals(View.VISIBLE, page.forDialog.visibility)
        assertEquals(3, page.rvProducts.adapter!!.itemCount)

        page.btnBuy.performClick()
        Device.pumpUntil { StandIn.server.lastOrderId()?.let { "pay $it ALIPAY not paid" in StandIn.server.reports.toList() } == true }
        // An extra pump shows the dialog stays open after an unpaid answer.
        Device.pump(300)
        assertTrue(dialog.isAdded)
        assertFalse(UserHolder.hasEffectivePrivilege())
    }

    @Test
    fun paidOrderGivesThePrivilegeAndLiftsThePaywall() {
        Device.wechat("vip-paid")
        val member = Accounts.open(MemberActivity::class.java)
        val page = Accounts.vipPage(member)
        // Both the server and the WeChat API are told to treat the next payment as paid.
        StandIn.server.payNextOrder()
        StandInWXAPI.answerNextPayAsPaid()
        val orderId = buyYearlyWithWechat(page)
        Accounts.deliverWeChatAnswer()

        // All three conditions are polled together, since they settle at different times.
        Device.pumpUntil { UserHolder.hasEffectivePrivilege() && page.layoutVip.visibility == View.VISIBLE && member.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(member).resultCode)
        assertTrue(orderPaid(orderId, "WECHAT"))
        // The yearly product is expected to run 30 days from today. Calendar.MONTH counts from 0,
        // hence the + 1: January gives MONTH 0 and shows as 1月.
        val expiry = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 30) }
        assertEquals("会员截止到: ${expiry.get(Calendar.YEAR)}年${expiry.get(Calendar.MONTH) + 1}月${expiry.get(Calendar.DAY_OF_MONTH)}日", settingsVipLine())

        // progress instead of vipor means the picture goes straight to being set, with no paywall.
        val shown = Accounts.setAsDesktop(Accounts.openPicture("1001"))
        assertTrue("progress" in shown)
        assertFalse("vipor" in shown)
    }

    @Test
    fun payAnswerForAnotherOrderIsIgnored() {
        Device.wechat("vip-other")
        val member = Accounts.open(MemberActivity::class.java)
        val orderId = buyYearlyWithWechat(Accounts.vipPage(member))

        // An errCode of 0 with orderId another must not count as this order's success: there is no
        // 支付成功 toast and the screen stays open.
        LocalBroadcastManager.getInstance(member).sendBroadcast(
            Intent("com.welsatec.coolfun.wechat.pay").putExtra("errCode", 0).putExtra("orderId", "another")
        )
        Device.pump(500)
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertFalse(member.isFinishing)

        // The real answer for this order still arrives afterwards and is handled as a cancel.
        Accounts.deliverWeChatAnswer()
        Accounts.awaitCancelReport(orderId, "WECHAT")
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast())
    }
}
