// Stand-in for the GDT ad SDK, which no registry serves: the express native ad view that list
// items hold. Members come with the ads that call them.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }
}
