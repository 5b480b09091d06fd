/*
 * Shows a swipeable guide before the main screen. A ViewPager fed by HelpPagerAdapter shows one or
 * two bundled guide images, then an advert page when an image advert for slot "1013" passes
 * AdManager.checkAd, and finally an empty page. initViews picks the images, wires the pager and
 * indicator, and fetches the advert from cache or network; an advert that arrives later refreshes
 * both pager and indicator, so the page count grows. Reaching the empty page or tapping the enter
 * button starts the optional advert download, stores the current version code and opens
 * FinancialMainActivity, and that stored version makes later launches show the single upgrade
 * image.
 */
package cn.branonex.financial_v2.ui.setting;

import retrofit2.Call;
import retrofit2.Response;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.service.DownloadService;
import cn.branonex.financial_v2.ui.BaseActivity;
import cn.branonex.financial_v2.ui.FinancialMainActivity;
import cn.branonex.financial_v2.ui.setting.widget.AdjustWidthImageView;
import cn.branonex.financial_v2.util.AssetUrlHelper;
import cn.branonex.financial_v2.util.prefs.GuideStateManager;

import com.dratetia.support.clad.manager.AdManager;
import com.dratetia.support.clad.model.AdResponse;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.view.AdImgWrapperView;
import com.dratetia.support.config.OnlineConfig;
import com.dratetia.support.image.CacheStrategy;
import com.dratetia.support.image.DensityUtil;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.common.util.MediaScanner;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * App引导
 */
@SuppressLint("NewApi")
public class AppHelpActivity extends BaseActivity {
    final String[] titles = {
            "更贴心",
            "更实用",
            "更好玩",
    };

    final String[] descriptions = {
            "随时查看附近违章高发路段",
            "所有车型最低价格尽在掌握",
            "你可以和同一违章地点的车友交流啦!",
    };

    /**
     * Asset URLs of the guide pages, set by loadGuideImages before the adapter exists, because
     * getCount and instantiateItem index into this array.
     */
    private String[] guideImages;
    HelpPagerAdapter adapter;
    private ViewPager viewPager;
    private IconPageIndicator indicator;
    /**
     * Taken from the int extra "extra_type" (default 0); the value 1 suppresses the advert unless
     * the online flag is "1".
     */
    private int launchType;
    /**
     * 屏幕宽
     */
    private int screenWidth;
    /**
     * Raw advert from the cache or the network response; ad is set only from what
     * AdManager.checkAd returns for it, and every advert check in this class reads ad, not this
     * field.
     */
    private Advert cachedAd;
    private Advert ad;

    /**
     * 默认自动下载应用
     */
    private boolean agreeToDownload = true;
    /**
     * Background of the guide-image pages; loadGuideImages swaps in a fixed color for the upgrade
     * case.
     */
    private int backgroundColor = Color.WHITE;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_help;
    }

    @Override
    public void initViews() {
        // Must run before the adapter is created, since getCount reads guideImages.length.
        loadGuideImages();

        launchType = getIntent().getIntExtra("extra_type", 0);
        viewPager = (ViewPager) findViewById(R.id.photo_detail_pager);
        indicator = (IconPageIndicator) findViewById(R.id.indicator);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        adapter = new HelpPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean navigated = false;

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator hides from the advert page onward. Example: two guide images plus
                // an image advert give 4 pages, so positions 2 and 3 hide it; without the advert
                // there are 3 pages and only position 2 hides it.
                int offset = isImageAd() ? 2 : 1;
                if (position >= (adapter.getCount() - offset)) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
                // 开启应用
                if (position == adapter.getCount() - 1) {
                    // The last page has no view, so selecting it leaves the guide at once; saving
                    // the version code makes later launches take the upgrade branch of
                    // loadGuideImages.
                    startAdDownload();
                    navigated = true;
                    int versionCode = MediaScanner.getVersionCode(AppHelpActivity.this);
                    GuideStateManager.saveVersion(AppHelpActivity.this, versionCode);
                    Intent intent = new Intent(AppHelpActivity.this, FinancialMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        String updateFlag = OnlineConfig.getInstance().getValue("v520_app_update_kunbang_enable");
        // The advert is fetched for every launch type except 1, which needs the online flag to be
        // "1".
        if (launchType != 1 || "1".equals(updateFlag)) {
            // A cached advert is used synchronously; otherwise the network load runs and the pages
            // stay advert-free until its response.
            cachedAd = AdManager.getInstance().getCachedAd("1013");
            if (cachedAd == null) {
                AdManager.getInstance().loadAd("1013").enqueue(new retrofit2.Callback<AdResponse>() {
                    @Override
                    public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                        AdResponse body = response.body();
                        if (body != null) {
                            if (body.getData() != null && body.getData().size() > 0) {
                                // Only the "1013" entry of the response map is taken; a failed
                                // call, null body or empty map leaves the guide without an advert
                                // page.
                                cachedAd = body.getData().get("1013");
                                ad = AdManager.checkAd(cachedAd, AppHelpActivity.this);
                                if (ad != null) {
                                    AdManager.getInstance().reportDisplay(ad);
                                    // Both pager and indicator are refreshed because isImageAd now
                                    // adds one page to getCount; getItemPosition returning
                                    // POSITION_NONE makes the pager rebuild the pages it already
                                    // holds.
                                    adapter.notifyDataSetChanged();
                                    indicator.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AdResponse> call, Throwable t) {
                    }
                });
            } else {
                ad = AdManager.checkAd(cachedAd, this);
                if (ad != null) {
                    adapter.notifyDataSetChanged();
                    indicator.notifyDataSetChanged();
                    AdManager.getInstance().reportDisplay(ad);
                }
            }
        }
    }

    /**
     * Starts DownloadService with the advert's open URL and its name as title, only when an image
     * advert is shown and the checkbox (checked by default) is still ticked; otherwise does
     * nothing.
     */
    private void startAdDownload() {
        // 判断自动下载
        if (isImageAd() && agreeToDownload) {
            String openURL = ad.getOpenURL();
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("extra_title", ad.getName());
            intent.putExtra("extra_url", openURL);
            startService(intent);
        }
    }

    /**
     * 广告是图片
     */
    boolean isImageAd() {
        // Status 0 together with type "img" decides both the extra advert page and whether the
        // download may start.
        return ad != null && ad.getStatus() == 0 && "img".equals(ad.getType());
    }

    /**
     * 加载指引图
     */
    private void loadGuideImages() {
        // A saved version other than -1 means the guide was completed before, so a single upgrade
        // image replaces the two first-run images.
        boolean isUpdate = GuideStateManager.getSavedVersion(this) != -1;

        if (isUpdate) {
            guideImages = new String[]{
                    AssetUrlHelper.toAssetUrl("zhiyin/upgrade_1.png"),
            };
            backgroundColor = 0xfff9f9f9;
        } else {
            guideImages = new String[]{
                    AssetUrlHelper.toAssetUrl("zhiyin/new_0.jpg"),
                    AssetUrlHelper.toAssetUrl("zhiyin/new_1.jpg"),
            };
        }
    }

    /**
     * Page order: guideImages.length guide pages, then an advert page when isImageAd holds, then
     * one empty page whose selection triggers navigation.
     */
    class HelpPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            // Example: a first run with an image advert gives 2 + 2 = 4 pages; an upgrade without
            // one gives 1 + 1 = 2.
            return guideImages.length + (isImageAd() ? 2 : 1);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            LinearLayout layout = null;
            // The final page adds no view and returns null, so isViewFromObject matches no child
            // for it.
            if (position == getCount() - 1) {
                // 引导页最后一个
                layout = null;
            } else {
                int offset = isImageAd() ? 2 : 1;
                // Without an image advert the offset is 1, so every page before the last is a
                // guide image; with one, the page just before the last becomes the advert page.
                if (position < getCount() - offset) {
                    // 引导图
                    layout = (LinearLayout) inflater.inflate(R.layout.row_app_help, null);
                    layout.findViewById(R.id.page).setBackgroundColor(backgroundColor);
                    ImageView imageView = (ImageView) layout.findViewWithTag("g_list_row_1");

                    DensityUtil.loadImage(AppHelpActivity.this, new ImageRequest.Builder()
                            .url(guideImages[position]).imageView(imageView)
                            .cacheStrategy(CacheStrategy.NONE).build());
                    ((ViewPager) container).addView(layout, 0);
                } else {
                    // 推荐应用
                    layout = (LinearLayout) inflater.inflate(R.layout.row_app_help_recommend_app, null);
                    final AdjustWidthImageView imageView = (AdjustWidthImageView) layout.findViewWithTag("g_list_row_1");
                    final TextView enterButton = (TextView) layout.findViewById(R.id.textview_enter_app);
                    final AdImgWrapperView wrapperView = (AdImgWrapperView) layout.findViewById(R.id.wrapper_view);
                    // The advert image width is set to three quarters of the screen, e.g. 810 px
                    // on a 1080 px wide display.
                    imageView.setWinWidthPix(screenWidth * 3 / 4);
                    final CheckBox welcomeCheck = (CheckBox) layout.findViewById(R.id.welcome_check);
                    welcomeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Unticking turns off the download in startAdDownload for both exits,
                            // the swipe to the last page and the button.
                            agreeToDownload = isChecked;
                        }
                    });
                    enterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same exit sequence as selecting the last page in initViews: optional
                            // download, version save, then open the main screen and finish.
                            startAdDownload();
                            int versionCode = MediaScanner.getVersionCode(AppHelpActivity.this);
                            GuideStateManager.saveVersion(AppHelpActivity.this, versionCode);
                            Intent intent = new Intent(AppHelpActivity.this, FinancialMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // 广告位是图片
                    if (isImageAd()) {
                        welcomeCheck.setVisibility(View.VISIBLE);
                        enterButton.setVisibility(View.VISIBLE);
                        DensityUtil.loadImage(AppHelpActivity.this, new ImageRequest.Builder()
                                .url(ad.getImgURL()).target(new com.bumptech.glide.request.target.DrawableImageViewTarget(imageView) {
                                    // The loaded resource is passed through setResource, so the ad is bound
                                    // to the wrapper only after the drawable has been applied.
                                    @Override
                                    protected void setResource(Drawable drawable) {
                                        super.setResource(drawable);
                                        wrapperView.bindAd(ad, 3);
                                    }
                                }).build());
                    } else {
                        welcomeCheck.setVisibility(View.GONE);
                        enterButton.setVisibility(View.GONE);
                        // 广告不可用时显示默认图
                        DensityUtil.loadImage(AppHelpActivity.this, new ImageRequest.Builder()
                                .url(guideImages[position]).imageView(imageView)
                                .cacheStrategy(CacheStrategy.NONE).build());
                    }
                    ((ViewPager) container).addView(layout, 0);
                }
            }

            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page reports POSITION_NONE, so notifyDataSetChanged after a late advert
            // re-instantiates all pages with the new count.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by their root view, which instantiateItem returns as the page
            // object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getIconResId(int index) {
            // With an image advert the last index gets no icon (0); e.g. 4 pages give icons to
            // indices 0 to 2. Without one, every page gets the selector icon.
            int offset = isImageAd() ? 1 : 0;
            if (index < getCount() - offset) {
                return R.drawable.selector_setting_welcome_indicator;
            }
            return 0;
        }
    }

}
