package com.welsatec.fz.widget.video

import android.content.Context
import android.widget.VideoView

/**
 * VideoView that keeps the video's aspect ratio inside its bounds (setVideoSize) and reports
 * start and pause to a VideoStateListener.
 */
class CustomVideoView(context: Context) : VideoView(context) {

    interface VideoStateListener {
        fun onPlay()
        fun onPause()
    }

    private var videoWidth = 0
    private var videoHeight = 0
    private var stateListener: VideoStateListener? = null

    fun setPlayPauseListener(listener: VideoStateListener?) {
        stateListener = listener
    }

    /** Sizes the view to the video's aspect ratio at the next layout. */
    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    override fun start() {
        super.start()
        stateListener?.onPlay()
    }

    override fun pause() {
        super.pause()
        stateListener?.onPause()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        var width = getDefaultSize(videoWidth, widthMeasureSpec)
        var height = getDefaultSize(videoHeight, heightMeasureSpec)
        // Fit inside the available box: the side that would overflow is shrunk.
        if (videoWidth * height > width * videoHeight) {
            height = width * videoHeight / videoWidth
        } else if (videoWidth * height < width * videoHeight) {
            width = height * videoWidth / videoHeight
        }
        setMeasuredDimension(width, height)
    }
}
