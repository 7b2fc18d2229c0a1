/*
 * Stand-in for the Tencent GDT ad SDK's ADActivity (not the vendor's code). The app only checks
 * whether the top activity is one; the plain stand-in shows its ads over the app's own activity.
 */
package com.qq.e.ads;

import android.app.Activity;

public class ADActivity extends Activity {
}
