package cn.branonex.financial_v2.extra.glide.integration.okhttp;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Gives each GlideUrl load a new OkHttpFetcher, and all of them share this loader's call factory.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory client) {
        this.callFactory = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl glideUrl, int width, int height) {
        return new OkHttpFetcher(callFactory, glideUrl);
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Volatile so the double-checked lock in getSharedClient() publishes a fully built client.
         */
        private static volatile Call.Factory sharedClient;
        private Call.Factory callFactory;

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public OkHttpLoaderFactory() {
            this(getSharedClient());
        }

        /**
         * Constructor for  a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public OkHttpLoaderFactory(Call.Factory client) {
            this.callFactory = client;
        }

        /**
         * Lazily creates one OkHttpClient for every factory built with the no-arg constructor. The
         * second null check inside the lock stops two threads from each creating one.
         */
        private static Call.Factory getSharedClient() {
            if (sharedClient == null) {
                synchronized (OkHttpLoaderFactory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context,
                                                  GenericLoaderFactory factories) {
            // Every loader built here shares this factory's client.
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }
}
