/*
 * Shows an upgrade dialog whose button reports clicks through upgradeCallback and whose progress
 * bar the caller drives through updateProgress, which clamps the value and applies it on the main
 * thread.
 */
package com.welsatec.coolfun.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import databinding.DialogUpgradeBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

class UpgradeDialog : AbsDialog() {

    private lateinit var binding: DialogUpgradeBinding

    /**
     * Assigned by the host; while it is null, clicking the upgrade button does nothing.
     */
    var upgradeCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogUpgradeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.upgradeButton.setOnClickListener {
            upgradeCallback?.invoke()
        }
    }

    fun updateProgress(progress: Int) {
        lifecycleScope.launch {
            // the progress bar is updated on the main thread
            launch(Dispatchers.Main) {
                // Values above 100 are capped, so 130 shows as 100 while 42 shows as 42. Lower
                // values pass through unchanged. The binding must already be inflated when this
                // coroutine runs.
                binding.progressBar.progress = min(progress, 100)
            }
        }
    }
}
