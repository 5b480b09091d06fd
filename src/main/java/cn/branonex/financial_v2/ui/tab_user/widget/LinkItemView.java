/*
 * Custom row view that inflates widget_link_item into itself and binds a NamedLink to it. The
 * link's name goes into the title, and tapping the ll_refund container opens the link's URL in
 * CommonBrowserActivity.
 */
package cn.branonex.financial_v2.ui.tab_user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.model.NamedLink;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;

public class LinkItemView extends LinearLayout {

    private TextView mTitleTextView;
    private LinearLayout mRefundLinearLayout;

    public LinkItemView(Context context) {
        super(context);
        initView();
    }

    public LinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LinkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this with attachToRoot true adds the layout under this LinearLayout, so the
        // returned view is this view and the lookups search the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_link_item, this, true);
        mTitleTextView = (TextView) view.findViewById(R.id.tv_title);
        mRefundLinearLayout = (LinearLayout) view.findViewById(R.id.ll_refund);
    }

    /**
     * A null link changes nothing, so the title and click listener from an earlier call stay in
     * place. The listener captures the given NamedLink and reads its link field at tap time.
     */
    public void setDataToView(final NamedLink namedLink) {
        if (namedLink != null) {
            mTitleTextView.setText(namedLink.name);
            mRefundLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonBrowserActivity.startBrowser(view.getContext(), namedLink.link);
                }
            });
        }
    }
}
