/*
 * Checks the courier's "downloadFile" call. The call only starts DownloadService; the test then
 * runs the service's handler on the test thread. The saved file is compared byte for byte with the
 * resource the stub server serves, and the title must be stored under the file's name.
 */
package cn.branonex.financial_v2.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dratetia.support.courier.CourierManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import stubserver.StubServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void courierDownloadKeepsTheServedFileAndItsTitle() throws Exception {
        StubServer server = AppTest.server();
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "/clad/img/1013.png";

        CourierManager.getInstance().call("app", "downloadFile", app, url, "推荐应用");
        // The courier call only queues a service start; this pops that intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // Calling onHandleIntent directly makes the download finish before the checks, with no
        // worker thread to wait for.
        Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);

        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/clad/1013.png")) {
            // Copies the expected bytes one at a time until read returns -1 at end of stream.
            for (int b = in.read(); b >= 0; b = in.read()) {
                served.write(b);
            }
        }
        // The saved name and the title key are both the URL's last path segment, 1013.png, under
        // the files directory's download folder.
        File file = new File(app.getFilesDir(), "download/1013.png");
        assertArrayEquals(served.toByteArray(), Files.readAllBytes(file.toPath()));
        assertEquals("推荐应用", app.getSharedPreferences(DownloadService.PREFS_TITLES, Context.MODE_PRIVATE)
                .getString("1013.png", null));
    }
}
