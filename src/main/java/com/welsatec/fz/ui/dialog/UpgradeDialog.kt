/*
 * A dialog that shows an upgrade button and a progress bar. A click is passed on to the caller's
 * onUpgradeClick. updateProgress lets the caller push values, capped at 100, onto the bar. binding
 * is set in onCreateView, so updateProgress must run only after the view exists.
 */
package com.welsatec.fz.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import ui.binding.UpgradeDialogBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpgradeDialog : AbsDialog() {
    private lateinit var binding: UpgradeDialogBinding
    /**
     * While this is null, clicks on the upgrade button do nothing.
     */
    var onUpgradeClick: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = UpgradeDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnUpgrade.setOnClickListener {
            onUpgradeClicked(it)
        }
    }

    private fun onUpgradeClicked(view: View) {
        onUpgradeClick?.invoke()
    }

    fun updateProgress(progress: Int) {
        lifecycleScope.launch {
            launch(Dispatchers.Main) {
                // Values above 100 are clamped, so 130 shows as 100. Negative values pass through
                // unchanged.
                binding.progressBar.progress = if (progress > 100) 100 else progress
            }
        }
    }
}
