/*
 * Tests how the loan entries hand off to partner SDKs. Without a saved identity, LoanActivity
 * opens the partner's H5 page. With one, it starts KeplerAgent with that identity and then reacts
 * to the SDK's exit, failure and completion callbacks. XnActivity starts CLLSdk. setUp saves
 * tokens, phone and user id in AccountStore before every test, and the SDK classes' fields are
 * read to see what the app passed in.
 */
package cn.branonex.financial_v2.ui.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.ui.third.helper.LoanHelper;
import cn.branonex.financial_v2.util.storage.LoanInfoStore;

import com.dratetia.support.device.udid.OpenUdidProvider;
import com.paem.kepler.api.KeplerAgent;
import com.xiaoniu.wheelloansdk.CLLSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;
import testsupport.AppTest;

/**
 * The partner loan entries as a tap starts them; the partners' SDK stand-ins keep what they were
 * given and the test answers through their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerLoanTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = AppTest.server();
        app = RuntimeEnvironment.getApplication();
        AccountStore.saveTokens(app, "token-1", "refresh-1", 0);
        AccountStore.savePhone(app, "13812345678");
        AccountStore.saveUserId(app, "u1");
    }

    private static LoanActivity startLoan() {
        // The params extra is appended to the H5 address, which is why the expected URL ends in
        // ?from=home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanActivity.class).putExtra("params", "?from=home");
        return Robolectric.buildActivity(LoanActivity.class, intent).setup().get();
    }

    @Test
    public void withoutIdentityOpensTheH5Page() {
        LoanActivity activity = startLoan();
        // Several activities may be started. The loop drains them until it finds the browser, and
        // fails if the queue runs out first.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (CommonBrowserActivity.class.getName().equals(started.getComponent().getClassName())) {
                assertEquals("http://h5.lender.example/2017/car-loan/?from=home", started.getStringExtra("news_url"));
                assertTrue(activity.isFinishing());
                return;
            }
        }
        fail("no H5 page");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void withIdentityStartsThePartnerAndSendsItsExit() throws Exception {
        // With a name, ID number and phone saved in LoanInfoStore, LoanActivity takes the SDK path
        // instead of opening the H5 page.
        LoanInfoStore.saveName(app, "张三");
        LoanInfoStore.saveIdNumber(app, "110101199001011234");
        LoanInfoStore.savePhone(app, "13812345678");
        LoanActivity activity = startLoan();
        assertSame(activity, KeplerAgent.lastActivity);
        JSONObject params = new JSONObject(KeplerAgent.lastParams);
        assertEquals("张三", params.getString("name"));
        assertEquals("110101199001011234", params.getString("id"));
        assertEquals("13812345678", params.getString("mobile"));
        assertFalse(activity.isFinishing());

        final String exitData = "{\"node_name\":\"apply_info\"}";
        Bundle exit = new Bundle();
        exit.putString("data", exitData);
        // Exit data from the SDK is sent to the server, which appends each payload to its
        // cashloan_collected list. The wait checks that this exact payload arrived.
        KeplerAgent.lastCallback.onExit(exit);
        AppTest.waitFor("exit data collected", () -> server.state.containsKey("cashloan_collected")
                && ((List<String>) server.state.get("cashloan_collected")).contains(exitData));

        Bundle failure = new Bundle();
        failure.putInt("code", 3);
        failure.putString("msg", "额度不足");
        // A failure is shown as the code and message joined by a colon, and it finishes the
        // activity.
        KeplerAgent.lastCallback.onFailure(3, failure);
        assertEquals("3:额度不足", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void partnerCompletionStoresTheIdentity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments go in the order name, phone, ID number, and the assertions below check
        // that each one lands in the matching store field after completion.
        LoanHelper.enterKepler(activity, "李四", "13900001111", "110101199202022345", true);
        KeplerAgent.lastCallback.onCompleted(new Bundle());
        assertEquals("李四", LoanInfoStore.getName(app));
        assertEquals("110101199202022345", LoanInfoStore.getIdNumber(app));
        assertEquals("13900001111", LoanInfoStore.getPhone(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void xiaoniuStartsWithDeviceAndChannelPairs() {
        XnActivity activity = Robolectric.buildActivity(XnActivity.class).setup().get();
        CLLSdk sdk = CLLSdk.getInstance();
        assertSame(activity, sdk.startedFrom);
        assertEquals("u1", sdk.userId);
        // The SDK's vehicle info objects carry key and value pairs: the licence number field holds
        // the key and engine_number6 holds the value. This gives the device UUID under
        // phone_fingerprint and CLL under channel_id.
        assertEquals(2, sdk.vehicleInfos.size());
        assertEquals("phone_fingerprint", sdk.vehicleInfos.get(0).getCarLicenseNo());
        assertEquals(OpenUdidProvider.getInstance(app).getDeviceUuid().toString(), sdk.vehicleInfos.get(0).getEngine_number6());
        assertEquals("channel_id", sdk.vehicleInfos.get(1).getCarLicenseNo());
        assertEquals("CLL", sdk.vehicleInfos.get(1).getEngine_number6());
        assertTrue(activity.isFinishing());
    }
}
