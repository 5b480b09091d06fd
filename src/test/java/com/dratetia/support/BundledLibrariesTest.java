/*
 * Exercises helpers bundled with the app one by one under Robolectric: emoji extraction, URL
 * parameters and ad macros, multi-type adapters, load-more lists, span touches, font levels, APK
 * install intents and the licence checker. Most tests use only the shared Application, plus static
 * state that they reset themselves, such as the emoji registry, FileProvider's cache and the
 * debuggable flag. Work the helpers finish in the background is awaited with AppTest.waitFor.
 */
package com.dratetia.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.model.dratetia.UserSession;

import com.dratetia.libraries.clui.multitype.BaseMultiAdapter;
import com.dratetia.libraries.clui.multitype.MultiTypeAdapter;
import com.dratetia.libraries.clui.multitype.UnregisteredTypeException;
import com.dratetia.libraries.clui.multitype.list.LoadMoreView;
import com.dratetia.libraries.clui.multitype.list.holder.BaseHolder;
import com.dratetia.libraries.clui.multitype.list.item.EmptyItem;
import com.dratetia.libraries.clui.multitype.list.item.HeadItem;
import com.dratetia.libraries.clui.multitype.list.provider.HeadProvider;
import com.dratetia.libraries.clui.text.emoji.EmojiLoadRegistry;
import com.dratetia.libraries.clui.text.emoji.EmojiLoader;
import com.dratetia.libraries.clui.text.font.FontSizeUtils;
import com.dratetia.libraries.clui.text.method.SpanTouchMovement;
import com.dratetia.libraries.clui.text.span.TouchableSpan;
import com.dratetia.support.clad.CladSettings;
import com.dratetia.support.clad.manager.AdManager;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.util.UrlUtils;
import com.dratetia.support.clad.view.TouchEventInfo;
import com.dratetia.support.clupdate.ApkUtils;
import com.dratetia.support.common.util.Digests;
import com.dratetia.support.common.util.FileUtils;
import com.dratetia.support.common.util.MediaScanner;
import com.dratetia.support.courier.CourierManager;
import com.google.gson.Gson;
import com.megvii.licencemanage.sdk.LicenceChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class BundledLibrariesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emojiLoaderExtractsTheZipThenSkipsWhileItsMd5Matches() throws Exception {
        Map<String, Boolean> registry = EmojiLoadRegistry.loadedEmojis;
        // The registry and loaded flag are static, so both are reset to force a fresh extraction.
        registry.clear();
        EmojiLoader.loaded = false;
        EmojiLoader.loadEmojiAssets(app);
        // Extraction runs in the background and sets loaded when done.
        AppTest.waitFor("emoji extraction", () -> EmojiLoader.loaded);
        File dir = new File(EmojiLoader.getEmojiDir(app));
        assertTrue(new File(dir, "emoji_smile").isFile());
        assertTrue(new File(dir, "emoji_heart").isFile());
        assertEquals(2, registry.size());
        // The stored file holds the asset's hex MD5, which the next load compares against.
        assertEquals(Digests.Md5.hex(app.getAssets().open("emoji.zip")),
                FileUtils.readText(new File(dir, "emojimd5.txt"), "utf-8"));

        // same asset MD5: nothing is extracted again, the names on disk are registered
        assertTrue(new File(dir, "emoji_smile").delete());
        registry.clear();
        EmojiLoader.loadEmojiAssets(app);
        // Waits for a name that is still on disk. Only files present are registered.
        AppTest.waitFor("emoji registry", () -> registry.containsKey("emoji_heart"));
        assertFalse(new File(dir, "emoji_smile").exists());
        assertFalse(registry.containsKey("emoji_smile"));
    }

    @Test
    public void urlUtilsAddsCommonParamsOnlyToOwnHosts() {
        // The app id set here becomes the app query parameter.
        CladSettings.getInstance().setAppId("fin");
        // The existing query and fragment must survive while the common parameters are added.
        Uri uri = Uri.parse(UrlUtils.appendCommonParams(app, "http://m.site-one.example/p?x=1#top"));
        assertEquals("1", uri.getQueryParameter("x"));
        assertEquals("fin", uri.getQueryParameter("app"));
        assertEquals("Android", uri.getQueryParameter("os"));
        assertEquals("021", uri.getQueryParameter("_cityCode"));
        assertEquals("1.0.0", uri.getQueryParameter("appVersion"));
        assertEquals(MediaScanner.getCuuid(app), uri.getQueryParameter("cuuid"));
        assertEquals("top", uri.getFragment());
        // An encoded fragment is kept as encoded rather than decoded.
        Uri encoded = Uri.parse(UrlUtils.appendCommonParams(app, "http://m.site-one.example/p#a%20b"));
        assertEquals("a%20b", encoded.getEncodedFragment());
        assertEquals("fin", encoded.getQueryParameter("app"));
        // Hosts outside the own list are returned unchanged.
        assertEquals("http://other.example/p", UrlUtils.appendCommonParams(app, "http://other.example/p"));
    }

    @Test
    public void adUrlsCarryTheSignedInUsersTokenUntilLogout() {
        AccountStore.saveTokens(app, "ac-ad", "rf-ad", 0L);
        // The courier call marks a sign-in for the saved tokens, after which URLs carry the access
        // token.
        CourierManager.getInstance().call("app", "loginSuccess", "{\"uid\":\"u-ad\"}");
        assertEquals("ac-ad", Uri.parse(UrlUtils.appendCommonParams(app, "http://m.site-one.example/p")).getQueryParameter("token"));
        UserSession.clear(app);
        // After UserSession.clear the common parameters are still added.
        assertEquals("021", Uri.parse(UrlUtils.appendCommonParams(app, "http://m.site-one.example/p")).getQueryParameter("_cityCode"));
    }

    @Test
    public void adPingReportsAnUnparsableUrl() {
        // Gson reads this unquoted, single-quoted JSON leniently. The bad show URL cannot be
        // parsed, so it is reported instead of pinged.
        AdManager.getInstance().reportDisplay(new Gson().fromJson("{slotId:'9',showUrls:['bad url']}", Advert.class));
        // The report is checked through its log line under the Analytics tag.
        AppTest.waitFor("bad url report", () -> ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.equals("event clmsg_report_error_url {bad url=1.0}")));
    }

    @Test
    public void urlUtilsFillsClickMacrosAndClickIds() {
        // The supplier's open and close tags are used for all macros, the top-level openURL
        // included.
        Advert ad = new Gson().fromJson("{openURL:'http://a.example/o?x=[BTN_DOWN_X]',"
                + "supplierAdvert:{macroOpenTag:'[',macroCloseTag:']',openURL:'http://s.example/o?y=[BTN_UP_Y]',"
                + "clickUrls:['http://s.example/c?w=[POS_WIDTH]&u=[NOPE]'],dwsUrls:['http://s.example/d?c=__CLICK_ID__']}}",
                Advert.class);
        TouchEventInfo info = new TouchEventInfo();
        info.btnDownX = 120;
        info.btnUpY = 45;
        info.posWidth = 300;
        // Macros are filled from the touch info, then click ids are replaced.
        UrlUtils.applyMacros(ad, info);
        UrlUtils.replaceClickIds(ad, "c9");
        assertEquals("http://a.example/o?x=120", ad.getOpenURL());
        assertEquals("http://s.example/o?y=45", ad.getSupplierAdvert().getOpenURL());
        // An unknown macro is left untouched.
        assertEquals("http://s.example/c?w=300&u=[NOPE]", ad.getSupplierAdvert().getClickUrls().get(0));
        // The click-id placeholder is replaced with the id passed to replaceClickIds.
        assertEquals("http://s.example/d?c=c9", ad.getSupplierAdvert().dwsUrls.get(0));
    }

    @Test
    public void multiTypeAdapterShowsAnUnregisteredTypeAsEmptyUnlessDebuggable() {
        MultiTypeAdapter adapter = new MultiTypeAdapter() {
            @Override
            public Object getItem(int position) {
                return "no provider for String";
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        // In a non-debuggable app an item with no provider falls back to EmptyItem's view type.
        assertEquals(adapter.indexOf(EmptyItem.class), adapter.getItemViewType(0));
        ApplicationInfo info = app.getApplicationInfo();
        // ApplicationInfo is shared, so the flag is cleared in finally for later tests.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            adapter.getItemViewType(0);
            fail("unregistered type accepted in a debug build");
        } catch (UnregisteredTypeException expected) {
            // debug builds refuse it
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void headProviderWrapsTheHeaderViewSetOnIt() {
        BaseMultiAdapter<Object> adapter = new BaseMultiAdapter<Object>() {
            @Override
            public Object getItem(int position) {
                return new HeadItem();
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        View header = new TextView(app);
        // The provider registered for HeadItem takes the header view.
        adapter.<HeadProvider>getProvider(HeadItem.class).setHeaderView(header);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new RecyclerView(app), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        // The holder's itemView becomes the header's parent, so the header is wrapped, not used
        // directly.
        assertSame(holder.itemView, header.getParent());
        // A plain BaseHolder uses the given view as its itemView.
        assertSame(header, new BaseHolder(header) { }.itemView);
    }

    @Test
    public void loadMoreViewLoadsAgainOnceTheLoadHasStopped() {
        ListView list = new ListView(app);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        LoadMoreView more = new LoadMoreView(app, android.R.color.white);
        int[] loads = {0};
        more.setOnMoreListener(() -> loads[0]++);
        more.setListView(list);
        // Measuring and laying out gives the list visible positions, so both rows fit and the last
        // item is on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle during a running load does not start another load.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        // stopLoading lets the next idle scroll state load again.
        more.stopLoading();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
    }

    @Test
    public void spanTouchMovementHitsSpansPastThePadding() {
        TextView text = new TextView(app);
        // A left padding of 300 shifts the text, and the hit test must account for it.
        text.setPadding(300, 0, 0, 0);
        int[] clicks = {0};
        SpannableString link = new SpannableString("a touchable link");
        link.setSpan(new TouchableSpan() {
            @Override
            public void onClick(View widget) {
                clicks[0]++;
            }
        }, 0, link.length(), 0);
        text.setText(link);
        text.setMovementMethod(SpanTouchMovement.getInstance());
        text.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 2000, 300);
        // x is the middle of the first line plus the padding, and y is half the line's height.
        float x = 300 + text.getLayout().getLineRight(0) / 2;
        float y = text.getLayout().getLineBottom(0) / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            text.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // Down and up together give exactly one click.
        assertEquals(1, clicks[0]);
    }

    @Test
    public void fontSizeUtilsReadsTheLevelsStyleAndFallsBackToMedium() {
        float large = FontSizeUtils.getFontDimension(app, FontSizeUtils.FontLevel.LARGE.ordinal(),
                FontSizeUtils.CONTENT_FONT_INDEX);
        assertEquals(sp(18), large, 0.01f);
        // Level 9 is outside the known levels and falls back to medium, which gives 18sp here.
        assertEquals(sp(18), FontSizeUtils.getFontDimension(app, 9, FontSizeUtils.TITLE_FONT_INDEX), 0.01f);
        // no level stored: -1
        assertEquals(sp(18), FontSizeUtils.getFontDimension(app, -1, FontSizeUtils.TITLE_FONT_INDEX), 0.01f);
    }

    private float sp(float value) {
        // Converts sp to pixels with the app's display metrics, as the dimensions are read in
        // pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, app.getResources().getDisplayMetrics());
    }

    @Test
    public void apkUtilsRefusesABrokenArchiveAndInstallsOnlyAnExistingFile() throws Exception {
        // FileProvider keeps an authority's folders from its first use, and each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File apk = new File(app.getFilesDir(), "download/broken.apk");
        apk.getParentFile().mkdirs();
        // A text file is not a valid APK archive.
        FileUtils.writeText(apk, "not an archive");
        assertFalse(ApkUtils.isValidArchive(app, apk.getPath()));
        // A missing file returns false and starts no installer.
        assertFalse(ApkUtils.installApk(app, new File(app.getCacheDir(), "missing.apk").getPath()));
        // The broken archive is still installed, because installApk only needs the file to exist.
        assertTrue(ApkUtils.installApk(app, apk.getPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads it through the app's FileProvider
        assertEquals("content://cn.branonex.financial_v2.photomaster.provider/download/broken.apk", install.getDataString());
        // The installer needs read permission on the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("借款超市", ApkUtils.getAppName(app));
    }

    @Test
    public void licenceCheckerRefusesWithTheStandIn() {
        LicenceChecker checker = new LicenceChecker(app);
        // getLicense returns null and setLicense refuses any licence.
        assertNull(checker.getLicense("model", 30, new long[1]));
        assertFalse(checker.setLicense("any licence"));
    }
}
