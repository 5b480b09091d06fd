/*
 * Binds one loan platform row: amount and rate, an optional corner mark, tags, the name with an
 * optional tip badge, the logo, a cover for status "2" and a footer of notes. Rows are recycled,
 * so each part that adds views clears its container first, and each optional part sets both its
 * visible and its gone state. A click logs an analytics event tagged with source and opens the
 * platform link; when the item's islogin is "1", the user must log in first.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.model.dratetia.UserSession;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.ui.tab_loan.widget.FooterNoteView;
import cn.branonex.financial_v2.ui.tab_loan.widget.TriangleLabelView;
import cn.branonex.financial_v2.util.ImageLoader;
import cn.branonex.financial_v2.util.LoginManager;

import com.dratetia.libraries.clui.flow.FlowLayout;
import com.dratetia.libraries.clui.multitype.ItemViewProvider;
import com.dratetia.support.common.util.DipUtils;
import com.dratetia.support.utils.helper.CheckUtils;

public class LoanItemAdapter extends ItemViewProvider<HomeData.LoanPlatform, LoanItemAdapter.LoanItemHolder> {
    /**
     * Prefix for analytics labels; the constructor always overwrites this default.
     */
    private String source = "13";

    public LoanItemAdapter(String source) {
        this.source = source;
    }

    @Override
    protected void bind(@NonNull LoanItemHolder holder, @NonNull HomeData.LoanPlatform item) {
        bindLoanItem(holder, item);
    }

    @NonNull
    @Override
    protected LoanItemHolder create(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflateItem(inflater, container);
    }


    static class LoanItemHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        FlowLayout tagContainer;
        TextView countText;
        TextView rateText;
        LinearLayout tipLayout;
        LinearLayout rootLayout;
        /**
         * 标题及tip的flow
         */
        FlowLayout titleFlow;
        TriangleLabelView triangleLabel;
        RelativeLayout coverLayout;
        TextView loanText;
        LinearLayout footerLayout;
        TextView applyText;
        RelativeLayout itemRoot;
        View dividerView;

        LoanItemHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.iv_logo);
            tagContainer = itemView.findViewById(R.id.fl_tag);
            countText = itemView.findViewById(R.id.ll_count);
            rateText = itemView.findViewById(R.id.ll_rate);
            tipLayout = itemView.findViewById(R.id.ll_tip);
            rootLayout = itemView.findViewById(R.id.ll_root);
            titleFlow = itemView.findViewById(R.id.flTitle);
            triangleLabel = itemView.findViewById(R.id.lable);
            coverLayout = itemView.findViewById(R.id.rlCover);
            loanText = itemView.findViewById(R.id.tvLoan);
            footerLayout = itemView.findViewById(R.id.llFoot);
            applyText = itemView.findViewById(R.id.tvApply);
            itemRoot = itemView.findViewById(R.id.item_view);
            dividerView = itemView.findViewById(R.id.viewLine);
        }
    }

    /**
     * Rows are created without state; all content comes from bindLoanItem.
     */
    protected LoanItemHolder inflateItem(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.row_loan_normal_view, container, false);
        return new LoanItemHolder(v);
    }

    protected void bindLoanItem(LoanItemHolder holder, HomeData.LoanPlatform item) {
        // A null item leaves the recycled row showing its previous platform.
        if (item == null) {
            return;
        }
        holder.countText.setText(item.loanamount);
        holder.rateText.setText(item.loanrate);
        if (!TextUtils.isEmpty(item.mark)) {
            holder.triangleLabel.setVisibility(View.VISIBLE);
            holder.triangleLabel.setPrimaryText(item.mark);
        } else {
            holder.triangleLabel.setVisibility(View.GONE);
        }
        // The tag flow and the name/tip flow are rebuilt from scratch on each bind.
        bindTags(item.tags, holder.tagContainer);
        bindTip(item.tip, holder.titleFlow, item.name);
        // No placeholder is passed here, unlike the header's service images.
        ImageLoader.display(holder.logoImage.getContext(), item.logo, holder.logoImage, null);
        // Status is compared as a string: "2" shows the cover layer, and any other value, null
        // included, hides it.
        if (TextUtils.equals(item.status, "2")) {
            holder.coverLayout.setVisibility(View.VISIBLE);
        } else {
            holder.coverLayout.setVisibility(View.GONE);
        }
        // islogin "0" opens the link at once and "1" requires a session; any other value, or null,
        // only logs the first event and opens nothing.
        holder.itemRoot.setOnClickListener((v) -> {
            Analytics.onEvent(holder.itemRoot.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 按钮点击", source, item.id, item.name));
            if (TextUtils.equals(item.islogin, "0")) {
                CommonBrowserActivity.startBrowser(holder.itemRoot.getContext(), item.link);
            } else if (TextUtils.equals(item.islogin, "1")) {
                if (UserSession.isLogin(holder.itemRoot.getContext())) {
                    Analytics.onEvent(holder.itemRoot.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 已登录", source, item.id, item.name));
                    CommonBrowserActivity.startBrowser(holder.itemRoot.getContext(), item.link);
                } else {
                    Analytics.onEvent(holder.itemRoot.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 未登录", source, item.id, item.name));
                    // The link opens only from onLoginSuccess, after one more event; the super
                    // call keeps whatever the base callback does.
                    LoginManager.getInstance().login(holder.itemRoot.getContext(), new LoginManager.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            super.onLoginSuccess();
                            Analytics.onEvent(holder.itemRoot.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 登录确认", source, item.id, item.name));
                            CommonBrowserActivity.startBrowser(holder.itemRoot.getContext(), item.link);
                        }
                    });
                }
            }
        });
        if (CheckUtils.isNotEmpty(item.footer_app)) {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            // Cleared before adding, so notes do not pile up when the row is bound again.
            holder.footerLayout.removeAllViews();
            for (HomeData.FooterAppNote footerAppNote : item.footer_app) {
                // One FooterNoteView per note, in list order, each given its title, content and
                // their two colors.
                FooterNoteView noteView = new FooterNoteView(holder.itemRoot.getContext());
                noteView.setData(footerAppNote.title, footerAppNote.content, footerAppNote.title_color, footerAppNote.content_color);
                holder.footerLayout.addView(noteView);
            }
        } else {
            // Divider and footer are hidden together, just as they are shown together above.
            holder.footerLayout.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
    }

    // 绑定tip
    private void bindTip(String tipStr, FlowLayout tipLayout, String title) {
        // Cleared first, so an empty name leaves nothing of what the recycled row showed.
        tipLayout.removeAllViews();
        // An empty name returns before the tip, so a tip never shows without a name.
        if (CheckUtils.isEmpty(title)) {
            return;
        }
        // The name comes first, in 14 sp black text with right padding that separates it from the
        // tip; both views are centered vertically in their flow line.
        TextView titleText = new TextView(tipLayout.getContext());
        titleText.setText(title);
        titleText.setTextSize(14);
        titleText.setTextColor(tipLayout.getContext().getResources().getColor(R.color.text_black));
        titleText.setPadding(0, 0, DipUtils.dip2px(5), 0);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setLayoutParams(layoutParams);
        tipLayout.addView(titleText);
        // The tip badge uses 12 sp red text on a rounded red-stroke background and is added after
        // the name, so the flow puts it on the same line when it fits.
        if (CheckUtils.isNotEmpty(tipStr)) {
            TextView tipText = new TextView(tipLayout.getContext());
            tipText.setTextSize(12);
            tipText.setTextColor(Color.parseColor("#FF3939"));
            tipText.setBackground(tipLayout.getContext().getResources().getDrawable(R.drawable.shape_corner_stroke_red));
            tipText.setPadding(DipUtils.dip2px(10), 0, DipUtils.dip2px(10), DipUtils.dip2px(1));
            tipText.setText(tipStr);
            FlowLayout.LayoutParams layoutTipParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutTipParams.setGravity(Gravity.CENTER_VERTICAL);
            tipText.setLayoutParams(layoutTipParams);
            tipLayout.addView(tipText);
        }
    }


    /**
     * Adds one view per tag in array order; a null or empty array leaves the flow empty.
     */
    private void bindTags(String[] tags, FlowLayout flowlayout) {
        // Cleared first, so that tags do not accumulate across binds and a row without tags keeps
        // none of the recycled row's.
        flowlayout.removeAllViews();
        if (tags == null || tags.length == 0) {
            return;
        }
        for (String tag : tags) {
            // Each tag sits in its own LinearLayout, whose right and bottom padding spaces the
            // tags apart in the flow; the TextView's small side padding frames the text inside its
            // background.
            LinearLayout tagLayout = new LinearLayout(flowlayout.getContext());
            tagLayout.setPadding(0, 0, DipUtils.dip2px(6), DipUtils.dip2px(5));
            TextView tagView = new TextView(flowlayout.getContext());
            tagView.setTextSize(10);
            tagView.setTextColor(Color.parseColor("#EB9E0B"));
            tagView.setBackgroundColor(Color.parseColor("#f9fef9"));
            tagView.setText(tag);
            tagView.setPadding(DipUtils.dip2px(2), 0, DipUtils.dip2px(2), 0);
            tagLayout.addView(tagView);
            flowlayout.addView(tagLayout);
        }
    }

    public static class LoanItemTag {
    }


}
