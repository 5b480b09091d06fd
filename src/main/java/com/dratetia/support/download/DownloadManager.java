/*
 * Fetches URLs through the shared OkHttp client and stores each body in cache/downloads, in a file
 * named from the URL's digest. download records waiting listeners per URL in running, so
 * concurrent requests for one URL share a single fetch. The network callback saves the body
 * through a temp file; finish then removes the URL's entry and posts to the main thread, telling
 * the waiting listeners first and then every registered callback. download does not check the
 * cache first; callers can use getCachedFile to skip a fetch.
 */
package com.dratetia.support.download;

import android.os.Handler;
import android.os.Looper;

import cn.branonex.financial_v2.app.CustomApplication;

import com.dratetia.support.common.util.Digests;
import com.dratetia.support.common.util.FileUtils;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadCallback;
import com.dratetia.support.network.ApiFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files (such as GIF icons) into the app's cache, one file per URL. Each download's own
 * listener and every registered callback are told on the main thread once the file is saved.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * Global callbacks, in a copy-on-write list, so the main-thread loop in finish can run while
     * register or unregister change the list.
     */
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Maps a URL to the listeners waiting for its fetch; an entry exists only while a fetch is in
     * flight. Access is guarded by synchronizing on the map itself.
     */
    private final Map<String, List<DownloadCallback>> running = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void register(DownloadCallback callback) {
        // A duplicate registration is ignored, so a callback is told only once per download.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(DownloadCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The cache file of a URL; it exists only once that URL has been downloaded.
     */
    public File getCachedFile(String url) {
        File dir = new File(CustomApplication.getAppContext().getCacheDir(), "downloads");
        // The name is the hex MD5 digest of the URL's UTF-8 bytes, so one URL always maps to the
        // same file; url must not be null.
        return new File(dir, Digests.Md5.hex(url.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Starts downloading url, unless it is already downloading: then listener is told when that
     * download ends.
     */
    public void download(final String url, DownloadCallback listener) {
        synchronized (running) {
            List<DownloadCallback> waiting = running.get(url);
            // The listener joins the running fetch under the lock, so finish, which removes the
            // list under the same lock, cannot miss it.
            if (waiting != null) {
                waiting.add(listener);
                return;
            }
            waiting = new ArrayList<>();
            // A null listener is stored too; finish skips null entries when notifying.
            waiting.add(listener);
            running.put(url, waiting);
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // A malformed URL ends at once through finish, which removes the entry just added, so
            // a later attempt can start again.
            finish(url, null);
            return;
        }
        ApiFactory.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(url, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = null;
                try {
                    if (response.isSuccessful()) {
                        // Only 2xx responses are saved; any other status reaches finish with a
                        // null file.
                        file = save(url, response.body().byteStream());
                    }
                } catch (IOException e) {
                    file = null;
                } finally {
                    // Closing in finally frees the connection whether or not saving worked.
                    response.close();
                }
                finish(url, file);
            }
        });
    }

    private File save(String url, InputStream in) throws IOException {
        File target = getCachedFile(url);
        File dir = target.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Writing to a .tmp file and then renaming means the cached file appears only when it is
        // complete.
        File temp = new File(dir, target.getName() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            FileUtils.copy(in, out);
        } finally {
            out.close();
        }
        // On a failed rename the temp file stays behind; the next download of the URL writes over
        // it.
        if (!temp.renameTo(target)) {
            throw new IOException("cannot save " + target);
        }
        return target;
    }

    /**
     * A failed download (file null) tells nobody; its URL may be downloaded again.
     */
    private void finish(final String url, final File file) {
        final List<DownloadCallback> waiting;
        synchronized (running) {
            // Removing the entry first lets a new download of the same URL start even before these
            // listeners are told.
            waiting = running.remove(url);
        }
        if (file == null || waiting == null) {
            return;
        }
        // The waiting list is already out of the map, so no new listener can join it while this
        // loop runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo info = new DownloadInfo(url);
                for (DownloadCallback callback : waiting) {
                    if (callback != null) {
                        callback.onDownloadComplete(info, file);
                    }
                }
                for (DownloadCallback callback : callbacks) {
                    callback.onDownloadComplete(info, file);
                }
            }
        });
    }
}
