/*
 * Receives the outcome of one PermissionHelper request through one of three methods.
 */
package com.dratetia.support.permission.callback;

import com.dratetia.support.permission.model.Permission;

public interface PermissionCallback {

    /**
     * Also called straight from PermissionHelper.request, with no dialog, when the permission is
     * already held.
     */
    void onGranted(Permission permission);

    /**
     * Denied this time; the app may ask again.
     */
    void onDenied(Permission permission);

    /**
     * Denied with "don't ask again": only the system settings can grant it now.
     */
    void onNeverAskAgain(Permission permission);
}
