/*
 * Holds the one stub server shared by all tests, plus a wait that alternates running the main
 * looper with short sleeps, so answers posted from network threads get run.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in server (started once, with "app.server" pointing the app at
 * it) and waiting for network answers while the main looper runs.
 */
public final class AppTest {

    /**
     * Lives for the whole JVM and is never stopped here; a failed start leaves it null, so the
     * next call tries again.
     */
    private static StubServer server;

    private AppTest() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, not only the first, so a test that cleared the property gets it back.
        System.setProperty("app.server", server.baseUrl());
        return server;
    }

    /** Runs what the main looper holds now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // A wall-clock deadline of 10000 ms. Each turn sleeps 10 ms, so there are at most about
        // 1000 turns, giving other threads time to post their results for the next idle().
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                // Boolean.TRUE.equals counts a null answer as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep fails the test as an
            // AssertionError labelled with what was awaited.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
