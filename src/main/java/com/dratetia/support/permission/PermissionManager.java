/*
 * Routes permission requests by request code. request() answers at once when nothing is missing;
 * otherwise it parks the listener in a static SparseArray and starts the system dialog. The
 * activity forwards its result to onRequestPermissionsResult, which takes the listener out and
 * splits the permissions into granted and denied. Reusing a code before its answer replaces the
 * earlier listener.
 */
package com.dratetia.support.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.dratetia.support.base.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks an activity's runtime permissions by request code. The activity hands its
 * onRequestPermissionsResult to onRequestPermissionsResult here, which answers the request's
 * listener.
 */
public class PermissionManager {

    public interface Listener {
        void onResult(List<String> granted, List<String> denied);
    }

    private static final SparseArray<Listener> PENDING = new SparseArray<>();

    /**
     * Answers at once when every permission is already held; otherwise shows the system request.
     */
    public static void request(Activity activity, int requestCode, String[] permissions, Listener listener) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionUtils.hasPermission(activity, permission)) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        // The empty missing list doubles as the denied list; an empty permissions array also lands
        // here, reporting two empty lists.
        if (missing.isEmpty()) {
            listener.onResult(granted, missing);
            return;
        }
        synchronized (PENDING) {
            PENDING.put(requestCode, listener);
        }
        // The whole array is requested, held permissions included, so the answer lists every
        // permission.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Listener listener;
        synchronized (PENDING) {
            // Get and remove under one lock, so each request is answered once and unknown codes
            // return without effect.
            listener = PENDING.get(requestCode);
            PENDING.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // E.g. [CAMERA, READ_CONTACTS] with results [GRANTED, DENIED] gives granted [CAMERA],
            // denied [READ_CONTACTS]; missing results, such as an interrupted request's empty
            // arrays, count as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        listener.onResult(granted, denied);
    }
}
