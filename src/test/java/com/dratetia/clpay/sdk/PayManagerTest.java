/*
 * Drives the payment manager end to end against a stub server. createSession with a PayOrder, then
 * startPay, opens a LoadingDialog picker. A channel or wallet click may lead to an SmsDialog, and
 * outcomes come back through PayCallback and a PaySuccessEvent on the default EventBus. Every
 * callback and event is appended to events as a string, so each test asserts the exact order of
 * outcomes. setUp clears the server's pay state and the PayContext token and registers on the bus,
 * and tearDown unregisters so later tests get no events. Server replies are asynchronous, so the
 * helpers poll with AppTest.waitFor.
 */
package com.dratetia.clpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratetia.clpay.R;
import com.dratetia.clpay.data.PayOrder;
import com.dratetia.clpay.event.PaySuccessEvent;
import com.dratetia.clpay.listener.PayCallback;
import com.dratetia.clpay.view.LoadingDialog;
import com.dratetia.clpay.view.SmsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.PayRoutes;
import stubserver.StubServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * This is built the same way as the onError entry below, so it equals the line recorded when
     * the handler returns with the order still unpaid.
     */
    private static final String UNPAID = "error " + PayError.PAYFAILED.getCode() + " " + PayError.PAYFAILED;

    /**
     * Callback entries and bus events in arrival order, shared by all helpers and asserts.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Not final, so a test can set it to null before the session is created and check behaviour
     * without a callback.
     */
    private PayCallback callback = new PayCallback() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onAbort() {
            events.add("abort");
        }

        @Override
        public void onChannel(PayChannel channel) {
            events.add("channel " + channel);
        }
    };

    private StubServer server;
    private Activity activity;
    private PayManager manager;

    @Before
    public void setUp() {
        server = AppTest.server();
        server.state.remove("pay");
        PayContext.setToken(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new PayManager();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPaySuccess(PaySuccessEvent event) {
        // Records the event's isSuccess value in the same list, so its position relative to the
        // callback entries is checked too.
        events.add("event " + event.isSuccess());
    }

    private void start(String orderId, String price) {
        // Only the order id and price vary between tests. The other PayOrder fields are fixed, and
        // the callback field is read at this moment.
        manager.createSession(activity, new PayOrder(orderId, price, "VIP", "notify", "sign", "extra", "{}"), callback);
        manager.startPay();
    }

    /** Starts paying an order and waits until the picker shows the wallet line. */
    private LoadingDialog openPicker(String orderId) {
        start(orderId, "9.90");
        // startPay shows the picker as the latest dialog before any server answer arrives.
        final LoadingDialog picker = (LoadingDialog) ShadowDialog.getLatestDialog();
        // The wallet line turns visible only once the account answer has filled the picker, so the
        // tests click only after that.
        AppTest.waitFor("wallet line", () -> picker.findViewById(R.id.clpay_wallet).getVisibility() == View.VISIBLE);
        return picker;
    }

    private SmsDialog waitForSmsDialog() {
        // The SMS dialog replaces the picker after the server accepts the channel. Polling covers
        // the delay.
        AppTest.waitFor("sms dialog", () -> ShadowDialog.getLatestDialog() instanceof SmsDialog);
        return (SmsDialog) ShadowDialog.getLatestDialog();
    }

    private void submitCode(SmsDialog sms, String code) {
        ((EditText) sms.findViewById(R.id.clpay_sms_code)).setText(code);
        sms.findViewById(R.id.clpay_sms_submit).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void pickerOpensForOrder() {
        LoadingDialog picker = openPicker("o-open");

        assertTrue(picker.isShowing());
        // The price is shown with a currency sign in front of the order's price string, and the
        // subtitle is the order's third field.
        assertEquals("¥9.90", text(picker, R.id.clpay_price));
        assertEquals("VIP", text(picker, R.id.clpay_subtitle));
        assertEquals("余额 ¥0.00", text(picker, R.id.clpay_wallet_balance));
        assertEquals(View.GONE, picker.findViewById(R.id.clpay_loading).getVisibility());
        // Opening the picker reports nothing to the callback.
        assertTrue(events.isEmpty());
    }

    @Test
    public void pickedChannelGoesThroughSmsToHandlerAndComesBackUnpaid() {
        LoadingDialog picker = openPicker("o-sms");
        picker.findViewById(R.id.clpay_channel_alipay).performClick();

        SmsDialog sms = waitForSmsDialog();
        // Moving to the SMS step hides the picker.
        assertFalse(picker.isShowing());
        assertTrue(text(sms, R.id.clpay_sms_phone).contains("138****8000"));
        // lastSmsCode reads the code the stub server sent, so this submission is accepted.
        submitCode(sms, PayRoutes.lastSmsCode(server));

        AppTest.waitFor("unpaid", () -> events.contains(UNPAID));
        // The channel is reported first, then the failure once the handler comes back without
        // payment.
        assertEquals(Arrays.asList("channel ALIPAY", UNPAID), events);
        assertFalse(sms.isShowing());
        // The server still lists the order as unpaid, which matches the PAYFAILED report.
        assertEquals("unpaid", PayRoutes.orderStatus(server, "o-sms"));
    }

    @Test
    public void zeroPriceOrderSucceedsAtOnce() {
        // No waiting is needed: a zero price is settled inside startPay with success and no
        // dialog.
        start("o-free", "0.00");

        assertEquals(Arrays.asList("success"), events);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void invalidOrderReportsNoPrice() {
        // An empty price is refused at once with NOPRICE.
        start("o-bad", "");

        assertEquals(Arrays.asList("error " + PayError.NOPRICE.getCode() + " " + PayError.NOPRICE), events);
    }

    @Test
    public void cancelInPickerReachesCallback() {
        LoadingDialog picker = openPicker("o-cancel");
        picker.findViewById(R.id.clpay_close).performClick();
        // Runs the queued main-thread work so the close click reaches the callback.
        AppTest.idle();

        assertEquals(Arrays.asList("cancel"), events);
        assertFalse(picker.isShowing());
    }

    /** Code 2631: no SMS code needed, the channel's handler starts at once. */
    @Test
    public void directSubmitSkipsSmsDialog() {
        // With verification off on the stub account, choosing a channel goes straight to the
        // handler.
        PayRoutes.account(server).addProperty("verify", false);
        LoadingDialog picker = openPicker("o-direct");
        picker.findViewById(R.id.clpay_channel_wechat).performClick();

        AppTest.waitFor("unpaid", () -> events.contains(UNPAID));
        assertEquals(Arrays.asList("channel WECHAT", UNPAID), events);
        // No SmsDialog was ever shown, so the picker is still the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
    }

    /** Code 2630: the server ends the payment. */
    @Test
    public void endedPaymentAborts() {
        // A frozen account makes the server end the payment once a channel is picked.
        PayRoutes.account(server).addProperty("status", "frozen");
        LoadingDialog picker = openPicker("o-abort");
        picker.findViewById(R.id.clpay_channel_fenqile).performClick();

        AppTest.waitFor("abort", () -> events.contains("abort"));
        assertEquals(Arrays.asList("channel FENQILE", "abort"), events);
        assertFalse(picker.isShowing());
    }

    /** Codes 9, 10, 20: a toast, the picker stays open for another try. */
    @Test
    public void smsFailureKeepsPickerOpen() {
        // An account without a phone number makes the SMS step fail.
        PayRoutes.account(server).addProperty("phone", "");
        final LoadingDialog picker = openPicker("o-nophone");
        picker.findViewById(R.id.clpay_channel_ywt).performClick();

        AppTest.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(picker.isShowing());
        // The loading indicator is hidden again, so the picker can be used for another try.
        assertEquals(View.GONE, picker.findViewById(R.id.clpay_loading).getVisibility());
        // Only the channel report: the failure shows as a toast and never reaches the callback.
        assertEquals(Arrays.asList("channel YWT"), events);
    }

    /** A pay-data answer other than 1 while the SMS dialog is open: error, and the code can be retried. */
    @Test
    public void wrongSmsCodeKeepsSmsDialogForRetry() {
        openPicker("o-wrong").findViewById(R.id.clpay_channel_alipay).performClick();
        SmsDialog sms = waitForSmsDialog();
        // A code the server does not accept makes its pay-data answer differ from 1.
        submitCode(sms, "bad");

        // This error carries the server's message instead of the enum's text, unlike UNPAID.
        String error = "error " + PayError.GETPAYDATA.getCode() + " 验证码错误";
        AppTest.waitFor("error", () -> events.contains(error));
        assertTrue(sms.isShowing());
        // The code field is cleared and submit is enabled again, so another code can be sent.
        assertEquals("", text(sms, R.id.clpay_sms_code));
        assertTrue(sms.findViewById(R.id.clpay_sms_submit).isEnabled());
    }

    private void payFromBalance(String orderId) {
        openPicker(orderId).findViewById(R.id.clpay_wallet_pay).performClick();
        submitCode(waitForSmsDialog(), PayRoutes.lastSmsCode(server));
        // This waits only for the first entry. The tests that expect both success and the event
        // show that both are added together.
        AppTest.waitFor("result", () -> !events.isEmpty());
    }

    @Test
    public void balancePaymentOfUnpaidOrderFails() {
        payFromBalance("o-balance");

        // An unpaid order fails with WALLETFAIL and the server's message.
        assertEquals(Arrays.asList("error " + PayError.WALLETFAIL.getCode() + " 余额不足"), events);
        assertEquals("unpaid", PayRoutes.orderStatus(server, "o-balance"));
    }

    @Test
    public void balancePaymentOfPaidOrderSucceedsAndPostsEvent() {
        // The order is marked paid on the server before paying, so the balance payment succeeds.
        PayRoutes.markPaid(server, "o-paid");
        payFromBalance("o-paid");

        assertEquals(Arrays.asList("success", "event true"), events);
    }

    @Test
    public void balancePaymentWithoutCallbackStillPostsEvent() {
        PayRoutes.markPaid(server, "o-paid2");
        // a caller that gives no callback
        callback = null;
        payFromBalance("o-paid2");

        // With no callback, only the bus event is recorded.
        assertEquals(Arrays.asList("event true"), events);
    }

    @Test
    public void refundTurnsIntoBalance() {
        // The stub account gets a refund amount that can be moved into the balance.
        PayRoutes.account(server).addProperty("refund", "5.00");
        final LoadingDialog picker = openPicker("o-refund");
        picker.findViewById(R.id.clpay_wallet_refund).performClick();

        // The balance line updates to the refunded amount after the server answers.
        AppTest.waitFor("balance", () -> "余额 ¥5.00".equals(text(picker, R.id.clpay_wallet_balance)));
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        // A refund posts a successful PaySuccessEvent but makes no callback.
        assertEquals(Arrays.asList("event true"), events);
    }
}
