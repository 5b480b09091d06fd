/*
 * Keeps one process-wide waiting callback for the login flow and registers itself on the default
 * EventBus while a login may be in progress. Both login overloads go through await, which swaps in
 * the new callback and registers. A LoginEvent of type 6, a call to cancel, or a call to release
 * resolves the callback through take, so it fires once. release also unregisters, so a later login
 * registers again.
 */
package cn.branonex.financial_v2.util;

import android.content.Context;

import cn.branonex.financial_v2.courier.login.LoginRouter;
import cn.branonex.financial_v2.event.LoginEvent;
import cn.branonex.financial_v2.model.dratetia.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Opens the login and reports its outcome to one waiting callback, once: success when the login
 * finishes (LoginEvent 6), cancel when the login is cancelled or its screens are released first.
 * A new login replaces a waiting callback, which is then reported as cancelled.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginCallback callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void login(Context context, LoginCallback callback) {
        await(callback);
        LoginRouter.openLogin(context);
    }

    /**
     * The passive login, which carries from.
     */
    public void login(Context context, String from, LoginCallback callback) {
        await(callback);
        LoginRouter.openPassiveLogin(context, from);
    }

    /**
     * A logged-in user succeeds at once; otherwise the login opens.
     */
    public void requestLogin(Context context, LoginCallback callback) {
        if (UserSession.isLogin(context)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        login(context, callback);
    }

    public void cancel() {
        LoginCallback pending = take();
        if (pending != null) {
            pending.onCancel();
        }
    }

    /**
     * The login screens are gone: a callback still waiting is cancelled.
     */
    public void release(Context context) {
        // The context is not read. The waiting callback is cancelled before the bus registration
        // is dropped.
        cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        // Only type 6 resolves the wait; any other LoginEvent leaves the callback waiting.
        if (event.type == 6) {
            LoginCallback pending = take();
            if (pending != null) {
                pending.onSuccess();
            }
        }
    }

    private void await(LoginCallback callback) {
        LoginCallback previous;
        synchronized (this) {
            previous = this.callback;
            this.callback = callback;
        }
        // The same object passed again is kept. A different waiting callback is cancelled outside
        // the lock.
        if (previous != null && previous != callback) {
            previous.onCancel();
        }
        // Checked first because EventBus throws when one object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private synchronized LoginCallback take() {
        LoginCallback pending = callback;
        callback = null;
        return pending;
    }

    /**
     * Override what is needed. onSuccess goes on to onLoginSuccess unless overridden without super.
     */
    public static class LoginCallback {

        public void onSuccess() {
            onLoginSuccess();
        }

        public void onLoginSuccess() {

        }

        public void onCancel() {

        }
    }
}
