package com.welsatec.fz.http

/**
 * A server's base URL: the given [default], or, when the system property `fz.server` is set
 * (e.g. http://127.0.0.1:8080), that server, with the default's kind of scheme (http/ws) and
 * trailing slash. One setting points every server of the app at the stand-in server.
 */
fun serverUrl(default: String): String {
    val server = System.getProperty("fz.server")?.trimEnd('/') ?: return default
    val url = if (default.startsWith("ws")) server.replaceFirst("http", "ws") else server
    return if (default.endsWith("/")) "$url/" else url
}
