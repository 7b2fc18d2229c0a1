/*
 * Stand-in for the Tencent GDT ad SDK's MediaView (not the vendor's code): the layout box where a
 * native video ad plays; the plain stand-in puts its plain ad box in it.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
