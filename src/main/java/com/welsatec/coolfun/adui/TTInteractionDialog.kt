/*
 * Runs a chain of up to two ad stages in a dialog: slot A, then slot B, each with a native backup
 * that is drawn into its own included layout. onViewCreated checks the network, starts showA and
 * arms a 7-second timeout job. Each stage loads a config and builds an AdBuilder, or a
 * BackupAdBuilder for a backup, and its fail or close callback moves on to the next stage. Backup
 * stages run a countdown in which timerHandler messages reduce remainingMillis, and lifecycle
 * observers pause and resume it. The chain ends by invoking onSkipCallback when it is set, or
 * otherwise by dismissing the dialog.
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.loadAdConfig
import com.welsatec.coolfun.ad.toAdHolder
import com.qq.e.ads.nativ.widget.NativeAdContainer
import adloader.AdBuilder
import adloader.BackupAdBuilder
import base.BaseDialogFragment
import base.TagProvider
import databinding.TtInteractionBinding
import ext.hide
import ext.loadImage
import ext.setOnClick
import ext.show
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import utils.Analytics
import utils.ImageLoader
import utils.isNetworkConnected

class TTInteractionDialog : BaseDialogFragment(), TagProvider {

    private val tag = "TTInteractionDialog"

    /**
     * In the offline path, the path where showCouple is false, and the B close path, a non-null
     * callback replaces self-dismissal, so the caller must close the dialog. The 7-second timeout
     * both invokes it and dismisses.
     */
    var onSkipCallback: (() -> Unit)? = null

    private lateinit var binding: TtInteractionBinding

    /**
     * Both backup countdowns share this value. startTimer sets it to 5100, each handler tick
     * subtracts 50, and the skip buttons set it to 0 so the next tick ends the stage.
     */
    var remainingMillis = 0L

    /**
     * Set by any stage that loads or exposes an ad, and never reset. Only the 7-second timeout job
     * reads it.
     */
    var adLoaded = false

    private var codeA: String? = null

    private var codeB: String? = null

    private var codeABackup: String? = null

    private var codeBBackup: String? = null

    /**
     * When false, showB ends the flow instead of loading slot B.
     */
    private var showCouple = true

    private var launchJob: Job? = null

    private fun cancelLaunchJob() {
        launchJob?.cancel()
    }

    companion object {
        fun newInstance(
            codeA: String,
            codeABackup: String,
            codeB: String,
            codeBBackup: String,
            showCouple: Boolean = true
        ): TTInteractionDialog {
            // These keys must match the ones read back in onViewCreated.
            val args = Bundle().apply {
                putString("codeA", codeA)
                putString("codeABackup", codeABackup)
                putString("codeB", codeB)
                putString("codeBBackup", codeBBackup)
                putBoolean("showCouple", showCouple)
            }
            return TTInteractionDialog().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Android requires window features to be requested before the dialog's content is set, and
        // onCreateView runs before DialogFragment sets that content.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = TtInteractionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackShow(mContext)
        codeA = arguments?.getString("codeA")
        codeABackup = arguments?.getString("codeABackup")
        codeB = arguments?.getString("codeB")
        codeBBackup = arguments?.getString("codeBBackup")
        // Bundle.getBoolean returns false for a missing key, so the ?: true fallback only applies
        // when arguments itself is null.
        showCouple = arguments?.getBoolean("showCouple") ?: true

        val isNetworkConnected = isNetworkConnected(mContext)
        Log.d("SplashAllDialog", "isNetworkConnected: $isNetworkConnected")
        if (isNetworkConnected) {
            showA()
            launchJob?.cancel()
            // launchWhenStarted suspends the delay while the fragment is below STARTED, so the
            // 7000 ms counts only started time. Stage A load, A-backup expose and B load cancel
            // this job. B-backup expose only sets adLoaded, so the job then finishes without
            // acting.
            launchJob = lifecycleScope.launchWhenStarted {
                delay(7 * 1000)
                Log.d(tag, "7秒超时 isLoadAdSucc: ${adLoaded}")
                if (!adLoaded) {
                    onSkipCallback?.invoke()
                    dismissAllowingStateLoss()
                }
            }
        } else {
            if (onSkipCallback != null) {
                onSkipCallback?.invoke()
            } else {
                dismissAllowingStateLoss()
            }
        }

    }

    private fun showA() {
        // With no code for slot A, the flow goes straight to the A backup.
        val codeA = codeA ?: return showABackup()

        codeA.loadAdConfig { config ->
            val adHolder = config?.toAdHolder()
            if (adHolder == null) {
                showABackup()
                return@loadAdConfig
            }

            // vSp hosts SDK-rendered ads, and vNa1 and vNa2 host the A and B native backups.
            // Exactly one of the three is shown per stage.
            binding.vSp.show()
            binding.vNa1.root.hide()
            binding.vNa2.root.hide()

            val builder = AdBuilder(adHolder, requireActivity())
            builder.onLoaded {
                adLoaded = true
                Analytics.trackAdA(mContext)
                cancelLaunchJob()
            }
            builder.onExpose { }
            // Closing ad A hands over to slot B. When showCouple is false, showB ends the flow
            // instead.
            builder.onClose {
                showB("插屏A完成")
            }
            builder.onFail {
                showABackup()
            }
            builder.load()
        }
    }

    private fun showABackup() {
        Log.d(tag, "showABackup: ")
        // These views are looked up before the config loads. The text and image views are used
        // through safe calls, but gdtContainer and parentLayout go straight into bindAdToView.
        val gdtContainer = binding.vNa1.root.findViewById<NativeAdContainer>(R.id.gdt_container)
        val titleView = binding.vNa1.root.findViewById<TextView>(R.id.ads_title_text)
        val descView = binding.vNa1.root.findViewById<TextView>(R.id.ads_desc_text)
        val coverView = binding.vNa1.root.findViewById<ImageView>(R.id.image_ads_cover)
        val parentLayout = binding.vNa1.root.findViewById<View>(R.id.ads_parent_layout)
        // With no A backup code, the flow skips to slot B.
        val codeABackup = codeABackup ?: return showB("替补A失败")
        codeABackup.loadAdConfig { config ->
            val adHolder = config?.toAdHolder()
            if (adHolder == null) {
                showB("替补A失败")
                return@loadAdConfig
            }
            binding.vSp.hide()
            binding.vNa1.root.show()
            binding.vNa2.root.hide()
            val builder = BackupAdBuilder(adHolder)
            builder.onFail {
                showB("替补A失败")
            }
            builder.onBind { ad ->
                Log.d("SplashAllDialog", "onBindToView: ")
                titleView?.text = ad.title
                descView?.text = ad.desc
                if (ImageLoader.shouldLoad(mContext)) {
                    coverView?.loadImage(ad.imgUrl)
                }
                ad.bindAdToView(mContext, gdtContainer, null, listOf(parentLayout))
            }
            builder.onExpose {
                adLoaded = true
                Analytics.trackAdA(mContext)
                Log.d("SplashAllDialog", "showABackup: ")
                cancelLaunchJob()
                // startTimer only registers observerA. Adding an observer to an already resumed
                // lifecycle replays ON_CREATE, ON_START and ON_RESUME to it, and that ON_RESUME
                // sends the first tick.
                startTimer(msgWhatA)
                // The non-null action makes cheatIsGoodNa bind the skip view inside vNa1. Tapping
                // it zeroes the countdown, so the next tick moves to slot B.
                cheatIsGoodNa { remainingMillis = 0 }
            }
            builder.onClick {
                // Rebinds the same vNa1 skip view with the same zeroing action after a click.
                cancelCheatNa { remainingMillis = 0 }
            }
            builder.show()
        }
    }

    private fun showB(des: String) {
        if (!showCouple) {
            if (onSkipCallback != null) {
                onSkipCallback?.invoke()
            } else {
                dismissAllowingStateLoss()
            }
            return
        }
        // With no code for slot B, this returns without loading anything or dismissing.
        val codeB = codeB ?: return
        codeB.loadAdConfig { config ->
            val adHolder = config?.toAdHolder()
            if (adHolder == null) {
                showBBackup()
                return@loadAdConfig
            }

            binding.vSp.show()
            binding.vNa1.root.hide()
            binding.vNa2.root.hide()

            val builder = AdBuilder(adHolder, requireActivity())
            builder.onLoaded {
                adLoaded = true
                Analytics.trackAdB(mContext)
                cancelLaunchJob()
            }
            builder.onExpose { }
            builder.onClose {
                // Closing ad B is the normal end of the whole flow.
                if (onSkipCallback != null) {
                    onSkipCallback?.invoke()
                } else {
                    dismissAllowingStateLoss()
                }
            }
            builder.onFail {
                showBBackup()
            }
            builder.load()
        }
    }

    private fun showBBackup() {
        val gdtContainer = binding.vNa2.root.findViewById<NativeAdContainer>(R.id.gdt_container)
        val titleView = binding.vNa2.root.findViewById<TextView>(R.id.ads_title_text)
        val descView = binding.vNa2.root.findViewById<TextView>(R.id.ads_desc_text)
        val coverView = binding.vNa2.root.findViewById<ImageView>(R.id.image_ads_cover)
        val parentLayout = binding.vNa2.root.findViewById<View>(R.id.ads_parent_layout)
        // With a null B backup code nothing is loaded, and the dialog stays as it is.
        codeBBackup?.loadAdConfig { config ->
            val adHolder = config?.toAdHolder()
            if (adHolder == null) {
                // This stage dismisses directly and does not consult onSkipCallback.
                dismissAllowingStateLoss()
                return@loadAdConfig
            }
            binding.vSp.hide()
            binding.vNa1.root.hide()
            binding.vNa2.root.show()
            val builder = BackupAdBuilder(adHolder)
            builder.onFail {
                dismissAllowingStateLoss()
            }
            builder.onBind { ad ->
                titleView?.text = ad.title
                descView?.text = ad.desc
                if (ImageLoader.shouldLoad(mContext)) {
                    coverView?.loadImage(ad.imgUrl)
                }
                ad.bindAdToView(mContext, gdtContainer, null, listOf(parentLayout))
            }
            // Unlike the A backup, this expose records no analytics and does not cancel launchJob.
            builder.onExpose {
                adLoaded = true
                startTimer(msgWhatB)
                // Binds the vNa2 skip view so that a tap ends the B countdown on its next tick.
                binding.vNa2.root.findViewById<View>(R.id.skip_view)?.setOnClick { remainingMillis = 0 }
            }
            builder.onClick {
                binding.vNa2.root.findViewById<View>(R.id.skip_view)?.setOnClick { remainingMillis = 0 }
            }
            builder.show()
        }
    }

    /**
     * Both countdowns share one handler, and these what codes route each message to its stage.
     */
    val msgWhatA = 89757
    val msgWhatB = 89758

    /**
     * 5100 ms in 50 ms steps reaches 5000 after two ticks, which shows the label "5s". Each later
     * whole second updates the label down to "0s", and the message after 0 ends the stage, about
     * 103 messages in all.
     */
    val timeoutMillis = 5100L
    val tickMillis = 50L

    // 统一处理所有消息
    @SuppressLint("HandlerLeak")
    val timerHandler = object : Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // so ticks run on that thread.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                msgWhatA -> {
                    val skipView = binding.vNa1.root.findViewById<TextView>(R.id.skip_view)
                    if (remainingMillis <= 0) {
                        removeMessages(msgWhatA)
                        // Removing the observer stops a later ON_RESUME from restarting a finished
                        // countdown.
                        lifecycle.removeObserver(observerA)
                        showB("替补A完成")
                        return
                    }

                    remainingMillis -= tickMillis
                    // The modulo check fires only because 5100 minus multiples of 50 lands exactly
                    // on each whole second.
                    if (remainingMillis % 1000 == 0L && skipView != null) {
                        skipView.text = "${(remainingMillis / 1000).toInt()}s | 跳过"
                    }

                    // Each tick schedules the next one, so pausing only has to remove the pending
                    // message to freeze the count.
                    sendEmptyMessageDelayed(msgWhatA, tickMillis)
                }

                msgWhatB -> {
                    val skipView = binding.vNa2.root.findViewById<TextView>(R.id.skip_view)
                    if (remainingMillis <= 0) {
                        removeMessages(msgWhatB)
                        // After the B countdown ends, the dialog dismisses directly, regardless of
                        // onSkipCallback.
                        lifecycle.removeObserver(observerB)
                        dismissAllowingStateLoss()
                        return
                    }

                    remainingMillis -= tickMillis
                    if (remainingMillis % 1000 == 0L && skipView != null) {
                        skipView.text = "${(remainingMillis / 1000).toInt()}s | 跳过"
                    }

                    sendEmptyMessageDelayed(msgWhatB, tickMillis)
                }
            }
        }
    }

    // 启动定时
    private fun startTimer(what: Int) {
        // Calling this resets the shared countdown, so starting B's timer discards anything left
        // over from A's.
        remainingMillis = timeoutMillis
        when (what) {
            msgWhatA -> {
                this.lifecycle.addObserver(observerA)
            }

            msgWhatB -> {
                this.lifecycle.addObserver(observerB)
            }
        }
    }

    // 处理生命周期
    val observerA = LifecycleEventObserver { source, event ->
        handleLifecycleA(source, event)
    }
    val observerB = LifecycleEventObserver { source, event ->
        handleLifecycleB(source, event)
    }

    private fun handleLifecycleA(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                // Removing the pending tick freezes remainingMillis while the fragment is paused.
                timerHandler.removeMessages(msgWhatA)
            }

            Lifecycle.Event.ON_RESUME -> {
                // Resuming sends an immediate tick, which subtracts another 50 ms straight away.
                timerHandler.sendEmptyMessage(msgWhatA)
            }

            // Clears pending ticks so none reach the handler after the fragment is destroyed.
            Lifecycle.Event.ON_DESTROY -> {
                timerHandler.removeMessages(msgWhatA)
            }

            else -> {}
        }

    }

    private fun handleLifecycleB(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                // Same pause, resume and destroy handling as observerA, applied to the B
                // countdown.
                timerHandler.removeMessages(msgWhatB)
            }

            Lifecycle.Event.ON_RESUME -> {
                timerHandler.sendEmptyMessage(msgWhatB)
            }

            Lifecycle.Event.ON_DESTROY -> {
                timerHandler.removeMessages(msgWhatB)
            }

            else -> {}
        }

    }

    // With an action the first native view's skip button is used, otherwise the second one's
    private fun cancelCheatNa(onSkip: (() -> Unit)? = null) {
        val skipView = if (onSkip != null) {
            binding.vNa1.root.findViewById<View>(R.id.skip_view)
        } else {
            binding.vNa2.root.findViewById<View>(R.id.skip_view)
        }
        skipView?.setOnClick {
            onSkip?.invoke()
        }
    }

    // 绑定作弊跳过按钮
    private fun cheatIsGoodNa(onSkip: (() -> Unit)? = null) {
        // The body is identical to cancelCheatNa: a non-null action selects vNa1's skip view, and
        // null selects vNa2's, whose click then does nothing.
        val skipView = if (onSkip != null) {
            binding.vNa1.root.findViewById<View>(R.id.skip_view)
        } else {
            binding.vNa2.root.findViewById<View>(R.id.skip_view)
        }
        skipView?.setOnClick {
            onSkip?.invoke()
        }
    }

}
