package com.welsatec.fz.http.bean

/**
 * EventBus event: the visible list reloads.
 */
class RefreshCurrent
