/*
 * Carries one image load's settings: the Builder fills a single ImageRequest field by field and
 * build() hands it out, while ImageRequestBuilder narrows this to a URL plus an ImageView. The
 * fields stay package-private, and cacheStrategy is ALL unless a caller sets it.
 */
package com.dratetia.support.image;

import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

/**
 * One image load for DensityUtil.loadImage: the URL, where the image goes (an ImageView or a Glide
 * target) and how it is cached.
 */
public class ImageRequest {

    String url;
    ImageView imageView;
    Target target;
    CacheStrategy cacheStrategy = CacheStrategy.ALL;

    public static class Builder {

        /**
         * build() returns this same instance rather than a copy, so a setter called after build()
         * still changes the request already handed out.
         */
        private final ImageRequest request = new ImageRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder imageView(ImageView imageView) {
            request.imageView = imageView;
            return this;
        }

        public Builder target(Target target) {
            request.target = target;
            return this;
        }

        public Builder cacheStrategy(CacheStrategy cacheStrategy) {
            request.cacheStrategy = cacheStrategy;
            return this;
        }

        public ImageRequest build() {
            return request;
        }
    }

    /**
     * The short form: a URL into an ImageView, cached as usual.
     */
    public static class ImageRequestBuilder extends Builder {

        /**
         * Overridden only to narrow the return type, so url(...).into(view) chains without a cast.
         */
        @Override
        public ImageRequestBuilder url(String url) {
            super.url(url);
            return this;
        }

        public ImageRequestBuilder into(ImageView imageView) {
            imageView(imageView);
            return this;
        }
    }
}
