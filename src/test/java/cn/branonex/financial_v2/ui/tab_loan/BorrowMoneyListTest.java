/*
 * Drives BorrowMoneyActivity end to end under Robolectric against the StubServer from AppTest.
 * Each test opens the screen through startList or startListAsync, which store the activity and its
 * controller in fields. Rows are then inspected through row, which forces a tall layout so every
 * adapter position has a view holder. The app finds the server through the app.server system
 * property, and restoreServer puts that property and the /loan/platform/list route back after any
 * test that changed them. Waits poll with AppTest.waitFor and drain the main looper with
 * AppTest.idle, and settled reports when no HTTP call is still running.
 */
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
import cn.branonex.financial_v2.model.CarServiceModel;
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
import cn.branonex.financial_v2.ui.tab_loan.widget.LoanBannerView;
import cn.branonex.financial_v2.ui.tab_loan.widget.LoanServiceItemsContainer;
import cn.branonex.financial_v2.ui.tab_loan.widget.TextSwitchView;

import com.dratetia.support.network.ApiFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;
import stubserver.StubServer;
import testsupport.AppTest;

/**
 * The loan list as BorrowMoneyActivity shows it, built from the stand-in server's loan.json.
 */
@RunWith(RobolectricTestRunner.class)
public class BorrowMoneyListTest {

    /**
     * Both are read once per test instance. base is the prefix of every expected link and the
     * value restoreServer writes back into app.server.
     */
    private final StubServer server = AppTest.server();
    private final String base = server.baseUrl();
    private BorrowMoneyActivity activity;
    private ActivityController<BorrowMoneyActivity> controller;

    /**
     * Runs after every test. A test that pointed app.server at a dead port, or served a changed
     * home object, still leaves the next test with the loan.json home answer.
     */
    @After
    public void restoreServer() {
        System.setProperty("app.server", base);
        serveHome(server.data("loan").get("home"));
    }

    /**
     * Replaces the handler for the list endpoint. Every later request gets code 0, message ok and
     * this element as data, and JsonNull is passed through as it is.
     */
    private void serveHome(JsonElement home) {
        server.route("/loan/platform/list", req -> StubServer.reply(0, "ok", home));
    }

    @Test
    public void listShowsEverySectionAndOpensRows() {
        RecyclerView list = startList();
        LoanBorrowAdapter adapter = (LoanBorrowAdapter) list.getAdapter();
        // The expected provider class for positions 0 to 13, in order. They are the header, a
        // titled loan row, the surplus card and its fold row, the service box, two titled sections
        // of two rows each, a second fold row and the closing tip.
        Class<?>[] binders = {LoanHeaderAdapter.class, TitleItemBinder.class, LoanItemAdapter.class,
                LoanSurplusCardAdapter.class, LoanFoldAdapter.class, LoanServiceAdapter.class, TitleItemBinder.class,
                CreditCardItemBinder.class, CreditCardItemBinder.class, TitleItemBinder.class,
                InstallmentItemBinder.class, InstallmentItemBinder.class, LoanFoldAdapter.class, TipItemBinder.class};
        assertEquals(binders.length, adapter.getItemCount());
        for (int i = 0; i < binders.length; i++) {
            // Each view type is mapped back to its provider, so each position is checked by binder
            // class rather than by the raw type number.
            assertSame("row " + i, binders[i], adapter.getProvider(adapter.getItemViewType(i)).getClass());
        }

        View header = row(list, 0);
        assertEquals("200,000", text(header, R.id.tv_amount));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_ad_service).getVisibility());
        assertEquals("信用提额", text(header, R.id.tv_service_title_three));
        View banner = header.findViewById(R.id.loan_banner);
        // The banner height keeps a 300:750 ratio to the screen width. On a 480-pixel-wide screen
        // the expected height is 480 * 300 / 750 = 192, and integer division drops any remainder.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(screenWidth * 300 / 750, banner.getLayoutParams().height);

        View loanRow = row(list, 2);
        // The loan row builds its title, tags and footer as child views. The counts check that
        // this platform added two tag views and one footer entry.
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
        // The unfold is applied through the main looper, so it is drained before the items are
        // read.
        AppTest.idle();
        // Unfolding replaces the fold row at position 4 with the hidden platforms 103 and 104,
        // which moves the service list from 5 to 6. Removing one row and adding two leaves one
        // more item than before.
        assertEquals("103", ((HomeData.LoanPlatform) adapter.getItems().get(4)).id);
        assertEquals("104", ((HomeData.LoanPlatform) adapter.getItems().get(5)).id);
        assertTrue(adapter.getItems().get(6) instanceof CarServiceList);
        assertEquals(binders.length + 1, adapter.getItemCount());
    }

    @Test
    public void failedLoadShowsErrorAndReloadRecovers() throws Exception {
        // Points the app at a port where nothing listens before the activity starts. The first
        // list request therefore fails, and the page-level error view is shown instead of rows.
        System.setProperty("app.server", deadServer());
        RecyclerView list = startListAsync();
        View alert = activity.findViewById(R.id.pagerAlert);
        AppTest.waitFor("error view", () -> alert.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.reload_page_net_error), text(alert, R.id.tv_reload_message));

        // The retry only succeeds because the address is restored before the reload button is
        // tapped.
        System.setProperty("app.server", base);
        alert.findViewById(R.id.tv_reload).performClick();
        AppTest.waitFor("list after reload", () -> alert.getVisibility() == View.GONE && list.getAdapter().getItemCount() > 0);
        assertTrue(((LoanBorrowAdapter) list.getAdapter()).getItems().get(0) instanceof HomeData);

        // once a list is shown, a failed reload keeps it and only says so in a toast
        int toasts = ShadowToast.shownToastCount();
        System.setProperty("app.server", deadServer());
        // This broadcast makes the screen load the list again, which here forces a reload while a
        // list is already on screen.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_login_success"));
        AppTest.waitFor("toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, alert.getVisibility());
        assertTrue(((LoanBorrowAdapter) list.getAdapter()).getItems().get(0) instanceof HomeData);
    }

    @Test
    public void tappedServiceEntryStaysClearedAcrossReloads() {
        RecyclerView list = startList();
        // The first cell of the first TableRow in the service box. Its data gives it a visible
        // badge reading 3.
        View entry = ((TableRow) serviceBox(list).getChildAt(0)).getChildAt(0);
        assertEquals("3", text(entry, R.id.tools_show_item_badge));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.tools_show_item_badge).getVisibility());

        entry.performClick();
        Intent browser = assertBrowser(base + "/page/box_car");
        assertEquals("车险比价", browser.getStringExtra("extra_title"));
        assertEquals(View.GONE, entry.findViewById(R.id.tools_show_item_badge).getVisibility());

        // From this point the reload must log at least two more requests, one per endpoint, before
        // the rebuilt box is checked.
        int requests = server.requests().size();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_login_success"));
        // The first cell must be a different view from the tapped one. This way the GONE badge
        // checked below belongs to the rebuilt cell, not to the old view left in place.
        AppTest.waitFor("box rebuilt", () -> server.requests().size() >= requests + 2 && settled()
                && ((TableRow) serviceBox(list).getChildAt(0)).getChildAt(0) != entry);
        View rebuilt = ((TableRow) serviceBox(list).getChildAt(0)).getChildAt(0);
        assertEquals(View.GONE, rebuilt.findViewById(R.id.tools_show_item_badge).getVisibility());

        // the GIF icon is downloaded from the server and drawn as a GIF
        AppTest.waitFor("gif icon", () -> ((ImageView) ((TableRow) serviceBox(list).getChildAt(0)).getChildAt(1)
                .findViewById(R.id.tools_show_item_icon)).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void headerTakesNoNoticesAndABannerOfUnknownWidth() throws Exception {
        // deepCopy leaves the server's loan.json data unchanged. The copy has no notices and a
        // banner image whose URL asks for a width of 0.
        JsonObject home = server.data("loan").getAsJsonObject("home").deepCopy();
        home.add("msglist", new JsonArray());
        home.getAsJsonArray("banners").get(0).getAsJsonObject().addProperty("image", base + "/loan/img/banner?w=0&h=300");
        serveHome(home);
        RecyclerView list = startList();
        // A short pause before draining the main looper gives work running off the main thread
        // time to post its result, so the banner has been handled before the check.
        Thread.sleep(50);
        AppTest.idle();
        // With no usable image width, the header hides the banner rather than sizing it.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.loan_banner).getVisibility());
    }

    @Test
    public void reboundViewsShowOnlyTheirNewData() {
        RecyclerView list = startList();
        LoanBorrowAdapter adapter = (LoanBorrowAdapter) list.getAdapter();
        // a platform without tags in a row that showed two
        ((HomeData.LoanPlatform) adapter.getItems().get(2)).tags = null;
        row(list, 2);
        adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(2), 2);
        assertEquals(0, ((ViewGroup) row(list, 2).findViewById(R.id.fl_tag)).getChildCount());

        // new banners replace the pages
        LoanBannerView banner = row(list, 0).findViewById(R.id.loan_banner);
        // Both new pages share one image but have different links. Clicking every child and
        // collecting each news_url shows that exactly the two new links are bound and no old page
        // remains. A set is used because the order of the pages among the children is not checked.
        banner.setDataToView(new Gson().<List<HomeData.BannerImage>>fromJson("[{image:'" + base + "/loan/img/b_750x300.png',link:'"
                + base + "/page/new1'},{image:'" + base + "/loan/img/b_750x300.png',link:'" + base + "/page/new2'}]",
                new TypeToken<List<HomeData.BannerImage>>() { }.getType()));
        row(list, 0);
        Set<String> links = new HashSet<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).findViewById(R.id.iv_img).performClick();
            links.add(shadowOf(activity).getNextStartedActivity().getStringExtra("news_url"));
        }
        assertEquals(new HashSet<>(Arrays.asList(base + "/page/new1", base + "/page/new2")), links);

        // services emptied, then a refresh of an old cell
        LoanServiceItemsContainer box = (LoanServiceItemsContainer) serviceBox(list);
        // A service model kept from the loaded data, used to refresh index 0 after the container
        // has been emptied.
        CarServiceModel old = ((CarServiceList) adapter.getItems().get(5)).mCarServiceModels.get(0);
        box.setData(Collections.emptyList());
        // Updating an index that no longer exists must add nothing, so the container stays at zero
        // children.
        box.updateItem(0, old);
        assertEquals(0, box.getChildCount());

        // a second holder for the service box while the first is in the list
        View boxRow = row(list, 5);
        // Creating another holder for the service type returns the very view already in the list,
        // so the box view is reused rather than inflated anew.
        assertSame(boxRow, adapter.onCreateViewHolder(list, adapter.getItemViewType(5)).itemView);
    }

    @Test
    public void noticeSwitcherWrapsIntoAShorterList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextSwitchView notice = new TextSwitchView(host);
        // Five notices with a still time of 1 let the switcher reach the last one quickly.
        // Swapping in two notices while the fifth is showing checks that the next step wraps to
        // the first new notice rather than running past the end.
        notice.setResources(new String[] {"a", "b", "c", "d", "e"});
        notice.setTextStillTime(1);
        AppTest.waitFor("last notice", () -> shows(notice, "e"));
        notice.setResources(new String[] {"x", "y"});
        AppTest.waitFor("first of the new notices", () -> shows(notice, "x"));
        // Stops the switching so it does not keep running after the test ends.
        notice.release();
    }

    /**
     * The switcher has two TextView children that take turns, so a notice counts as shown when
     * either child holds it.
     */
    private static boolean shows(TextSwitchView notice, String text) {
        return text.contentEquals(((TextView) notice.getChildAt(0)).getText())
                || text.contentEquals(((TextView) notice.getChildAt(1)).getText());
    }

    @Test
    public void closedListStopsItsNotice() throws Exception {
        RecyclerView list = startList();
        TextSwitchView notice = row(list, 0).findViewById(R.id.ts_switch);
        // The text on screen before the activity is destroyed. It must be unchanged after a pause
        // and a looper drain, which shows the switching stopped along with the screen.
        CharSequence shown = ((TextView) notice.getCurrentView()).getText();
        controller.pause().stop().destroy();
        Thread.sleep(100);
        AppTest.idle();
        assertEquals(shown, ((TextView) notice.getCurrentView()).getText());
    }

    @Test
    public void serviceIconKeepsItsLinkAfterALoadWithoutData() {
        startList();
        // From here the list endpoint answers with null data, and the reload that follows must
        // still leave the service icon opening its page.
        serveHome(JsonNull.INSTANCE);
        int requests = server.requests().size();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_login_success"));
        // Two more logged requests and no running call mean the empty load has been answered.
        AppTest.waitFor("empty load", () -> server.requests().size() >= requests + 2 && settled());
        activity.findViewById(R.id.service).performClick();
        assertBrowser(base + "/page/service");
    }

    /**
     * Opens the list the way the app does, with BorrowMoneyActivity.start, and waits for both answers.
     */
    private RecyclerView startList() {
        // Requests logged before this call are skipped, so earlier loads do not count toward the
        // four matches the wait expects.
        int before = server.requests().size();
        RecyclerView list = startListAsync();
        AppTest.waitFor("loan list", () -> {
            long answered = server.requests().stream().skip(before)
                    .filter(r -> r.contains("/loan/platform/list?source_id=13") || r.contains("/appbox/list?box_id=7")).count();
            // The wait ends when four matching requests are logged, no call is running and there
            // are 14 items, the length of the binders array in the first test.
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
        // A plain activity calls BorrowMoneyActivity.start, so the intent it builds, extras
        // included, can be taken from its started list and used to build the real screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BorrowMoneyActivity.start(from, "13");
        Intent intent = shadowOf(from).getNextStartedActivity();
        controller = Robolectric.buildActivity(BorrowMoneyActivity.class, intent).setup();
        activity = controller.get();
        // Drains the main looper once but does not wait for network answers; startList and the
        // tests do that.
        AppTest.idle();
        return activity.findViewById(R.id.mutiRecyclerView);
    }

    /**
     * The row at pos, with the list laid out tall enough to hold every row.
     */
    private static View row(RecyclerView list, int pos) {
        AppTest.idle();
        // An exact height of 20000 pixels lays out every row at once.
        // findViewHolderForAdapterPosition returns null for a position that was never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static ViewGroup serviceBox(RecyclerView list) {
        // Position 5 is the service row in the loaded layout, and its container holds TableRows of
        // service cells.
        return row(list, 5).findViewById(R.id.loadItemContainer);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent assertBrowser(String url) {
        // Takes the next started activity off the queue, so each call checks and consumes exactly
        // one launch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("news_url"));
        return next;
    }

    private static String deadServer() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes when the try block ends,
        // leaving an address that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
