/*
 * Fetches a file through the shared OkHttp client on the IntentService worker thread, handling one
 * queued intent at a time. It stores the file under the app's private files, so readers can find
 * it by name and look up its title in the "downloads" preferences. The body streams into a ".part"
 * sibling first, and the final file is replaced only after copying has finished.
 */
package cn.branonex.financial_v2.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.support.common.util.FileUtils;
import com.dratetia.support.network.ApiFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads "extra_url" into the app's files (files/download/, named by the url's last path
 * segment), one intent after another, and keeps "extra_title" for the file in the "downloads"
 * preferences (file name to title).
 */
public class DownloadService extends IntentService {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    public static final String PREFS_TITLES = "downloads";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        File dir = new File(getFilesDir(), "download");
        dir.mkdirs();
        File file = new File(dir, name);
        // Written to a temporary file first, so a broken download leaves no partial file behind.
        File part = new File(dir, name + ".part");
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = ApiFactory.getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(part)) {
                FileUtils.copy(response.body().byteStream(), out);
            }
            // An earlier download with the same name is replaced. The title is recorded, keyed by
            // the final file name, only when the rename succeeds.
            if (file.exists()) {
                file.delete();
            }
            if (part.renameTo(file)) {
                getSharedPreferences(PREFS_TITLES, MODE_PRIVATE).edit()
                        .putString(file.getName(), intent.getStringExtra(EXTRA_TITLE)).apply();
            }
        } catch (IOException e) {
            // On a network or write failure the temporary file is dropped and nothing is written
            // to the preferences.
            part.delete();
        }
    }
}
