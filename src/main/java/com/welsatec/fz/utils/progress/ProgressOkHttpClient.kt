package com.welsatec.fz.utils.progress

import okhttp3.OkHttpClient

/**
 * The one OkHttpClient that Glide loads images through (registered by fz/config/GlideModule).
 */
object ProgressOkHttpClient {
    private val client: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    fun getOkHttpClient(): OkHttpClient = client
}
