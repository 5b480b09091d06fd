/*
 * Item provider for a "see more" row in a multitype list. Each FoldItem wraps a
 * HomeData.LoanSection or HomeData.ProductSection, and the row's label and click handler come from
 * that section. A click sets the section's isFold to false, logs an analytics event tagged with
 * sourceId, then notifies the OnFoldClickListener if one is set. The adapter itself never
 * refreshes the list.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.model.home.HomeData;

import com.dratetia.libraries.clui.multitype.ItemViewProvider;

public class LoanFoldAdapter extends ItemViewProvider {
    private OnFoldClickListener foldListener;

    /**
     * The default lasts only until the constructor runs, so passing null leaves sourceId null and
     * the events read "source:null".
     */
    private String sourceId = "13";
    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object model) {
        // The casts assume this provider is registered only for FoldItem models. Any other model
        // throws ClassCastException.
        bindFold((FoldViewHolder) holder, (FoldItem) model);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public LoanFoldAdapter(String sourceId) {
        this.sourceId = sourceId;
    }

    protected FoldViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.row_loan_fold_view, parent, false);
        return new FoldViewHolder(v);
    }
    protected void bindFold(final FoldViewHolder holder, FoldItem foldItem) {
        // A null item, a null payload, or a payload of any other type returns without touching the
        // holder. A recycled row then keeps its previous text and listener.
        if(foldItem == null || foldItem.data == null){
            return;
        }
        if(foldItem.data instanceof HomeData.LoanSection){
            final HomeData.LoanSection section = (HomeData.LoanSection) foldItem.data;
            // The section title completes the label, so a title of "Loans" shows 查看更多Loans.
            holder.moreText.setText(String.format("查看更多%s", section.title));
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changing the shared section model is what records the expanded state. The
                    // listener runs afterwards, so whatever it rebuilds already sees isFold as
                    // false.
                    section.isFold = false;
                    Analytics.onEvent(view.getContext(), "dratetia_loanPlatform", String.format("source:%s %s查看更多点击", sourceId, section.title));
                    if (foldListener != null) {
                        foldListener.onFoldClick(view);
                    }

                }
            });
        }else if(foldItem.data instanceof HomeData.ProductSection){
            final HomeData.ProductSection product = (HomeData.ProductSection)foldItem.data;
            holder.moreText.setText(String.format("查看更多%s", product.title));
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    product.isFold = false;
                    // Unlike the loan branch, this event text is fixed and does not include the
                    // section title.
                    Analytics.onEvent(view.getContext(), "dratetia_loanPlatform", String.format("source:%s 分期商城查看更多点击", sourceId));
                    if (foldListener != null) {
                        foldListener.onFoldClick(view);
                    }
                }
            });
        }

    }

    public void setFoldListener(OnFoldClickListener foldListener) {
        this.foldListener = foldListener;
    }

    /**
     * Wraps the section a fold row controls. bindFold acts only when data is one of the two
     * HomeData section types.
     */
    public static class FoldItem<T>{
       public T data;

        public FoldItem(T data) {
            this.data = data;
        }
    }

    static class FoldViewHolder extends RecyclerView.ViewHolder {
        LinearLayout moreLayout;
        TextView moreText;
        FoldViewHolder(View itemView) {
            super(itemView);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_more);
        }
    }

    public interface OnFoldClickListener{
        void onFoldClick(View v);
    }
}
