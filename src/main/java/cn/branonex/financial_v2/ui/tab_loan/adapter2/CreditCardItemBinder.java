/*
 * Turns loan-platform entries into credit-card style rows of a multitype RecyclerView list. create
 * inflates the row layout into a CreditCardHolder, which looks up its child views once. bind casts
 * the item and fills that holder through bindCard. Tapping a row records an analytics event tagged
 * with the source passed to the constructor. Depending on the platform's islogin flag, it then
 * opens the platform link in the in-app browser, either directly or only after a successful login.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.model.dratetia.UserSession;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.util.ImageLoader;
import cn.branonex.financial_v2.util.LoginManager;
import com.dratetia.libraries.clui.multitype.ItemViewProvider;

public class CreditCardItemBinder extends ItemViewProvider {

    /**
     * Label written into every analytics event from this binder. The only constructor overwrites
     * this initial value, so each instance logs the source it was built with.
     */
    private String source = "13";

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        // Both casts assume the adapter registered this binder for HomeData.LoanPlatform and that
        // the holder came from create. Any other item type throws ClassCastException here.
        bindCard((CreditCardHolder) holder, (HomeData.LoanPlatform) item);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return createHolder(layoutInflater, viewGroup);
    }

    public CreditCardItemBinder(String source) {
        this.source = source;
    }

    public static class Placeholder {
    }

    protected CreditCardHolder createHolder(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.row_loan_credit_card_view, container, false);
        return new CreditCardHolder(view);
    }

    /**
     * A null platform returns without touching the views, so the row keeps whatever the holder
     * last showed.
     */
    protected void bindCard(CreditCardHolder holder, HomeData.LoanPlatform platform) {
        if (platform != null) {
            // Only a status of "2" shows the cover overlay; any other value, including null, hides
            // it. Both branches are needed because holders are recycled, and a cover left VISIBLE
            // by an earlier item would otherwise stay.
            if (TextUtils.equals(platform.status, "2")) {
                holder.cover.setVisibility(View.VISIBLE);
            } else {
                holder.cover.setVisibility(View.GONE);
            }
            holder.title.setText(platform.name);
            ImageLoader.display(holder.itemView.getContext(), platform.logo, holder.logo, null);
            // For example, a residue_amount of "5000" displays as "5000元".
            holder.money.setText(String.format("%s元", platform.residue_amount));
            // For example, a credit_amount of "20000" displays as "授信额度为20000元".
            holder.content.setText(String.format("授信额度为%s元", platform.credit_amount));
            // The listener is replaced on every bind, so the lambda always captures the platform
            // currently shown rather than one bound earlier to this recycled holder.
            holder.clickArea.setOnClickListener(view -> {
                // This first event is logged on every tap, before the login branch is chosen.
                Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 按钮点击", source, platform.id, platform.name));

                // An islogin of "0" opens the link without a session check, and "1" requires a
                // login. Any other value, or null, logs the tap but opens nothing.
                if (TextUtils.equals(platform.islogin, "0")) {
                    CommonBrowserActivity.startBrowser(holder.itemView.getContext(), platform.link);
                } else if (TextUtils.equals(platform.islogin, "1")) {
                    if (UserSession.isLogin(holder.itemView.getContext())) {
                        Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 已登录", source, platform.id, platform.name));
                        //登录情况下
                        CommonBrowserActivity.startBrowser(holder.itemView.getContext(), platform.link);
                    } else {
                        //未登录
                        Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 未登录", source, platform.id, platform.name));

                        // The link opens only from onLoginSuccess. If the login never succeeds,
                        // just the not-logged-in event above is recorded.
                        LoginManager.getInstance().requestLogin(holder.itemView.getContext(), new LoginManager.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                super.onLoginSuccess();

                                Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 登录确认", source, platform.id, platform.name));

                                CommonBrowserActivity.startBrowser(holder.itemView.getContext(), platform.link);
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Looks up the row's child views once so that each bind can reuse them.
     */
    static class CreditCardHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView logo;
        private TextView title, hint, money, content;
        private RelativeLayout clickArea;
        private RelativeLayout cover;

        CreditCardHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_root);
            logo = itemView.findViewById(R.id.iv_logo);
            title = itemView.findViewById(R.id.tvTitle);
            hint = itemView.findViewById(R.id.tvHint);
            money = itemView.findViewById(R.id.tvMoney);
            content = itemView.findViewById(R.id.tvContent);
            // clickArea is found by the same id as root, so the whole row acts as the tap target.
            clickArea = itemView.findViewById(R.id.ll_root);
            cover = itemView.findViewById(R.id.rlCover);
        }
    }
}
