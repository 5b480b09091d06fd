/*
 * Base for fragments on CLPMPhotoFragment. It holds a weak reference to the attached activity, a
 * Gson and a Handler. A local broadcast receiver is registered in onCreate when
 * shouldRegisterReceiver opts in; it forwards each matching broadcast to doReceive and is
 * unregistered in onDestroy. getTakePhoto exposes the parent's take-photo options builder to
 * callers.
 */
package cn.branonex.financial_v2.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.dratetia.support.photomaster.CLPMPhotoFragment;
import com.dratetia.support.photomaster.CLPMTakePhotoOptions;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public abstract class PhotoFragment extends CLPMPhotoFragment{
    protected Gson gson = new Gson();
    protected WeakReference<Activity> activityHolder;
    protected Handler handler = new Handler();
    protected LocalBroadcastManager localBroadcast;
    private IntentFilter filter = new IntentFilter();
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            doReceive(intent);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Weak, so the fragment does not pin the activity; get() may return null later.
        activityHolder = new WeakReference<>(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the host activity as context, so this must run while attached.
        localBroadcast = LocalBroadcastManager.getInstance(getActivity());
        if (shouldRegisterReceiver(filter)) {
            localBroadcast.registerReceiver(receiver, filter);
        }
    }

    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    protected void doReceive(Intent intent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and regardless of registration; LocalBroadcastManager ignores
        // a receiver it does not hold.
        localBroadcast.unregisterReceiver(receiver);
    }

    protected final boolean isActivityDead() {
        FragmentActivity activity = getActivity();
        // No activity counts as dead; the isDestroyed check applies only on API 17 and later.
        boolean activityDead = activity == null;
        if (activity != null) {
            activityDead = activity.isFinishing();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                activityDead = activityDead || activity.isDestroyed();
            }
        }
        return activityDead;
    }

    public CLPMTakePhotoOptions.Builder getTakePhoto() {
        return takePhotoBuilder();
    }

}
