/*
 * Runs a splash ad sequence inside a dialog: splash A, then optionally splash B, each falling back
 * to a native backup ad when its config is missing or the ad fails. Ad codes and the showCouple
 * flag arrive through fragment arguments built by Factory.create. Splash ads run their own
 * countdown, while native backups use a shared Handler whose ticks decrement the shared remaining
 * field. Lifecycle observers pause and resume those ticks. A 7-second coroutine watchdog ends the
 * dialog unless some ad reported being shown, which is recorded in loadSucceeded.
 */
package com.welsatec.coolfun.adui

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import base.BaseDialog
import base.SceneNamed
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.loadAdConfig
import com.welsatec.coolfun.ad.raw.SplashAdWrapper
import com.welsatec.coolfun.ad.toAdHolder
import com.qq.e.ads.nativ.widget.NativeAdContainer
import databinding.SplashAllBinding
import ext.bindSkipClick
import ext.hideView
import ext.loadImage
import ext.showView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import model.AdHolder
import utils.Analytics
import utils.ConsentChecker
import utils.ImageLoader
import wrapper.NativeAdWrapper

/**
 * 开屏弹窗：开屏A（失败时展示替补A原生广告），结束后按需展示开屏B（失败时展示替补B原生广告）。
 */
class SplashAllDialog : BaseDialog(), SceneNamed {

    /**
     * Ad codes read from arguments in onViewCreated. A null code sends that step straight to its
     * fallback, except B, where nothing is loaded.
     */
    private var adCodeA: String? = null
    private var adCodeABackup: String? = null
    private var adCodeB: String? = null
    private var adCodeBBackup: String? = null
    /**
     * Called when the dialog ends without any ad shown, or when showCouple is false. When set, it
     * replaces the dialog's own dismissal in those paths, except on the 7-second timeout, which
     * does both.
     */
    var timeoutCallback: (() -> Unit)? = null
    /**
     * The 7-second watchdog. It is cancelled once splash A or backup A reports being shown.
     */
    private var countdownJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature has to be requested before the content view is attached, so it happens
        // here ahead of inflating.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = SplashAllBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackStart(adContext())

        // 配置ad
        adCodeA = arguments?.getString("codeA")
        adCodeABackup = arguments?.getString("codeABackup")
        adCodeB = arguments?.getString("codeB")
        adCodeBBackup = arguments?.getString("codeBBackup")
        // With no arguments bundle at all, B is shown by default.
        showCouple = arguments?.getBoolean("showCouple") ?: true

        val connected = ConsentChecker.isNetworkConnected(adContext())
        Log.d("SplashAllDialog", "isNetworkConnected: $connected")
        if (connected) {
            // 如果网络已链接
            showA()

            countdownJob?.cancel()
            // launchWhenStarted suspends while the fragment is below STARTED, so time spent
            // stopped does not count toward the 7 seconds.
            countdownJob = lifecycleScope.launchWhenStarted {
                delay(7000)
                Log.d(tag, "7秒超时 isLoadAdSucc: $loadSucceeded")
                // 7秒后，如果没有广告被加载，执行超时逻辑
                if (!loadSucceeded) {
                    timeoutCallback?.invoke()
                    dismissAllowingStateLoss()
                }
            }
        } else {
            // 如果网络未链接
            timeoutCallback?.invoke() ?: run {
                dismissAllowingStateLoss()
            }
        }
    }

    //region 开屏A
    private fun showA() {
        // The activity is checked before any work so a finished host gets no ad views or
        // callbacks.
        if (!ImageLoader.isAlive(activity)) return
        adCodeA?.let { adCode ->
            loadAdConfig(adCode, lifecycleScope) {
                it?.toAdHolder()?.let { adParam ->
                    // 1、显示和隐藏
                    showView(binding.vSp)
                    hideView(binding.vNa1.root); hideView(binding.vNa2.root)
                    // 2、显示广告
                    val splashAdWrapper = SplashAdWrapper(adParam, this, "splash A")
                    splashAdWrapper.setOnFailed {
                        showABackup()
                    }
                    splashAdWrapper.setOnDismissed {
                        // Called without onSkip, so for type-10 ads the skip view is rebound to a
                        // no-op once A is dismissed.
                        cancelCheatSp(adParam)
                        showB("开屏A完成")
                    }
                    splashAdWrapper.setOnShown {
                        loadSucceeded = true
                        Analytics.trackShow(adContext())
                        // Only the watchdog is stopped here. Splash A drives its own countdown
                        // through setOnCountdown.
                        cancelCountdown()
                        // 3、设置跳过事件
                        cheatIsGoodSp(adParam) { splashAdWrapper.setRemainingMs(0) }
                    }
                    splashAdWrapper.setOnClicked {
                        cancelCheatSp(adParam) { splashAdWrapper.setRemainingMs(0) }
                    }
                    // 3、设置倒计时
                    splashAdWrapper.setOnCountdown {
                        binding.skipView.text = "${it}s | 跳过"
                    }
                    // 4、显示广告
                    splashAdWrapper.show(activity!!, binding.skipView, binding.adContainer)
                } ?: run {
                    showABackup()
                }
            }
        } ?: run {
            showABackup()
        }
    }

    /**
     * Backup A is a native ad drawn into the vNa1 layout. Views are looked up before loading so
     * the bind and shown callbacks reuse them. Every failure path moves on to showB.
     */
    private fun showABackup() {
        if (!ImageLoader.isAlive(activity)) return
        Log.d(tag, "showABackup: ")
        val nativeAdA = binding.vNa1.root
        val gdtContainer = nativeAdA.findViewById<NativeAdContainer>(R.id.gdt_container)
        val tvAdsTitle = nativeAdA.findViewById<TextView>(R.id.text_ads_title)
        val tvAdsDesc = nativeAdA.findViewById<TextView>(R.id.text_ads_desc)
        val imageAdsCover = nativeAdA.findViewById<ImageView>(R.id.image_ads_cover)
        val adsParentLayout = nativeAdA.findViewById<View>(R.id.ads_parent_layout)
        adCodeABackup?.let { adCode ->
            loadAdConfig(adCode, lifecycleScope) {
                it?.toAdHolder()?.let { adParam ->
                    hideView(binding.vSp)
                    showView(binding.vNa1.root)
                    hideView(binding.vNa2.root)
                    NativeAdWrapper(adParam).apply {
                        setOnFailed {
                            showB("替补A失败")
                        }
                        setOnBind { ad ->
                            Log.d("SplashAllDialog", "onBindToView: ")
                            tvAdsTitle?.text = ad.title
                            tvAdsDesc?.text = ad.desc
                            if (ImageLoader.canLoad(adContext())) {
                                imageAdsCover?.let { loadImage(it, ad.imgUrl) }
                            }
                            // The container and the single-item list of clickable views are handed
                            // to the ad SDK. This lets it register clicks on the whole ad layout.
                            ad.bindAdToView(
                                adContext(),
                                gdtContainer,
                                null,
                                listOf(adsParentLayout)
                            )
                        }
                        setOnShown {
                            loadSucceeded = true
                            Analytics.trackShow(adContext())
                            Log.d("SplashAllDialog", "showABackup: ")
                            // 设置跳过事件
                            cancelCountdown()
                            // This only arms the countdown by adding observer A. Ticks start when
                            // that observer receives ON_RESUME.
                            startCountdown(msgWhatA)
                            // This binds vNa1's skip view because onSkip is non-null. Zeroing
                            // remaining makes the next tick end phase A and call showB.
                            cheatIsGoodNa { remaining = 0L }
                        }
                        setOnClicked {
                            // 设置跳过事件
                            cancelCheatNa { remaining = 0L }
                        }
                        load()
                    }
                } ?: run {
                    showB("替补A失败")
                }
            }
        } ?: run {
            showB("替补A失败")
        }
    }

    /**
     * Message codes that let one Handler tell A's countdown from B's. Both phases share remaining,
     * which is safe only because they run one after the other.
     */
    val msgWhatA = 89757
    /**
     * With 50 ms ticks, 5100 ms gives 102 decrements. The label reads 5s at remaining 5000 and
     * counts down to 0s, and the next tick after that ends the phase.
     */
    val totalDuration: Long = 5100
    var remaining: Long = 0
    val tickInterval: Long = 50
    //endregion

    //region 开屏B
    private var showCouple = true
    /**
     * The parameter shadows the tag field. B's splash ad closes the dialog on dismissal, and its
     * failures go to backup B.
     */
    private fun showB(tag: String) {
        if (!ImageLoader.isAlive(activity)) return
        // When B is disabled, the A sequence ends here, through the callback if set, otherwise
        // through dismissal.
        if (!showCouple) {
            timeoutCallback?.invoke() ?: run {
                dismissAllowingStateLoss()
            }
            return
        }
        adCodeB?.let { adCode ->
            loadAdConfig(adCode, lifecycleScope) {
                it?.toAdHolder()?.let { adParam ->
                    showView(binding.vSp)
                    hideView(binding.vNa1.root); hideView(binding.vNa2.root)
                    val splashAdWrapper = SplashAdWrapper(adParam, this, "splash B")
                    splashAdWrapper.setOnFailed { showBBackup() }
                    splashAdWrapper.setOnDismissed {
                        cancelCheatSp(adParam)
                        dismissAllowingStateLoss()
                    }
                    splashAdWrapper.setOnShown {
                        loadSucceeded = true
                        cheatIsGoodSp(adParam) { splashAdWrapper.setRemainingMs(0) }
                    }
                    splashAdWrapper.setOnClicked {
                        cancelCheatSp(adParam) { splashAdWrapper.setRemainingMs(0) }
                    }
                    splashAdWrapper.setOnCountdown {
                        binding.skipView.text = "${it}s | 跳过"
                    }
                    splashAdWrapper.show(activity!!, binding.skipView, binding.adContainer)
                } ?: run {
                    showBBackup()
                }
            }
        }
    }

    /**
     * Backup B is the last step. Any failure or missing ad dismisses the dialog directly.
     */
    private fun showBBackup() {
        if (!ImageLoader.isAlive(activity)) return
        val nativeAdB = binding.vNa2.root
        val gdtContainer = nativeAdB.findViewById<NativeAdContainer>(R.id.gdt_container)
        val tvAdsTitle = nativeAdB.findViewById<TextView>(R.id.text_ads_title)
        val tvAdsDesc = nativeAdB.findViewById<TextView>(R.id.text_ads_desc)
        val imageAdsCover = nativeAdB.findViewById<ImageView>(R.id.image_ads_cover)
        val adsParentLayout = nativeAdB.findViewById<View>(R.id.ads_parent_layout)
        adCodeBBackup?.let { adCode ->
            loadAdConfig(adCode, lifecycleScope) {
                it?.toAdHolder()?.let { adParam ->
                    hideView(binding.vSp)
                    hideView(binding.vNa1.root)
                    showView(binding.vNa2.root)
                    NativeAdWrapper(adParam).apply {
                        setOnFailed { dismissAllowingStateLoss() }
                        setOnBind { ad ->
                            tvAdsTitle?.text = ad.title
                            tvAdsDesc?.text = ad.desc
                            if (ImageLoader.canLoad(adContext())) {
                                imageAdsCover?.let { loadImage(it, ad.imgUrl) }
                            }
                            ad.bindAdToView(
                                adContext(),
                                gdtContainer,
                                null,
                                listOf(adsParentLayout)
                            )
                        }
                        setOnShown {
                            loadSucceeded = true
                            // 设置跳过事件
                            startCountdown(msgWhatB)
                            // Zeroing remaining makes the next msgWhatB tick dismiss the dialog.
                            nativeAdB.findViewById<View>(R.id.skip_view)?.bindSkipClick { remaining = 0L }
                        }
                        setOnClicked {
                            // 设置跳过事件
                            nativeAdB.findViewById<View>(R.id.skip_view)?.bindSkipClick { remaining = 0L }
                        }
                        load()
                    }
                } ?: run {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    val msgWhatB = 89758
    @SuppressLint("HandlerLeak")
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == msgWhatA) {
                val skipTextView = binding.vNa1.root.findViewById<TextView>(R.id.skip_view)
                // Phase end: pending ticks and observer A are removed before showB, so a later
                // resume cannot restart A's countdown.
                if (remaining <= 0) {
                    removeMessages(msgWhatA)
                    lifecycle.removeObserver(lifecycleObserverA)
                    showB("替补A完成")
                } else {
                    remaining -= tickInterval
                    // Only whole seconds update the label. Example: 1050 minus 50 gives 1000, so
                    // the text becomes 1s.
                    if (remaining % 1000 == 0L) {
                        skipTextView?.text = "${(remaining / 1000).toInt()}s | 跳过"
                    }
                    sendEmptyMessageDelayed(msgWhatA, tickInterval)
                }
            } else if (msg.what == msgWhatB) {
                val skipTextView = binding.vNa2.root.findViewById<TextView>(R.id.skip_view)
                if (remaining <= 0) {
                    removeMessages(msgWhatB)
                    lifecycle.removeObserver(lifecycleObserverB)
                    dismissAllowingStateLoss()
                } else {
                    remaining -= tickInterval
                    if (remaining % 1000 == 0L) {
                        skipTextView?.text = "${(remaining / 1000).toInt()}s | 跳过"
                    }
                    sendEmptyMessageDelayed(msgWhatB, tickInterval)
                }
            }
        }
    }

    /**
     * Resets remaining for the new phase and adds the matching observer. LifecycleRegistry replays
     * events up to the current state to a new observer, so a resumed dialog starts ticking at
     * once.
     */
    private fun startCountdown(msgWhat: Int) {
        remaining = totalDuration
        if (msgWhat == msgWhatA) {
            lifecycle.addObserver(lifecycleObserverA)
        } else if (msgWhat == msgWhatB) {
            lifecycle.addObserver(lifecycleObserverB)
        }
    }

    /**
     * Stopping ticks on pause and re-sending on resume freezes the countdown while the dialog is
     * not in the foreground. ON_DESTROY clears any pending tick.
     */
    val lifecycleObserverA = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                handler.removeMessages(msgWhatA)
            }

            Lifecycle.Event.ON_RESUME -> {
                handler.sendEmptyMessage(msgWhatA)
            }

            Lifecycle.Event.ON_DESTROY -> {
                handler.removeMessages(msgWhatA)
            }

            else -> {
            }
        }
    }

    val lifecycleObserverB = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                handler.removeMessages(msgWhatB)
            }

            Lifecycle.Event.ON_RESUME -> {
                handler.sendEmptyMessage(msgWhatB)
            }

            Lifecycle.Event.ON_DESTROY -> {
                handler.removeMessages(msgWhatB)
            }

            else -> {
            }
        }
    }

    //endregion

    //region 开屏A/B : 辅助函数
    //region 跳过事件函数
    private fun cancelCheatNa(onSkip: (() -> Unit)? = null) {
        // A non-null onSkip selects backup A's skip view, otherwise backup B's. Every caller shown
        // here passes one, so vNa1 is used.
        var skipBtn = if (onSkip != null) {
            binding.vNa1.root.findViewById<View>(R.id.skip_view)
        } else {
            binding.vNa2.root.findViewById<View>(R.id.skip_view)
        }
        skipBtn?.let {
            it.bindSkipClick { onSkip?.invoke() }
        }
    }
    private fun cancelCheatSp(adParam: AdHolder, onSkip: (() -> Unit)? = null) {
        val skipBtn = binding.vSp.findViewById<View>(R.id.skip_view)
        // Skip binding applies only to AdHolder type 10. Other splash types leave the skip view as
        // the wrapper set it.
        if (adParam.adType() == 10) {
            skipBtn?.let {
                it.bindSkipClick { onSkip?.invoke() }
            }
        }
    }
    /**
     * Picks the skip view the same way as cancelCheatNa.
     */
    private fun cheatIsGoodNa(onSkip: (() -> Unit)? = null) {
        var skipBtn = if (onSkip != null) {
            binding.vNa1.root.findViewById<View>(R.id.skip_view)
        } else {
            binding.vNa2.root.findViewById<View>(R.id.skip_view)
        }
        skipBtn?.let {
            it.bindSkipClick { onSkip?.invoke() }
        }
    }
    /**
     * Same type-10 check as cancelCheatSp, bound when the splash ad is shown.
     */
    private fun cheatIsGoodSp(adParam: AdHolder, onSkip: (() -> Unit)? = null) {
        val skipBtn = binding.vSp.findViewById<View>(R.id.skip_view)
        if (adParam.adType() == 10) {
            skipBtn?.let {
                it.bindSkipClick { onSkip?.invoke() }
            }
        }
    }
    //endregion

    private fun cancelCountdown() {
        // Cancels only the 7-second watchdog. Handler countdowns are stopped by their observers
        // and tick logic.
        countdownJob?.cancel()
    }

    /**
     * Set by any shown callback and read only by the watchdog to decide whether the dialog timed
     * out.
     */
    var loadSucceeded = false
    //endregion
    // region 成员变量
    private val tag = "SplashAllDialog"
    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: SplashAllBinding
    // endregion

    companion object Factory {
        /**
         * Builds the dialog with its arguments bundle, so the values survive fragment recreation.
         * The keys must match those read in onViewCreated, and scene is stored under "scene".
         */
        fun create(
            codeA: String,
            codeABackup: String,
            codeB: String,
            codeBBackup: String,
            showCouple: Boolean = true,
            scene: String? = null
        ): SplashAllDialog {
            val args = Bundle().apply {
                putString("codeA", codeA)
                putString("codeABackup", codeABackup)
                putString("codeB", codeB)
                putString("codeBBackup", codeBBackup)
                putBoolean("showCouple", showCouple)
                putString("scene", scene)
            }
            return SplashAllDialog().apply { arguments = args }
        }
    }
}
