/*
 * Abstract template for the app's activities. onCreate runs a fixed sequence: beforeCreate, the
 * framework create, the layout from getLayoutId, toolbar wiring, optional receiver registration,
 * initViews, then afterCreate. Subclasses fill in these hooks. One local broadcast receiver is
 * registered in onCreate only when shouldRegisterReceiver opts in, and onDestroy releases it
 * together with the tips dialog. The soft keyboard is hidden on every pause, and the toolbar found
 * under navigationBar backs setTitle and the navigation click.
 */
package cn.branonex.financial_v2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.branonex.financial_v2.util.LoginGate;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.widget.toolbar.ClToolbar;

import com.dratetia.libraries.clui.NoStatusBarActivity;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.common.utils.PageLogger;

public abstract class BaseActivity extends NoStatusBarActivity implements View.OnClickListener {

    static {
        // Runs once when the class loads, so vector drawables referenced from resources work for
        // every subclass before any layout is inflated.
        if (!AppCompatDelegate.isCompatVectorFromResourcesEnabled()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * Static and shared by all subclasses: it holds the simple class name of whichever activity
     * ran onCreate last, and each creation overwrites it.
     */
    public static String activityName;
    protected CustomApplication app;
    protected ClToolbar toolbar;
    protected final Handler handler = new Handler();
    protected TipsDialog tips;
    protected LocalBroadcastManager broadcastManager;
    private IntentFilter filter = new IntentFilter();
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This finish action is handled for every subclass, but it only arrives if the
            // subclass added it to the filter in shouldRegisterReceiver; any other matching action
            // goes to onBroadcast.
            if (TextUtils.equals(action, "receiver_finish_activity")) {
                finish();
            }else {
                onBroadcast(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityName = getClass().getSimpleName();
        // Called before super.onCreate, so a subclass can act before the framework builds the
        // activity and before any view exists.
        beforeCreate();
        super.onCreate(savedInstanceState);
        PageLogger.logPage(this.getClass().getSimpleName());
        int layoutRes = getLayoutId();
        // A layout id of 0 skips setContentView, and the toolbar lookup below then finds nothing
        // unless a view was already set.
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }

        app = (CustomApplication) getApplication();
        tips = new TipsDialog(this);

        toolbar = (ClToolbar) findViewById(R.id.navigationBar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(view -> finish());
        }

        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The subclass fills the shared filter with actions and returns true to opt in; with the
        // default false the receiver stays unregistered.
        if (shouldRegisterReceiver(filter)) {
            broadcastManager.registerReceiver(receiver, filter);
        }

        // initViews runs after the layout, app, tips and toolbar are set, so subclasses may use
        // all of them there.
        initViews();
        afterCreate(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected void beforeCreate() {

    }

    protected abstract void initViews();

    protected void afterCreate(Bundle savedInstanceState) {

    }

    protected void onBroadcast(Intent intent) {

    }

    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // When LoginGate says so, the activity closes directly instead of going through the
        // default back handling.
        if (LoginGate.shouldFinishOnBack()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void showKeyBoard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    protected void hideKeyboard() {
        // Goes through getFocusedView so a subclass can choose whose window token is used; nothing
        // happens when no view has focus.
        View focusedView = getFocusedView();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    protected View getFocusedView() {
        return getCurrentFocus();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Replaces the framework behaviour: the title goes only to the toolbar and is dropped when
        // there is none.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public ClToolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onPause() {
        // The soft keyboard is dismissed every time the activity leaves the foreground.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Any exception from cancelling the dialog is swallowed, so the receiver is still
        // unregistered and super.onDestroy still runs.
        try {
            if (tips != null) {
                tips.cancel();
            }
        } catch (Exception ignored) {
        }

        if (broadcastManager != null) {
            // Runs even when the receiver was never registered; LocalBroadcastManager ignores a
            // receiver it does not hold.
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public final boolean isDead() {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        boolean bDead = isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bDead = bDead || isDestroyed();
        }
        return bDead;
    }

    /**
     * Empty default so subclasses can pass this as a click listener and override only when needed.
     */
    @Override
    public void onClick(View v) {

    }
}
