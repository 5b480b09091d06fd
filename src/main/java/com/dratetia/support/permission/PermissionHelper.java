/*
 * Asks for one runtime permission per call. A permission already held is answered at once through
 * onGranted. Otherwise a view-less RequestFragment, found or added under a fixed tag, makes the
 * system request and turns the answer into onGranted, onDenied or onNeverAskAgain. The fragment
 * keeps only the latest permission and callback, so a second request made before the first answer
 * replaces the first.
 */
package com.dratetia.support.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dratetia.support.base.utils.PermissionUtils;
import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.Permission;

/**
 * Asks for one runtime permission from any FragmentActivity: the answer comes back to the callback
 * through a small fragment without a view, so the activity needs no code of its own for it.
 */
public class PermissionHelper {

    private static final String TAG = "permission_helper";

    public static void request(FragmentActivity activity, String permission, PermissionCallback callback) {
        if (PermissionUtils.hasPermission(activity, permission)) {
            callback.onGranted(new Permission(permission, true));
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // Committed now so the fragment is attached before request() calls requestPermissions
            // on it; state loss is allowed so this also works after the activity has saved its
            // state.
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.request(permission, callback);
    }

    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x5e1;

        private String permission;
        private PermissionCallback callback;

        void request(String permission, PermissionCallback callback) {
            this.permission = permission;
            this.callback = callback;
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The callback is read and cleared before any call, so a second delivery finds null
            // and returns, and a callback that starts a new request inside the answer is not wiped
            // afterwards.
            PermissionCallback callback = this.callback;
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            this.callback = null;
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Permission result = new Permission(permission, granted);
            if (granted) {
                callback.onGranted(result);
            } else if (shouldShowRequestPermissionRationale(permission)) {
                callback.onDenied(result);
            } else {
                callback.onNeverAskAgain(result);
            }
        }
    }
}
