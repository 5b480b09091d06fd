/*
 * Renders section headings in a multitype RecyclerView list. create inflates the title row layout
 * into a TitleHolder. bind casts the item to TitleData and writes its title and subtitle into the
 * two text views.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import com.dratetia.libraries.clui.multitype.ItemViewProvider;

public class TitleItemBinder extends ItemViewProvider {

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        // Assumes the adapter registered this binder for TitleData; other item types throw
        // ClassCastException.
        bindTitle((TitleHolder) holder, (TitleData) item);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return createHolder(layoutInflater, viewGroup);
    }

    /**
     * Holds the heading text pair for one section.
     */
    public static class TitleData {

        public String title;
        public String subtitle;

        public TitleData(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        /**
         * Equality compares only the title and ignores the subtitle. Two headings with the same
         * title but different subtitles count as equal, and so do two with null titles, since
         * TextUtils.equals treats null and null as equal.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof TitleData && TextUtils.equals(((TitleData) obj).title, title);
        }
    }

    protected TitleHolder createHolder(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.row_loan_title_view, container, false);
        return new TitleHolder(view);
    }

    /**
     * A null item leaves the recycled holder showing its previous heading.
     */
    protected void bindTitle(TitleHolder holder, TitleData data) {
        if (data != null) {
            holder.titleView.setText(data.title);
            holder.subtitleView.setText(data.subtitle);
        }
    }

    /**
     * Caches the title and subtitle views found in the inflated row.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {

        TextView titleView, subtitleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
