/*
 * Checks under Robolectric that DeviceIdProvider reads ANDROID_ID from Settings.Secure once and
 * then answers from the cache in DeviceSp: a later change in Settings no longer shows, and
 * DeviceSp.androidIdTimes rises by exactly one read.
 */
package com.welsatec.fz.config

import android.provider.Settings
import device.DeviceIdProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceSpTest {

    @Test
    fun androidIdIsReadOnceThenServedFromTheCache() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Blanking the cached id makes the next call read Settings, and the count is taken as a
        // baseline so reads by earlier tests in the same process do not matter.
        DeviceSp.androidId = ""
        val times = DeviceSp.androidIdTimes
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "id-1")

        assertEquals("id-1", DeviceIdProvider.getAndroidId())
        assertEquals(times + 1, DeviceSp.androidIdTimes)

        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "id-2")
        assertEquals("id-1", DeviceIdProvider.getAndroidId())
        assertEquals(times + 1, DeviceSp.androidIdTimes)
    }
}
