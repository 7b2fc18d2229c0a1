package com.welsatec.push.wxapi

/**
 * 微信支付回调页：微信支付的结果交到这个类名下，处理与 WXEntryActivity 相同。
 */
class WXPayEntryActivity : WXEntryActivity()
