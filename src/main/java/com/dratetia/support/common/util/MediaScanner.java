/*
 * Reads facts about the installed app from the package manager and its manifest, and keeps a
 * client id in the private dratetia_device preferences. getVersionCode and getVersionName share
 * getPackageInfo, which turns a null context or an unknown package into null, so both fall back to
 * 0 or an empty string. getUserAgent builds on getVersionName. The client id is made on the first
 * call and read back on later ones. scanMedia only sends a broadcast and does not wait for the
 * scan to finish.
 */
package com.dratetia.support.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.dratetia.support.clupdate.ApkUtils;

import java.io.File;
import java.util.UUID;

/**
 * Facts about the installed app (version, name, channel, client id, User-Agent) and a media scan
 * of the app's pictures folder.
 */
public class MediaScanner {

    /**
     * Preferences file and key that hold the client id; renaming either makes every install start
     * with a new id.
     */
    private static final String PREFS_NAME = "dratetia_device";
    private static final String CUUID_KEY = "cuuid";
    /**
     * Meta-data key read by getChannel.
     */
    private static final String CHANNEL_META_KEY = "CHANNEL";

    /**
     * The manifest's versionCode, or 0 when the package is unknown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * The manifest's versionName, or "" when the package is unknown.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The application label, or "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        return ApkUtils.getAppName(context);
    }

    /**
     * The distribution channel from the manifest meta-data "CHANNEL", or "" without one.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Bundle.get returns the raw value, and a channel written as a number in the manifest
            // comes back as an Integer, so toString turns it into text.
            Object channel = meta != null ? meta.get(CHANNEL_META_KEY) : null;
            return channel != null ? channel.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random client id made on first use and kept in the app's preferences, so it stays the same
     * until the app data is cleared.
     */
    public static synchronized String getCuuid(Context context) {
        // The method is synchronized on the class, so two first calls cannot both miss the stored
        // id and then save different ones.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cuuid = prefs.getString(CUUID_KEY, null);
        // An empty stored value counts as missing and is replaced.
        if (TextUtils.isEmpty(cuuid)) {
            cuuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so the next call sees it.
            prefs.edit().putString(CUUID_KEY, cuuid).apply();
        }
        return cuuid;
    }

    /**
     * The system's HTTP agent followed by "packageName/versionName" (HTTP headers take ASCII only,
     * so the package name stands for the app rather than its label).
     */
    public static String getUserAgent(Context context) {
        String systemAgent = System.getProperty("http.agent");
        // With package name a.b and versionName 2.1 the app part is a.b/2.1; a null context gives
        // just /. If http.agent is unset or empty, the app part stands alone.
        String appAgent = (context != null ? context.getPackageName() : "") + "/" + getVersionName(context);
        return TextUtils.isEmpty(systemAgent) ? appAgent : systemAgent + " " + appAgent;
    }

    /**
     * Asks the media scanner to rescan the app's pictures folder, so pictures the app removed
     * leave the gallery. A null context does nothing.
     */
    public static void scanMedia(Context context) {
        if (context == null) {
            return;
        }
        // This is the app-specific pictures directory; it is null when external storage is
        // unavailable, and then nothing is sent.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dir)));
        }
    }

    /**
     * Flag 0 asks only for the basic package fields, which is all that versionCode and versionName
     * need.
     */
    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
