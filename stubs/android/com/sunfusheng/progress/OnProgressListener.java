/*
 * Stand-in for GlideImageView's OnProgressListener (com.sunfusheng.progress). See
 * com.sunfusheng.GlideImageView.
 */
package com.sunfusheng.progress;

public interface OnProgressListener {
    void onProgress(boolean isComplete, int percentage, long bytesRead, long totalBytes);
}
