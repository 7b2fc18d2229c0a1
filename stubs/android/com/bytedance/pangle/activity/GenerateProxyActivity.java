/*
 * Stand-in for the Pangle plugin's GenerateProxyActivity (not the vendor's code). The app only checks
 * whether the top activity is one; the plain stand-in never starts it.
 */
package com.bytedance.pangle.activity;

import android.app.Activity;

public class GenerateProxyActivity extends Activity {
}
