/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache), which no registry
 * serves; not the library's code. No local proxy: getProxyUrl answers a file:// URL of the cached
 * copy once a video is cached, else the original URL, and starts one background download into the
 * cache dir (context.getCacheDir()/video-cache); the oldest files go once the cache passes its size.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Names each cached copy by the hex MD5 of its URL and downloads on one background thread into a
 * .download file, which is renamed into place only when complete; the loading set stops a second
 * download of the same URL. Each hit refreshes the file's modified time, so trim deletes the least
 * recently read files first and always keeps the newest one.
 */
public class HttpProxyCacheServer {
    private final File dir;
    private final long maxSize;
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<>());
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();

    private HttpProxyCacheServer(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    public String getProxyUrl(String url) {
        File f = file(url);
        if (f.isFile()) {
            f.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(f).toString();
        }
        if (url.startsWith("http") && loading.add(url)) downloader.execute(() -> download(url, f));
        return url;
    }

    public boolean isCached(String url) {
        return file(url).isFile();
    }

    private File file(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : d) name.append(String.format("%02x", b));
            return new File(dir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void download(String url, File f) {
        File tmp = new File(dir, f.getName() + ".download");
        try {
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                conn.disconnect();
            }
            if (tmp.renameTo(f)) trim();
        } catch (Exception e) {
            tmp.delete();
        } finally {
            loading.remove(url);
        }
    }

    /** Deletes the least recently used files until the cache fits in maxSize. */
    private void trim() {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) return;
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File x : files) total += x.length();
        for (int i = 0; i < files.length - 1 && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static final class Builder {
        private final File dir;
        private long maxSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            dir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long bytes) {
            maxSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(dir, maxSize);
        }
    }
}
