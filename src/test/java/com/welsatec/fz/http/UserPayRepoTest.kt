/*
 * Covers the login and pay flows against StandIn's server. A guest login is keyed by the unionId
 * kept in the preferences, and a WeChat login by its code through StandIn.wechatUser; the token
 * each login returns is saved with StandIn.prefs before the user calls. Orders the app creates
 * stay unpaid, even after reportPayStatus, until the test marks them paid on the server, which
 * then grants the membership and the bought picture.
 */
package com.welsatec.fz.http

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPayRepoTest {

    @Before
    fun setUp() {
        StandIn.setUp()
    }

    @Test
    fun guestLoginThenUserInfo() {
        StandIn.prefs(unionId = "guest-device")
        val login = UserRepo.login("", "", "", 0).blockingFirst()
        assertEquals(0, login.errorCode)
        // Keeping the returned token makes the following calls act as this guest.
        StandIn.prefs(login.result, "guest-device")
        val user = UserRepo.getUserInfo().blockingFirst().result!!
        assertEquals(0, user.userType)
        assertTrue(user.userPrivileges!!.members!!.isEmpty())
        // the same device is the same guest
        StandIn.prefs(UserRepo.login("", "", "", 0).blockingFirst().result, "guest-device")
        assertEquals(user.id, UserRepo.getUserInfo().blockingFirst().result!!.id)

        // Without a unionId, both a guest login and a WeChat login with an empty code fail.
        StandIn.prefs(unionId = "")
        assertNotEquals(0, UserRepo.login("", "", "", 0).blockingFirst().errorCode)
        assertNotEquals(0, UserRepo.login("", "", "", 2).blockingFirst().errorCode)
    }

    @Test
    fun wechatLoginThenLogout() {
        StandIn.wechatUser("wx-code-1")
        assertEquals(1, UserRepo.getUserInfo().blockingFirst().result!!.userType)
        assertEquals(0, UserRepo.logout().blockingFirst().errorCode)
        // After logout, the server returns no user for the old token.
        assertNull(UserRepo.getUserInfo().blockingFirst().result)
    }

    @Test
    fun payThenOrderStatusStaysUnpaid() {
        StandIn.wechatUser("payer")
        val products = PayRepo.getProducts("1", "union-payer").blockingFirst().data!!
        // The products come back in the server's order, listed here by member type.
        assertEquals(listOf(17, 7, 18, 19), products.map { it.memberType })

        val pay = PayRepo.pay(7007, 1, "union-payer", "WECHAT").blockingFirst()
        assertEquals(0, pay.code)
        val orderId = pay.data!!.orderId!!
        // For WECHAT the body is a JSON string that carries the order's prepay id.
        assertEquals("prepay_$orderId", JSONObject(pay.data!!.body!!).getString("prepayid"))
        assertFalse(PayRepo.getOrderStatus("union-payer", "WECHAT", orderId).blockingFirst().data!!.status)
        assertEquals(0, PayRepo.reportPayStatus("union-payer", "WECHAT", orderId).blockingFirst().code)
        assertTrue(UserRepo.getUserInfo().blockingFirst().result!!.userPrivileges!!.members!!.isEmpty())
        assertTrue(PicRepo.getBoughtPic(1, 10).blockingFirst().result!!.isEmpty())

        // An unknown product id gives code 2, and an unknown order id gives 404.
        assertEquals(2, PayRepo.pay(99, 1, "union-payer", "ALIPAY").blockingFirst().code)
        assertEquals(404, PayRepo.getOrderStatus("union-payer", "WECHAT", "none").blockingFirst().code)
    }

    @Test
    fun orderPaidOnlyWhenTheTestSaysSo() {
        StandIn.wechatUser("buyer")
        val vip = PayRepo.pay(7007, 1, "union-buyer", "ALIPAY").blockingFirst().data!!.orderId!!
        val item = PayRepo.pay(501, 1, "union-buyer", "ALIPAY").blockingFirst().data!!.orderId!!
        // Both orders turn paid only here, so the member of subtype 7 and picture 1001 show up
        // afterwards.
        StandIn.server.markPaid(vip)
        StandIn.server.markPaid(item)
        assertTrue(PayRepo.getOrderStatus("union-buyer", "ALIPAY", vip).blockingFirst().data!!.status)
        val member = UserRepo.getUserInfo().blockingFirst().result!!.userPrivileges!!.members!!.single()
        assertEquals(7, member.privilegeSubType)
        assertTrue(member.isEffective)
        val bought = PicRepo.getBoughtPic(1, 10).blockingFirst().result!!
        assertEquals(listOf("1001"), bought.map { it.id })
        assertTrue(bought[0].haveBuyWall)
    }
}
