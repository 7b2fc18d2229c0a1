package com.welsatec.fz.ui.pay

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    @Test
    fun guestPaysThenSignsInWithWechat() {
        val guest = Accounts.guest("login-device")
        val member = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        Accounts.vipPage(member).btnBuy.performClick()

        val login = Accounts.started(member, LoginActivity::class.java)
        (login.binding as ActivityLoginBinding).btnWechatLogin.performClick()
        Device.pump(100)
        val accept = login.supportFragmentManager.findFragmentByTag("accept_tip") as UserAcceptDialog
        DialogUserAcceptBinding.bind(accept.requireView()).btnOk.performClick()

        val answer = Accounts.deliverWeChatAnswer()
        assertTrue(answer.isFinishing)
        Device.pumpUntil { login.isFinishing && UserHolder.getUser()?.userType == 1 }
        assertNotEquals(guest.id, UserHolder.getUser()!!.id)
        assertTrue(FzPref.getToken().isNotEmpty())
    }
}
