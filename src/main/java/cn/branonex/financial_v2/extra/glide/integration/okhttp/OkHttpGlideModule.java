package cn.branonex.financial_v2.extra.glide.integration.okhttp;

import android.content.Context;

import cn.branonex.financial_v2.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.InputStream;

/**
 * A Glide module that loads http(s) urls with {@link OkHttpUrlLoader} and sets the tag id used by view targets.
 */
public class OkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide keeps its request on views under this id, which leaves the plain view tag free for
        // app code.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Replaces the default GlideUrl loader, so every URL image goes through OkHttp and carries
        // the app User-Agent.
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.OkHttpLoaderFactory());
    }
}
