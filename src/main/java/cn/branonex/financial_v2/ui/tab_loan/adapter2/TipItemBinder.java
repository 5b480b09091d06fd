/*
 * Shows a small grey footnote row that is built entirely in code rather than from a layout file.
 * createHolder makes an empty RelativeLayout, and TipHolder adds a styled TextView to it. bindTip
 * sets that view's text, or a fixed rate disclaimer when TipData carries no text.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clui.multitype.ItemViewProvider;
import com.dratetia.support.common.util.DipUtils;
import com.dratetia.support.utils.common.TextHelper;

public class TipItemBinder extends ItemViewProvider {

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        bindTip((TipHolder) holder, (TipData) item);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return createHolder(layoutInflater, viewGroup);
    }

    /**
     * Item type for this binder. An empty text makes the row show the default disclaimer.
     */
    public static class TipData {

        public String text;

        public TipData(String text) {
            this.text = text;
        }
    }

    protected TipHolder createHolder(LayoutInflater inflater, ViewGroup container) {
        // The container must be a RelativeLayout, since TipHolder only creates its TextView when
        // the item view is one.
        RelativeLayout layout = new RelativeLayout(container.getContext());
        return new TipHolder(layout);
    }

    protected void bindTip(TipHolder holder, TipData data) {
        // textView stays null when the item view was not a RelativeLayout, and this check stops
        // the bind from dereferencing it.
        if (holder.textView != null) {
            // When TextHelper reports the text as empty, the built-in disclaimer is shown in its
            // place.
            String text = TextHelper.isEmpty(data.text) ?
                    "温馨提示:\n推荐贷款产品的费率为历史贷款用户数据进行测算，仅供参考，具体额度与费率请以审批结果为准" : data.text;
            holder.textView.setText(text);
        }
    }

    static class TipHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public TipHolder(View itemView) {
            super(itemView);
            if (itemView instanceof RelativeLayout) {
                textView = new TextView(itemView.getContext());
                // The padding is 10dip left, 20dip top, 10dip right and 10dip bottom, each
                // converted to pixels, which gives extra space above the text.
                textView.setPadding(DipUtils.dip2px(10), DipUtils.dip2px(20), DipUtils.dip2px(10), DipUtils.dip2px(10));
                textView.setTextColor(Color.parseColor("#999999"));
                // The single-argument setTextSize treats the value as scaled pixels, so this is
                // 11sp.
                textView.setTextSize(11);

                // The text spans the full row width and is only as tall as its content.
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(llp);

                ((RelativeLayout) itemView).addView(textView);
            }
        }
    }
}
