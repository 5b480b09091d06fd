/*
 * Holds the base URL that the app's requests share, plus a few request helpers. updateUrls
 * replaces the URL, and addCommonParams stamps platform, app and OS details on a URL builder.
 * requestWelfareUserId fetches one value on its own thread. LocalServerInterceptor rewrites each
 * request's scheme, host and port when the app.server property is set.
 */
package cn.branonex.financial_v2.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.model.dratetia.UserSession;

import com.dratetia.support.base.net.HttpRequest;
import com.dratetia.support.common.util.MediaScanner;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The servers the app talks to. The base URL starts at the production host and follows the host
 * list that the start page applies (updateUrls). The setting "app.server" (a system property such
 * as http://127.0.0.1:18080) sends every request of the app to that server instead.
 */
public class ServerConfig {

    /**
     * volatile, so a URL set by updateUrls on one thread is seen by requests built on other
     * threads.
     */
    private static volatile String baseUrl = "https://api.app.example/";

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Applies the host list {"api": "https://..."}; other keys are ignored.
     */
    public static void updateUrls(JsonObject hosts) {
        JsonElement api = hosts.get("api");
        if (api != null && !TextUtils.isEmpty(api.getAsString())) {
            String url = api.getAsString();
            // A trailing slash is added when missing, so relative paths such as user/welfare/uid
            // join onto the URL as a path segment. An absent or empty api value keeps the current
            // URL.
            baseUrl = url.endsWith("/") ? url : url + "/";
        }
    }

    /**
     * The parameters every request of the host lookup carries.
     */
    public static void addCommonParams(HttpUrl.Builder builder) {
        // Needs CustomApplication's onCreate to have run, since getAppContext reads the instance
        // stored there.
        Context context = CustomApplication.getAppContext();
        builder.addQueryParameter("platform", "android")
                .addQueryParameter("app_version", MediaScanner.getVersionName(context))
                .addQueryParameter("os_version", String.valueOf(Build.VERSION.SDK_INT))
                .addQueryParameter("package", context.getPackageName());
    }

    /**
     * Asks the server for the welfare user id of this phone, in the background, and keeps it in the
     * session once the answer has code 1.
     */
    public static void requestWelfareUserId(final Context context, final String phone) {
        // The application context lets the thread outlive the caller without holding on to an
        // activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure here lands in the catch and leaves the stored welfare id as it was:
                // an unparsable URL, a network error, an unexpected body or a missing field.
                try {
                    String url = HttpUrl.parse(baseUrl + "user/welfare/uid").newBuilder()
                            .addQueryParameter("phone", phone).build().toString();
                    HttpRequest request = HttpRequest.get(url);
                    if (request.isSuccessful()) {
                        JsonObject json = new JsonParser().parse(request.body()).getAsJsonObject();
                        // Only code 1 counts as success; any other code stores nothing.
                        if (json.get("code").getAsInt() == 1) {
                            String welfareId = json.getAsJsonObject("data").get("welfare_uid").getAsString();
                            UserSession.saveStringInfo(appContext, UserSession.PREFS_WELFARE_UID, welfareId);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Sends a request to the "app.server" setting's server when it is set, keeping path and query.
     */
    public static class LocalServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String server = System.getProperty("app.server");
            if (TextUtils.isEmpty(server)) {
                return chain.proceed(chain.request());
            }
            HttpUrl local = HttpUrl.parse(server);
            // Only scheme, host and port come from the setting, so the request keeps its own path
            // and query and the setting's path is ignored. When the setting gives no port, HttpUrl
            // supplies the scheme's default.
            HttpUrl url = chain.request().url().newBuilder()
                    .scheme(local.scheme()).host(local.host()).port(local.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }
    }
}
