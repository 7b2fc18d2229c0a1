/*
 * Checks that Glide, built for the Robolectric application, registers OkHttpUrlLoader for GlideUrl
 * models and not the default HttpGlideUrlLoader, so image URLs are fetched through OkHttp.
 */
package com.welsatec.fz.config

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlideModuleTest {

    @Test
    fun glideStartsWithTheAppsModuleAndLoadsUrlsThroughOkHttp() {
        // tearDown drops any Glide singleton left by an earlier test, so Glide.get builds it again
        // and applies the app's modules now.
        Glide.tearDown()
        val glide = Glide.get(RuntimeEnvironment.getApplication())

        val loaders = glide.registry.getModelLoaders(GlideUrl("http://127.0.0.1/files/placeholder.png"))
        assertTrue(loaders.any { it is OkHttpUrlLoader })
        assertFalse(loaders.any { it is HttpGlideUrlLoader })
    }
}
