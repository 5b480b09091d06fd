/*
 * Starts StartPageActivity against the stub server and waits for the background thread that
 * fetches the host list. Tests cover host caching and forwarding to the main screen after about 3
 * s. Others check that a failed lookup keeps the old cache, that from=1 skips the lookup, that the
 * online config is saved, that a location refusal ends the flow, and that position and push data
 * reach the server for a signed-in user.
 */
package cn.branonex.financial_v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.util.PushHelper;
import cn.branonex.financial_v2.util.prefs.HostStore;
import com.dratetia.support.config.OnlineConfig;
import com.dratetia.support.courier.CourierManager;
import stubserver.StubServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTest.server();
        app = RuntimeEnvironment.getApplication();
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the start page and waits for the host lookup thread it starts (an unnamed "Thread-N"). */
    private StartPageActivity start(Intent intent) throws InterruptedException {
        // Takes a snapshot of the live threads before setup. Every new thread with a default
        // "Thread-" name is then joined for up to 10 s, so its network work is done before the
        // asserts. A thread that has already ended returns from join at once.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
            }
        }
        return activity;
    }

    /**
     * The server's log collects requests from earlier tests, so callers compare counts taken
     * before and after, not absolute numbers.
     */
    private int hostLookups() {
        int n = 0;
        for (String r : server.requests()) {
            n += r.startsWith("GET /app/host/") ? 1 : 0;
        }
        return n;
    }

    /**
     * Forwarding means two things: the next started activity is the main screen, and the start
     * page is finishing.
     */
    private static void assertForwardedToMain(StartPageActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinancialMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cachesServerHostsAndForwardsToMainAfterTimeout() throws Exception {
        grantLocation();
        StartPageActivity activity = start(null);

        // The cached value must equal the "0" entry of the hosts object in the server's core data.
        assertEquals(server.data("core").getAsJsonObject("hosts").get("0").getAsString(), HostStore.getCachedHosts(app));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /app/host/?platform=android")));
        // At 2900 ms nothing has been started. The extra 100 ms reaches 3000 ms and triggers the
        // forward, which places the delay between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertForwardedToMain(activity);
    }

    @Test
    public void failedLookupKeepsCachedHosts() throws Exception {
        grantLocation();
        HostStore.cacheHosts(app, "cached-hosts");
        int closedPort;
        // Port 0 lets the system pick a free port. Closing the socket leaves nothing listening
        // there, so the lookup's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("app.server", "http://127.0.0.1:" + closedPort);
        try {
            start(null);
        } finally {
            AppTest.server();
        }
        assertEquals("cached-hosts", HostStore.getCachedHosts(app));
    }

    @Test
    public void launchFromSourceOneForwardsAtOnceWithoutHostLookup() throws Exception {
        grantLocation();
        // The count is taken first. An equal count afterwards shows that from=1 sent no host
        // request.
        int lookups = hostLookups();
        StartPageActivity activity = start(new Intent(app, StartPageActivity.class).putExtra("from", 1));

        assertForwardedToMain(activity);
        assertEquals(lookups, hostLookups());
    }

    @Test
    public void startSavesTheOnlineConfigThatTheAppReads() throws Exception {
        grantLocation();
        start(null);
        // The config is saved in the background, so the value is polled until it reads "1".
        AppTest.waitFor("online config", () -> "1".equals(OnlineConfig.getInstance().getValue("qcp_kepler_open_info")));
        // the stand-in's review_version is this version
        assertEquals(true, CourierManager.getInstance().call("app", "inReview", app));
    }

    @Test
    public void refusedLocationAndLeavingTheDialogFinishes() throws Exception {
        // Location is not granted here, so the start page asks for it. The test answers with one
        // denial per requested permission.
        StartPageActivity activity = start(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTest.idle();
        assertTrue(activity.isFinishing());
        // Drains every queued start. An explicit intent to any screen would carry a component and
        // fail.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            assertNull(i.getComponent());   // only the system's permission request
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void reportsPositionAndPushCityOfSignedInUser() throws Exception {
        grantLocation();
        // Storing tokens makes the user count as signed in, which is needed before position and
        // push data are sent.
        AccountStore.saveTokens(app, "ac-1", "rf-1", 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The shadow location manager returns this fix as the last known GPS location.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The token is read up front because the server keys push_devices by it.
        String token = PushHelper.getPushToken(app);

        start(null);
        // Both reports arrive through background work, so the server state is polled. Positions is
        // a list of maps, and lat is compared as a Double.
        AppTest.waitFor("push location", () -> server.state.get("push_devices") != null
                && ((Map<String, Object>) server.state.get("push_devices")).containsKey(token));
        AppTest.waitFor("position", () -> server.state.get("positions") != null
                && ((List<Map<String, Object>>) server.state.get("positions")).stream().anyMatch(p -> Double.valueOf(31.23).equals(p.get("lat"))));
        Map<String, Object> device = ((Map<String, Map<String, Object>>) server.state.get("push_devices")).get(token);
        // Checks the type string the stored device entry was given.
        assertEquals("GAODE", device.get("type"));
    }
}
