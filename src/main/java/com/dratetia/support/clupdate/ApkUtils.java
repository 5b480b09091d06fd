/*
 * Static helpers for an update flow: checking that a file on disk parses as an Android package,
 * handing it to the system installer, and reading the running app's label. UpdateNotifier chains
 * the first two and installs only after the archive check passes.
 */
package com.dratetia.support.clupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class ApkUtils {


    /**
     * 获取APK可以使用状态
     *
     * @return true-使用； false-不能使用
     */
    public static boolean isValidArchive(Context context, String archiveFilePath) {
        boolean isValidArchive = false;
        try {
            PackageManager pm = context.getPackageManager();
            Log.e("archiveFilePath", archiveFilePath);
            // getPackageArchiveInfo returns null for a file the package manager cannot parse, so a
            // null result reports false, as any exception does.
            PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                isValidArchive = true;
            }
        } catch (Exception e) {
            isValidArchive = false;
        }
        return isValidArchive;
    }

    /**
     * 安装应用
     *
     * @return 是否已启动安装
     */
    public static boolean installApk(Context context, String archiveFilePath) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        File apkFile = new File(archiveFilePath);

        // A missing path, a directory or an empty file returns false before any intent is sent.
        if (apkFile == null || !apkFile.exists() || !apkFile.isFile()
                || apkFile.length() <= 0) {
            return false;
        }

        // From Android 7 a file: URI may not leave the app; the installer reads the file through
        // the app's FileProvider, which serves its download folder.
        Uri uri = Uri.parse("file://" + archiveFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus a fixed suffix, so it must match a provider
            // declared under that authority, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".photomaster.provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; true only means the intent was
        // sent, not that installation finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return true;
    }


    /**
     * 获取软件名称
     */
    public static String getAppName(Context context) {
        String name = "";
        try {
            PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            name = (String) packageManager
                    .getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to the empty name
        }
        return name;

    }
}
