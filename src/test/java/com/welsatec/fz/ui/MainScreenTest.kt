package com.welsatec.fz.ui

import android.view.KeyEvent
import com.welsatec.fz.ad.setGeneralSwitch
import com.welsatec.fz.ui.dialog.DontGoDialog
import com.welsatec.fz.ui.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ui.binding.MainActivityBinding

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() = Device.prepare()

    private fun openMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Device.pump(500)
        return main
    }

    @Test
    fun openTabShowsThatTabAndHidesTheOthers() {
        val main = openMain()
        val binding = main.binding as MainActivityBinding

        main.openTab("tab_member_main")
        Device.pump(100)
        val member = main.supportFragmentManager.findFragmentByTag("tab_member_main")!!
        assertTrue(member.isVisible)
        assertTrue(binding.icTab4.isSelected)

        main.openTab("tab_theme_main")
        Device.pump(100)
        assertTrue(member.isHidden)
        assertTrue(binding.icTab1.isSelected)
        assertFalse(binding.icTab4.isSelected)
    }

    @Test
    fun backPressAsksOnceWhileAdsAreOnThenLeaves() {
        setGeneralSwitch(1)
        val main = openMain()

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        Device.pump(100)
        assertTrue(main.supportFragmentManager.findFragmentByTag("DontGoDialog") is DontGoDialog)
        assertFalse(main.isFinishing)

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun backPressLeavesAtOnceWhileAdsAreOff() {
        setGeneralSwitch(0)
        val main = openMain()

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertNull(main.supportFragmentManager.findFragmentByTag("DontGoDialog"))
        assertTrue(main.isFinishing)
    }
}
