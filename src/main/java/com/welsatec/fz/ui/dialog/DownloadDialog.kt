package com.welsatec.fz.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Progress of a file download (video, apk). The host shows it, feeds updateProgress with 0..100
 * on the main thread and dismisses it when the download ends; the user cannot cancel it.
 */
class DownloadDialog : AbsDialog() {
    private var progress = 0
    private var progressBar: ProgressBar? = null
    private var tvProgress: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isCancelable = false
        val padding = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(padding, padding, padding, padding)
        layout.setBackgroundColor(0xFFFFFFFF.toInt())
        progressBar = ProgressBar(inflater.context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        tvProgress = TextView(inflater.context)
        layout.addView(tvProgress)
        layout.addView(progressBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        updateProgress(progress)
        return layout
    }

    /**
     * A value that arrives before the view exists is kept and shown once it is created.
     */
    fun updateProgress(progress: Int) {
        this.progress = progress
        progressBar?.progress = progress
        tvProgress?.text = "下载中 $progress%"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressBar = null
        tvProgress = null
    }
}
