/*
 * Stand-in for Tiny's FileWithBitmapCallback (com.zxy.tiny.callback): the result of a file
 * compression. See com.zxy.tiny.Tiny.
 */
package com.zxy.tiny.callback;

import android.graphics.Bitmap;

public interface FileWithBitmapCallback {
    void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t);
}
