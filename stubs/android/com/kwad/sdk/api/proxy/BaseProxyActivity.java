/*
 * Stand-in for the Kuaishou ad SDK's BaseProxyActivity (not the vendor's code). The app only checks
 * whether the top activity is one; the plain stand-in shows its ads over the app's own activity.
 */
package com.kwad.sdk.api.proxy;

import android.app.Activity;

public class BaseProxyActivity extends Activity {
}
