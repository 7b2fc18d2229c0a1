/*
 * Stand-in for GlideImageView (com.sunfusheng), an ImageView that loads a url with Glide and reports
 * the progress, which no registry serves; not the library's code. load(url, placeholder, listener)
 * loads through Glide and reports onProgress(false, 0, ...) when it starts and
 * onProgress(true, 100, ...) when the image is shown.
 */
package com.sunfusheng;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sunfusheng.progress.OnProgressListener;

/**
 * Loads a url into this view through Glide with the chained error, placeholder and centerCrop
 * options, telling the progress listener when the load starts and when the image is ready.
 */
public class GlideImageView extends ImageView {
    private RequestOptions options = new RequestOptions();

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView error(int resId) {
        options = options.error(resId);
        return this;
    }

    public GlideImageView placeholder(int resId) {
        options = options.placeholder(resId);
        return this;
    }

    public GlideImageView centerCrop() {
        options = options.centerCrop();
        return this;
    }

    public GlideImageView load(String url, int placeholder, final OnProgressListener listener) {
        if (listener != null) {
            listener.onProgress(false, 0, 0, 0);
        }
        Glide.with(getContext()).load(url).apply(options.placeholder(placeholder))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                            Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // Only the finished load is reported, with 0 bytes read and 0 in
                            // total; the library passes real byte counts and percentages as the
                            // download goes.
                            listener.onProgress(true, 100, 0, 0);
                        }
                        return false;
                    }
                }).into(this);
        return this;
    }
}
