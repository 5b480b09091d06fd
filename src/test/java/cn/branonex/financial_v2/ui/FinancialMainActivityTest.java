/*
 * Builds FinancialMainActivity against the stub server. One test checks that recreating the screen
 * while a menu request is pending leaves a single loan list. The others check that the user icon
 * slides the drawer open and that two quick back presses exit.
 */
package cn.branonex.financial_v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.tab_loan.fragment.BorrowMoneyFragment;
import cn.branonex.financial_v2.ui.tab_user.fragment.FinancialUserFragment;
import com.dratetia.support.network.ApiFactory;
import stubserver.StubServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class FinancialMainActivityTest {

    private FinancialMainActivity activity;
    private ActivityController<FinancialMainActivity> controller;

    @Before
    public void setUp() {
        // Starts the stub server before the activity is built, so requests made during setup have
        // a server to reach.
        AppTest.server();
        controller = Robolectric.buildActivity(FinancialMainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void recreatedScreenHoldsOneLoanList() throws Exception {
        // The drawer's menu answers only once the screen has been recreated; after the count-down
        // the route answers as before.
        CountDownLatch recreated = new CountDownLatch(1);
        StubServer server = AppTest.server();
        // Replaces the menu route. The handler blocks until the latch opens or 5 s pass; the
        // result of await is ignored, so it answers either way.
        server.route("/loan/menu/list", req -> {
            recreated.await(5, TimeUnit.SECONDS);
            return StubServer.reply(1, "ok", server.data("user").get("menu"));
        });
        // The menu request from this screen is still held when recreate runs, so its answer
        // arrives after the new instance exists.
        activity = Robolectric.buildActivity(FinancialMainActivity.class).setup().recreate().get();
        recreated.countDown();
        // No running calls in the client's dispatcher means the held menu response has been
        // delivered. idle then runs the main-thread work it posted.
        AppTest.waitFor("menu answers", () -> ApiFactory.getClient().dispatcher().runningCallsCount() == 0);
        AppTest.idle();
        // A second BorrowMoneyFragment here would mean the late answer added another loan list.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof BorrowMoneyFragment).count());
    }

    @Test
    public void userIconOpensTheDrawerWithTheUserPage() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realTabContent) instanceof BorrowMoneyFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_view) instanceof FinancialUserFragment);
        assertFalse(activity.getDrawerLayout().isDrawerOpen(Gravity.START));

        activity.getToolbar().findViewById(R.id.user_enter).performClick();
        // Robolectric draws no frames: draw the window so that the drawer's slide goes on.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // At most 60 steps of 16 ms, about 960 ms of looper time, for the drawer to report open.
        for (int i = 0; i < 60 && !activity.getDrawerLayout().isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(frame);
        }
        assertTrue(activity.getDrawerLayout().isDrawerOpen(Gravity.START));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        // No looper time passes between the two presses, so the second falls inside the two-second
        // window.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
