/*
 * Drives AppHelpActivity with extra_type 0 against the stub server. It checks the sequence of
 * guide pages, the ad display ping, the user agent sent for the ad image, and the download and
 * main screen started on leaving. It also checks that the next start shows the upgrade page.
 * Server state lists "ad.displays" and "ad.imageAgents" record what the app sent. A separate test
 * measures DeviceItemDecoration in an offscreen RecyclerView.
 */
package cn.branonex.financial_v2.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.service.DownloadService;
import cn.branonex.financial_v2.ui.FinancialMainActivity;
import cn.branonex.financial_v2.ui.setting.widget.DeviceItemDecoration;
import com.dratetia.support.common.util.MediaScanner;
import stubserver.StubServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class GuideScreenTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTest.server();
    }

    /** Waits while frames go by: Glide waits for a drawn frame to size an image view. */
    private static void waitFrames(String what, Callable<Boolean> condition) {
        // Each poll first moves the main looper on by 16 ms, about one frame, so work that waits
        // on layout and drawing can go on.
        AppTest.waitFor(what, () -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private static AppHelpActivity start() {
        // The intent has no component; buildActivity fills it in from the class it is given.
        Intent intent = new Intent().putExtra("extra_type", 0);
        return Robolectric.buildActivity(AppHelpActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void guideShowsAdPageAndOpensMainScreenThenNextStartShowsUpgradePage() {
        List<String> displays = (List<String>) server.state.get("ad.displays");
        List<String> imageAgents = (List<String>) server.state.get("ad.imageAgents");
        // The lists may already hold entries from earlier tests, so only pings after this index
        // count.
        int displaysBefore = displays.size();

        AppHelpActivity activity = start();
        final ViewPager pager = activity.findViewById(R.id.photo_detail_pager);
        final ImageView firstGuide = (ImageView) pager.findViewById(R.id.page).findViewWithTag("g_list_row_1");
        waitFrames("first guide image from the assets", () -> firstGuide.getDrawable() != null);
        // two first-install guide images, the stand-in's image ad, the empty end page
        AppTest.waitFor("ad page", () -> pager.getAdapter().getCount() == 4);
        AppTest.waitFor("display ping", () -> displays.size() > displaysBefore);
        // The first ping after the recorded size must name "1013".
        assertEquals("1013", displays.get(displaysBefore));

        // With four pages (two guides, the ad and the end page), index 2 is the ad page.
        pager.setCurrentItem(2, false);
        AppTest.idle();
        final View wrapper = pager.findViewById(R.id.wrapper_view);
        // bindAd runs once the ad image is set, which makes the wrapper track clicks
        waitFrames("ad image bound", wrapper::hasOnClickListeners);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.welcome_check).getVisibility());
        // The latest image request's user agent must end with MediaScanner's agent for this
        // activity.
        assertTrue(imageAgents.get(imageAgents.size() - 1).endsWith(MediaScanner.getUserAgent(activity)));

        // swiping onto the end page leaves the guide with the download box checked
        pager.setCurrentItem(3, false);
        AppTest.idle();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The download URL is the server's /clad/app/1013.apk.
        assertEquals(server.baseUrl() + "/clad/app/1013.apk", download.getStringExtra("extra_url"));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinancialMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the next start shows the one upgrade image on grey, then the ad and the end page
        AppHelpActivity second = start();
        ViewPager secondPager = second.findViewById(R.id.photo_detail_pager);
        // Three pages, one fewer than the first start, because the upgrade guide has a single
        // image.
        AppTest.waitFor("upgrade guide", () -> secondPager.getAdapter().getCount() == 3);
        View page = secondPager.findViewById(R.id.page);
        assertNotNull(page);
        assertEquals(0xfff9f9f9, ((ColorDrawable) page.getBackground()).getColor());
    }

    @Test
    public void deviceDividerReservesRoomUnderEachRow() {
        // Built offscreen with two empty rows; the adapter binds nothing.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        list.addItemDecoration(new DeviceItemDecoration());
        // An exact 500x500 measure and layout create the rows, so getChildAt(1) exists. Its bottom
        // decoration height must be 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 500);
        assertEquals(1, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(1)));
    }
}
