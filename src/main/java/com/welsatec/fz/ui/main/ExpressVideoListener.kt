/*
 * Media callback for one GDT native express ad placed in a list row. onVideoCached is the only
 * callback that acts on the ad. When the shared shouldRender flag is set, it puts the ad view into
 * the row's container, renders it and drops the head of the shared views list. The other callbacks
 * log under the SourceItemAdapter tag or do nothing.
 */
package com.welsatec.fz.ui.main

import android.util.Log
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.comm.util.AdError
import kotlin.jvm.internal.Ref
import databinding.ItemExpressBinding
import java.util.concurrent.CopyOnWriteArrayList

/**
 * shouldRender is a BooleanRef, so the owner can switch rendering on or off after construction and
 * this listener reads the current value.
 */
class ExpressVideoListener(
    private val shouldRender: Ref.BooleanRef,
    private val binding: ItemExpressBinding,
    private val expressView: NativeExpressADView,
    private val views: CopyOnWriteArrayList<NativeExpressADView>,
) : NativeExpressMediaListener {
    override fun onVideoInit(view: NativeExpressADView?) {
        Log.d("SourceItemAdapter", "gdt onVideoInit")
    }

    override fun onVideoLoading(view: NativeExpressADView?) {
        Log.d("SourceItemAdapter", "gdt onVideoLoading")
    }

    override fun onVideoCached(view: NativeExpressADView?) {
        Log.d(
            "SourceItemAdapter",
            "gdt onVideoCached"
        )
        // Once the video is cached, show the ad in the container and drop it from the pending list
        if (shouldRender.element) {
            binding.adContainer.apply {
                if (childCount > 0) {
                    // Leaves the container holding only this ad view.
                    removeAllViews()
                }
                addView(expressView)
            }
            expressView.render()
            // Removes index 0 rather than expressView itself. An empty list throws
            // IndexOutOfBoundsException.
            views.removeAt(0)
        }
    }

    override fun onVideoReady(view: NativeExpressADView?, videoDuration: Long) {
        Log.d("SourceItemAdapter", "gdt onVideoReady")
    }

    override fun onVideoStart(view: NativeExpressADView?) {
        Log.d("SourceItemAdapter", "gdt onVideoStart")
    }

    override fun onVideoPause(view: NativeExpressADView?) {
        Log.d("SourceItemAdapter", "gdt onVideoPause")
    }

    override fun onVideoComplete(view: NativeExpressADView?) {

    }

    override fun onVideoError(view: NativeExpressADView?, error: AdError?) {
        Log.d("SourceItemAdapter", "gdt onVideoError")
    }

    override fun onVideoPageOpen(view: NativeExpressADView?) {
        Log.d("SourceItemAdapter", "gdt onVideoPageOpen")
    }

    override fun onVideoPageClose(view: NativeExpressADView?) {
        Log.d("SourceItemAdapter", "gdt onVideoPageClose")
    }

}
