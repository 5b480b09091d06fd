/*
 * Checks a loan row whose platform has islogin "1". Bound through LoanItemAdapter and tapped, the
 * row must start LoginEmptyActivity. Once tokens are saved and the loginSuccess call goes through
 * CourierManager, the same row's link must open in CommonBrowserActivity.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;

import com.dratetia.libraries.login.LoginEmptyActivity;
import com.dratetia.support.courier.CourierManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppTest;

/**
 * A loan row that needs a session opens the login, and the row's link once the login succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGatedRowTest {

    @Test
    public void loginGatedRowOpensTheLoginThenTheLink() {
        String link = AppTest.server().baseUrl() + "/h5/loan/7";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is used outside any list: inflateItem and bindLoanItem are called directly,
        // with a FrameLayout as the inflation parent.
        LoanItemAdapter adapter = new LoanItemAdapter("13");
        LoanItemAdapter.LoanItemHolder holder = adapter.inflateItem(LayoutInflater.from(activity), new FrameLayout(activity));
        HomeData.LoanPlatform item = new HomeData.LoanPlatform();
        item.id = "7";
        item.name = "Row";
        item.islogin = "1";
        item.link = link;
        adapter.bindLoanItem(holder, item);

        holder.itemRoot.performClick();
        assertEquals(LoginEmptyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The tokens are saved before the courier call, so a session exists when the pending link
        // is opened. The expiry passed is 0.
        AccountStore.saveTokens(activity, "ac-3", "rf-3", 0L);
        CourierManager.getInstance().call("app", "loginSuccess", "{\"uid\":\"u-3\",\"phone\":\"13800000003\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(link, browser.getStringExtra("news_url"));
    }
}
