/*
 * Runs the Face++ flows that FacePlusPlusLauncher starts from a fragment, walking each chain of
 * screens by hand. open builds the activity that the previous screen started for result, and the
 * test feeds it a photo or camera frames. returnResult then hands each finished screen's result
 * back up until HostFragment records the request code and data. setUp grants camera permission and
 * attaches the host fragment before any launch. Effects on the server are checked through the
 * StubServer's state map.
 */
package cn.branonex.financial_v2.ui.third.faceplusplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.third.faceplusplus.launcher.FacePlusPlusLauncher;

import com.dratetia.clface.idcard.IDCardScanActivity;
import com.dratetia.clface.live.LivenessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import testsupport.AppTest;

/**
 * The Face++ steps as a fragment starts them: the test plays the camera app and the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceVerificationTest {

    private static final String NUMBER = "6222020200112233446";

    /**
     * Records the last result delivered to the fragment, so assertResult can check which flow
     * ended and what code it carried.
     */
    public static class HostFragment extends Fragment {
        int requestCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    private StubServer server;
    private FragmentActivity host;
    private HostFragment fragment;

    @Before
    public void setUp() {
        server = AppTest.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new HostFragment();
        // commitNow attaches the fragment synchronously, so launchers can start activities from it
        // straight away.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
    }

    @Test
    public void licenceCheckReportsFalse() {
        // Holds the callback's answer. null means the callback has not run yet, which is what the
        // wait below polls on.
        final Boolean[] result = {null};
        FacePlusPlusLauncher.checkLicense(fragment, r -> result[0] = r);
        AppTest.waitFor("licence answer", () -> result[0] != null);
        assertFalse(result[0]);
    }

    @Test
    public void bankCardPhotoIsReadConfirmedAndSubmitted() throws Exception {
        FacePlusPlusLauncher.startConfirm(fragment, "T1", "1");
        FacePlusPlusActivity face = open(host, FacePlusPlusActivity.class);

        Intent camera = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // left open: closing the provider's descriptor needs java.io opened to Robolectric on this JDK
        OutputStream out = face.getContentResolver().openOutputStream(output);
        // The JPEG is written to the URI the capture intent asked for, as a camera app would,
        // before RESULT_OK is delivered.
        ImageIO.write(cardPhoto(NUMBER), "jpg", out);
        out.flush();
        // The result intent is empty; the photo is read back from the output URI.
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppTest.waitFor("number read", () -> started(face, VerifyBankCardActivity.class));

        VerifyBankCardActivity confirm = open(face, VerifyBankCardActivity.class);
        EditText input = confirm.findViewById(R.id.update_text);
        assertEquals(NUMBER, input.getText().toString());
        View tick = ((ViewGroup) confirm.getToolbar().getMenu().getItem(0).getActionView()).getChildAt(0);
        // A number made only of spaces is refused with a toast, and the screen stays open.
        input.setText("   ");
        tick.performClick();
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());

        input.setText(NUMBER);
        tick.performClick();
        AppTest.waitFor("card verified", confirm::isFinishing);
        returnResult(face, confirm);
        returnResult(host, face);
        assertResult(8);
        // The server records the confirmed number under the first token passed to startConfirm.
        assertEquals(NUMBER, ((Map<?, ?>) server.state.get("face_cards")).get("T1"));
    }

    @Test
    public void idCardThenLivenessAreUploadedAndVerified() {
        FacePlusPlusLauncher.startIdCardSide(fragment, "T2", "0");
        FacePlusPlusActivity face = open(host, FacePlusPlusActivity.class);
        IDCardScanActivity scan = open(face, IDCardScanActivity.class);
        // A single frame with a flat background and a striped centre, passed to the scan screen's
        // preview callback once the surface is ready.
        showPreview(scan).invokePreviewCallback(frame(120, 60, 200));
        returnResult(face, scan);
        AppTest.waitFor("ID card uploaded", face::isFinishing);
        returnResult(host, face);
        assertResult(9);

        FacePlusPlusLauncher.startIdCardVerify(fragment, "T3", "T2", "name", "id");
        FacePlusPlusActivity liveFace = open(host, FacePlusPlusActivity.class);
        LivenessActivity live = open(liveFace, LivenessActivity.class);
        ShadowCamera camera = showPreview(live);
        // the face's centre changes between the two frames, as it does while the user acts
        byte[][] frames = {frame(125, 100, 160), frame(125, 130, 190)};
        // Each poll sends the next frame, alternating between the two, until the liveness screen
        // finishes.
        int[] next = {0};
        AppTest.waitFor("liveness actions", () -> {
            camera.invokePreviewCallback(frames[next[0]++ % 2]);
            return live.isFinishing();
        });
        returnResult(liveFace, live);
        AppTest.waitFor("liveness verified", liveFace::isFinishing);
        returnResult(host, liveFace);
        assertResult(10);
    }

    private void assertResult(int requestCode) {
        assertEquals(requestCode, fragment.requestCode);
        // The flow must end with a code extra of 1. A missing extra reads as 0 and fails the
        // check.
        assertEquals(1, fragment.data.getIntExtra("code", 0));
    }

    private static boolean started(Activity from, Class<?> type) {
        // Peeks without removing, so a later open or returnResult still finds the same intent.
        ShadowActivity.IntentForResult last = shadowOf(from).peekNextStartedActivityForResult();
        return last != null && last.intent.getComponent() != null
                && type.getName().equals(last.intent.getComponent().getClassName());
    }

    /** Builds and shows the screen that was started last. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        assertTrue(type.getName(), started(from, type));
        // Builds the screen from the intent the caller started, so it receives the extras the app
        // set.
        return Robolectric.buildActivity(type, shadowOf(from).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        // Removes the pending start-for-result from the caller's queue and delivers the finished
        // screen's result code and intent against it.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static ShadowCamera showPreview(Activity activity) {
        SurfaceView preview = activity.findViewById(R.id.clface_preview);
        // Reporting a 640x480 surface lets the screen start its camera preview. The camera is then
        // read from the activity's private camera field.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
        return shadowOf((Camera) ReflectionHelpers.getField(activity, "camera"));
    }

    /** A 640x480 NV21 frame: flat background, its centre striped in two lumas. */
    private static byte[] frame(int background, int dark, int light) {
        // 640 * 480 luma bytes are followed by half as many chroma bytes, 460800 in all. Filling
        // with 128 makes the chroma neutral.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The centre is the middle half in each direction, x 160 to 479 and y 120 to 359.
                // Inside it, columns switch every 8 pixels: 160 / 8 = 20 is even, so x 160 to 167
                // are dark and x 168 to 175 are light.
                boolean centre = x >= 160 && x < 480 && y >= 120 && y < 360;
                // Only the luma plane is written, at y * 640 + x. Values above 127 wrap negative
                // in the cast but keep the same unsigned byte.
                frame[y * 640 + x] = (byte) (!centre ? background : (x / 8) % 2 == 0 ? dark : light);
            }
        }
        return frame;
    }

    /** A white card with one gray bar per digit (gray = digit * 25) across its middle. */
    private static BufferedImage cardPhoto(String number) {
        BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 500; y++) {
            for (int x = 0; x < 800; x++) {
                // Digits start at x 40 and take 36 pixels each: a 24-pixel bar, then a 12-pixel
                // gap. For x 100, i is 1 and the offset 60 % 36 = 24 falls in the gap.
                int i = (x - 40) / 36;
                // The x >= 40 test comes first, because for x below 40 the division truncates
                // toward zero and would give i 0. With 19 digits the last bar ends at x 711,
                // inside the 800-pixel width.
                boolean bar = x >= 40 && i < number.length() && (x - 40) % 36 < 24 && y >= 150 && y < 350;
                // A digit 6 gives gray 150 and a 9 gives 225. Outside the bars, and outside rows
                // 150 to 349, the pixel stays white at 255.
                int gray = bar ? (number.charAt(i) - '0') * 25 : 255;
                // The same gray goes into the red, green and blue bytes.
                image.setRGB(x, y, gray << 16 | gray << 8 | gray);
            }
        }
        return image;
    }
}
