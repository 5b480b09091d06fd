/*
 * Tests the login manager singleton under Robolectric. A login request opens LoginEmptyActivity,
 * and a LoginEvent posted on the default EventBus settles whichever callback is still pending. A
 * newer request, cancel and release each decide what an older callback hears. Counting records how
 * often each outcome reached a callback, so every test can check that a request got exactly one
 * report and never both kinds.
 */
package cn.branonex.financial_v2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.event.LoginEvent;

import com.dratetia.libraries.login.LoginEmptyActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private Application app;

    /** Counts each report; onSuccess keeps its default, which goes on to onLoginSuccess. */
    static class Counting extends LoginManager.LoginCallback {
        /**
         * Number of onLoginSuccess calls. Success reaches it through the default onSuccess.
         */
        int success;
        /**
         * Number of onCancel calls. Each test expects at most one per callback.
         */
        int cancel;

        @Override
        public void onLoginSuccess() {
            success++;
        }

        @Override
        public void onCancel() {
            cancel++;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void reportsTheOutcomeOnce() {
        Counting first = new Counting();
        Counting second = new Counting();
        // The first request starts the login screen, and its start intent is what the last
        // assertion of this test reads.
        LoginManager.getInstance().login(app, first);
        // A second login replaces the first, which is then cancelled.
        LoginManager.getInstance().login(app, second);

        // Two identical events are posted. Only the first settles second, because the asserts
        // expect second.success to be 1 and not 2.
        EventBus.getDefault().post(new LoginEvent(6));
        EventBus.getDefault().post(new LoginEvent(6));
        // The outcome is already reported, so this cancel must not reach either callback:
        // second.cancel stays 0.
        LoginManager.getInstance().cancel();
        // release leaves the manager idle for the next test, since the singleton and the default
        // bus outlive this method.
        LoginManager.getInstance().release(app);

        assertEquals(0, first.success);
        assertEquals(1, first.cancel);
        assertEquals(1, second.success);
        assertEquals(0, second.cancel);
        assertEquals(LoginEmptyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void releaseCancelsALoginThatNeverFinished() {
        Counting callback = new Counting();
        // This overload takes an extra string before the callback. The outcome rules checked here
        // are the same as for the two-argument login.
        LoginManager.getInstance().login(app, "user_center", callback);
        // release ends the pending request, and the callback hears a cancel at once.
        LoginManager.getInstance().release(app);
        // This event arrives after release has already reported a cancel, so it must add no
        // success.
        EventBus.getDefault().post(new LoginEvent(6));

        assertEquals(0, callback.success);
        assertEquals(1, callback.cancel);
    }

    @Test
    public void requestLoginOfALoggedInUserSucceedsWithoutOpeningTheLogin() {
        // Saved tokens make the user count as signed in for requestLogin.
        AccountStore.saveTokens(app, "ac-2", "rf-2", 0L);
        Counting callback = new Counting();
        // Because the user is signed in, requestLogin reports success directly, and the last
        // assert shows that no start intent is queued.
        LoginManager.getInstance().requestLogin(app, callback);

        assertEquals(1, callback.success);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
