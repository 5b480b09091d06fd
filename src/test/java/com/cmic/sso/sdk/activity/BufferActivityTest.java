/*
 * Checks that a BufferActivity left with the back key reports exactly once to the listener that
 * started it. The result its login produces later must reach neither that listener nor the
 * listener of a newer getToken request. recordTo builds a listener that keeps only each result
 * code, so the tests compare lists of codes.
 */
package com.cmic.sso.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.LoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BufferActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private LoginListener recordTo(final List<String> codes) {
        // Keeps only the result code. The message, bundle and data are dropped.
        return (result, message, bundle, data) -> codes.add(result);
    }

    @Test
    public void loginEndingAfterBackReportsNothingMore() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        AuthnHelper.getInstance(app).getToken(app, "1", recordTo(first));
        // The screen is built from the intent the first getToken started, so it belongs to the
        // first request.
        BufferActivity screen = Robolectric.buildActivity(BufferActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // Pressing back on this screen produces the one report the first listener gets.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // the user tries again while the first screen's login is still running; then it ends
        AuthnHelper.getInstance(app).getToken(app, "1", recordTo(second));
        // The first screen's own login ends late. The asserts show its result is dropped rather
        // than sent to either listener.
        screen.loginCallback.onResult("200002", "未获取到本机号码", new Bundle(), null);

        assertEquals(1, first.size());
        // The single entry is the code reported for the back key, not the late result.
        assertEquals("102121", first.get(0));
        // The newer request heard nothing from the old screen's result.
        assertEquals(0, second.size());
    }
}
