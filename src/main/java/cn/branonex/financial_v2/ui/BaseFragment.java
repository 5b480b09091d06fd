/*
 * The receiver forwards every matching local broadcast to doReceive; it is registered in onCreate
 * and released in onDestroy. The class also keeps a weak reference to the attached activity, a
 * shared Gson and a Handler. It provides keyboard helpers that work through the host activity, and
 * a check for whether that activity is gone.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

/**
 * Fragment base with an optional local broadcast receiver, switched on by overriding
 * shouldRegisterReceiver.
 */
public abstract class BaseFragment extends Fragment {
    protected Gson mGson = new Gson();
    protected WeakReference<Activity> mActivityHolder;
    protected Handler mHandler = new Handler();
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
        // Weak reference so the fragment does not keep the activity alive; callers must expect
        // get() to return null.
        mActivityHolder = new WeakReference<>(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity as context, so onCreate must run while the fragment is attached.
        localBroadcast = LocalBroadcastManager.getInstance(getActivity());
        // Subclasses add actions to the filter and return true; with the default false nothing is
        // registered.
        if (shouldRegisterReceiver(filter)) {
            localBroadcast.registerReceiver(receiver, filter);
        }
    }

    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    protected void doReceive(Intent intent) {

    }

    public void showKeyBoard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    public void hideKeyBoard() {
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called whether or not registration happened; LocalBroadcastManager ignores a receiver it
        // does not hold.
        localBroadcast.unregisterReceiver(receiver);
    }

    protected final boolean isActivityDead() {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, which counts as dead; otherwise finishing counts,
        // or being destroyed on API 17 and later.
        boolean activityDead = activity == null;
        if (activity != null) {
            activityDead = activity.isFinishing();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                activityDead = activityDead || activity.isDestroyed();
            }
        }
        return activityDead;
    }
}
