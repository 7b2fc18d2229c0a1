package com.welsatec.fz.ui.web

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebActivity for outside pages (home pops that jump to a third-party page). Links that are not
 * http(s), such as app schemes, go to the app that handles them instead of the WebView.
 */
class ExternalWebActivity : WebActivity() {

    override fun createWebViewClient(): WebViewClient = object : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false
            }
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
    }
}
