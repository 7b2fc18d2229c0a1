/*
 * Adapts Glide to the ImageEngine interface through one lazily created shared instance. Each
 * method starts a Glide request bound to the given context. One method blocks for a sized bitmap.
 * The others load a URI into an ImageView as an animated GIF, a still bitmap or a plain drawable,
 * cross-fading on the GIF and photo paths.
 */
package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * 基于Glide的图片加载器
 */
public class GlideImageLoader implements ImageEngine {
    private GlideImageLoader() {
    }

    private static GlideImageLoader instance;

    /**
     * Creates the instance on the first call. The second null check inside the class lock stops
     * two threads that both saw null from each building one.
     */
    public static GlideImageLoader getInstance() {
        if (null == instance) {
            synchronized (GlideImageLoader.class) {
                if (null == instance) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public Bitmap getCacheBitmap(@NonNull Context context, @NonNull Uri url, int width, int height) throws Exception {
        // Blocks the calling thread until Glide delivers a bitmap sized to width by height. A
        // failed load surfaces through the declared exception.
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .submit(width, height)
                .get();
    }

    @Override
    public void loadGif(@NonNull Context context, @NonNull Uri url, @NonNull ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
        // Requesting a bitmap decodes only the first frame, so an animated GIF appears still.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadPhoto(@NonNull Context context, @NonNull Uri url, @NonNull ImageView imageView) {
        Glide.with(context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}
