/*
 * Sends one GET request to a URL on whatever thread runs it and throws the response away, so only
 * the request itself matters. Common query parameters are appended only when UrlUtils.isOwnUrl
 * accepts the URL. The User-Agent header falls back to MediaScanner's value when none was given.
 * An IllegalArgumentException whose message says "unexpected url" is reported as an analytics
 * event keyed by the URL's first 20 characters. Every other exception is only printed, so callers
 * never see a failure.
 */
package com.dratetia.support.clad.net;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import com.dratetia.support.clad.util.UrlUtils;
import com.dratetia.support.common.util.FileUtils;
import com.dratetia.support.common.util.MediaScanner;
import cn.branonex.financial_v2.app.Analytics;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class UrlPingTask implements Runnable {

    String url;
    String userAgent;
    Context context;
    OkHttpClient client;

    public UrlPingTask(OkHttpClient client, String userAgent, String url,
                       Context context) {
        this.userAgent = userAgent;
        this.url = url;
        this.context = context;
        this.client = client;
    }

    @Override
    public void run() {
        try {
            // A null or empty URL makes run do nothing at all: no request is sent and nothing is
            // reported.
            if (!TextUtils.isEmpty(this.url)) {
                String realUrl = this.url;
                if (UrlUtils.isOwnUrl(realUrl)) { // 只有自有host，才追加公共参数
                    realUrl = UrlUtils.appendCommonParams(this.context, realUrl);
                }
                Request.Builder builder = new Request.Builder().url(realUrl);

                // Both null and "" count as missing here, so either one falls back to the device
                // User-Agent.
                if (TextUtils.isEmpty(userAgent)) {
                    builder.addHeader("User-Agent", MediaScanner.getUserAgent(this.context));
                } else {
                    builder.addHeader("User-Agent", userAgent);
                }
                // Asks the server to close the connection after replying instead of keeping it
                // open for reuse.
                builder.addHeader("connection", "close");
                Call call = client.newCall(builder.build());
                // execute() blocks this thread until the server answers. The response is closed
                // straight away because its body is never read.
                Response response = call.execute();
                FileUtils.close(response);
            }
        } catch (IllegalArgumentException e) {
            // 非法URL：截取前缀上报
            if (e.getMessage().contains("unexpected url")) {
                // realSize is min(length, 20). A 50-character URL reports its first 20 characters,
                // and a 12-character URL is reported whole.
                int TRIM_SIZE = 20;
                int realSize = url.length() <= TRIM_SIZE ? url.length()
                        : TRIM_SIZE;
                String urlTrimed = url.substring(0, realSize);
                HashMap params = new HashMap<>();
                // The trimmed URL is used as the parameter key, with the constant value 1.0.
                params.put(urlTrimed, 1d);
                Analytics.onEvent(context, "clmsg_report_error_url", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
