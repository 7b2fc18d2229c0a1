/*
 * Stand-in for SmartRefreshLayout v1's ClassicsHeader (not the library's code): a plain text view
 * that SmartRefreshLayout shows above its content while refreshing.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("…");
    }
}
