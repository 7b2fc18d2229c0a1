/*
 * Exercises sign-in and sign-out through the app's screens against StandIn.server, reading the
 * outcome from UserHolder and the token stored in FzPref. Every test starts from Device.prepare
 * and closes its screens with Accounts.closeAll. The userType values checked are 1 after WeChat
 * sign-in, 2 after phone sign-in and 0 for the guest the device falls back to once its old token
 * is refused. A token-forbidden broadcast only shows a toast and leaves the token as it was.
 */
package com.welsatec.fz.ui.pay

import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.ui.user.PhoneLoginActivity
import com.welsatec.fz.ui.user.UserAcceptDialog
import com.welsatec.push.FzApp
import databinding.ActivityLoginBinding
import databinding.ActivitySettingBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ui.binding.ActivityPhoneLoginBinding
import ui.binding.DialogLogoutBinding
import ui.binding.DialogUserAcceptBinding

/** Signing in and out through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = Device.prepare()

    @After
    fun tearDown() = Accounts.closeAll()

    @Test
    fun guestPaysThenSignsInWithWechat() {
        val guest = Device.guest("login-device")
        val member = Accounts.open(MemberActivity::class.java)
        // A guest tapping buy on the VIP page is sent to LoginActivity first.
        Accounts.vipPage(member).btnBuy.performClick()

        val login = Accounts.started(member, LoginActivity::class.java)
        (login.binding as ActivityLoginBinding).btnWechatLogin.performClick()
        // The WeChat button first asks for consent in the dialog tagged accept_tip; the pump lets
        // that dialog attach.
        Device.pump(100)
        val accept = login.supportFragmentManager.findFragmentByTag("accept_tip") as UserAcceptDialog
        DialogUserAcceptBinding.bind(accept.requireView()).btnOk.performClick()

        // deliverWeChatAnswer returns the activity that received the answer, and that activity
        // must finish itself.
        val answer = Accounts.deliverWeChatAnswer()
        assertTrue(answer.isFinishing)
        Device.pumpUntil { login.isFinishing && UserHolder.getUser()?.userType == 1 }
        // Signing in yields a new user id rather than upgrading the guest's.
        assertNotEquals(guest.id, UserHolder.getUser()!!.id)
        assertTrue(FzPref.getToken().isNotEmpty())
    }

    @Test
    fun phoneLoginGivesAPhoneUser() {
        Device.guest("phone-device")
        val login = Accounts.open(LoginActivity::class.java)
        val binding = login.binding as ActivityLoginBinding
        // The agreement is ticked up front here; the WeChat test answers the accept_tip dialog
        // instead.
        binding.ivAgree.performClick()
        binding.btnPhoneLogin.performClick()

        val phone = Accounts.started(login, PhoneLoginActivity::class.java)
        val form = phone.binding as ActivityPhoneLoginBinding
        form.etPhone.setText("13800000001")
        form.etCode.setText("2468")
        form.btnLogin.performClick()
        Device.pumpUntil { phone.isFinishing && UserHolder.getUser()?.userType == 2 }
    }

    @Test
    fun logoutFallsBackToAGuest() {
        // The id and token are kept so the test can prove that both change after logout.
        val wechat = Device.wechat("leaving")
        val token = FzPref.getToken()
        val member = Accounts.open(MemberActivity::class.java)
        val setting = Accounts.open(SettingActivity::class.java)
        (setting.binding as ActivitySettingBinding).tvLogout.performClick()
        Device.pump(100)
        val dialog = setting.supportFragmentManager.findFragmentByTag("LogoutDialog")!!
        DialogLogoutBinding.bind(dialog.requireView()).tvConfirm.performClick()
        // Logout finishes Settings, while the MemberActivity opened before it must stay alive, as
        // the last assert checks.
        Device.pumpUntil { setting.isFinishing }

        // the next request with the old token is refused: the screens log the device in as a guest
        UserHolder.refreshUser()
        Device.pumpUntil { UserHolder.getUser()?.userType == 0 }
        assertNotEquals(wechat.id, UserHolder.getUser()!!.id)
        assertNotEquals(token, FzPref.getToken())
        assertTrue(FzPref.getToken().isNotEmpty())
        assertTrue(!member.isFinishing)
    }

    @Test
    fun forbiddenUserIsTold() {
        Device.wechat("forbidden")
        val token = FzPref.getToken()
        Accounts.open(MemberActivity::class.java)
        // A forbidden token produces a toast but leaves the stored token unchanged.
        FzApp.instance.broadcastTokenForbidden()
        Device.pump(100)
        assertEquals("当前用户被禁用", ShadowToast.getTextOfLatestToast())
        assertEquals(token, FzPref.getToken())
    }
}
