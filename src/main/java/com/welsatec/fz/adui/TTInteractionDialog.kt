/*
 * Runs a chain of up to four ads in one dialog: full-screen ad A, or its native backup if A fails;
 * then full-screen ad B, or its native backup; then it exits through onSkip or dismisses itself.
 * newInstance puts the ad codes and the showCouple flag into the arguments bundle, and
 * onViewCreated reads them back. onViewCreated starts the chain only when the network is
 * available, and it arms a 7-second timeout that exits unless some ad has set isLoadAdSucc. Native
 * backups show a skip label driven by a 50 ms Handler countdown over remainingMillis, which
 * lifecycle observers pause and resume, while a full-screen ad moves the chain on from its close
 * callback.
 */
package com.welsatec.fz.adui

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
import ui.binding.AdDialogBinding
import com.welsatec.push.R
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.ad.raw.FullScreenVideoWrapper
import com.welsatec.ad.raw.NativeAdLoader
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.ui.base.loadDefaultUrlImage
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.base.setGone
import com.welsatec.fz.ui.base.setVisible
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.utils.NetworkUtils
import com.qq.e.ads.nativ.widget.NativeAdContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class TTInteractionDialog : BaseAdDialog(), Labeled {
    /**
     * Set by any show or expose callback; the timeout job in onViewCreated reads it to decide
     * whether to give up.
     */
    var isLoadAdSucc = false
    /**
     * Where code uses `onSkip?.invoke() ?: dismissAllowingStateLoss()`, the dialog dismisses
     * itself only when onSkip is null, since invoke returns Unit and the elvis never fires
     * otherwise; the timeout path calls both.
     */
    var onSkip: (() -> Unit)? = null
    private var codeA: String? = null
    private var codeABackup: String? = null
    private var codeB: String? = null
    private var codeBBackup: String? = null
    private var delayJob: Job? = null
    private val TAG = "TTInteractionDialog"
    /**
     * When false, showAdB ends the chain right after A instead of showing B.
     */
    private var showCouple = true

    private fun cancelDelayJob() {
        delayJob?.cancel()
    }

    /**
     * Picks vNa1's skip view when a callback is passed and vNa2's when it is null, so a call
     * without a callback binds a listener that does nothing.
     */
    private fun bindSkipClick(skipCallback: (() -> Unit)? = null) {
        val skipJump = if (skipCallback != null) {
            binding.vNa1.root.findViewById<View>(R.id.skip_view)
        } else {
            binding.vNa2.root.findViewById<View>(R.id.skip_view)
        }
        skipJump?.setDebouncedClickListener {
            skipCallback?.invoke()
        }
    }

    /**
     * Same view choice as bindSkipClick; called from click callbacks so that tapping skip after
     * the user clicks the ad still ends the countdown.
     */
    private fun bindCancelSkipClick(cancelCallback: (() -> Unit)? = null) {
        val skipJump = if (cancelCallback != null) {
            binding.vNa1.root.findViewById<View>(R.id.skip_view)
        } else {
            binding.vNa2.root.findViewById<View>(R.id.skip_view)
        }
        skipJump?.setDebouncedClickListener {
            cancelCallback?.invoke()
        }
    }

    /**
     * Resolves codeA to a config and then to ad info; a null at either step, or a load error,
     * falls through to showAdABackup. Showing cancels the timeout job, and closing the ad moves on
     * to showAdB.
     */
    private fun showAdA() {
        codeA?.toAdConfig { config ->
            config?.toAdInfo()?.let { adInfo ->
                binding.vSp.setVisible()
                binding.vNa1.root.setGone()
                binding.vNa2.root.setGone()
                FullScreenVideoWrapper(adInfo, requireActivity()).apply {
                    showCallback = {
                        isLoadAdSucc = true
                        MobTracker.trackFirstSplashSucc(hostContext())
                        cancelDelayJob()
                    }
                    clickCallback = {
                    }
                    closeCallback = {
                        showAdB("插屏A完成")
                    }
                    errorCallback = {
                        showAdABackup()
                    }
                    loadFullScreenAd()
                }
            } ?: run {
                showAdABackup()
            }
        } ?: kotlin.run {
            showAdABackup()
        }
    }

    /**
     * Backup for A in vNa1: fills title, description and cover from the loaded native ad and binds
     * it to the container, with adsParentLayout as the clickable view. Exposure starts countdown
     * A, whose end calls showAdB; any failure calls showAdB at once.
     */
    private fun showAdABackup() {
        Log.d(TAG, "showABackup: ")

        // Views are looked up once, before loading, and captured by the callbacks below.
        val gdtContainer = binding.vNa1.root.findViewById<NativeAdContainer>(R.id.gdt_container)
        val tvAdsTitle = binding.vNa1.root.findViewById<TextView>(R.id.inter_title)
        val tvAdsDesc = binding.vNa1.root.findViewById<TextView>(R.id.inter_desc)
        val imageAdsCover = binding.vNa1.root.findViewById<ImageView>(R.id.image_ads_cover)
        val adsParentLayout = binding.vNa1.root.findViewById<View>(R.id.ads_parent_layout)

        codeABackup?.toAdConfig { config ->
            config?.toAdInfo()?.let { adInfo ->
                binding.vSp.setGone()
                binding.vNa1.root.setVisible()
                binding.vNa2.root.setGone()
                NativeAdLoader(adInfo).apply {
                    failCallback = {
                        showAdB("替补A失败")
                    }
                    loadCallback = {
                        Log.d("SplashAllDialog", "onBindToView: ")
                        tvAdsTitle?.text = it.title
                        tvAdsDesc?.text = it.desc
                        if (ContextUtils.isContextValid(hostContext())) {
                            imageAdsCover?.loadDefaultUrlImage(it.imgUrl)
                        }
                        it.bindAdToView(
                            hostContext(),
                            gdtContainer,
                            null,
                            listOf(adsParentLayout)
                        )
                    }
                    // Exposure, not load, counts as success here: it cancels the 7-second timeout
                    // and starts the 5.1 s skip countdown.
                    exposeCallback = {
                        isLoadAdSucc = true
                        MobTracker.trackFirstSplashSucc(hostContext())
                        Log.d("SplashAllDialog", "showABackup: ")
                        cancelDelayJob()
                        startCountdown(msgWhatA)
                        bindSkipClick {
                            // Zero makes the next handler tick end countdown A.
                            remainingMillis = 0
                        }
                    }
                    clickCallback = {
                        bindCancelSkipClick {
                            remainingMillis = 0
                        }
                    }
                    loadFromCache()
                }
            } ?: run {
                showAdB("替补A失败")
            }
        } ?: kotlin.run {
            showAdB("替补A失败")
        }
    }


    /**
     * Mirrors showAdA for codeB, but closing the full-screen ad ends the whole chain, and errors
     * or missing ad info fall to showAdBBackup.
     */
    private fun showAdB(message: String) {
        if (!showCouple) {
            onSkip?.invoke() ?: dismissAllowingStateLoss()
            return
        }
        codeB?.toAdConfig { config ->
            config?.toAdInfo()?.let { adInfo ->
                binding.vSp.setVisible()
                binding.vNa1.root.setGone()
                binding.vNa2.root.setGone()
                FullScreenVideoWrapper(adInfo, requireActivity()).apply {
                    showCallback = {
                        isLoadAdSucc = true
                        MobTracker.trackSecSplashSucc(hostContext())
                        cancelDelayJob()
                    }
                    clickCallback = {
                    }
                    closeCallback = {
                        onSkip?.invoke() ?: dismissAllowingStateLoss()
                    }
                    errorCallback = {
                        showAdBBackup()
                    }
                    loadFullScreenAd()
                }
            } ?: run {
                showAdBBackup()
            }
        }
    }

    /**
     * Last step, the native backup for B in vNa2. Any failure dismisses the dialog, and the end of
     * countdown B dismisses it too. It does not cancel the timeout job, but setting isLoadAdSucc
     * keeps that job from acting.
     */
    private fun showAdBBackup() {
        val gdtContainer = binding.vNa2.root.findViewById<NativeAdContainer>(R.id.gdt_container)
        val tvAdsTitle = binding.vNa2.root.findViewById<TextView>(R.id.inter_title)
        val tvAdsDesc = binding.vNa2.root.findViewById<TextView>(R.id.inter_desc)
        val imageAdsCover = binding.vNa2.root.findViewById<ImageView>(R.id.image_ads_cover)
        val adsParentLayout = binding.vNa2.root.findViewById<View>(R.id.ads_parent_layout)
        codeBBackup?.toAdConfig { config ->
            config?.toAdInfo()?.let { adInfo ->
                binding.vSp.setGone()
                binding.vNa1.root.setGone()
                binding.vNa2.root.setVisible()
                NativeAdLoader(adInfo).apply {
                    failCallback = {
                        dismissAllowingStateLoss()
                    }
                    loadCallback = {
                        tvAdsTitle?.text = it.title
                        tvAdsDesc?.text = it.desc
                        if (ContextUtils.isContextValid(hostContext())) {
                            imageAdsCover?.loadDefaultUrlImage(it.imgUrl)
                        }
                        it.bindAdToView(
                            hostContext(),
                            gdtContainer,
                            null,
                            listOf(adsParentLayout)
                        )
                    }
                    exposeCallback = {
                        isLoadAdSucc = true
                        startCountdown(msgWhatB)
                        binding.vNa2.root.findViewById<View>(R.id.skip_view)?.setDebouncedClickListener {
                            remainingMillis = 0
                        }
                    }
                    clickCallback = {
                        bindCancelSkipClick {
                            remainingMillis = 0
                        }
                    }
                    loadFromCache()
                }
            } ?: run {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Message codes that tell the handler which countdown a tick belongs to; startCountdown also
     * uses them to choose its observer.
     */
    val msgWhatA = 89757
    val msgWhatB = 89758

    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                msgWhatA -> {
                    val skipJump = binding.vNa1.root.findViewById<TextView>(R.id.skip_view)
                    if (remainingMillis <= 0) {
                        removeMessages(msgWhatA)
                        lifecycle.removeObserver(lifecycleObserverA)
                        showAdB("替补A完成")
                        return
                    }
                    remainingMillis -= interval
                    // The label changes only on whole seconds: from 5100, two ticks reach 5000 and
                    // show 5s, then 4s at 4000, down to 0s at 0; the tick after that ends the
                    // countdown.
                    if (remainingMillis % 1000 == 0L) {
                        skipJump?.text = "${remainingMillis / 1000}s | 跳过"
                    }
                    sendEmptyMessageDelayed(msgWhatA, interval) // 继续发送下一次倒计时消息
                }

                msgWhatB -> {
                    val skipJump = binding.vNa2.root.findViewById<TextView>(R.id.skip_view)
                    if (remainingMillis <= 0) {
                        removeMessages(msgWhatB)
                        lifecycle.removeObserver(lifecycleObserverB)
                        dismissAllowingStateLoss()
                        return
                    }
                    remainingMillis -= interval
                    if (remainingMillis % 1000 == 0L) {
                        skipJump?.text = "${remainingMillis / 1000}s | 跳过"
                    }
                    sendEmptyMessageDelayed(msgWhatB, interval) // 继续发送下一次倒计时消息
                }
            }
        }
    }
    /**
     * Set to countdownMillis when a countdown starts, and to 0 by skip clicks.
     */
    var remainingMillis: Long = 0 // 剩余的时间（毫秒）
    /**
     * 5100 / 50 = 102 ticks, so about 5.1 s plus one closing tick.
     */
    val countdownMillis: Long = 5100 // 需要倒计时的时间
    val interval: Long = 50 // 每次减少的时间间隔
    /**
     * Pausing drops the pending tick, so the remaining time freezes; resuming sends one tick at
     * once, which restarts the chain of delayed ticks.
     */
    val lifecycleObserverA: LifecycleEventObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> handler.removeMessages(msgWhatA)
            Lifecycle.Event.ON_RESUME -> handler.sendEmptyMessage(msgWhatA)
            Lifecycle.Event.ON_DESTROY -> handler.removeMessages(msgWhatA)
            else -> {}
        }
    }
    val lifecycleObserverB: LifecycleEventObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> handler.removeMessages(msgWhatB)
            Lifecycle.Event.ON_RESUME -> handler.sendEmptyMessage(msgWhatB)
            Lifecycle.Event.ON_DESTROY -> handler.removeMessages(msgWhatB)
            else -> {}
        }
    }

    /**
     * Only resets the time and adds an observer; the first tick comes from that observer, because
     * adding an observer to a lifecycle that is already resumed replays ON_RESUME to it. If the
     * dialog is not resumed yet, the countdown waits until it is.
     */
    private fun startCountdown(msgWhat: Int) {
        remainingMillis = countdownMillis // 启动新的倒计时
        if (msgWhat == msgWhatA) {

            // 注册生命周期观察者，以便在生命周期发生变化时更新倒计时
            lifecycle.addObserver(lifecycleObserverA)
        } else if (msgWhat == msgWhatB) {
            lifecycle.addObserver(lifecycleObserverB)
        }
    }


    /**
     * Set in onCreateView; every ad method reads views through it, so none of them may run before
     * that.
     */
    private lateinit var binding: AdDialogBinding

    companion object {
        /**
         * Packs the codes and the flag into fragment arguments, so they survive fragment
         * recreation and are read back in onViewCreated.
         */
        fun newInstance(
            codeA: String,
            codeABackup: String,
            codeB: String,
            codeBBackup: String,
            showCouple: Boolean = true,
        ): TTInteractionDialog {
            val arguments = Bundle().apply {
                putString("codeA", codeA)
                putString("codeABackup", codeABackup)
                putString("codeB", codeB)
                putString("codeBBackup", codeBBackup)
                putBoolean("showCouple", showCouple)
            }
            return TTInteractionDialog().apply {
                this.arguments = arguments
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before the window content is set, which is why it sits in onCreateView.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = AdDialogBinding.inflate(inflater, container, false)
        val view = binding.root
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MobTracker.trackSplashFragment(hostContext())
        codeA = arguments?.getString("codeA")
        codeABackup = arguments?.getString("codeABackup")
        codeB = arguments?.getString("codeB")
        codeBBackup = arguments?.getString("codeBBackup")
        // The default applies only when arguments is null; a bundle without the key makes
        // getBoolean return false.
        showCouple = arguments?.getBoolean("showCouple") ?: true

        val networkConnected = NetworkUtils.isNetworkAvailable(hostContext())
        Log.d("SplashAllDialog", "isNetworkConnected: $networkConnected")
        // Without network no ad is tried, and the chain exits at once.
        if (networkConnected) {
            showAdA()
            delayJob?.cancel()
            // The timer runs only while the lifecycle is at least STARTED; if 7000 ms pass with no
            // ad shown or exposed, it calls onSkip and dismisses the dialog.
            delayJob = lifecycleScope.launchWhenStarted {
                delay(7000)
                Log.d(TAG, "7秒超时 isLoadAdSucc: $isLoadAdSucc")
                if (!isLoadAdSucc) {
                    onSkip?.invoke()
                    dismissAllowingStateLoss()
                }
            }
        } else {
            onSkip?.invoke() ?: dismissAllowingStateLoss()
        }
    }

}
