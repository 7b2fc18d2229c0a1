/*
 * Video state callback that ignores both pause and play events.
 */
package com.welsatec.coolfun.ui.main.f_paper

import com.welsatec.coolfun.widget.video.CustomVideoView

class NoOpVideoListener : CustomVideoView.VideoStateCallback {

    override fun onPause()
    {
    }

    override fun onPlay()
    {
    }
}
