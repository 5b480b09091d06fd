/*
 * Fills the loan tab's header row from one HomeData. The row shows a credit-limit hint and amount,
 * a banner scaled to the screen width, and a block of three ad services. Its click handlers log an
 * analytics event tagged with source, then open a link or call the withdraw listener. create
 * inflates the row, records the screen width and keeps the holder in headerHolder. bind works on
 * the holder it is given, except that the ad services and the notice start and stop calls always
 * go through headerHolder, the most recently created holder; the notice switch and noticeTitles
 * are filled only on the adapter's first bind, guarded by noticeInitialized.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.ui.tab_loan.widget.LoanBannerView;
import cn.branonex.financial_v2.ui.tab_loan.widget.LoanServiceItemsContainer;
import cn.branonex.financial_v2.ui.tab_loan.widget.TextSwitchView;
import cn.branonex.financial_v2.util.ImageLoader;
import cn.branonex.financial_v2.util.ImageSizeParser;

import com.dratetia.libraries.clui.multitype.ItemViewProvider;
import com.dratetia.support.common.util.image.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class LoanHeaderAdapter extends ItemViewProvider<HomeData, LoanHeaderAdapter.HeaderViewHolder> {
    /**
     * Display width in pixels, read in inflateHeader and used by bindHeader to size the banner, so
     * it stays 0 until a header has been created.
     */
    private int screenWidth;
    private WithdrawListener withdrawListener;
    /**
     * Latest holder made by inflateHeader; bindServices, startNotice and stopNotice use it instead
     * of the holder passed to bind.
     */
    private HeaderViewHolder headerHolder;
    /**
     * Prefix for analytics labels; the constructor always overwrites this default.
     */
    private String source = "13";
    /**
     * Set on the first bind with a non-null item and never reset, so later binds, even onto a
     * newly created holder, skip the notice setup.
     */
    private boolean noticeInitialized = false;

    @Override
    protected void bind(@NonNull HeaderViewHolder holder, @NonNull HomeData item) {
        bindHeader(holder, item);
    }

    @NonNull
    @Override
    protected HeaderViewHolder create(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflateHeader(inflater, container);
    }

    /**
     * Callback for the withdraw button; when none is set, a click only logs the event.
     */
    public interface WithdrawListener {
        void onWithdraw();
    }


    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        LinearLayout repayLayout;
        LinearLayout withdrawLayout;
        TextSwitchView noticeSwitch;
        LoanBannerView banner;
        LoanServiceItemsContainer serviceContainer;
        TextView hintText;
        ImageView queryIcon;

        LinearLayout adServiceLayout;
        LinearLayout serviceOneLayout;
        LinearLayout serviceTwoLayout;
        LinearLayout serviceThreeLayout;


        TextView serviceTitleOne;
        TextView serviceTitleTwo;
        TextView serviceTitleThree;
        TextView serviceSubtitleOne;
        TextView serviceSubtitleTwo;
        TextView serviceSubtitleThree;
        ImageView serviceImageOne;
        ImageView serviceImageTwo;
        ImageView serviceImageThree;


        HeaderViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tv_amount);
            repayLayout = itemView.findViewById(R.id.tv_question);
            withdrawLayout = itemView.findViewById(R.id.tv_go);
            noticeSwitch = itemView.findViewById(R.id.ts_switch);
            banner = itemView.findViewById(R.id.loan_banner);
            hintText = itemView.findViewById(R.id.tv_name);
            serviceContainer = itemView.findViewById(R.id.loadItemContainer);
            queryIcon = itemView.findViewById(R.id.iv_query);

            adServiceLayout = itemView.findViewById(R.id.ll_ad_service);

            serviceOneLayout = itemView.findViewById(R.id.ll_service_one);
            serviceTwoLayout = itemView.findViewById(R.id.ll_service_two);
            serviceThreeLayout = itemView.findViewById(R.id.ll_service_three);

            serviceTitleOne = itemView.findViewById(R.id.tv_service_title_one);
            serviceTitleTwo = itemView.findViewById(R.id.tv_service_title_two);
            serviceTitleThree = itemView.findViewById(R.id.tv_service_title_three);
            serviceSubtitleOne = itemView.findViewById(R.id.tv_service_subtitle_one);
            serviceSubtitleTwo = itemView.findViewById(R.id.tv_service_subtitle_two);
            serviceSubtitleThree = itemView.findViewById(R.id.tv_service_subtitle_three);
            serviceImageOne = itemView.findViewById(R.id.iv_service_img_one);
            serviceImageTwo = itemView.findViewById(R.id.iv_service_img_two);
            serviceImageThree = itemView.findViewById(R.id.iv_service_img_three);
        }
    }

    /**
     * source goes into every analytics label; noticeTitles is created here because bindHeader
     * appends to it.
     */
    public LoanHeaderAdapter(String source) {
        this.source = source;
        this.noticeTitles = new ArrayList<>();
    }

    protected HeaderViewHolder inflateHeader(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.row_loan_head_view, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        // The cast requires the inflater's context to be an Activity; any other context type
        // throws ClassCastException here.
        Activity activity = (Activity) v.getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Kept before returning so that later ad-service binds and notice calls reach this row.
        this.headerHolder = new HeaderViewHolder(v);
        return headerHolder;
    }

    /**
     * Section titles in list order, collected once on the first bind and stopping at the first
     * empty title.
     */
    ArrayList<String> noticeTitles;

    /**
     * A null item leaves the row as it was. Otherwise it sets the texts, banner and services, then
     * registers all three click listeners again on each bind so they capture the current item.
     */
    protected void bindHeader(HeaderViewHolder holder, HomeData item) {
        if (item == null) {
            return;
        }
        holder.hintText.setText(Html.fromHtml("你的<font color='#FFBB39'>小白贷款信用额度</font>，最高可贷"));
        holder.amountText.setText(item.loanAmounts);
        // Banner visibility changes only when the list has entries; the first banner's image size
        // sets the height for the whole banner.
        if (item.banners != null && item.banners.size() != 0) {
            ImageSize imageSize = ImageSizeParser.parse(item.banners.get(0).image);
            // A zero or negative size would break the height division below, so the banner is
            // hidden instead.
            if (imageSize.width <= 0 || imageSize.height <= 0) {
                holder.banner.setVisibility(View.GONE);
            } else {
                // Keeps the image's aspect ratio at full screen width, e.g. width 1080 and a
                // 750x300 image give 1080*300/750 = 432 px; integer division truncates any
                // remainder.
                int height = (screenWidth * imageSize.height) / imageSize.width;
                ViewGroup.LayoutParams layoutParams = holder.banner.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = height;
                holder.banner.setLayoutParams(layoutParams);
                holder.banner.setVisibility(View.VISIBLE);
                holder.banner.setDataToView(item.banners);
            }
        }
        // With a null or empty ad list the service block keeps whatever state the last bind gave
        // it; one or two items hide it inside bindServices.
        if (item.adlist != null && item.adlist.size() != 0) {
            bindServices(item.adlist);
        }
        holder.queryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s 问答点击_header", source));
                CommonBrowserActivity.startBrowser(v.getContext(), item.loanask_link);
            }
        });
        holder.withdrawLayout.setOnClickListener(view -> {
            Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s 去提现_header", source));
            if (withdrawListener != null) {
                withdrawListener.onWithdraw();
            }
        });
        // An empty repayurl makes the click only log the event.
        holder.repayLayout.setOnClickListener(view -> {
            Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s 去还款_header", source));
            if (!TextUtils.isEmpty(item.repayurl)) {
                CommonBrowserActivity.startBrowser(view.getContext(), item.repayurl);
            }
        });

        if (!noticeInitialized) {
            noticeInitialized = true;
            // The switch gets item.msglist here only, so a later bind with new messages does not
            // update it.
            holder.noticeSwitch.setResources(item.msglist);
            holder.noticeSwitch.setTextStillTime(3000);
            for (HomeData.LoanSection section : item.list) {
                if (TextUtils.isEmpty(section.title)) {
                    // Returns from bindHeader, not just the loop, so titles after the first empty
                    // one are never added; nothing follows the loop, so only the collection stops.
                    return;
                }
                noticeTitles.add(section.title);
            }
        }

    }


    /**
     * Fills the three fixed service slots from the first three entries of data and ignores any
     * beyond the third; fewer than three entries hide the whole block. It writes to headerHolder,
     * so it needs a header to have been created first and otherwise does nothing.
     */
    private void bindServices(List<HomeData.AdItem> data) {
        if (headerHolder == null) {
            return;
        }
        if (data.size() >= 3) {
            headerHolder.adServiceLayout.setVisibility(View.VISIBLE);
            HomeData.AdItem itemOne = data.get(0);
            HomeData.AdItem itemTwo = data.get(1);
            HomeData.AdItem itemThree = data.get(2);
            headerHolder.serviceTitleOne.setText(itemOne.title);
            headerHolder.serviceSubtitleOne.setText(itemOne.desc);
            // Each service image shows a light grey ColorDrawable while it loads.
            ImageLoader.display(headerHolder.serviceImageOne.getContext(), itemOne.img, headerHolder.serviceImageOne, new ColorDrawable(0xffe9e9e9));
            headerHolder.serviceOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each slot's click logs its own title and opens its own link.
                    Analytics.onEvent(v.getContext(), "dratetia_loanPlatform", String.format("source:%s 运营位%s点击", source, itemOne.title));
                    CommonBrowserActivity.startBrowser(v.getContext(), itemOne.link);
                }
            });
            headerHolder.serviceTitleTwo.setText(itemTwo.title);
            headerHolder.serviceSubtitleTwo.setText(itemTwo.desc);
            ImageLoader.display(headerHolder.serviceImageTwo.getContext(), itemTwo.img, headerHolder.serviceImageTwo, new ColorDrawable(0xffe9e9e9));
            headerHolder.serviceTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(v.getContext(), "dratetia_loanPlatform", String.format("source:%s 运营位%s点击", source, itemTwo.title));
                    CommonBrowserActivity.startBrowser(v.getContext(), itemTwo.link);
                }
            });
            headerHolder.serviceTitleThree.setText(itemThree.title);
            headerHolder.serviceSubtitleThree.setText(itemThree.desc);
            ImageLoader.display(headerHolder.serviceImageThree.getContext(), itemThree.img, headerHolder.serviceImageThree, new ColorDrawable(0xffe9e9e9));
            headerHolder.serviceThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(v.getContext(), "dratetia_loanPlatform", String.format("source:%s 运营位%s点击", source, itemThree.title));
                    CommonBrowserActivity.startBrowser(v.getContext(), itemThree.link);
                }
            });

        } else {
            headerHolder.adServiceLayout.setVisibility(View.GONE);
        }
    }


    public void setWithdrawListener(WithdrawListener listener) {
        this.withdrawListener = listener;
    }

    /**
     * Starts the notice on the latest holder; before any header is created it does nothing.
     */
    public void startNotice() {
        if(headerHolder!=null){
            headerHolder.noticeSwitch.startSwitching();
        }
    }

    /**
     * Stops the latest holder's notice for good, once the list is gone; nothing before a header
     * has been created.
     */
    public void stopNotice() {
        if(headerHolder!=null){
            headerHolder.noticeSwitch.release();
        }
    }
}
