/*
 * Wraps Glide's load chain so callers pass the context, address and target view in one call. A
 * null context or view does nothing, and the placeholder is added only when one is given.
 */
package cn.branonex.financial_v2.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Loads a network image into an ImageView through Glide, with an optional placeholder shown until
 * the image arrives.
 */
public class ImageLoader {

    public static void display(Context context, String url, ImageView imageView, Drawable placeholder) {
        if (context == null || imageView == null) {
            return;
        }
        // Glide.with(context) ties the request to that context's lifecycle.
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (placeholder != null) {
            request = request.placeholder(placeholder);
        }
        request.into(imageView);
    }
}
