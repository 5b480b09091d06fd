/*
 * A horizontally swiping pager shows one image page per banner and opens that banner's link in the
 * in-app browser when the image is tapped. Both constructors create a single inner adapter and
 * attach it. Callers pass data through setDataToView, which swaps the adapter's list and calls
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is then rebuilt.
 * Each page is inflated from a layout, its image is loaded with a light grey placeholder, and the
 * pager removes the page again when it destroys it.
 */
package cn.branonex.financial_v2.ui.tab_loan.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.branonex.financial_v2.util.ImageLoader;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;

import java.util.List;

public class LoanBannerView extends ViewPager {

    /**
     * Set in both constructors before any data arrives, so setDataToView can use it without a null
     * check.
     */
    private BannerAdapter adapter;

    public LoanBannerView(Context context) {
        super(context);

        initAdapter();
    }

    public LoanBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAdapter();
    }

    private void initAdapter(){
        adapter = new BannerAdapter(getContext());

        setAdapter(adapter);
    }

    /**
     * The list is kept by reference, not copied, and a null or empty list yields zero pages.
     */
    public void setDataToView(List<HomeData.BannerImage> banners){
        adapter.setBanners(banners);
    }

    private class BannerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<HomeData.BannerImage> banners;

        public BannerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setBanners(List<HomeData.BannerImage> banners) {
            this.banners = banners;

            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createItemView(position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Returning 0 for null or empty keeps the pager from calling instantiateItem, so
            // createItemView never reads a missing list.
            if (banners == null || banners.size() == 0) {
                return 0;
            }

            return banners.size();
        }

        /**
         * Every page is rebuilt on notifyDataSetChanged, so new banners replace the old pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The key returned by instantiateItem is the page view itself, so identity comparison
            // matches a page to its key.
            return view == obj;
        }

        private View createItemView(final int pos){
            final HomeData.BannerImage banner = banners.get(pos);

            // Inflated without a parent; instantiateItem adds it to the pager container
            // afterwards.
            View imgGroup = inflater.inflate(R.layout.widget_loan_simple_img, null);
            ImageView imageView = imgGroup.findViewById(R.id.iv_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //设置图片
            ImageLoader.display(context, banner.image, imageView,
                    new ColorDrawable(0xffe9e9e9));// 占位图片

            // The banner is captured for this position, and pages are rebuilt whenever the data
            // changes, so a tap opens the link of the banner currently shown.
            imageView.setOnClickListener(v -> {
                CommonBrowserActivity.startBrowser(v.getContext(), banner.link);
            });

            return imgGroup;
        }

    }

}
