/*
 * No-op video state listener for callers that must pass one but ignore play and pause.
 */
package com.welsatec.fz.ui.main.f_paper

import com.welsatec.fz.widget.video.CustomVideoView

internal class EmptyVideoStateListener : CustomVideoView.VideoStateListener {
    override fun onPlay() {}
    override fun onPause() {}
}
