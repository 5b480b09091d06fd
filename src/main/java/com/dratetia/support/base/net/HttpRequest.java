/*
 * Performs a synchronous GET through ApiFactory's shared client and keeps only the status code and
 * the body text, so the response is already closed when the caller gets the result.
 */
package com.dratetia.support.base.net;

import com.dratetia.support.network.ApiFactory;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A blocking GET on the app's shared client: run it off the main thread.
 */
public class HttpRequest {

    private final int code;
    private final String body;

    private HttpRequest(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * try-with-resources closes the response even when reading the body throws; a missing body
     * becomes an empty string, and a network failure surfaces as IOException.
     */
    public static HttpRequest get(CharSequence url) throws IOException {
        Request request = new Request.Builder().url(url.toString()).get().build();
        try (Response response = ApiFactory.getClient().newCall(request).execute()) {
            return new HttpRequest(response.code(), response.body() == null ? "" : response.body().string());
        }
    }

    public boolean isSuccessful() {
        // Only 2xx counts as success, so any 3xx code that reaches here is reported as a failure.
        return code >= 200 && code < 300;
    }

    public String body() {
        return body;
    }
}
