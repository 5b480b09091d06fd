package cn.branonex.financial_v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.tab_loan.fragment.BorrowMoneyFragment;
import cn.branonex.financial_v2.ui.tab_user.fragment.FinancialUserFragment;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class FinancialMainActivityTest {

    private FinancialMainActivity activity;

    @Before
    public void setUp() {
        AppTest.server();
        activity = Robolectric.buildActivity(FinancialMainActivity.class).setup().get();
    }

    @Test
    public void userIconOpensTheDrawerWithTheUserPage() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realTabContent) instanceof BorrowMoneyFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_view) instanceof FinancialUserFragment);
        assertFalse(activity.getDrawerLayout().isDrawerOpen(Gravity.START));

        activity.getToolbar().findViewById(R.id.user_enter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getDrawerLayout().isDrawerOpen(Gravity.START));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
