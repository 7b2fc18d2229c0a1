/*
 * Stand-in for Tiny (com.zxy.tiny), an image compression library that no registry serves; not the
 * library's code. source(uri).asFile().withOptions(options).compress(callback) reads the image (an
 * http(s) url, a content or a file uri) on a background thread, decodes it with options.config,
 * writes it as JPEG with options.quality into the app's cache folder "tiny" and answers on the main
 * thread with the bitmap and the file path.
 */
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zxy.tiny.core.CompressEngine;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();

    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public CompressEngine source(Uri uri) {
        return new CompressEngine(uri);
    }

    /** The application, found once through the framework (callers do not call an init). */
    public synchronized Application getApplication() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return application;
    }

    public static class BitmapCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    }

    public static class FileCompressOptions extends BitmapCompressOptions {
        public int quality = 76;
    }
}
