package com.welsatec.fz.http.bean

/**
 * EventBus event: a request failed for want of network.
 */
class NetworkError
