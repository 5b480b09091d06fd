/*
 * Item provider that renders a HomeData.LoanPlatform as a card. The card has a title row built in
 * code from the name and tip, the card amount, a coloured footer line, an optional corner label
 * and a logo. Tapping it logs analytics tagged with sourceId and the platform id. When islogin is
 * "0", the link then opens in the in-app browser straight away. When islogin is "1", it opens only
 * for a logged-in user, and otherwise the login flow runs first. Any other islogin value logs the
 * tap and opens nothing.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.model.dratetia.UserSession;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.ui.tab_loan.widget.TriangleLabelView;
import cn.branonex.financial_v2.util.ImageLoader;
import cn.branonex.financial_v2.util.LoginManager;

import com.dratetia.libraries.clui.flow.FlowLayout;
import com.dratetia.libraries.clui.multitype.ItemViewProvider;
import com.dratetia.support.utils.helper.CheckUtils;
import com.dratetia.support.common.util.DipUtils;

public class LoanSurplusCardAdapter extends ItemViewProvider{

    /**
     * The default lasts only until the constructor replaces it with the caller's value.
     */
    private String sourceId = "13";
    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object model) {
        // The casts assume this provider is registered only for LoanPlatform models.
        bindSurplusCard((SurplusCardViewHolder)holder,(HomeData.LoanPlatform) model);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater,parent);
    }

    public LoanSurplusCardAdapter(String sourceId) {
        this.sourceId = sourceId;
    }

    protected SurplusCardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.row_loan_surplus_card_view,parent,false);
        return new SurplusCardViewHolder(v);
    }

    protected void bindSurplusCard(SurplusCardViewHolder holder,HomeData.LoanPlatform loanPlatform) {

        // A null platform returns early, leaving a recycled holder with its previous content and
        // click handler.
        if(loanPlatform == null ){
            return ;
        }
        bindTip(loanPlatform.tip, holder.titleFlow, loanPlatform.name);
        // String concatenation turns a null loanamount into the text "null".
        holder.amountView.setText("开卡额度：" + loanPlatform.loanamount);
        if(loanPlatform.footer != null){
            holder.tipView.setText(loanPlatform.footer.content);
            // parseColor throws on a null or malformed colour string. The catch keeps the footer
            // text and leaves whatever colour the view already had, which on a recycled holder may
            // be the previous card's.
            try {
                holder.tipView.setTextColor(Color.parseColor(loanPlatform.footer.color));
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Clearing the text stops a recycled holder from showing an earlier card's footer. Its
            // colour is left unchanged.
            holder.tipView.setText(null);
        }

        // GONE rather than INVISIBLE, so the label takes no space when there is no mark.
        if(!TextUtils.isEmpty(loanPlatform.mark)){
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setPrimaryText(loanPlatform.mark);
        }else{
            holder.labelView.setVisibility(View.GONE);
        }

        ImageLoader.display(holder.logoView.getContext(),loanPlatform.logo,holder.logoView,null);

        // The lambda captures this bind's loanPlatform and holder. Each non-null bind replaces the
        // listener, so a tap uses the card currently shown.
        holder.rootLayout.setOnClickListener(view -> {
            Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 按钮点击", sourceId, loanPlatform.id, loanPlatform.name));
            // TextUtils.equals accepts null, so a null islogin matches neither branch.
            if (TextUtils.equals(loanPlatform.islogin, "0")) {
                CommonBrowserActivity.startBrowser(holder.itemView.getContext(), loanPlatform.link);
            } else if (TextUtils.equals(loanPlatform.islogin, "1")) {
                if (UserSession.isLogin(holder.itemView.getContext())) {
                    Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 已登录", sourceId, loanPlatform.id, loanPlatform.name));
                    CommonBrowserActivity.startBrowser(holder.itemView.getContext(), loanPlatform.link);
                } else {
                    Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 未登录", sourceId, loanPlatform.id, loanPlatform.name));
                    // Only onSuccess is overridden here. It logs a confirmation event and then
                    // opens the same link.
                    LoginManager.getInstance().login(holder.itemView.getContext(), new LoginManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            Analytics.onEvent(holder.itemView.getContext(), "dratetia_loanPlatform", String.format("source:%s id:%s %s平台点击 登录确认", sourceId, loanPlatform.id, loanPlatform.name));
                            CommonBrowserActivity.startBrowser(holder.itemView.getContext(), loanPlatform.link);

                        }
                    });
                }
            }
        });
    }
    /**
     * Rebuilds the title row as the name followed by an optional red tip badge. When the name is
     * empty, the flow layout is left empty and the tip is not shown.
     */
    private void bindTip(String tip, FlowLayout flowLayout, String name) {
        // Clearing first keeps repeated binds of a recycled holder from appending duplicate title
        // views.
        flowLayout.removeAllViews();
        if (!CheckUtils.isEmpty(name)) {
            TextView nameV = new TextView(flowLayout.getContext());
            nameV.setText(name);
            // setTextSize takes the value in sp.
            nameV.setTextSize(14);
            nameV.setTextColor(flowLayout.getContext().getResources().getColor(R.color.text_black));
            // The 5 dp right padding separates the name from the tip badge.
            nameV.setPadding(0, 0, DipUtils.dip2px(5), 0);
            FlowLayout.LayoutParams nameLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both children are centred vertically, so the 14 sp name and the 12 sp badge line up
            // along the middle of the row.
            nameLayoutParams.setGravity(Gravity.CENTER_VERTICAL);
            nameV.setLayoutParams(nameLayoutParams);
            flowLayout.addView(nameV);
            if (CheckUtils.isNotEmpty(tip)) {
                TextView tipV = new TextView(flowLayout.getContext());
                tipV.setTextSize(12);
                tipV.setTextColor(Color.parseColor("#FF3939"));
                tipV.setBackground(flowLayout.getContext().getResources().getDrawable(R.drawable.shape_corner_stroke_red));
                // 10 dp on each side and 1 dp below keep the text clear of the rounded red
                // outline.
                tipV.setPadding(DipUtils.dip2px(10), 0, DipUtils.dip2px(10), DipUtils.dip2px(1));
                tipV.setText(tip);
                FlowLayout.LayoutParams tipLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tipLayoutParams.setGravity(Gravity.CENTER_VERTICAL);
                tipV.setLayoutParams(tipLayoutParams);
                flowLayout.addView(tipV);
            }
        }
    }

    public static class SurplusCardStub{

    }

    /**
     * Looks up each view once at creation, so binding only sets content.
     */
    static class SurplusCardViewHolder extends RecyclerView.ViewHolder{
        private ImageView logoView;
        private TextView amountView;
        private TextView tipView;
        TriangleLabelView labelView;
        FlowLayout titleFlow;
        LinearLayout rootLayout;
        SurplusCardViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.iv_logo);
            amountView = (TextView) itemView.findViewById(R.id.tv_amount);
            tipView = (TextView) itemView.findViewById(R.id.tv_tip);
            labelView = (TriangleLabelView) itemView.findViewById(R.id.lable);
            titleFlow = (FlowLayout) itemView.findViewById(R.id.flTitle);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
        }
    }
}
