/*
 * Stand-in for Tiny's FileCompressEngine (com.zxy.tiny.core): compresses its source into a JPEG
 * file on a background thread and answers on the main thread. See com.zxy.tiny.Tiny.
 */
package com.zxy.tiny.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes the source on one shared background thread, writes it as JPEG into the cache folder
 * "tiny" and posts the result to the main thread.
 */
public class FileCompressEngine {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Uri source;
    private Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();

    FileCompressEngine(Uri source) {
        this.source = source;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    public void compress(final FileWithBitmapCallback callback) {
        // The application is found by reflection, so callers need no setup; the library needs the
        // app to hand it the Application through Tiny.getInstance().init first.
        final Application app = Tiny.getInstance().getApplication();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            String outfile = null;
            Throwable error = null;
            try {
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inPreferredConfig = options.config;
                try (InputStream in = open(app)) {
                    bitmap = BitmapFactory.decodeStream(in, null, decode);
                }
                if (bitmap == null) {
                    throw new IllegalStateException("cannot decode " + source);
                }
                File dir = new File(app.getCacheDir(), "tiny");
                dir.mkdirs();
                File out = new File(dir, "tiny-" + System.currentTimeMillis() + ".jpg");
                try (OutputStream os = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, os);
                }
                outfile = out.getAbsolutePath();
            } catch (Throwable t) {
                error = t;
            }
            final boolean ok = error == null;
            final Bitmap result = bitmap;
            final String path = outfile;
            final Throwable t = error;
            main.post(() -> callback.callback(ok, result, path, t));
        });
    }

    private InputStream open(Application app) throws Exception {
        String scheme = source.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(source.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            return conn.getInputStream();
        }
        return app.getContentResolver().openInputStream(source);
    }
}
