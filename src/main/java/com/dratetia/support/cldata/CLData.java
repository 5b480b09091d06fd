/*
 * Builds Retrofit services whose client adds the signed-in user's access token to each request.
 * CLIENT is derived once from ApiFactory's shared client with one extra interceptor, and create
 * hands each service class to ApiFactory together with that client.
 */
package com.dratetia.support.cldata;

import android.text.TextUtils;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.app.CustomApplication;

import com.dratetia.support.network.ApiFactory;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Retrofit services of the user screens; made like every other service of the app, on the shared
 * client, and their requests carry the signed-in account's access token as "ac_token" when they
 * name none themselves (the passport's logout names no token).
 */
public class CLData {

    /**
     * newBuilder keeps the shared client's settings and adds the interceptor; this is built once,
     * when the class is loaded.
     */
    private static final OkHttpClient CLIENT = ApiFactory.getClient().newBuilder()
            .addInterceptor(new AccessTokenInterceptor())
            .build();

    public static <T> T create(Class<T> service) {
        return ApiFactory.create(service, CLIENT);
    }

    static class AccessTokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            HttpUrl url = chain.request().url();
            String token = AccountStore.getAccessToken(CustomApplication.getAppContext());
            // A token already in the URL wins, even an empty one from "?ac_token=", since
            // queryParameter returns "" rather than null for it; with no stored token the request
            // goes out unchanged.
            if (url.queryParameter("ac_token") != null || TextUtils.isEmpty(token)) {
                return chain.proceed(chain.request());
            }
            // For example, a request to /user/info?x=1 goes out as /user/info?x=1&ac_token=<stored
            // token>.
            HttpUrl withToken = url.newBuilder().addQueryParameter("ac_token", token).build();
            return chain.proceed(chain.request().newBuilder().url(withToken).build());
        }
    }
}
