/*
 * Runs the location permission request through PermissionManager and reports true as soon as
 * either permission is granted. When both are denied it shows a dialog that cannot be dismissed.
 * Its exit button reports false. Its settings button opens the app's system settings page and
 * reports nothing, leaving the activity to call locate again on return.
 */
package cn.branonex.financial_v2.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import cn.branonex.financial_v2.R;

import com.dratetia.support.permission.PermissionManager;

/**
 * The start's location step: the app needs a location permission, fine or approximate. When the
 * user has given neither, a dialog offers the system settings (the activity repeats the step when
 * it comes back from them) or leaving, which fails the step.
 */
public class Locator {

    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * Request codes the activity matches in onRequestPermissionsResult and onActivityResult.
     * REQUEST_SETTINGS marks the return from the settings page.
     */
    private static final int REQUEST_LOCATION = 0x10c;
    private static final int REQUEST_SETTINGS = 0x10d;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The activity passes its onRequestPermissionsResult to PermissionManager and calls locate
     * again from onActivityResult.
     */
    public void locate(final Activity activity, final Callback callback) {
        PermissionManager.request(activity, REQUEST_LOCATION, PERMISSIONS, (granted, denied) -> {
            // One granted permission is enough, e.g. approximate location alone.
            if (!granted.isEmpty()) {
                callback.onResult(true);
            } else {
                askForSettings(activity, callback);
            }
        });
    }

    private void askForSettings(final Activity activity, final Callback callback) {
        // A closing activity cannot show the dialog, so the step fails at once.
        if (activity.isFinishing()) {
            callback.onResult(false);
            return;
        }
        // Not cancellable, so the user has to pick one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.start_locate_title)
                .setMessage(R.string.start_locate_message)
                .setCancelable(false)
                .setPositiveButton(R.string.start_locate_settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, REQUEST_SETTINGS);
                })
                .setNegativeButton(R.string.start_locate_exit, (dialog, which) -> callback.onResult(false))
                .show();
    }
}
