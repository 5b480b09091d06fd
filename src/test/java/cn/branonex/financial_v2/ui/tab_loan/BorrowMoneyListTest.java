package cn.branonex.financial_v2.ui.tab_loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.model.home.CarServiceList;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.ui.tab_loan.adapter.LoanBorrowAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.CreditCardItemBinder;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.InstallmentItemBinder;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanFoldAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanHeaderAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanItemAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanServiceAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanSurplusCardAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.TipItemBinder;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.TitleItemBinder;

import com.dratetia.support.network.ApiFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import pl.droidsonroids.gif.GifDrawable;
import stubserver.StubServer;
import testsupport.AppTest;

/**
 * The loan list as BorrowMoneyActivity shows it, built from the stand-in server's loan.json.
 */
@RunWith(RobolectricTestRunner.class)
public class BorrowMoneyListTest {

    private final StubServer server = AppTest.server();
    private final String base = server.baseUrl();
    private BorrowMoneyActivity activity;

    @After
    public void restoreServer() {
        System.setProperty("app.server", base);
    }

    @Test
    public void listShowsEverySectionAndOpensRows() {
        RecyclerView list = startList();
        LoanBorrowAdapter adapter = (LoanBorrowAdapter) list.getAdapter();
        Class<?>[] binders = {LoanHeaderAdapter.class, TitleItemBinder.class, LoanItemAdapter.class,
                LoanSurplusCardAdapter.class, LoanFoldAdapter.class, LoanServiceAdapter.class, TitleItemBinder.class,
                CreditCardItemBinder.class, CreditCardItemBinder.class, TitleItemBinder.class,
                InstallmentItemBinder.class, InstallmentItemBinder.class, LoanFoldAdapter.class, TipItemBinder.class};
        assertEquals(binders.length, adapter.getItemCount());
        for (int i = 0; i < binders.length; i++) {
            assertSame("row " + i, binders[i], adapter.getProvider(adapter.getItemViewType(i)).getClass());
        }

        View header = row(list, 0);
        assertEquals("200,000", text(header, R.id.tv_amount));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_ad_service).getVisibility());
        assertEquals("信用提额", text(header, R.id.tv_service_title_three));
        View banner = header.findViewById(R.id.loan_banner);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(screenWidth * 300 / 750, banner.getLayoutParams().height);

        View loanRow = row(list, 2);
        assertEquals("闪电借", ((TextView) ((ViewGroup) loanRow.findViewById(R.id.flTitle)).getChildAt(0)).getText().toString());
        assertEquals(2, ((ViewGroup) loanRow.findViewById(R.id.fl_tag)).getChildCount());
        assertEquals(1, ((ViewGroup) loanRow.findViewById(R.id.llFoot)).getChildCount());
        assertEquals("开卡额度：30000", text(row(list, 3), R.id.tv_amount));
        assertEquals("查看更多热门推荐", text(row(list, 4), R.id.tv_more));
        assertEquals(2, serviceBox(list).getChildCount());
        assertEquals("12000元", text(row(list, 7), R.id.tvMoney));
        assertEquals("智能手机 128G", text(row(list, 10), R.id.tv_title));
        assertEquals("温馨提示:\n借款额度与费率以平台审批结果为准", ((TextView) ((ViewGroup) row(list, 13)).getChildAt(0)).getText().toString());

        // islogin "0": the row opens its link in the browser at once
        loanRow.findViewById(R.id.item_view).performClick();
        assertBrowser(base + "/page/p101");

        // the fold row unfolds its section in place
        row(list, 4).findViewById(R.id.ll_more).performClick();
        AppTest.idle();
        assertEquals("103", ((HomeData.LoanPlatform) adapter.getItems().get(4)).id);
        assertEquals("104", ((HomeData.LoanPlatform) adapter.getItems().get(5)).id);
        assertTrue(adapter.getItems().get(6) instanceof CarServiceList);
        assertEquals(binders.length + 1, adapter.getItemCount());
    }

    @Test
    public void failedLoadShowsErrorAndReloadRecovers() throws Exception {
        System.setProperty("app.server", deadServer());
        RecyclerView list = startListAsync();
        View alert = activity.findViewById(R.id.pagerAlert);
        AppTest.waitFor("error view", () -> alert.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.reload_page_net_error), text(alert, R.id.tv_reload_message));

        System.setProperty("app.server", base);
        alert.findViewById(R.id.tv_reload).performClick();
        AppTest.waitFor("list after reload", () -> alert.getVisibility() == View.GONE && list.getAdapter().getItemCount() > 0);
        assertTrue(((LoanBorrowAdapter) list.getAdapter()).getItems().get(0) instanceof HomeData);

        // once a list is shown, a failed reload keeps it and only says so in a toast
        int toasts = ShadowToast.shownToastCount();
        System.setProperty("app.server", deadServer());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_login_success"));
        AppTest.waitFor("toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, alert.getVisibility());
        assertTrue(((LoanBorrowAdapter) list.getAdapter()).getItems().get(0) instanceof HomeData);
    }

    @Test
    public void tappedServiceEntryStaysClearedAcrossReloads() {
        RecyclerView list = startList();
        View entry = ((TableRow) serviceBox(list).getChildAt(0)).getChildAt(0);
        assertEquals("3", text(entry, R.id.tools_show_item_badge));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.tools_show_item_badge).getVisibility());

        entry.performClick();
        Intent browser = assertBrowser(base + "/page/box_car");
        assertEquals("车险比价", browser.getStringExtra("extra_title"));
        assertEquals(View.GONE, entry.findViewById(R.id.tools_show_item_badge).getVisibility());

        int requests = server.requests().size();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_login_success"));
        AppTest.waitFor("box rebuilt", () -> server.requests().size() >= requests + 2 && settled()
                && ((TableRow) serviceBox(list).getChildAt(0)).getChildAt(0) != entry);
        View rebuilt = ((TableRow) serviceBox(list).getChildAt(0)).getChildAt(0);
        assertEquals(View.GONE, rebuilt.findViewById(R.id.tools_show_item_badge).getVisibility());

        // the GIF icon is downloaded from the server and drawn as a GIF
        AppTest.waitFor("gif icon", () -> ((ImageView) ((TableRow) serviceBox(list).getChildAt(0)).getChildAt(1)
                .findViewById(R.id.tools_show_item_icon)).getDrawable() instanceof GifDrawable);
    }

    /**
     * Opens the list the way the app does, with BorrowMoneyActivity.start, and waits for both answers.
     */
    private RecyclerView startList() {
        int before = server.requests().size();
        RecyclerView list = startListAsync();
        AppTest.waitFor("loan list", () -> {
            long answered = server.requests().stream().skip(before)
                    .filter(r -> r.contains("/loan/platform/list?source_id=13") || r.contains("/appbox/list?box_id=7")).count();
            return answered == 4 && settled() && ((LoanBorrowAdapter) list.getAdapter()).getItems().size() == 14;
        });
        return list;
    }

    /**
     * No request of the app is still on its way (its answer may still wait on the main looper).
     */
    private static boolean settled() {
        return ApiFactory.getClient().dispatcher().runningCallsCount() == 0;
    }

    private RecyclerView startListAsync() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BorrowMoneyActivity.start(from, "13");
        Intent intent = shadowOf(from).getNextStartedActivity();
        activity = Robolectric.buildActivity(BorrowMoneyActivity.class, intent).setup().get();
        AppTest.idle();
        return activity.findViewById(R.id.mutiRecyclerView);
    }

    /**
     * The row at pos, with the list laid out tall enough to hold every row.
     */
    private static View row(RecyclerView list, int pos) {
        AppTest.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static ViewGroup serviceBox(RecyclerView list) {
        return row(list, 5).findViewById(R.id.loadItemContainer);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent assertBrowser(String url) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("news_url"));
        return next;
    }

    private static String deadServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
