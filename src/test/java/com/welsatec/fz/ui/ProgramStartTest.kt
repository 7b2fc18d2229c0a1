/*
 * Starts SplashActivity through Robolectric against the StandIn server and checks where the splash
 * leads. Without earlier consent it shows the privacy dialog. Agreeing or exiting then decides
 * whether MainActivity starts, whether a token is stored and whether the general switch is on.
 * setUp puts AppEnterConfig into the first-start state for every test. Tests for a returning user
 * overwrite both flags before building the splash.
 */
package com.welsatec.fz.ui

import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.binding.PrivacyPolicyDialogBinding

/** FzApp and the splash as a user meets them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {

    @Before
    fun setUp() {
        Device.prepare()
        // Both consent flags are set here, not left to whatever an earlier test stored.
        AppEnterConfig.showUserPermissionNotice = true
        AppEnterConfig.isAgreePrivacy = false
    }

    @Test
    fun coldFirstStartAsksConsentThenLogsInAndOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = Device.waitForPrivacyDialog(splash)
        PrivacyPolicyDialogBinding.bind(dialog.requireView()).positiveButton.performClick()

        assertEquals(MainActivity::class.java.name, Device.waitForStarted(splash).component?.className)
        assertTrue(AppEnterConfig.isAgreePrivacy)
        assertFalse(AppEnterConfig.showUserPermissionNotice)
        // The token comes from the login that follows consent, so a non-empty value shows that a
        // login reached the server.
        assertTrue(FzPref.getToken().isNotEmpty())
        assertTrue(isGeneralSwitchOn)
    }

    @Test
    fun startAfterConsentGoesStraightToMain() {
        AppEnterConfig.showUserPermissionNotice = false
        AppEnterConfig.isAgreePrivacy = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertEquals(MainActivity::class.java.name, Device.waitForStarted(splash).component?.className)
        assertNull(splash.supportFragmentManager.findFragmentByTag("permissionNotice"))
    }

    @Test
    fun aSwitchAnswerWithoutSwitchesStillOpensMain() {
        AppEnterConfig.showUserPermissionNotice = false
        AppEnterConfig.isAgreePrivacy = true
        // The switch request's path is added to the server's failing set, yet the splash must
        // still open MainActivity. The finally clears the set so later tests meet a server that
        // answers.
        StandIn.server.failing.add("mao/getCommonSwitch")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertEquals(MainActivity::class.java.name, Device.waitForStarted(splash).component?.className)
        } finally {
            StandIn.server.failing.clear()
        }
    }

    @Test
    fun refusingConsentClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        PrivacyPolicyDialogBinding.bind(Device.waitForPrivacyDialog(splash).requireView()).exitButton.performClick()
        // Pumps for two seconds so any delayed work posted by the exit button has run before the
        // checks.
        Device.pump(2000)

        assertTrue(splash.isFinishing)
        assertFalse(AppEnterConfig.isAgreePrivacy)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // An empty token shows that no login happened without consent.
        assertEquals("", FzPref.getToken())
    }
}
