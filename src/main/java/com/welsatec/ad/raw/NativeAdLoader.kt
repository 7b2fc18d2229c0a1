/*
 * Loads native ads through the unified native ad API and hands each one to the caller through
 * loadCallback. Before that, it wires the ad's exposure, click, status and error events to the
 * caller's callbacks and to the report functions. loadNativeAd fetches a fresh batch and uses only
 * its first ad, and prefetch fills a cache keyed by a string. loadFromCache serves one cached ad
 * per call, fetching a batch first when the key has none. The cache lives in the companion and is
 * shared by all instances, so an ad prefetched by one loader can be taken by any other loader that
 * uses the same key.
 */
package com.welsatec.ad.raw

import android.util.Log
import com.welsatec.push.FzApp
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.logQqLoadError
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.adui.util.AdUiUtils
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import java.util.HashMap
import java.util.LinkedList

class NativeAdLoader(override val adParam: AdParam) : RawAdWrap() {

    private val logTag = "NativeAdWrapper"

    /**
     * Receives the ad to display; the ad's event listener is already attached when this is called.
     */
    var loadCallback: ((NativeUnifiedADData) -> Unit)? = null

    var failCallback: (() -> Unit)? = null

    var exposeCallback: (() -> Unit)? = null

    var clickCallback: ((NativeUnifiedADData) -> Unit)? = null

    /**
     * Receives the same ad whenever its status changes, for example so the caller can refresh how
     * it is displayed.
     */
    var statusCallback: ((NativeUnifiedADData) -> Unit)? = null

    fun loadNativeAd() {
        NativeUnifiedAD(FzApp.instance, adParam.codeId, object : NativeADUnifiedListener {
            override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                // A null or empty result returns without invoking any callback, whereas onNoAD
                // invokes failCallback.
                if (ads.isNullOrEmpty()) {
                    return
                }

                val data = ads[0]
                data.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
                data.setNativeAdEventListener(object : NativeADEventListener {
                    override fun onADStatusChanged() {
                        statusCallback?.invoke(data)
                    }

                    override fun onADExposed() {
                        exposeCallback?.invoke()
                        adParam.reportAdExposure(data.title, data.desc)
                    }

                    override fun onADError(e: AdError?) {
                        failCallback?.invoke()
                        this@NativeAdLoader.logQqLoadError(e)
                    }

                    override fun onADClicked() {
                        clickCallback?.invoke(data)
                        adParam.reportAdClick(data.title, data.desc)
                    }
                })

                loadCallback?.invoke(data)
            }

            override fun onNoAD(e: AdError?) {
                failCallback?.invoke()
                this@NativeAdLoader.logQqLoadError(e)
            }
        }).loadData(adParam.adCount)
    }

    companion object {
        /**
         * Each key maps to a queue of unused ads. When no key is given, the code id serves as the
         * key, so different keys can hold batches from the same code id.
         */
        private val cache = HashMap<String, LinkedList<NativeUnifiedADData>>()
    }

    fun loadFromCache(key: String? = null) {
        val realKey = key ?: adParam.codeId
        val ads = cache[realKey]

        if (ads.isNullOrEmpty()) {
            NativeUnifiedAD(FzApp.instance, adParam.codeId, object : NativeADUnifiedListener {
                override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                    if (ads.isNullOrEmpty()) return

                    Log.d(logTag, "onADLoaded: ${ads.size}")

                    // The fresh batch replaces any list under the key, and the recursive call then
                    // takes its first ad through the else branch; for example, if 3 ads arrive,
                    // one is handed out and two stay queued for later calls.
                    cache[realKey] = LinkedList(ads)
                    loadFromCache(realKey)
                }

                override fun onNoAD(e: AdError?) {
                    Log.d(logTag, "onNoAD: ")

                    failCallback?.invoke()
                    this@NativeAdLoader.logQqLoadError(e)
                }
            }).loadData(adParam.adCount)
        } else {
            // The head ad is bound and passed to loadCallback, and only then removed from the
            // queue.
            val ref = ads.first()
            ref.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
            ref.setNativeAdEventListener(object : NativeADEventListener {
                override fun onADStatusChanged() {
                    statusCallback?.invoke(ref)
                }

                override fun onADExposed() {
                    Log.d(logTag, "onADExposed: ")
                    exposeCallback?.invoke()
                    adParam.reportAdExposure(ref.title, ref.desc)
                }

                // On a cached ad, errors are only logged and failCallback is not invoked.
                override fun onADError(e: AdError?) {
                    this@NativeAdLoader.logQqLoadError(e)
                }

                override fun onADClicked() {
                    Log.d(logTag, "onADClicked: ")
                    clickCallback?.invoke(ref)
                    adParam.reportAdClick(ref.title, ref.desc)
                }
            })

            loadCallback?.invoke(ref)
            // Removing the head means each cached ad is handed out by one call only.
            ads.removeAt(0)
        }
    }

    fun prefetch(key: String? = null) {
        val realKey = key ?: adParam.codeId

        NativeUnifiedAD(FzApp.instance, adParam.codeId, object : NativeADUnifiedListener {
            override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                if (ads.isNullOrEmpty()) return

                // New ads are appended behind any still queued, so older ads are served first.
                val value = cache[realKey]

                if (value == null) {
                    cache[realKey] = LinkedList(ads)
                } else {
                    value.addAll(ads)
                }
            }

            override fun onNoAD(e: AdError?) {
                failCallback?.invoke()
                this@NativeAdLoader.logQqLoadError(e)
            }
        }).loadData(adParam.adCount)
    }

}
