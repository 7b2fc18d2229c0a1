/*
 * Loads batches of template feed ads from one of two ad SDKs (TT for adSource 10, GDT for adSource
 * 2), keeps them in per-codeId queues, and on each loadAd call renders the head of a queue into
 * the given FrameLayout. A call that finds an empty queue starts a network load. The success
 * callback stores the batch and calls the same load method again, which now takes the cache branch
 * and renders. The queues live in the companion object, so every wrapper instance shares them, and
 * an ad leaves its queue once it is rendered. SDK events go to the optional callback properties,
 * and clicks and exposures are also reported through AdParam.
 */
package com.welsatec.ad.raw

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.TtAdInitializer
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.adui.util.AdUiUtils
import com.welsatec.push.AppContextHolder
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.comm.util.AdError
import java.util.LinkedList

/**
 * 模板信息流封装，不提供绑定动作，不提供生命周期管理的功能
 * - 流程1：加载一批广告放入缓存中
 * - 流程2：从缓存中拿出来渲染，广告使用没有生命周期管理，每次使用都要渲染
 * - 可重复从缓存拿出来使用，广告消费完后，重复流程1
 * - 支持穿山甲、广点通平台
 */
class NativeExpressAdWrapper(val context: Context, val activity: Activity) {
    val logTag = "CNativeExpressAdWrapper"
    /**
     * Set only through withTag and printed only in the TT load log line.
     */
    private var tag = ""

    // 是否预加载视频
    private var isPreloadVideo = true

    // 广告缓存队列
    companion object {
        /**
         * Shared by all instances and keyed by codeId. A fresh batch replaces the whole list for
         * that key rather than appending to it, and the map is a plain HashMap with no
         * synchronization.
         */
        private val gdtAdCache = HashMap<String, LinkedList<NativeExpressADView>>()
        /**
         * Follows the same keying and replacement rule as the GDT cache. Entries are taken from
         * the front and removed right after render() is requested.
         */
        private val ttAdCache = HashMap<String, LinkedList<TTNativeExpressAd>>()
    }

    // ========================================广点通广告变量========================================
    // 当前显示的广点通模板广告，只放在一个容器中展示
    private var currentGdtView: NativeExpressADView? = null
    // ========================================穿山甲广告变量========================================

    /**
     * 渲染成功回调
     */
    var renderSuccessCallback: (() -> Unit)? = null

    /**
     * 渲染失败回调
     */
    var renderFailCallback: ((View?, String?, Int) -> Unit)? = null

    /**
     * 错误回调
     */
    var errorCallback: (() -> Unit)? = null

    /**
     * 显示回调
     */
    var showCallback: (() -> Unit)? = null

    /**
     * 点击回调
     */
    var clickCallback: (() -> Unit)? = null

    /**
     * 关闭回调
     */
    var closeCallback: (() -> Unit)? = null

    // ========================================公共加载广告部分========================================
    /**
     * 加载信息流广告
     * - 加载的广告数量在adParam的count的属性中获取
     */
    fun loadAd(
        adParam: AdParam,
        expressWidth: Float,
        expressHeight: Float,
        container: FrameLayout
    ) {
        Log.d(logTag, "广告源：${adParam.adSource} 广告code: ${adParam.adCode} 广告id: ${adParam.codeId} " +
                "expressWidth: $expressWidth expressHeight: $expressHeight")
        // Any adSource other than 2 or 10 matches no branch, so the call does nothing and no
        // callback fires. The GDT path takes only the width, because its height is always
        // WRAP_CONTENT.
        when (adParam.adSource) {
            2 -> loadGdtAd(adParam, expressWidth, container)
            10 -> loadTtAd(adParam, expressWidth, expressHeight, container)
        }
    }

    // ========================================穿山甲广告部分========================================

    private fun loadTtAd(
        adParam: AdParam,
        expressWidth: Float,
        expressHeight: Float,
        container: FrameLayout
    ) {
        Log.d(logTag, "$tag 广告code: ${adParam.adCode} 广告id: ${adParam.codeId}")
        // With the general switch off, the call returns before touching the cache, so no callback
        // of any kind fires.
        if (!isGeneralSwitchOn) return
        // 判断是否有缓存
        val cacheList = ttAdCache[adParam.codeId]
        // A missing key and an emptied list are treated alike: both start a fresh load of
        // adParam.adCount ads.
        if (cacheList == null || cacheList.isEmpty()) {
            Log.d(logTag, "${adParam.adCode} 无缓存: ")
            // 创建穿山甲广告加载对象
            val adSlot = AdSlot.Builder()
                .setCodeId(adParam.codeId)
                .setSupportDeepLink(true)
                .setAdCount(adParam.adCount)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(640, 320)
                .build()
            // A new native loader is created on each load, from the manager for adParam.appId,
            // using the context from AppContextHolder rather than the wrapper's own context.
            val ttAdNative = TtAdInitializer.getAdManager(adParam.appId)
                .createAdNative(AppContextHolder.instance)
            ttAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    Log.d(logTag, "onError code: $code message: $message")
                    errorCallback?.invoke()
                }
                override fun onNativeExpressAdLoad(mTTAdList: List<TTNativeExpressAd>?) {
                    // A null or empty batch returns without any callback, so the caller hears of
                    // neither success nor error.
                    if (mTTAdList == null || mTTAdList.isEmpty()) return
                    // Storing the batch and then re-entering loadTtAd makes the second pass find a
                    // non-empty list and render its first ad with the same size and container.
                    Log.d(logTag, "onNativeExpressAdLoad: ")
                    // 广告缓存
                    ttAdCache[adParam.codeId] = LinkedList(mTTAdList)
                    // callback继续加载广告
                    loadTtAd(adParam, expressWidth, expressHeight, container)
                }
            })
        }else {
            Log.d(logTag, "${adParam.adCode} 加载缓存: ")
            // Listeners are bound before render() because rendering is asynchronous and its result
            // arrives only through onRenderSuccess or onRenderFail.
            var mTTAd: TTNativeExpressAd = cacheList.first()
            // 封装穿山甲广告的绑定回调
            bindTtAdListeners(mTTAd, adParam, container)
            // The ad is removed right after render() is requested, so it is used up even if
            // rendering later fails. For example, a batch of 3 serves three calls, and the fourth
            // call loads a new batch.
            mTTAd.render()
            // 使用后移除广告
            cacheList.removeAt(0)
        }
    }

    /**
     * 封装穿山甲广告的绑定回调
     */
    private fun bindTtAdListeners(mTTAd: TTNativeExpressAd, adParam: AdParam, container: FrameLayout) {
        mTTAd.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                Log.d(logTag, "${adParam.adCode} onAdClicked: ")
                clickCallback?.invoke()
                adParam.reportAdClick()
            }
            override fun onAdShow(view: View?, type: Int) {
                Log.d(logTag, "${adParam.adCode} onAdShow: ")
                showCallback?.invoke()
                // Exposure and click reports are sent on every SDK event, whether or not a
                // callback is set.
                adParam.reportAdExposure()
            }
            override fun onRenderFail(view: View?, message: String?, code: Int) {
                Log.d(logTag, "onRenderFail code: $code message: $message")
                renderFailCallback?.invoke(view, message, code)
            }
            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                Log.d(logTag, "onRenderSuccess: ")
                // The view reaches the container only here, after a successful render.
                // renderSuccessCallback runs before the old views are cleared and the new one is
                // added.
                renderSuccessCallback?.invoke()
                container.removeAllViews()
                container.addView(view)
            }
        })
        // 注册dislike监听器
        bindDislikeCallback(mTTAd, container)
    }

    /**
     * 为穿山甲广告设置dislike弹窗
     */
    private fun bindDislikeCallback(mTTAd: TTNativeExpressAd, container: FrameLayout) {
        // The dislike dialog is tied to the activity, not the context. Choosing any option clears
        // the whole container, while onShow and onCancel do nothing.
        mTTAd.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {}

            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                container.removeAllViews()
                closeCallback?.invoke()
            }

            override fun onCancel() {}
        })
    }

    // ========================================广点通广告部分========================================

    private fun loadGdtAd(
        adParam: AdParam,
        expressWidth: Float,
        container: FrameLayout
    ) {
        if (!isGeneralSwitchOn) return
        // 判断是否有缓存
        val cacheList = gdtAdCache[adParam.codeId]
        if (cacheList == null || cacheList.isEmpty()) {
            // The width is cut to whole pixels (360.7f becomes 360) and the height is left to wrap
            // its content, so expressHeight has no effect on this path.
            val nativeExpressAD = NativeExpressAD(
                context,
                ADSize(expressWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT),
                adParam.codeId,
                object : NativeExpressAD.NativeExpressADListener {
                    override fun onADClicked(view: NativeExpressADView?) {
                        Log.d(logTag, "gdt onADClicked ${view?.boundData?.title} ${view?.boundData?.desc}")
                        clickCallback?.invoke()
                        // The GDT reports pass the bound title and description, which are null
                        // when the view or its bound data is null.
                        adParam.reportAdClick(view?.boundData?.title, view?.boundData?.desc)
                    }

                    override fun onADExposure(view: NativeExpressADView?) {
                        Log.d(logTag, "gdt onADExposure ${view?.boundData?.title} ${view?.boundData?.desc}")
                        showCallback?.invoke()
                        adParam.reportAdExposure(view?.boundData?.title, view?.boundData?.desc)
                    }

                    override fun onADLeftApplication(view: NativeExpressADView?) {
                        Log.d(logTag, "gdt onADLeftApplication")
                    }

                    override fun onADLoaded(nativeExpressADViewList: MutableList<NativeExpressADView>?) {
                        Log.d(logTag, "gdt onADLoaded")
                        // As on the TT path, an empty batch ends silently. A non-empty batch
                        // replaces the cache list and re-enters loadGdtAd to render its first
                        // view.
                        if (nativeExpressADViewList == null || nativeExpressADViewList.isEmpty()) return
                        // 广告缓存
                        gdtAdCache[adParam.codeId] = LinkedList(nativeExpressADViewList)
                        // callback继续加载广告
                        loadGdtAd(adParam, expressWidth, container)
                    }

                    override fun onADClosed(adView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onADClosed")
                        // Closing clears whatever parent holds the view. closeCallback fires only
                        // when that parent exists and still has children, so a second close on a
                        // container that is already empty is not reported.
                        val parent = adView?.parent as? ViewGroup
                        if (parent != null && parent.childCount > 0) {
                            parent.removeAllViews()
                            closeCallback?.invoke()
                        }
                    }

                    // Like the TT path, a GDT load failure invokes errorCallback.
                    override fun onNoAD(error: AdError?) {
                        Log.d(logTag, "gdt onNoAD errorCode：${error?.errorCode} errorMsg：${error?.errorMsg}")
                        errorCallback?.invoke()
                    }

                    // Render results are only logged here; renderSuccessCallback and
                    // renderFailCallback are invoked from the TT path alone.
                    override fun onRenderFail(adView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onRenderFail")
                    }

                    override fun onRenderSuccess(adView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onRenderSuccess")
                    }
                })
            val videoOption = VideoOption.Builder()
                .setAutoPlayPolicy(1) // 自动播放策略
                .setAutoPlayMuted(true) // 自动播放时为静音
                .setDetailPageMuted(true) // 详情页静音
                .build()
            nativeExpressAD.setVideoOption(videoOption)
            // 按数量加载广告，加载成功后放入缓存再渲染
            nativeExpressAD.loadAD(adParam.adCount)
        }else {
            // Before the next view is shown, the one shown before is destroyed, so each instance
            // keeps at most one live GDT view. The container is also made visible and emptied
            // first.
            Log.d(logTag, "${adParam.adCode} 加载缓存: ")
            // 销毁当前的广告
            currentGdtView?.destroy()

            if (container.visibility != View.VISIBLE) container.visibility = View.VISIBLE
            if (container.childCount > 0) container.removeAllViews()

            // 获取缓存数据的第一个值
            val view: NativeExpressADView = cacheList.first()
            // Kept so that the next cache pass can destroy this view.
            currentGdtView = view

            // 设置下载监听
            view.setDownloadConfirmListener(AdUiUtils.downloadConfirmListener)
            Log.d(logTag, "loadGDTNativeExpressAd adPatternType: ${view.boundData.adPatternType}")
            // 2 为视频广告
            if (view.boundData.adPatternType == 2) {
                // 视频广告视频的生命周期
                view.setMediaListener(object : NativeExpressMediaListener {
                    override fun onVideoInit(videoView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onVideoInit")
                    }

                    override fun onVideoLoading(videoView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onVideoLoading")
                    }

                    override fun onVideoCached(videoView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onVideoCached isPreloadVideo: $isPreloadVideo")
                        // For a video ad that is being preloaded, adding it to the container,
                        // rendering it and removing it from the cache all wait until the video is
                        // cached. Until then the view stays at the head of the list.
                        if (isPreloadVideo) {
                            if (container.childCount > 0) container.removeAllViews()
                            container.addView(view)
                            // 渲染广告
                            view.render()
                            cacheList.removeAt(0)
                            Log.d(logTag, "onVideoCached render: ")
                        }
                    }

                    override fun onVideoReady(videoView: NativeExpressADView?, videoDuration: Long) {
                        Log.d(logTag, "gdt onVideoReady")
                    }

                    override fun onVideoStart(videoView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onVideoStart")
                    }

                    override fun onVideoPause(videoView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onVideoPause")
                    }

                    override fun onVideoComplete(videoView: NativeExpressADView?) {
                    }

                    override fun onVideoError(videoView: NativeExpressADView?, error: AdError?) {
                        Log.d(logTag, "gdt onVideoError")
                    }

                    override fun onVideoPageOpen(videoView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onVideoPageOpen")
                    }

                    override fun onVideoPageClose(videoView: NativeExpressADView?) {
                        Log.d(logTag, "gdt onVideoPageClose")
                    }
                })
                // 判断是否预加载视频
                if (isPreloadVideo) view.preloadVideo()
            }else{
                // The flag is an instance field and nothing sets it back to true. After one
                // non-video ad, every later video ad on this wrapper also skips preloading and
                // renders at once.
                isPreloadVideo = false
            }
            // Non-video ads, and video ads without preloading, render right away. A video ad that
            // is being preloaded skips this block and is rendered from onVideoCached instead.
            if (!isPreloadVideo) {
                container.addView(view)
                // 渲染广告
                view.render()
                cacheList.removeAt(0)
            }
        }
    }

    // ========================================公共工具部分========================================
    /**
     * 添加标签方便区分
     */
    fun withTag(tag: String): NativeExpressAdWrapper {
        // Returns the same instance so the call can be chained after construction.
        this.tag = tag
        return this
    }
}
