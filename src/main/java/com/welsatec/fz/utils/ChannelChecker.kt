package com.welsatec.fz.utils

import device.DeviceIdProvider

/**
 * 渠道判断：whether the install channel is one whose activation is reported at the special nodes
 * (ActiveReporter) rather than right away.
 */
object ChannelChecker {
    private val TARGET_CHANNELS = setOf("YOUR_TARGET_CHANNEL")

    fun isTargetChannel(): Boolean = DeviceIdProvider.getChannel() in TARGET_CHANNELS
}
