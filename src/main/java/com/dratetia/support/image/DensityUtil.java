/*
 * Builds a Glide load from an ImageRequest's url, turns off both caches for CacheStrategy.NONE,
 * and sends the result to a custom target or to an image view.
 */
package com.dratetia.support.image;

import android.content.Context;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Runs an ImageRequest through Glide.
 */
public class DensityUtil {

    @SuppressWarnings("unchecked")
    public static void loadImage(Context context, ImageRequest request) {
        // A null context or request does nothing.
        if (context == null || request == null) {
            return;
        }
        DrawableRequestBuilder<String> builder = Glide.with(context).load(request.url);
        // Any other strategy, including null, keeps Glide's default caching.
        if (request.cacheStrategy == CacheStrategy.NONE) {
            builder = builder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        }
        // A target takes precedence over imageView; with neither set, the request is built but
        // never started.
        if (request.target != null) {
            builder.into(request.target);
        } else if (request.imageView != null) {
            builder.into(request.imageView);
        }
    }
}
