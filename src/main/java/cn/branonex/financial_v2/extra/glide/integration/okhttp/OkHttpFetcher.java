/*
 * Fetches the bytes behind a Glide URL over OkHttp as an InputStream. loadData builds a request
 * that carries a User-Agent header from MediaScanner, runs it synchronously, and hands back the
 * response body wrapped in a length-aware stream. cleanup later closes both that stream and the
 * body. cancel may be called from another thread to abort the call while it is running. getId uses
 * the URL's cache key.
 */
package cn.branonex.financial_v2.extra.glide.integration.okhttp;

import cn.branonex.financial_v2.app.CustomApplication;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.dratetia.support.common.util.MediaScanner;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpFetcher implements DataFetcher<InputStream> {
    private final Call.Factory callFactory;
    /**
     * Volatile because cancel reads this field from a different thread than the one running
     * loadData.
     */
    private volatile Call call;
    private final GlideUrl url;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpFetcher(Call.Factory client, GlideUrl url) {
        this.callFactory = client;
        this.url = url;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        requestBuilder.addHeader("User-Agent", MediaScanner.getUserAgent(CustomApplication.getInstance()));

        Request request = requestBuilder.build();
        call = callFactory.newCall(request);
        Response response = call.execute();
        // The body is stored before the status check, so cleanup can still close it when a failed
        // response throws below.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = responseBody.contentLength();
        // Glide's ContentLengthInputStream is given the length declared by the body, which lets
        // reads be checked against the expected size.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            // ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String getId() {
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
        // Read once into a local so a concurrent write to call cannot change the value between the
        // null check and cancel.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
