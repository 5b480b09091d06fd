/*
 * Turns shopping-mall products into rows of a multitype RecyclerView list. create inflates the
 * installment row layout into an InstallmentHolder. bind casts the item and fills in its image,
 * title, market price and highlighted installment price. Tapping a row logs an analytics event
 * carrying the constructor's source and the product title, then opens the product link in the
 * in-app browser.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.util.ImageLoader;
import com.dratetia.libraries.clui.multitype.ItemViewProvider;

public class InstallmentItemBinder extends ItemViewProvider {

    /**
     * Label included in the click analytics event. The only constructor replaces this initial
     * value.
     */
    private String source = "13";

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        // Assumes the adapter registered this binder for HomeData.ProductItem; any other item type
        // throws ClassCastException.
        bindInstallment((InstallmentHolder) holder, (HomeData.ProductItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return createHolder(layoutInflater, viewGroup);
    }

    public InstallmentItemBinder(String source) {
        this.source = source;
    }

    protected InstallmentHolder createHolder(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.row_loan_installment_view, container, false);
        return new InstallmentHolder(view);
    }

    /**
     * A null item leaves the recycled row's views and click listener exactly as the previous bind
     * set them.
     */
    protected void bindInstallment(InstallmentHolder holder, final HomeData.ProductItem item) {
        if (item != null) {
            // Both the event and the browser launch take their context from the clicked view, and
            // the listener is re-set on each bind so it always uses the current item.
            holder.periodView.setOnClickListener(view -> {
                Analytics.onEvent(view.getContext(), "dratetia_loanPlatform", String.format("source:%s %s分期商城点击", source, item.title));
                CommonBrowserActivity.startBrowser(view.getContext(), item.link);
            });
            // The image URL is loaded into iv_good together with a solid, fully opaque light grey
            // drawable, where the credit-card row passes null instead.
            ImageLoader.display(holder.image.getContext(), item.img, holder.image, new ColorDrawable(0xffe9e9e9));
            holder.title.setText(item.title);
            // For example, a market_price of "1999" shows as "市场价：1999".
            holder.marketPrice.setText(String.format("市场价：%s", item.market_price));
            // Html.fromHtml turns the font tag into styled text, so only the price appears in
            // #FF6666. For example, "166" renders as a plain "分期价：" followed by a red 166.
            holder.periodPrice.setText(Html.fromHtml(String.format("分期价：<font color='#FF6666' >%s</font>", item.period_price)));
        }
    }

    /**
     * Holds the row's child views, which are looked up once when the holder is created.
     */
    static class InstallmentHolder extends RecyclerView.ViewHolder {

        RelativeLayout periodView;
        ImageView image;
        TextView title, marketPrice, periodPrice, toPeriod;

        InstallmentHolder(View itemView) {
            super(itemView);
            periodView = itemView.findViewById(R.id.period_view);
            image = itemView.findViewById(R.id.iv_good);
            title = itemView.findViewById(R.id.tv_title);
            marketPrice = itemView.findViewById(R.id.tv_market);
            periodPrice = itemView.findViewById(R.id.tv_period);
            toPeriod = itemView.findViewById(R.id.tv_to_period);
        }
    }
}
