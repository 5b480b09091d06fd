/*
 * Drives the app's start inside Robolectric the way a user opens it. The shared stub server is
 * started first, then the launcher activity named by the manifest is built. The activity it
 * forwards to after its delay is built by hand and followed until its loan list fills and its
 * drawer opens. Each screen is measured at a fixed 1080 by 1920, its visible texts are printed and
 * a PNG is written under target. Every wait is an explicit run of the main looper, either for a
 * set time or until a condition holds.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.ui.FinancialMainActivity;
import stubserver.StubServer;

/**
 * The README's start: the stand-in server, then the launcher activity as a user opens it, followed
 * to the main screen and its drawer. Prints what each screen shows and saves target/screen-*.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Called before any activity is built, so the system property app.server already holds the
        // stub's base URL when the launcher activity starts.
        StubServer server = AppTest.server();
        System.out.println("stand-in server on " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The user allows the location permission that the start page asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Resolves the MAIN/LAUNCHER activity from the manifest, so the test follows whatever the
        // manifest names; with no such activity this gives null and getComponent below throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass gives the Class type buildActivity needs, and throws ClassCastException if
        // the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and makes the window visible, so the
        // start page is fully shown before it is captured.
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
        show("start", start);

        // Advances the main looper's clock by 3000 ms and runs all that was posted for that span,
        // so a delayed forward from the start page fires. If the start page waits longer,
        // getNextStartedActivity gives null and the print below throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Robolectric records the intent that startActivity asked for instead of starting it, and
        // this call takes it off that record, so the test builds the next screen itself from it.
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("start page forwarded to " + next.getComponent().getClassName());
        FinancialMainActivity main = Robolectric.buildActivity(FinancialMainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.mutiRecyclerView);
        // The list is filled from a server answer; waitFor keeps running the looper for up to ten
        // seconds until the adapter exists and holds at least one item.
        AppTest.waitFor("the loan list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        show("main", main);

        main.getToolbar().findViewById(R.id.user_enter).performClick();
        // Robolectric draws no frames: draw the window so that the drawer's slide goes on.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // At most 60 turns of 16 ms, one frame at 60 per second, about 960 ms of looper time in
        // all. The loop ends as soon as the drawer reports open, and the print below shows false
        // if it never did.
        for (int i = 0; i < 60 && !main.getDrawerLayout().isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(frame);
        }
        System.out.println("drawer open: " + main.getDrawerLayout().isDrawerOpen(Gravity.START));
        show("drawer", main);
        System.out.println("requests the server answered: " + server.requests());
    }

    /**
     * Measures and lays out the decor view with EXACTLY specs, so every capture is 1080 by 1920
     * whatever display Robolectric reports; texts are gathered from that layout before it is
     * drawn.
     */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist or FileOutputStream throws.
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order. A view that is INVISIBLE or GONE is skipped with its whole
     * subtree, so a closed drawer's hidden contents don't appear. Buttons and edit fields count
     * too, being TextView subclasses, while empty texts are left out.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
