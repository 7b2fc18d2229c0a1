package com.welsatec.fz.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welsatec.fz.ui.base.BaseDialog
import ui.binding.UploadingTipDialogBinding

/**
 * Progress of an upload in percent. The host shows it, feeds setProgress on the main thread and
 * dismisses it when the upload ends; the user cannot cancel it.
 */
class UploadProgressDialog : BaseDialog() {
    private var binding: UploadingTipDialogBinding? = null
    private var progress = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isCancelable = false
        binding = UploadingTipDialogBinding.inflate(inflater, container, false)
        setProgress(progress)
        return binding?.root
    }

    /** A value that arrives before the view exists is kept and shown once it is created. */
    fun setProgress(progress: Int) {
        this.progress = progress
        binding?.progressBar?.progress = progress
        binding?.tvProgress?.text = "上传中 $progress%"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
