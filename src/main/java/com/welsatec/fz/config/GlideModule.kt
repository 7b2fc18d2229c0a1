/*
 * Customises the app-wide Glide setup when Glide starts. One hook adjusts the memory-cache
 * calculator, and the other swaps the network loader so that GlideUrl requests are fetched through
 * the OkHttp client that ProgressOkHttpClient supplies.
 */
package com.welsatec.fz.config

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.welsatec.fz.utils.progress.ProgressOkHttpClient
import java.io.InputStream

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The base implementation runs first; then the memory cache is sized for two screens.
        super.applyOptions(context, builder)
        val sizeCalculatorBuilder = MemorySizeCalculator.Builder(context)
        sizeCalculatorBuilder.setMemoryCacheScreens(2f)
        builder.setMemorySizeCalculator(sizeCalculatorBuilder.build())
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // replace drops Glide's default GlideUrl-to-InputStream loader rather than adding a second
        // one, so every such load goes through this client.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(ProgressOkHttpClient.getOkHttpClient()))
    }

}
