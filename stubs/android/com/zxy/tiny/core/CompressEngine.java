/*
 * Stand-in for Tiny's CompressEngine (com.zxy.tiny.core): holds the source of a compression job.
 * See com.zxy.tiny.Tiny.
 */
package com.zxy.tiny.core;

import android.net.Uri;

public class CompressEngine {
    private final Uri source;

    public CompressEngine(Uri source) {
        this.source = source;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(source);
    }
}
