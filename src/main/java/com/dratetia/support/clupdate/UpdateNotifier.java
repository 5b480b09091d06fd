/*
 * Process-wide holder that reuses notification builders, keyed by package name, to mark an install
 * as finished. It also forwards install requests to ApkUtils after validating the archive.
 */
package com.dratetia.support.clupdate;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

class UpdateNotifier {
    private static UpdateNotifier instance;

    private Map<String, NotificationCompat.Builder> builders;
    private Map<String, Integer> notificationIds;
    private Context context;
    private NotificationManager notificationManager;
    private int nextId = 1;


    /**
     * The first caller's context is kept for the life of the instance; contexts passed later are
     * ignored.
     */
    public static UpdateNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateNotifier(context);
        }
        return instance;
    }

    private UpdateNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builders = new HashMap<>();
        this.notificationIds = new HashMap<>();
    }


    public void notifyInstalled(String packageName, String appName) {
        // Only packages that already have a builder and an id in the maps are updated, and unknown
        // packages are silently ignored; the same tag and id pair replaces the earlier
        // notification.
        if (builders.containsKey(packageName)) {
            NotificationCompat.Builder builder = builders.get(packageName);
            builder.setContentTitle(appName);
            builder.setContentText("安装成功");
            builder.setAutoCancel(true);
            notificationManager.notify(packageName, notificationIds.get(packageName), builder.build());
        }
    }

    public void installApk(String archiveFilePath) {
        if (ApkUtils.isValidArchive(context, archiveFilePath)) {
            ApkUtils.installApk(context, archiveFilePath);
        }
    }

}
