/*
 * Sends tracking pings in the background: each URL in the list becomes its own UrlPingTask
 * submitted to TaskExecutor, so the caller never waits on the network and one URL's failure does
 * not stop the others from being queued.
 */
package com.dratetia.support.clad.net;

import android.content.Context;

import com.dratetia.support.clad.util.TaskExecutor;
import com.dratetia.support.network.ApiFactory;

import java.util.List;

/**
 * Sends the tracking pings of an advert (display, click) through UrlPingTask on the
 * TaskExecutor pool, one task per URL, on the app's shared OkHttpClient.
 */
public class AdTracker {

    /**
     * A null list sends nothing; the User-Agent is the app's own (MediaScanner).
     */
    public static void ping(Context context, List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            TaskExecutor.getInstance().execute(new UrlPingTask(ApiFactory.getClient(), null, url, context));
        }
    }
}
