/*
 * Turns the support library's three-way permission result into one boolean callback. Granted maps
 * to true, while denied and never-ask-again both map to false. Never-ask-again also shows a toast
 * built from description, so the user knows what to switch on in the system settings.
 */
package cn.branonex.financial_v2.util;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dratetia.support.permission.model.Permission;

/**
 * Asks for one runtime permission and answers yes or no; the request itself is the support
 * library's PermissionHelper. description names the permission to the user when only the system
 * settings can still grant it.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionResult(boolean accessed);
    }

    /**
     * callback must not be null, because every branch below calls it without a check.
     */
    public static void requestPermission(final FragmentActivity activity, String permission, final String description,
                                         final PermissionCallback callback) {
        com.dratetia.support.permission.PermissionHelper.request(activity, permission,
                new com.dratetia.support.permission.callback.PermissionCallback() {
                    @Override
                    public void onGranted(Permission permission) {
                        callback.onPermissionResult(true);
                    }

                    @Override
                    public void onDenied(Permission permission) {
                        callback.onPermissionResult(false);
                    }

                    @Override
                    public void onNeverAskAgain(Permission permission) {
                        // The toast is the fixed prompt followed directly by description, so
                        // description should be a short name the sentence can end with; the caller
                        // still receives false afterwards.
                        Toast.makeText(activity, "请在系统设置中允许" + description, Toast.LENGTH_SHORT).show();
                        callback.onPermissionResult(false);
                    }
                });
    }
}
