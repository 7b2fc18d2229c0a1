/*
 * Shows a chain of up to four splash ads in a full-screen dialog, each slot tried only after the
 * previous one fails or finishes: splash A, then native A backup, then splash B, then native B
 * backup. Each slot turns its code string into an ad config with toLifecycleAdConfig and shows one
 * of three views (vSp, vNa1 or vNa2) while hiding the others. A seven-second job started in
 * onViewCreated gives up if no ad has been exposed by then. The native slots run their own
 * 5.1-second countdown through a Handler, which pauses and resumes with the dialog's lifecycle.
 * The shared remainingMs and adLoaded fields link the slots.
 */
package com.welsatec.fz.adui

import android.annotation.SuppressLint
import android.content.DialogInterface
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
import com.welsatec.push.R
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.toLifecycleAdConfig
import com.welsatec.ad.raw.NativeAdLoader
import com.welsatec.ad.raw.SplashAdWrapper
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.ui.base.loadDefaultUrlImage
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.base.setGone
import com.welsatec.fz.ui.base.setVisible
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils
import com.qq.e.ads.nativ.widget.NativeAdContainer
import ui.binding.SplashBinding2
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class SplashAllDialog : BaseAdDialog(), Labeled  {
    /**
     * Run instead of dismissing when the network is down, when showCouple is false, or on timeout.
     * Because invoke returns Unit, the `?:` forms elsewhere dismiss only when this is null.
     */
    var fallbackAction: (() -> Unit)? = null

    /**
     * Runs once the dialog is gone, however the ad chain ended (shown, skipped, failed or timed out).
     */
    private var onCompleted: (() -> Unit)? = null

    fun setOnCompleted(action: () -> Unit) {
        onCompleted = action
    }

    /**
     * Calls super first so the base dialog finishes its own dismissal before onCompleted runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onCompleted?.invoke()
    }

    private val tag = "SplashAllDialog"
    /**
     * Set to true by the first slot whose ad is presented or exposed; the seven-second timeout
     * only acts while this is still false.
     */
    var adLoaded = false
    /**
     * Holds the seven-second timeout job. It is cancelled when slot A or the A backup presents, so
     * a later dismissal is left to the ad callbacks.
     */
    private var loadJob: Job? = null
    private fun cancelLoadJob() {
        loadJob?.cancel()
    }
    lateinit var binding: SplashBinding2
    private var codeA: String? = null
    private var codeABackup: String? = null
    private var codeB: String? = null
    private var codeBBackup: String? = null
    private var showCouple: Boolean = true
    /**
     * Applies only when adType is 10. It points the splash skip_view at onSkip, and a null onSkip
     * leaves a listener that does nothing. The body is the same as cheatIsGoodSp.
     */
    private fun cancelCheatSp(adParam: AdParam, onSkip: (() -> Unit)? = null) {
        val splashSkipBottom = binding.vSp.findViewById<View>(R.id.skip_view)
        if (adParam.adType == 10) {
            if (splashSkipBottom != null) {
                splashSkipBottom.setDebouncedClickListener {
                    onSkip?.invoke()
                }
            }
        }
    }

    /**
     * Picks vNa1's skip_view when onSkip is given and vNa2's when it is null, so a call with no
     * callback always lands on the B backup view.
     */
    private fun cancelCheatNa(onSkip: (() -> Unit)? = null) {
        val splashSkipBottom = if (onSkip != null) {
            binding.vNa1.root.findViewById<View>(R.id.skip_view)
        } else {
            binding.vNa2.root.findViewById<View>(R.id.skip_view)
        }
        if (splashSkipBottom != null) {
            splashSkipBottom.setDebouncedClickListener {
                onSkip?.invoke()
            }
        }
    }

    private fun cheatIsGoodNa(onSkip: (() -> Unit)? = null) {
        val splashSkipBottom = if (onSkip != null) {
            binding.vNa1.root.findViewById<View>(R.id.skip_view)
        } else {
            binding.vNa2.root.findViewById<View>(R.id.skip_view)
        }
        if (splashSkipBottom != null) {
            splashSkipBottom.setDebouncedClickListener {
                onSkip?.invoke()
            }
        }
    }

    private fun cheatIsGoodSp(adParam: AdParam, onSkip: (() -> Unit)? = null) {
        val splashSkipBottom = binding.vSp.findViewById<View>(R.id.skip_view)
        if (adParam.adType == 10) {
            if (splashSkipBottom != null) {
                splashSkipBottom.setDebouncedClickListener {
                    onSkip?.invoke()
                }
            }
        }
    }
    /**
     * First slot. A missing code or a config that yields no AdInfo moves straight to showABackup.
     * A failed load does the same through failCallback.
     */
    private fun showA() {
        if (!ContextUtils.isActivityValid(activity)) {
            return
        }
        if (codeA != null) {
            codeA!!.toLifecycleAdConfig(lifecycleScope) { config ->
                val adInfo = config?.toAdInfo()
                if (adInfo != null) {
                    binding.vSp.setVisible()
                    binding.vNa1.root.setGone()
                    binding.vNa2.root.setGone()

                    // The label passed here tags this wrapper as slot A. The dialog itself is
                    // passed in as the owner.
                    val loadAd = SplashAdWrapper(adInfo, this, "splash A")

                    loadAd.failCallback = {
                        showABackup()
                    }
                    // After A closes, the skip listener is reset to one that does nothing, then
                    // slot B begins. The tracker text passed to showB is not read inside showB.
                    loadAd.dismissCallback = {
                        cancelCheatSp(adInfo)
                        showB("开屏A完成")
                    }
                    // Marks the chain as loaded and cancels the timeout. The skip view then sets
                    // the wrapper's remainingTime to 0 when tapped.
                    loadAd.presentCallback = {
                        adLoaded = true
                        MobTracker.trackFirstSplashSucc(hostContext())
                        cancelLoadJob()
                        cheatIsGoodSp(adInfo) {
                            loadAd.remainingTime = 0
                        }
                    }
                    loadAd.clickCallback = {
                        cancelCheatSp(adInfo) {
                            loadAd.remainingTime = 0
                        }
                    }
                    // Tick values from the wrapper are written into the skip label in seconds.
                    loadAd.tickCallback = {
                        binding.skipView.text = "${it}s | 跳过"
                    }

                    loadAd.showAd(
                        activity!!,
                        binding.skipView,
                        binding.adContainer
                    )
                } else {
                    showABackup()
                }
            }
        } else {
            showABackup()
        }
    }
    /**
     * The views are looked up before the config arrives, so the load callback can fill them. Any
     * of them may be null, and every use below is null-safe.
     */
    private fun showABackup() {
        if (!ContextUtils.isActivityValid(activity)) {
            return
        }
        Log.d(tag, "showABackup: ")
        val nativeAdContainer: NativeAdContainer? =
            binding.vNa1.root.findViewById(R.id.gdt_container)
        val bigTitle = binding.vNa1.root.findViewById<TextView>(R.id.big_title)
        val bigMsg = binding.vNa1.root.findViewById<TextView>(R.id.big_msg)
        val bigImageView: ImageView? = binding.vNa1.root.findViewById(R.id.image_ads_cover)
        val adsParentLayout: View? = binding.vNa1.root.findViewById(R.id.ads_parent_layout)
        if (codeABackup != null) {
            // A missing code, a missing AdInfo and a load failure all lead to showB.
            codeABackup!!.toLifecycleAdConfig(lifecycleScope) { config ->
                val adInfo = config?.toAdInfo()
                if (adInfo != null) {
                    binding.vSp.setGone()
                    binding.vNa1.root.setVisible()
                    binding.vNa2.root.setGone()

                    val loadAd = NativeAdLoader(adInfo)
                    loadAd.failCallback = {
                        showB("替补A失败")
                    }
                    // Fills the title, description and cover image. It then binds the ad to the
                    // container with adsParentLayout as the clickable view. The image is loaded
                    // only while the host context is still valid.
                    loadAd.loadCallback = { wrapper ->
                        Log.d("SplashAllDialog", "onBindToView: ")
                        bigTitle?.text = wrapper.title
                        bigMsg?.text = wrapper.desc
                        if (ContextUtils.isContextValid(hostContext())) {
                            bigImageView?.loadDefaultUrlImage(wrapper.imgUrl)
                        }
                        wrapper.bindAdToView(
                            hostContext(),
                            nativeAdContainer,
                            null,
                            listOf(adsParentLayout)
                        )
                    }
                    // On exposure the 5.1-second native countdown starts with message whatA. The
                    // timeout is cancelled, and tapping skip sets remainingMs to 0, so the next
                    // tick ends the slot.
                    loadAd.exposeCallback = {
                        adLoaded = true
                        MobTracker.trackFirstSplashSucc(hostContext())
                        Log.d("SplashAllDialog", "showABackup: ")
                        cancelLoadJob()
                        startCountdown(whatA)
                        cheatIsGoodNa {
                            remainingMs = 0
                        }
                    }
                    // After a click, the skip view keeps ending the countdown.
                    loadAd.clickCallback = {
                        cancelCheatNa {
                            remainingMs = 0
                        }
                    }
                    loadAd.loadNativeAd()
                } else {
                    showB("替补A失败")
                }
            }
        } else {
            showB("替补A失败")
        }
    }
    /**
     * When showCouple is false, the B slots are never tried. When codeB is null, this does nothing
     * further.
     */
    private fun showB(tracker :String) {
        if (!ContextUtils.isActivityValid(activity)) {
            return
        }
        if (!showCouple) {
            fallbackAction?.invoke() ?: dismissAllowingStateLoss()
            return
        }
        if (codeB != null) {
            codeB!!.toLifecycleAdConfig(lifecycleScope) { config ->
                val adInfo = config?.toAdInfo()
                if (adInfo != null) {
                    binding.vSp.setVisible()
                    binding.vNa1.root.setGone()
                    binding.vNa2.root.setGone()

                    val loadAd = SplashAdWrapper(adInfo, this, "splash B")

                    loadAd.failCallback = {
                        showBBackup()
                    }
                    // Unlike slot A, a finished splash B ends the whole dialog.
                    loadAd.dismissCallback = {
                        cancelCheatSp(adInfo)
                        dismissAllowingStateLoss()
                    }
                    // adLoaded is set here, but loadJob is not cancelled. If A never presented,
                    // the timeout can still fire, although it will see adLoaded as true.
                    loadAd.presentCallback = {
                        adLoaded = true
                        cheatIsGoodSp(adInfo) {
                            loadAd.remainingTime = 0
                        }
                    }
                    loadAd.clickCallback = {
                        cancelCheatSp(adInfo) {
                            loadAd.remainingTime = 0
                        }
                    }
                    loadAd.tickCallback = {
                        binding.skipView.text = "${it}s | 跳过"
                    }

                    loadAd.showAd(
                        activity!!,
                        binding.skipView,
                        binding.adContainer
                    )
                } else {
                    showBBackup()
                }
            }
        }
    }
    /**
     * Last slot. Every failure path here dismisses the dialog, and no fallbackAction is called.
     */
    private fun showBBackup() {
        if (!ContextUtils.isActivityValid(activity)) {
            return
        }
        val nativeAdContainer: NativeAdContainer? =
            binding.vNa2.root.findViewById(R.id.gdt_container)
        val bigTitle = binding.vNa2.root.findViewById<TextView>(R.id.big_title)
        val bigMsg = binding.vNa2.root.findViewById<TextView>(R.id.big_msg)
        val bigImageView: ImageView? = binding.vNa2.root.findViewById(R.id.image_ads_cover)
        val adsParentLayout: View? = binding.vNa2.root.findViewById(R.id.ads_parent_layout)
        if (codeBBackup != null) {
            codeBBackup!!.toLifecycleAdConfig(lifecycleScope) { config ->
                val adInfo = config?.toAdInfo()
                if (adInfo != null) {
                    binding.vSp.setGone()
                    binding.vNa1.root.setGone()
                    binding.vNa2.root.setVisible()

                    val loadAd = NativeAdLoader(adInfo)
                    loadAd.failCallback = {
                        dismissAllowingStateLoss()
                    }
                    loadAd.loadCallback = { wrapper ->
                        bigTitle?.text = wrapper.title
                        bigMsg?.text = wrapper.desc
                        if (ContextUtils.isContextValid(hostContext())) {
                            bigImageView?.loadDefaultUrlImage(wrapper.imgUrl)
                        }
                        wrapper.bindAdToView(
                            hostContext(),
                            nativeAdContainer,
                            null,
                            listOf(adsParentLayout)
                        )
                    }
                    // The countdown starts with whatB. Skip is wired directly on vNa2's skip_view
                    // rather than through cheatIsGoodNa.
                    loadAd.exposeCallback = {
                        adLoaded = true
                        startCountdown(whatB)
                        binding.vNa2.root.findViewById<View>(R.id.skip_view)?.setDebouncedClickListener {
                            remainingMs = 0
                        }
                    }
                    loadAd.clickCallback = {
                        binding.vNa2.root.findViewById<View>(R.id.skip_view)?.setDebouncedClickListener {
                            remainingMs = 0
                        }
                    }
                    loadAd.loadNativeAd()
                } else {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    // Ticks the native ad countdown every intervalMs and updates the skip label once per second.
    @SuppressLint("HandlerLeak")
    val handler = object : Handler() {
        // Dispatches by message id, so the A and B countdowns share one Handler and one
        // remainingMs. Only one runs at a time, because startCountdown resets remainingMs.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                whatA -> handleMessageA()
                whatB -> handleMessageB()
            }
        }
        // Each tick subtracts intervalMs and reposts itself after intervalMs. Example: starting at
        // 5100, the label reads 5s after two ticks (5050, then 5000). It reads 0s at tick 102, and
        // the next tick ends the slot, about 5.15 s in all.
        fun handleMessageA() {
            val skipView: TextView? = binding.vNa1.root.findViewById(R.id.skip_view)
            // Checked before subtracting, so a skip that sets remainingMs to 0 ends the slot on
            // the very next tick. Removing observerA keeps a later ON_RESUME from restarting the
            // loop.
            if (remainingMs <= 0) {
                removeMessages(whatA)
                lifecycle.removeObserver(observerA)
                showB("替补A完成")
                return
            }
            remainingMs -= intervalMs
            // The label only changes on whole seconds. This works because 5100 and the 50 ms step
            // keep remainingMs a multiple of 50 that hits each thousand exactly.
            if (remainingMs % 1000 == 0L && skipView != null) {
                skipView.text = "${(remainingMs / 1000).toInt()}s | 跳过"
            }
            sendEmptyMessageDelayed(whatA, intervalMs)
        }
        // Same loop as A, but it ends by dismissing the dialog instead of moving to slot B.
        fun handleMessageB() {
            val skipView: TextView? = binding.vNa2.root.findViewById(R.id.skip_view)
            if (remainingMs <= 0) {
                removeMessages(whatB)
                lifecycle.removeObserver(observerB)
                dismissAllowingStateLoss()
                return
            }
            remainingMs -= intervalMs
            if (remainingMs % 1000 == 0L && skipView != null) {
                skipView.text = "${(remainingMs / 1000).toInt()}s | 跳过"
            }
            sendEmptyMessageDelayed(whatB, intervalMs)
        }
    }
    /**
     * Message ids kept apart so one Handler can tell the two countdowns apart and remove only the
     * matching one.
     */
    val whatA = 89757
    val whatB = 89758
    val totalDurationMs = 5100L
    val intervalMs = 50L
    var remainingMs = 0L
    /**
     * Field initialisers capture the dialog, so the handler method receives this dialog.
     */
    val observerA: LifecycleEventObserver = LifecycleEventObserver { _, event ->
        onLifecycleA(this, event)
    }
    val observerB: LifecycleEventObserver = LifecycleEventObserver { _, event ->
        onLifecycleB(this, event)
    }
    /**
     * Pause or destroy drops any pending tick but keeps remainingMs. Resume posts an immediate
     * tick, so the countdown carries on from where it stopped.
     */
    private fun onLifecycleA(dialog: SplashAllDialog, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> dialog.handler.removeMessages(whatA)
            Lifecycle.Event.ON_RESUME -> dialog.handler.sendEmptyMessage(whatA)
            Lifecycle.Event.ON_DESTROY -> dialog.handler.removeMessages(whatA)
            else -> {}
        }
    }

    private fun onLifecycleB(dialog: SplashAllDialog, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> dialog.handler.removeMessages(whatB)
            Lifecycle.Event.ON_RESUME -> dialog.handler.sendEmptyMessage(whatB)
            Lifecycle.Event.ON_DESTROY -> dialog.handler.removeMessages(whatB)
            else -> {}
        }
    }

    // The observer pauses and resumes the countdown with the lifecycle.
    private fun startCountdown(msgWhat: Int) {
        remainingMs = totalDurationMs
        if (msgWhat == whatA) {
            lifecycle.addObserver(observerA)
        } else if (msgWhat == whatB) {
            lifecycle.addObserver(observerB)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requested before the content is inflated, because the window feature must be set before
        // any content is added.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = SplashBinding2.inflate(
            inflater, container,
            false,
        )
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MobTracker.trackSplashFragment(hostContext())
        codeA = arguments?.getString("codeA")
        codeABackup = arguments?.getString("codeABackup")
        codeB = arguments?.getString("codeB")
        codeBBackup = arguments?.getString("codeBBackup")
        // getBoolean returns false for a missing key, so the `?: true` default only applies when
        // there are no arguments at all.
        showCouple = arguments?.getBoolean("showCouple") ?: true
        val isNetworkConnected = NetworkUtils.isNetworkAvailable(hostContext())
        Log.d("SplashAllDialog", "isNetworkConnected: $isNetworkConnected")
        if (isNetworkConnected) {
            showA()
            // Cancels any earlier job before replacing it. Because of launchWhenStarted, the
            // seven-second delay is suspended while the dialog is below STARTED.
            cancelLoadJob()
            // Gives up after 7 seconds if no ad has been shown yet.
            loadJob = lifecycleScope.launchWhenStarted {
                delay(7000)
                Log.d(tag, "7秒超时 isLoadAdSucc: $adLoaded")
                if (!adLoaded) {
                    // Unlike the other fallback calls, this invokes fallbackAction and also
                    // dismisses.
                    fallbackAction?.invoke()
                    dismissAllowingStateLoss()
                }
            }
        } else {
            // Without a network no ad is tried. The fallback runs, or the dialog closes if there
            // is none.
            fallbackAction?.invoke() ?: dismissAllowingStateLoss()
        }
    }

    companion object Factory {
        /**
         * All four codes are required here, and they are stored under the keys that onViewCreated
         * reads back. showCouple defaults to true, matching the field's own default.
         */
        fun newInstance(
            codeA: String,
            codeABackup: String,
            codeB: String,
            codeBBackup: String,
            showCouple: Boolean = true,
            globalScene: String? = null
        ): SplashAllDialog {
            val bundle = Bundle().apply {
                putString("codeA", codeA)
                putString("codeABackup", codeABackup)
                putString("codeB", codeB)
                putString("codeBBackup", codeBBackup)
                putBoolean("showCouple", showCouple)
                putString("scene", globalScene)
            }
            return SplashAllDialog().apply {
                arguments = bundle
            }
        }
    }
}
