package com.welsatec.fz.config

import org.robolectric.RuntimeEnvironment
import com.welsatec.push.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceSpTest {

    @Test
    fun deviceIdsAreCachedAndEmptyBeforeFirstRead() {
        val context = RuntimeEnvironment.getApplication()
        AppContextHolder.init(context)
        assertEquals("", DeviceSp.oaid)
        assertEquals(0, DeviceSp.oaidTimes)

        DeviceSp.oaid = "oaid-1"
        DeviceSp.oaidTimes = DeviceSp.oaidTimes + 1
        DeviceSp.imeiLastMills = 42L

        val stored = context.getSharedPreferences("device_privacy", 0)
        assertEquals("oaid-1", stored.getString("key_oaid", null))
        assertEquals(1, DeviceSp.oaidTimes)
        assertEquals(42L, DeviceSp.imeiLastMills)
    }
}
