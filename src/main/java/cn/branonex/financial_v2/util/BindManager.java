/*
 * Keeps one process-wide pending callback for the phone-binding flow and resolves it exactly once.
 * startBind skips the flow when AccountStore already holds a phone. startBindForResult stores the
 * callback, cancels any different one it replaces, and opens the binding screen. The first call
 * also registers, for the rest of the process, a local broadcast receiver that reports success and
 * an ActivityMonitor listener that reports cancel. Both report through take, so whichever comes
 * first wins and the other finds nothing.
 */
package cn.branonex.financial_v2.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.courier.login.LoginRouter;

import com.dratetia.support.monitor.ActivityMonitor;

/**
 * Opens the phone binding of the login library and reports its outcome to one waiting callback,
 * once: success on the "receiver_bind_phone_success" broadcast, cancel when the login library's
 * screens have all closed without it (as ActivityMonitor sees them), or when a new binding replaces
 * the callback.
 */
public class BindManager {

    private static final BindManager INSTANCE = new BindManager();
    /**
     * Class-name prefix that marks the login library's screens. It is matched against destroyed
     * activities and against living ones.
     */
    private static final String LOGIN_SCREENS = "com.dratetia.libraries.login.";

    /**
     * Main-thread handler that delays the cancel check until after the work already queued on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BindCallback callback;
    /**
     * Set on the first listen and never cleared, so later calls skip registration.
     */
    private boolean listening;

    public static BindManager getInstance() {
        return INSTANCE;
    }

    /**
     * An account that already has a phone is bound and succeeds at once; otherwise the binding
     * opens.
     */
    public void startBind(Context context, BindCallback callback) {
        if (!TextUtils.isEmpty(AccountStore.getPhone(context))) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        startBindForResult(context, callback);
    }

    /**
     * Opens the binding with the account's phone and waits for its outcome.
     */
    public void startBindForResult(Context context, BindCallback callback) {
        BindCallback previous;
        synchronized (this) {
            previous = this.callback;
            this.callback = callback;
        }
        // Passing the same callback twice keeps it without a cancel. A different waiting callback
        // is cancelled outside the lock, so its code runs without holding this object.
        if (previous != null && previous != callback) {
            previous.onCancel();
        }
        // Registering with the application context keeps the receiver from holding the calling
        // screen.
        listen(context.getApplicationContext());
        LoginRouter.openBindPhone(context, AccountStore.getPhone(context));
    }

    /**
     * Hands out the waiting callback and clears it under the lock. This makes success and cancel
     * exclusive.
     */
    private synchronized BindCallback take() {
        BindCallback pending = callback;
        callback = null;
        return pending;
    }

    private void listen(Context appContext) {
        if (listening) {
            return;
        }
        listening = true;
        LocalBroadcastManager.getInstance(appContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BindCallback pending = take();
                if (pending != null) {
                    pending.onSuccess();
                }
            }
        }, new IntentFilter("receiver_bind_phone_success"));
        ActivityMonitor.getInstance().addListener(new ActivityMonitor.Listener() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.getClass().getName().startsWith(LOGIN_SCREENS)) {
                    // Posted, so that a bind broadcast sent before the screens closed arrives first.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels only when no login screen is left. For example, with two
                            // login screens open, destroying one leaves the other living, so
                            // nothing is cancelled.
                            if (!ActivityMonitor.getInstance().hasLiving(LOGIN_SCREENS)) {
                                BindCallback pending = take();
                                if (pending != null) {
                                    pending.onCancel();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public interface BindCallback {
        void onSuccess();

        void onCancel();
    }
}
