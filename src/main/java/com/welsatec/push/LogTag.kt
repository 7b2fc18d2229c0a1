package com.welsatec.push

/**
 * Holds the one log tag that the push classes share.
 */
object LogTag {
    const val TAG = "WsHelper"
}
